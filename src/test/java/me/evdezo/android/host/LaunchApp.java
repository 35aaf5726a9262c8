package me.evdezo.android.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

/** The start: run by AppMain (not a test). Plays the step file named by -Dsteps on the launched app. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LaunchApp {
    @Test
    public void start() throws Exception {
        String steps = System.getProperty("steps");
        List<String> lines = steps == null ? Collections.<String>emptyList()
                : Files.readAllLines(Paths.get(steps), StandardCharsets.UTF_8);
        new Host(System.out).play(lines);
    }
}
