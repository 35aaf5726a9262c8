// In-memory state of the server stand-in, seeded from seed.json.
package evdezo.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class State {
    JsonObject seed;
    boolean alive = true;

    static State seeded() {
        State s = new State();
        try (Reader in = new InputStreamReader(State.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            s.seed = new JsonParser().parse(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
        return s;
    }

    JsonObject status() {
        JsonObject dialog = seed.getAsJsonObject("downtime");
        JsonObject status = new JsonObject();
        status.addProperty("alive", alive);
        status.add("dialog", dialog);
        JsonObject o = new JsonObject();
        o.add("status", status);
        return o;
    }
}
