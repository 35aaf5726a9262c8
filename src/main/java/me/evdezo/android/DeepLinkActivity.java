package me.evdezo.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.airbnb.deeplinkdispatch.DeepLinkHandler;
import com.airbnb.deeplinkdispatch.DeepLinkModule;

import me.evdezo.android.ui.topic.TopicActivity;

/**
 * Receives the app's deep links and starts the activity whose @DeepLink pattern matches, with the link's values
 * as extras.
 */
@DeepLinkModule
@DeepLinkHandler({DeepLinkActivity.class})
public class DeepLinkActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new DeepLinkDelegate(new DeepLinkActivityLoader()).dispatchFrom(this);
        finish();
    }

    /** TopicActivity and WowowTopicActivity both claim the topic link: the screen is picked as for any topic id. */
    @Override
    public void startActivity(Intent intent) {
        String topicId = intent.getStringExtra("topic_id");
        if (topicId != null) {
            intent.setComponent(TopicActivity.intentForTopicId(this, topicId.matches("\\d{1,9}") ? Integer.parseInt(topicId) : 0).getComponent());
        }
        super.startActivity(intent);
    }
}
