/*
 * Tests the form that issues a migration code: each rule on the ID and password must show its own
 * toast and leave the form unissued. The order in which fields are checked follows from which
 * error appears.
 */
package me.evdezo.android.ui.settings;

import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import me.evdezo.android.host.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class UserMigrationPrepareActivityTest extends AppTest {
    /**
     * Types both fields, confirms, asserts the form is still shown, so nothing was issued, and
     * returns the latest toast.
     */
    private String issue(String id, String pass) throws Exception {
        steps("type migration_id " + id, "type migration_pass " + pass, "tap confirm_migration_key");
        assertTrue(screen().startsWith("引き継ぎ用のIDとパスワードを決めてください"));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void fieldRulesShowTheirErrorsAndIssueNothing() throws Exception {
        signUp();
        steps("menu profile", "tap settings", "item list 2");
        assertEquals("入力してください", issue("", "secret99"));
        // A five-character ID is too short.
        assertEquals("文字数が足りません", issue("abc12", "secret99"));
        assertEquals("英数字で入力してください", issue("Abcdefg", "secret99"));
        // ABC reports length, not characters, so length is checked before the character rule that
        // rejects Abcdefg.
        assertEquals("文字数が足りません", issue("ABC", "secret99"));
        // A seven-character password is too short; the 23-character one after it is too long.
        assertEquals("文字数が足りません", issue("abcdef", "secret9"));
        assertEquals("文字数が多すぎます", issue("abcdef", "secret99secret99secret"));
        assertEquals("英数字で入力してください", issue("abcdef", "secret-99"));
        // Only the password is retyped; the ID abcdef typed earlier is kept.
        steps("type migration_pass secret99", "tap confirm_migration_key");
        assertTrue(screen().startsWith("引き継ぎコードを発行しました | abcdef | secret99"));
    }

    @Test
    public void theFieldTypedLastIsCheckedBeforeIssuing() throws Exception {
        signUp();
        steps("menu profile", "tap settings", "item list 2");
        // The password is valid, but the ID typed last is too short, and its error is what the
        // toast shows.
        steps("type migration_pass secret99", "type migration_id abc", "tap confirm_migration_key");
        assertEquals("文字数が足りません", ShadowToast.getTextOfLatestToast());
        assertTrue(screen().startsWith("引き継ぎ用のIDとパスワードを決めてください"));
    }
}
