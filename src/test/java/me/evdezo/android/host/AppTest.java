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
 * Base of the app tests: the server replacement with its seed state, and the app started by the host as a phone
 * would. Subclasses repeat @LazyApplication(ON), which the runner reads from the test class itself.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTest {
    protected Host host;

    @Before
    public void startHost() {
        Servers.start();
        Servers.reset();
        beforeApp();
        host = new Host(System.getProperty("host.verbose") != null ? System.out : new PrintStream(OutputStream.nullOutputStream()));
    }

    /** Sets the server up before the app starts (its ads are fetched at once). */
    protected void beforeApp() {
    }

    @After
    public void stopHost() {
        host.close();
    }

    /** Runs the steps, one a line, as the start command does. */
    protected void steps(String... lines) throws Exception {
        for (String line : lines) {
            if (!host.step(line)) throw new IllegalArgumentException("unknown step " + line);
            host.print(line);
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
