// Stands for the AppLovin NAST ad server (a.applovin.com): one plain ad from the seed, and its impression/click trackers.
package evdezo.stub;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import evdezo.stub.StubServer.Req;
import evdezo.stub.StubServer.Res;

class AdApi {
    private final State s;

    AdApi(State s) {
        this.s = s;
    }

    Res handle(Req r) {
        String event = r.path.substring(1);
        if (!event.equals("ad")) {
            s.adEvents.merge(event, 1, Integer::sum);
            return new Res(200, "image/gif", new byte[0]);
        }
        if (!s.ads) return new Res(204, null, new byte[0]); // no fill
        if (r.q("sdk_key") == null) return new Res(400, "text/plain", "sdk_key".getBytes(StandardCharsets.UTF_8));
        JsonObject ad = s.seed.getAsJsonObject("ad");
        String track = s.base + "/a.applovin.com/";
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<NAST version=\"1.0\"><Ad><Assets>"
                + "<Image id=\"1\" type=\"main\" width=\"1200\" height=\"628\"><![CDATA[" + ad.get("image").getAsString() + "]]></Image>"
                + "<Image id=\"2\" type=\"icon\" width=\"128\" height=\"128\"><![CDATA[" + ad.get("icon").getAsString() + "]]></Image>"
                + text(3, "headline", ad) + text(4, "main", ad) + text(5, "cta", ad) + text(6, "rating", ad)
                + "</Assets><Actions><Action id=\"7\" type=\"click\"><![CDATA[" + ad.get("click").getAsString() + "]]></Action></Actions>"
                + "<Trackers><Tracker id=\"8\" type=\"impression\"><![CDATA[" + track + "imp?placement=" + r.q("placement") + "]]></Tracker>"
                + "<Tracker id=\"9\" type=\"completion\"><![CDATA[" + track + "complete]]></Tracker></Trackers></Ad></NAST>";
        return new Res(200, "application/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    static String text(int id, String type, JsonObject ad) {
        return "<Text id=\"" + id + "\" type=\"" + type + "\">" + ad.get(type).getAsString().replace("&", "&amp;").replace("<", "&lt;") + "</Text>";
    }
}
