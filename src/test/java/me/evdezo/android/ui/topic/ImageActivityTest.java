package me.evdezo.android.ui.topic;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;

import me.evdezo.android.host.AppTest;
import me.evdezo.android.ui.fresco.zoomable.ZoomableDraweeView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class ImageActivityTest extends AppTest {
    @Test
    public void showsZoomableImageAndMailsCopyrightReport() throws Exception {
        signUp();
        steps("deeplink exampleapp://open/topic/3", "wait 1500", "tap image_container", "wait 1000");
        assertTrue(host.top() instanceof ImageActivity);
        assertTrue(host.find("image") instanceof ZoomableDraweeView);
        assertEquals("127.0.0.1 | 画像の権利について報告", screen());
        host.find("copyright_feedback").performClick();
        // peekNextStartedActivity reads the intent without removing it from Robolectric's queue of
        // started activities, so the mail intent is inspected rather than launched.
        Intent mail = shadowOf(host.app).peekNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@topictalk.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("トピックID: 3\n画像: \nURL: " + me.evdezo.android.host.Servers.start() + "/static.example/topic3.png"));
    }
}
