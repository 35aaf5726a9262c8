/*
 * Shows one web page full screen, with the title and URL passed in the intent, and closes through
 * a close icon in the action bar. mailto links go to a mail app instead of the WebView, with a
 * toast when no mail app is installed. Other links follow the default WebViewClient behaviour and
 * load inside the view.
 */
package me.evdezo.android.ui.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import me.evdezo.android.R;
import me.evdezo.android.ui.common.BaseActivity;
import me.evdezo.android.utils.AnalyticsTracker;

public class WebViewActivity extends BaseActivity {

    /**
     * The title and URL travel as the "title" and "url" extras that onCreate reads back.
     */
    public static Intent createIntent(Context context, String title, String url){
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        ActionBar actionBar = getSupportActionBar();

        if(actionBar != null){
            // A close icon replaces the usual up arrow; its taps go through onOptionsItemSelected
            // as home.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_24dp);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(intent.getStringExtra("title"));
        }

        // Built in code and used as the whole content view, so no layout file is involved.
        WebView view = new WebView(this);
        setContentView(view);

        view.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.startsWith("mailto:")) {
                    try {
                        // ACTION_SENDTO with the mailto URI lets a mail app fill in the address.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(WebViewActivity.this, R.string.mail_not_found_mail_app, Toast.LENGTH_SHORT).show();
                    }
                    // Returning true stops the WebView from loading the mailto URL itself, whether
                    // or not a mail app opened.
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });

        // Loaded after the client is set, so links followed from this page pass through
        // shouldOverrideUrlLoading.
        view.loadUrl(intent.getStringExtra("url"));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Logs the close tap, then finishes the activity.
                AnalyticsTracker.getInstance().trackBack();
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
