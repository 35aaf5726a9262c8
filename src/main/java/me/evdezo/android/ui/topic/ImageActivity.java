package me.evdezo.android.ui.topic;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

import me.evdezo.android.R;
import me.evdezo.android.data.model.Link;
import me.evdezo.android.data.model.cache.SessionManager;
import me.evdezo.android.ui.common.BaseActivity;
import me.evdezo.android.ui.fresco.zoomable.ZoomableDraweeView;
import me.evdezo.android.utils.AnalyticsTracker;

public class ImageActivity extends BaseActivity {

    /**
     * The boxed talkId goes in as a Serializable and may be null; onFeedbackClick reads it with
     * getIntExtra and a default of 0, so a null talk id arrives as 0.
     */
    public static Intent createIntent(Context context, Link image, int topicId, Integer talkId) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra("image", image);
        intent.putExtra("topic_id", topicId);
        intent.putExtra("talk_id", talkId);
        return intent;
    }

    @Bind(R.id.image_description) LinearLayout imageDescriptionView;
    @Bind(R.id.image_source_url) TextView imageSourceUrlView;
    @Bind(R.id.image_source_title) TextView imageSourceTitleView;
    @Bind(R.id.image) ZoomableDraweeView imageView;

    private int topicId;
    private Link image;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        ButterKnife.bind(this);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_24dp);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        topicId = getIntent().getIntExtra("topic_id", 0);
        // The image is used below without a null check, so the launch intent must carry one.
        image = (Link) getIntent().getSerializableExtra("image");

        Uri uri = image.getUri();
        // A failed load can be retried by tapping. The hierarchy shows a progress bar while
        // loading and fits the whole image inside the view.
        com.facebook.drawee.controller.AbstractDraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setUri(uri)
                .setAutoPlayAnimations(true)
                .setTapToRetryEnabled(true)
                .build();

        com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .setProgressBarImage(new ProgressBarDrawable())
                .build();

        imageView.setController(controller);
        imageView.setHierarchy(hierarchy);

        imageDescriptionView.setBackground(android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.black));
        imageSourceUrlView.setText(image.getDisplayHost());
        imageSourceTitleView.setText(image.getShortTitle());
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                AnalyticsTracker.getInstance().trackBack();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.copyright_feedback) void onFeedbackClick() {
        int userId = SessionManager.getInstance(this).getAppUserId();
        int talkId = getIntent().getIntExtra("talk_id", 0);
        // The body fills the support template with user id, topic id, short title and URL; a null
        // title or URL is sent as empty text.
        Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(getString(R.string.mail_support)));
        feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_copyright_subject));
        feedbackIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.mail_copyright_user_id,
                userId,
                topicId,
                image.getShortTitle() == null ? "" : String.valueOf(image.getShortTitle()),
                image.getUrl() == null ? "" : String.valueOf(image.getUrl())));

        // The event is tracked before the launch, so it is counted even when no mail app exists.
        AnalyticsTracker.getInstance().trackCopyrightFeedback(topicId, talkId);
        // When no app can handle the send intent, a short toast is shown instead of letting the
        // exception escape.
        try {
            startActivity(feedbackIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.mail_not_found_mail_app, Toast.LENGTH_SHORT).show();
        }
    }

}
