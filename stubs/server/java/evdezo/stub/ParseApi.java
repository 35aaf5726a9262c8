// Stands for the Parse server: objects of any class (ParseInstallation saves) are created, updated, read and deleted.
package evdezo.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;

import evdezo.stub.StubServer.Req;
import evdezo.stub.StubServer.Res;

import static evdezo.stub.State.obj;

class ParseApi {
    private final State s;

    ParseApi(State s) {
        this.s = s;
    }

    static boolean isParse(Req r) {
        return r.path.contains("/classes/") || r.host.startsWith("parse") || r.headers.containsKey("x-parse-application-id");
    }

    Res handle(Req r) {
        int at = r.path.indexOf("/classes/");
        if (at < 0) return Res.json(200, new JsonObject());
        String[] p = r.path.substring(at + "/classes/".length()).split("/");
        String now = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(java.time.LocalDateTime.now(java.time.ZoneOffset.UTC));
        if (p.length == 1 && "POST".equals(r.method)) {
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
            JsonObject o = withoutOps(r.json());
            o.addProperty("objectId", id);
            o.addProperty("createdAt", now);
            o.addProperty("updatedAt", now);
            s.parseObjects.put(p[0] + "/" + id, o);
            return Res.json(201, obj("objectId", id, "createdAt", now));
        }
        if (p.length == 1) {
            com.google.gson.JsonArray results = new com.google.gson.JsonArray();
            // Any where, limit or order parameter is ignored and every stored object of the class
            // is returned, whereas Parse filters by where.
            for (Map.Entry<String, JsonObject> e : s.parseObjects.entrySet()) if (e.getKey().startsWith(p[0] + "/")) results.add(e.getValue());
            return Res.json(200, obj("results", results));
        }
        JsonObject o = s.parseObjects.get(p[0] + "/" + p[1]);
        if (o == null) return Res.json(404, obj("code", 101, "error", "object not found for " + r.method));
        switch (r.method) {
            case "PUT":
                JsonObject in = r.json();
                for (Map.Entry<String, JsonElement> e : in.entrySet()) {
                    boolean delete = e.getValue().isJsonObject() && e.getValue().getAsJsonObject().has("__op")
                            && "Delete".equals(e.getValue().getAsJsonObject().get("__op").getAsString());
                    // Only Delete is applied; Increment, AddUnique and other __op objects are
                    // stored as raw JSON, whereas Parse applies them.
                    if (delete) o.remove(e.getKey()); else o.add(e.getKey(), e.getValue());
                }
                o.addProperty("updatedAt", now);
                return Res.json(200, obj("updatedAt", now));
            case "DELETE":
                s.parseObjects.remove(p[0] + "/" + p[1]);
                return Res.json(200, new JsonObject());
            default:
                return Res.json(200, o);
        }
    }

    static JsonObject withoutOps(JsonObject in) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : in.entrySet()) if (!(e.getValue().isJsonObject() && e.getValue().getAsJsonObject().has("__op"))) o.add(e.getKey(), e.getValue());
        return o;
    }
}
