// Stands for AWS Cognito Identity (GetId, GetCredentialsForIdentity, GetOpenIdToken) and S3 (PUT object, GET it back).
package evdezo.stub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;

import evdezo.stub.StubServer.Req;
import evdezo.stub.StubServer.Res;

import static evdezo.stub.State.obj;

class AwsApi {
    static final String AMZ_JSON = "application/x-amz-json-1.1";
    private final State s;

    AwsApi(State s) {
        this.s = s;
    }

    static boolean isCognito(Req r) {
        return r.headers.containsKey("x-amz-target");
    }

    static boolean isS3Put(Req r) {
        return "PUT".equals(r.method) && (r.headers.containsKey("x-amz-content-sha256") || String.valueOf(r.headers.get("authorization")).startsWith("AWS"));
    }

    Res cognito(Req r) {
        String target = r.headers.get("x-amz-target");
        com.google.gson.JsonObject in = r.json();
        String identity = in.has("IdentityId") ? in.get("IdentityId").getAsString() : null;
        switch (target.substring(target.indexOf('.') + 1)) {
            case "GetId":
                // Each call makes a new identity and ignores any Logins map, whereas Cognito gives
                // the same IdentityId back for the same login; the region prefix is also fixed
                // here instead of following the pool's region.
                identity = "us-east-1:" + UUID.randomUUID();
                s.identities.put(identity, in.has("IdentityPoolId") ? in.get("IdentityPoolId").getAsString() : "");
                return json(obj("IdentityId", identity));
            case "GetCredentialsForIdentity":
                if (!s.identities.containsKey(identity)) return notFound(identity);
                long expires = System.currentTimeMillis() / 1000 + 3600;
                return json(obj("IdentityId", identity, "Credentials", obj("AccessKeyId", "AK" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase(),
                        "SecretKey", UUID.randomUUID().toString(), "SessionToken", "TOK-" + UUID.randomUUID(), "Expiration", expires)));
            case "GetOpenIdToken":
                if (!s.identities.containsKey(identity)) return notFound(identity);
                return json(obj("IdentityId", identity, "Token", "oidc-" + UUID.randomUUID()));
            default:
                return new Res(400, AMZ_JSON, ("{\"__type\":\"UnknownOperationException\",\"message\":\"" + target + "\"}").getBytes(StandardCharsets.UTF_8));
        }
    }

    static Res json(com.google.gson.JsonObject o) {
        return new Res(200, AMZ_JSON, StubServer.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    static Res notFound(String identity) {
        return new Res(400, AMZ_JSON, ("{\"__type\":\"ResourceNotFoundException\",\"message\":\"Identity '" + identity + "' not found.\"}").getBytes(StandardCharsets.UTF_8));
    }

    /** Stores the object under its full path; the body comes SigV4-chunked when x-amz-decoded-content-length is sent. */
    Res put(Req r) throws Exception {
        byte[] data = r.headers.containsKey("x-amz-decoded-content-length") ? unchunk(r.bytes) : r.bytes;
        String md5 = hex(MessageDigest.getInstance("MD5").digest(data));
        // No SigV4 signature is checked before the object is stored, unlike S3, which rejects a
        // badly signed request.
        s.objects.put(r.host + r.path, data);
        s.objectTypes.put(r.host + r.path, r.headers.getOrDefault("content-type", "application/octet-stream"));
        Res res = new Res(200, null, new byte[0]);
        res.headers.put("ETag", "\"" + md5 + "\"");
        return res;
    }

    /** Serves a stored object at any address that ends with its key (bucket path or CDN host). */
    Res get(Req r) {
        String want = r.host + r.path;
        for (Map.Entry<String, byte[]> o : s.objects.entrySet()) {
            if (o.getKey().equals(want) || o.getKey().endsWith("/" + r.path.substring(1)) && r.path.length() > 1) {
                return new Res(200, s.objectTypes.get(o.getKey()), o.getValue());
            }
        }
        return null;
    }

    static byte[] unchunk(byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < b.length) {
            int eol = i;
            while (b[eol] != '\r') eol++;
            String head = new String(b, i, eol - i, StandardCharsets.US_ASCII);
            // Each chunk's signature after the semicolon is dropped unchecked, while S3 verifies
            // every chunk signature.
            int n = Integer.parseInt(head.contains(";") ? head.substring(0, head.indexOf(';')) : head, 16);
            if (n == 0) break;
            out.write(b, eol + 2, n);
            i = eol + 2 + n + 2;
        }
        return out.toByteArray();
    }

    static String hex(byte[] b) {
        StringBuilder h = new StringBuilder();
        for (byte x : b) h.append(String.format("%02x", x & 0xff));
        return h.toString();
    }
}
