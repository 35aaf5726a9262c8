package me.evdezo.android;

import android.app.Activity;
import android.os.Bundle;

import com.airbnb.deeplinkdispatch.DeepLinkHandler;
import com.airbnb.deeplinkdispatch.DeepLinkModule;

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
}
