/*
 * Checks where start-up sends a user in each server state. relaunch first sends its control steps
 * to the server replacement, then launches the app and returns the class of the activity on top.
 * The tests cover routing by profile and account status, token renewal, a failed renewal after
 * another client took the account over, and the downtime notice with its retry.
 */
package me.evdezo.android.ui.home;

import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;

import java.net.HttpURLConnection;
import java.net.URL;

import me.evdezo.android.data.model.cache.SessionManager;
import me.evdezo.android.host.AppTest;
import me.evdezo.android.host.Servers;
import me.evdezo.android.ui.setup.SetupProfileActivity;
import me.evdezo.android.ui.setup.WelcomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainActivityTest extends AppTest {
    private Class<?> relaunch(String... serverSteps) throws Exception {
        for (String s : serverSteps) steps("server " + s);
        steps("launch", "wait 1500");
        return host.top().getClass();
    }

    @Test
    public void signedInUserIsRoutedByNameAndStatusAndAnExpiredTokenIsRenewed() throws Exception {
        host.launch();
        host.settle(1500);
        assertTrue(host.top() instanceof WelcomeActivity);
        steps("tap start_button");
        // After start_button but before enter_button the profile is still unfinished, so a restart
        // lands on its setup screen again.
        assertEquals(SetupProfileActivity.class, relaunch());
        steps("tap enter_button");
        assertEquals(HomeActivity.class, relaunch());
        SessionManager session = SessionManager.getInstance(host.app);
        String token = session.getAuthToken();
        // With the token expired on the server, the app still reaches Home and now holds a new
        // token.
        assertEquals(HomeActivity.class, relaunch("__user?expire=true"));
        assertNotEquals(token, session.getAuthToken());
        // Status changes take effect on the next launch: a banned account shows its notice screen,
        // and a deleted one goes back to Welcome.
        assertEquals(me.evdezo.android.ui.settings.AccountBannedActivity.class, relaunch("__user?status=banned"));
        assertEquals("このアカウントは利用停止されています。", screen().split(" \\| ")[0]);
        assertEquals(WelcomeActivity.class, relaunch("__user?status=deleted"));
    }

    @Test
    public void aFailedRenewalSignsOutToWelcome() throws Exception {
        signUp();
        steps("menu profile", "tap settings", "item list 2", "type migration_id takeover1", "type migration_pass secret99",
                "tap confirm_migration_key");
        // another phone takes the account over: this one's credentials stop working
        HttpURLConnection c = (HttpURLConnection) new URL(Servers.start() + "/api.topictalk.example/api/user_migrations/takeover1"
                + "?migration_password=secret99&client_id=other-phone&password=otherpass1").openConnection();
        c.setRequestMethod("PUT");
        assertEquals(200, c.getResponseCode());
        assertEquals(WelcomeActivity.class, relaunch());
        // The failed renewal clears the session, leaving user id 0 and no user.
        assertEquals(0, SessionManager.getInstance(host.app).getAppUserId());
        assertNull(SessionManager.getInstance(host.app).getUser());
    }

    @Test
    public void serverDownShowsTheNoticeAndBackRetries() throws Exception {
        signUp();
        assertEquals(DowntimeActivity.class, relaunch("__status?alive=false"));
        assertEquals("メンテナンス中 | ただいまメンテナンス中です。しばらくお待ちください。 | 公式Twitterを見る", screen());
        // Back while the server is still down keeps the notice on screen. Back after the server is
        // alive again retries and reaches Home.
        steps("back", "wait 1500");
        assertEquals(DowntimeActivity.class, host.top().getClass());
        steps("server __status?alive=true", "back", "wait 1500");
        assertEquals(HomeActivity.class, host.top().getClass());
    }
}
