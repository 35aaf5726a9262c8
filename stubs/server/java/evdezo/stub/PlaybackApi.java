// Stands for the WOWOW playback API (playback-api.example): login token, resume points, media with DRM licence, viewing history;
// also the preview streams' DASH manifests (media.example) and the Logica stats collector (stats-collector.example).
package evdezo.stub;

import java.util.UUID;

import evdezo.stub.StubServer.Req;
import evdezo.stub.StubServer.Res;

import static evdezo.stub.State.arr;
import static evdezo.stub.State.obj;

class PlaybackApi {
    private final State s;

    PlaybackApi(State s) {
        this.s = s;
    }

    /** Test control: the campaign on or off, and a user who won the preview lottery. */
    Res campaign(Req r) {
        if (r.q("active") != null) s.wowowActive = Boolean.parseBoolean(r.q("active"));
        if (r.q("winner") != null) s.wowowWinners.add(Integer.valueOf(r.q("winner")));
        return Res.json(200, obj("active", s.wowowActive, "winners", arr(s.wowowWinners)));
    }

    Res handle(Req r) {
        if (r.host.equals("stats-collector.example")) {
            com.google.gson.JsonObject beacon = obj("page", r.path.substring(1));
            for (java.util.Map.Entry<String, String> e : r.query.entrySet()) beacon.addProperty(e.getKey(), e.getValue());
            s.beacons.add(beacon);
            return Res.json(200, obj("result", "ok"));
        }
        if (r.host.equals("media.example")) {
            String[] p = r.path.split("/");
            com.google.gson.JsonObject preview = null;
            for (com.google.gson.JsonElement e : s.seed.getAsJsonObject("wowow_preview").getAsJsonArray("topics")) {
                if (p.length == 3 && e.getAsJsonObject().get("logica_meta_id").getAsString().equals(p[1])) preview = e.getAsJsonObject();
            }
            if (preview == null || !p[2].equals("manifest.mpd")) return AppApi.err(404, "not_found");
            // The manifest has one empty Period with no AdaptationSet, so, unlike a real DASH
            // stream, it describes no playable media; only its duration comes from the seed.
            return new Res(200, "application/dash+xml", ("<?xml version=\"1.0\"?><MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" "
                    + "mediaPresentationDuration=\"PT" + preview.get("duration_s").getAsInt() + "S\"><Period id=\"0\"/></MPD>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        String path = r.path.replaceFirst("^/api/v1/", "");
        if (path.equals("wol/users/auth") && "POST".equals(r.method)) {
            if (r.q("wol_id") == null) return AppApi.err(400, "invalid_parameter");
            if (!s.wowowMembers.contains(r.q("wol_id"))) return AppApi.err(401, "unauthorized");
            String token = "wol-" + UUID.randomUUID();
            s.tokens.put(token, -Integer.parseInt(r.q("wol_id")));
            return Res.json(200, obj("token", token));
        }
        String auth = String.valueOf(r.headers.get("authorization")).replaceFirst("^Bearer ", "");
        if (!s.tokens.containsKey(auth)) return AppApi.err(401, "unauthorized");
        String user = r.headers.get("x-user-id");
        switch (r.method + " " + path) {
            case "GET playback/resume_point":
                Long point = s.resumePoints.get(r.q("user_id") + "/" + r.q("meta_id"));
                return Res.json(200, obj("resume_point", point == null ? 0 : point));
            case "POST playback/auth":
                int meta = Integer.parseInt(r.q("meta_id"));
                String media = s.base + "/media.example/" + meta;
                return Res.json(200, obj("media", obj("media_id", meta * 10, "name", "preview-" + meta, "publish_status", 1, "drm_type", 1,
                        "allow_direct_access_flg", false, "license_info", arr(java.util.Collections.singletonList(obj("type", "azure", "license_url", media + "/license"))),
                        "sources", arr(java.util.Collections.singletonList(obj("type", "mpd", "url", media + "/manifest.mpd"))), "values", obj("laurl", media + "/license")),
                        "tracking", true, "log_params", obj("media_id", meta * 10, "dc", 1, "uid", user == null ? 0 : Integer.parseInt(user), "udid", 0, "meta_id", meta)));
            case "POST users/histories/add":
                s.resumePoints.put(r.q("user_id") + "/" + r.q("meta_id"), Long.parseLong(r.q("resume_point")));
                return Res.json(200, obj("result", "ok", "reach_to_end", "1".equals(r.q("reach_to_end_flag"))));
            default:
                return AppApi.err(404, "not_found");
        }
    }
}
