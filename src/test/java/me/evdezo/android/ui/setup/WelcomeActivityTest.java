/*
 * Tests the welcome screen: start signs up anonymously, stores the session and sends analytics,
 * and an unreachable server shows a dialog and frees the buttons. Terms and privacy open in
 * WebViewActivity. Log checks go through ShadowLog by tag.
 */
package me.evdezo.android.ui.setup;

import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import me.evdezo.android.data.api.ServerSetting;
import me.evdezo.android.data.model.cache.SessionManager;
import me.evdezo.android.host.AppTest;
import me.evdezo.android.host.Host;
import me.evdezo.android.host.Servers;
import me.evdezo.android.ui.settings.WebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class WelcomeActivityTest extends AppTest {
    private static boolean logged(String tag, String text) {
        // Matches either the message or the throwable's text; a missing throwable becomes "null".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text) || String.valueOf(item.throwable).contains(text)) return true;
        }
        return false;
    }

    @Test
    public void startSignsUpAnonymouslyAndTracksIt() throws Exception {
        host.launch();
        host.settle(1500);
        steps("tap start_button");
        assertTrue(host.top() instanceof SetupProfileActivity);
        JsonObject user = new JsonParser().parse(Servers.get("__user")).getAsJsonObject();
        SessionManager session = SessionManager.getInstance(host.app);
        assertEquals(user.get("id").getAsInt(), session.getAppUserId());
        assertFalse(session.getAuthToken().isEmpty());
        // The generated password is 32 characters long.
        assertEquals(32, session.getPassword().length());
        // Analytics events are checked through the log lines written under the FA tag.
        assertTrue(logged("FA", "Logging event: tutorialStartButtonTapped"));
        assertTrue(logged("FA", "Setting user id: " + user.get("id").getAsInt()));
        // Amplitude gets the same user id, as a string.
        assertEquals(String.valueOf(user.get("id").getAsInt()), com.amplitude.api.Amplitude.getInstance().getUserId());
    }

    @Test
    public void anUnreachableServerShowsTheNetworkDialogAndReleasesTheButtons() throws Exception {
        host.launch();
        host.settle(1500);
        String server = System.getProperty(ServerSetting.PROPERTY);
        // A .invalid host never resolves, so sign-up fails with UnknownHostException.
        System.setProperty(ServerSetting.PROPERTY, "http://evdezo-server.invalid");
        try {
            steps("tap start_button");
        } finally {
            // Restored in finally so a failing step cannot leave later tests pointed at the bad
            // host.
            System.setProperty(ServerSetting.PROPERTY, server);
        }
        assertEquals("ネットワークに接続できません | OK", Host.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        // The failure is also reported under the CrashlyticsCore log tag.
        assertTrue(logged("CrashlyticsCore", "UnknownHostException"));
        steps("dialog OK");
        assertTrue(host.find("start_button").isClickable() && host.find("migration_button").isClickable());
        // After the dialog, both buttons are clickable again and the progress bar is gone.
        assertEquals(android.view.View.GONE, host.top().findViewById(me.evdezo.android.R.id.progress_bar).getVisibility());
    }

    private WebView webView() {
        assertTrue(host.top() instanceof WebViewActivity);
        // The WebView is the first child of the activity's content view.
        return (WebView) ((android.view.ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void termsAndPrivacyOpenInTheWebView() throws Exception {
        host.launch();
        host.settle(1500);
        steps("tap terms");
        assertEquals("利用規約", screen());
        // The last URL loaded in the WebView must be the terms page; the privacy page is checked
        // the same way below.
        assertEquals("https://topictalk.example/terms", shadowOf(webView()).getLastLoadedUrl());
        steps("back", "tap privacy");
        assertEquals("プライバシーポリシー", screen());
        assertEquals("https://topictalk.example/privacy", shadowOf(webView()).getLastLoadedUrl());
    }
}
