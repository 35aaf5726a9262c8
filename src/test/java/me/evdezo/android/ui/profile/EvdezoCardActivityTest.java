/*
 * Tests the profile card: after following a tag and a topic through the API, it toggles the card's
 * switches and checks the shown text. It then saves the card as a picture and shares it. A Host
 * writing to an in-memory buffer is installed first, and its output is later searched for the
 * intents that were started.
 */
package me.evdezo.android.ui.profile;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import me.evdezo.android.data.model.cache.SessionManager;
import me.evdezo.android.host.AppTest;
import me.evdezo.android.host.Host;
import me.evdezo.android.host.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class EvdezoCardActivityTest extends AppTest {
    @Test
    public void cardFollowsItsSwitchesIsSavedAsPictureAndShared() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Replacing host before signUp makes everything it prints, including started intents, land
        // in out.
        host = new Host(new PrintStream(out, true, "UTF-8"));
        signUp();
        String token = SessionManager.getInstance(host.app).getAuthToken();
        // These follows feed the card content checked below; love_point=2 on tag 1005.
        Servers.call("PUT", "users/me/follow_tags/1005?love_point=2", null, token);
        Servers.call("PUT", "users/me/follow_topics/5", null, token);
        steps("menu profile", "tap evdezo_card");
        String name = SessionManager.getInstance(host.app).getUser().getName();
        // By default the card shows the level rather than the user's name.
        assertTrue(screen(), screen().startsWith("Lv.1 | 猫 | はじめまして | 2 | アイコンを表示"));
        steps("tap switch_name", "tap switch_level");
        // With both switches tapped, the name replaces Lv.1 at the start.
        assertTrue(screen(), screen().startsWith(name + " | 猫 | はじめまして | 2 |"));

        steps("tap download_card");
        assertEquals("カードを保存しました", ShadowToast.getTextOfLatestToast());
        // Exactly one file must be in the public Pictures folder after saving.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size; comparing the product 640 × 360 = 230400 accepts
        // either orientation.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), size);
        assertEquals(640 * 360, size.outWidth * size.outHeight);
        // A MediaStore row with the file's display name shows the picture was also registered in
        // the gallery.
        try (Cursor row = host.app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{saved[0].getName()}, null)) {
            assertEquals(1, row.getCount());
        }

        steps("tap share_twitter");
        assertEquals("Twitterがインストールされていません", ShadowToast.getTextOfLatestToast());
        // With Twitter absent, no intent aimed at its package may have been started.
        assertFalse(out.toString("UTF-8").contains("com.twitter.android"));
        steps("install com.twitter.android", "tap share_twitter", "tap share_other");
        String opened = out.toString("UTF-8");
        // launchFlags 0x1 is FLAG_GRANT_READ_URI_PERMISSION, letting the target app read the
        // shared image.
        assertTrue(opened, opened.contains("action=android.intent.action.SEND;type=image/png;launchFlags=0x1;package=com.twitter.android"));
        // In the intent's URI form the text extra appears percent-encoded, so it is matched in
        // that form.
        assertTrue(opened, opened.contains("S.android.intent.extra.TEXT=%E7%8C%AB%20%23%E3%82%A8%E3%83%B4%E3%83%87%E3%82%BE"));
        // share_other wraps the same image/png SEND intent in a chooser.
        assertTrue(opened, opened.contains("action=android.intent.action.CHOOSER;end with #Intent;action=android.intent.action.SEND;type=image/png"));
    }
}
