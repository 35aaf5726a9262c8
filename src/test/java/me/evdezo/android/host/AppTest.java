package me.evdezo.android.host;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.PrintStream;
import java.io.OutputStream;

/**
 * Base of the job tests: the server replacement with its seed state, and the app started by the host as a phone
 * would. Subclasses repeat @LazyApplication(ON), which the runner reads from the test class itself.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTest {
    protected Host host;

    /** The app's singletons (an earlier test in this JVM left them): each test starts as a new process does. */
    private static final String[] SINGLETONS = {"data.model.cache.SessionManager", "utils.SettingsManager", "ui.home.CategoryManager",
            "ui.wowow.WowowManager", "ui.wowow.PlayerManager", "ui.wowow.ExternalDisplayDetector", "data.model.cache.TopicReadStore",
            "data.model.cache.CountRecordStore", "!android.support.v7.media.MediaRouter"};

    @Before
    public void startHost() throws Exception {
        Servers.start();
        Servers.reset();
        for (String name : SINGLETONS) {
            java.lang.reflect.Field f = Class.forName(name.startsWith("!") ? name.substring(1) : "me.evdezo.android." + name).getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        me.evdezo.android.data.api.ApiClient.clearService();
        host = new Host(System.getProperty("host.verbose") != null ? System.out : new PrintStream(OutputStream.nullOutputStream()));
    }

    @After
    public void stopHost() throws Exception {
        host.close();
        Host.stopParse();
    }

    /** Runs the steps, one a line, as the start command does. */
    protected void steps(String... lines) throws Exception {
        for (String line : lines) {
            if (!host.step(line)) throw new IllegalArgumentException("unknown step " + line);
        }
    }

    /** A new user: the launcher, Welcome's start button, then SetupProfile's enter button; ends on Home. */
    protected Activity signUp() throws Exception {
        host.launch();
        host.settle(1500);
        steps("tap start_button", "tap enter_button");
        return host.top();
    }

    /** The visible texts of the foreground activity. */
    protected String screen() {
        return Host.texts(host.top().getWindow().getDecorView());
    }
}
