/*
 * Tests the notification centre by making other users act on the app user's content through direct
 * HTTP calls to the fake server's API. call sends a request with any token, seedToken logs in as a
 * seed account to get one, talkId reads the new comment's id from a response, and page reads the
 * visible pager tab. The test checks both tabs, checks that the last tab is reopened, and checks
 * that a tapped notification opens TopicActivity at the reply.
 */
package me.evdezo.android.ui.information;


import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import me.evdezo.android.R;
import me.evdezo.android.data.model.cache.SessionManager;
import me.evdezo.android.host.AppTest;
import me.evdezo.android.host.Host;
import me.evdezo.android.host.Servers;
import me.evdezo.android.ui.topic.TopicActivity;
import me.evdezo.android.utils.DeviceIds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class InformationActivityTest extends AppTest {
    /** Calls the server's own API as a user (the token of a seed user, or of the app's user). */
    static String call(String token, String method, String path, String json) throws Exception {
        // Servers.start() supplies the fake server's base address, and the API host name is
        // carried as the first path segment.
        HttpURLConnection c = (HttpURLConnection) new URL(Servers.start() + "/api.topictalk.example/api/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Auth-Token", token);
        // A null json sends no body; otherwise output is enabled and the body written as UTF-8
        // before the response code is read.
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Statuses of 400 and above are read from the error stream, since getInputStream throws
        // for them; a failing call therefore returns its error body.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            // The \A delimiter makes Scanner return the whole stream as one token; an empty body
            // makes next() throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /**
     * Obtains a token for a seed account by posting a form to the token endpoint, signed with
     * DeviceIds.generateSignature over the client id, password and nonce.
     */
    public static String seedToken(String clientId, String password) throws Exception {
        // A nonce built from System.nanoTime differs between calls in the same run, so the two
        // logins below do not repeat one.
        String nonce = "n" + System.nanoTime();
        HttpURLConnection c = (HttpURLConnection) new URL(Servers.start() + "/api.topictalk.example/api/token").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("X-Auth-Signature", DeviceIds.generateSignature(clientId, password, nonce));
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Only the nonce is URL-encoded; the client id and password go in as given and must not
        // contain & or =.
        c.getOutputStream().write(("client_id=" + clientId + "&password=" + password + "&nonce=" + URLEncoder.encode(nonce, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        // Unlike call, this reads the input stream directly, so a refused login throws IOException
        // instead of returning a body.
        String body = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // Keeps only the value of "token":"…"; if no such field matches, replaceAll returns the
        // body unchanged.
        return body.replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
    }

    static int talkId(String response) {
        // A body starting {"resources":{"talk":{"id":42,… yields 42; any other shape is left
        // unchanged and parseInt throws NumberFormatException.
        return Integer.parseInt(response.replaceAll("^\\{\"resources\":\\{\"talk\":\\{\"id\":(\\d+).*", "$1"));
    }

    /** The texts of the tab shown. */
    String page() {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) host.find("view_pager");
        // Fragment pager adapters tag each page "android:switcher:<pager id>:<position>", so the
        // current item's fragment is found by building that tag.
        return Host.texts(((android.support.v4.app.FragmentActivity) host.top()).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + pager.getCurrentItem()).getView());
    }

    /** Other users heart the app user's comment, reply to it and comment on a topic it hearted; the centre lists them. */
    @Test
    public void notificationCentreShowsOthersActions() throws Exception {
        signUp();
        // Before anyone acts, the centre must show its empty text; the wait lets the list load.
        steps("menu notification", "wait 1000");
        assertEquals("お知らせはありません", page());
        steps("back");
        String me = SessionManager.getInstance(host.app).getAuthToken();
        int mine = talkId(call(me, "POST", "topics/1/talks", "{\"talk\":{\"text\":\"塩ラーメン派です\"}}"));
        // Following topic 2 is what makes yuuki's later comment there show up as a notice about a
        // hearted topic.
        call(me, "PUT", "users/me/follow_topics/2", null);
        String takeshi = seedToken("seed-takeshi", "seedpass2"), yuuki = seedToken("seed-yuuki", "seedpass3");
        call(takeshi, "PUT", "users/me/liked_talks/" + mine, null);
        int reply = talkId(call(yuuki, "POST", "talks/" + mine + "/replies", "{\"talk\":{\"text\":\"いいですね\"}}"));
        call(yuuki, "POST", "topics/2/talks", "{\"talk\":{\"text\":\"新譜が出ました\"}}");

        steps("menu notification", "wait 1000");
        String you = page();
        assertTrue(you, you.contains("ユウキさんがあなたのコメントに返信しました") && you.contains("タケシさんがあなたのコメントをハートしました"));
        // The notice about a hearted topic belongs to the 新着 tab, not to the あなた tab.
        assertTrue(you, !you.contains("ハートしたトピックにコメントしました"));

        steps("tap 新着", "wait 1000");
        assertTrue(page(), page().contains("ユウキさんがハートしたトピックにコメントしました") && !page().contains("返信"));
        steps("back", "menu notification", "wait 1000");
        // Leaving and reopening the centre must land on 新着, the tab shown last.
        assertTrue("the last tab reopens", page().contains("ユウキさんがハートしたトピックにコメントしました"));

        steps("tap あなた", "wait 1000", "tap ユウキさんがあなたのコメントに返信しました", "wait 1500");
        assertTrue(host.top() instanceof TopicActivity);
        // The opened screen carries the reply's own id as talk_id, and its topic extra is topic 1,
        // where the commented talk was posted.
        assertEquals(reply, host.top().getIntent().getIntExtra("talk_id", 0));
        assertEquals(1, ((me.evdezo.android.data.model.Topic) host.top().getIntent().getSerializableExtra("topic")).getId());
    }
}
