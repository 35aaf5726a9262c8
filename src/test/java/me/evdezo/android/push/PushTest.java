package me.evdezo.android.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;

import java.net.URL;
import java.util.List;
import java.util.Scanner;

import me.evdezo.android.R;
import me.evdezo.android.data.model.cache.SessionManager;
import me.evdezo.android.host.AppTest;
import me.evdezo.android.host.Servers;
import me.evdezo.android.ui.home.HomeActivity;
import me.evdezo.android.ui.information.InformationActivity;
import me.evdezo.android.ui.search.SearchActivity;
import me.evdezo.android.ui.topic.TopicActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushTest extends AppTest {
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Sign-up starts the instance-id service, which sends the Firebase token to the server. */
    @Test
    public void signUpRegistersPushToken() throws Exception {
        signUp();
        String peek = new Scanner(new URL(Servers.start() + "/__peek?user=" + SessionManager.getInstance(host.app).getAppUserId()).openStream(), "UTF-8").next();
        assertTrue(peek, peek.contains("\"push_token\":\"" + FirebaseInstanceId.getInstance().getToken() + "\""));
    }

    /** On Home: hearts are grouped with a badge and a snackbar, a push without text is dropped, the group opens the centre. */
    @Test
    public void pushesInForegroundGroupBadgeAndOpen() throws Exception {
        signUp();
        steps("push badge=1;type=new_talk_in_my_topic;topic_id=1;talk_id=2");
        assertEquals(0, notifications().size());
        steps("push alert=タケシさんがあなたのコメントをハートしました;badge=1;type=like_to_my_talk;topic_id=1;talk_id=1",
                "push alert=ユウキさんがあなたのトピックをハートしました;inner_alert=ユウキさんがハート;badge=1;type=follow_to_my_topic;topic_id=5");
        assertTrue(screen(), screen().contains("ユウキさんがハート | 見る"));
        assertEquals(1, notifications().size());
        assertEquals("新しいハートが2件あります", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.ic_notification_new, shadowOf(((android.support.v7.widget.Toolbar) host.find("toolbar")).getMenu().findItem(R.id.notification).getIcon()).getCreatedFromResId());
        steps("tap 見る", "wait 1000");
        assertEquals(5, host.top().getIntent().getIntExtra("topic_id", 0));
        steps("back", "open-notification", "wait 1000");
        assertTrue(host.top() instanceof InformationActivity);
    }

    /** With the app closed: own-topic comments get one notification per topic, opening goes to the talk; manual pushes to search and home. */
    @Test
    public void pushesWithAppClosedOpenTheirTarget() throws Exception {
        signUp();
        steps("back", "wait 500");
        steps("push alert=タケシさんがあなたのトピックにコメントしました;type=new_talk_in_my_topic;topic_id=1;talk_id=2;sound=default",
                "push alert=ユウキさんがあなたのトピックにコメントしました;type=new_talk_in_my_topic;topic_id=1;talk_id=3",
                "push alert=カレー特集;is_manual=true;search_keyword=カレー");
        assertEquals(2, notifications().size());
        steps("open-notification 1", "wait 1500");
        assertEquals(1, host.top().getIntent().getIntExtra("topic_id", 0));
        steps("open-notification 0", "wait 1500");
        assertTrue(host.top() instanceof SearchActivity);
        steps("push alert=新機能のお知らせ;is_manual=true", "open-notification 0", "wait 1500");
        assertTrue(host.top() instanceof HomeActivity);
    }

    /** A comment on own topic 3 does not take the comment group's slot; opening it goes to the topic, not the centre. */
    @Test
    public void ownTopicCommentOnTopicThreeOpensTheTopic() throws Exception {
        signUp();
        steps("back", "wait 500");
        steps("push alert=タケシさんがあなたのトピックにコメントしました;type=new_talk_in_my_topic;topic_id=3;talk_id=5",
                "open-notification", "wait 1500");
        assertTrue(host.top() instanceof TopicActivity);
        assertEquals(3, host.top().getIntent().getIntExtra("topic_id", 0));
    }

    /** A manual push whose search keyword holds a bare % opens the search with that keyword. */
    @Test
    public void pushKeywordWithPercentOpensItsSearch() throws Exception {
        signUp();
        steps("back", "wait 500", "push alert=セール特集;is_manual=true;search_keyword=50%オフ", "open-notification 0", "wait 1500");
        assertTrue(host.top() instanceof SearchActivity);
        assertTrue(screen(), screen().startsWith("50%オフ | トピック | タグ"));
    }
}
