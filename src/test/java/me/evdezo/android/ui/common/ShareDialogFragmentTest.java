/*
 * Signs up, opens a topic's share dialog and checks each button. Copying the link fills the
 * clipboard and shows a toast. Sharing to the chat app only shows a toast until its package is
 * installed, and after that it leaves the app. The other button starts a chooser for a plain-text
 * send.
 */
package me.evdezo.android.ui.common;

import android.content.ClipboardManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URLEncoder;

import me.evdezo.android.host.AppTest;
import me.evdezo.android.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShareDialogFragmentTest extends AppTest {
    @Test
    public void topicIsSharedByLineAndOthersAndItsLinkCopied() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Host writes what the phone would open outside the app to this stream, so the stream is
        // swapped in before sign-up and read back once the share buttons have been tapped.
        host = new Host(new PrintStream(out, true, "UTF-8"));
        signUp();
        steps("tap 行ってよかった旅行先", "menu menu_share_topic", "tap copy_link");
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://topictalk.example/topics/8", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("リンクをコピーしました", ShadowToast.getTextOfLatestToast());

        steps("tap share_line");
        assertEquals("LINEがインストールされていません", ShadowToast.getTextOfLatestToast());
        steps("install jp.naver.line.android", "tap share_line", "tap share_other");
        String text = "「行ってよかった旅行先」について話そう https://topictalk.example/topics/8", opened = out.toString("UTF-8");
        // URLEncoder turns the spaces of the share text into plus signs and percent-escapes the
        // brackets and non-ASCII characters, so the expected address is built the same way.
        assertTrue(opened, opened.contains("the phone opens line://msg/text/" + URLEncoder.encode(text, "UTF-8") + " outside"));
        assertTrue(opened, opened.contains("action=android.intent.action.CHOOSER;end with #Intent;action=android.intent.action.SEND;type=text/plain"));
    }
}
