/*
 * Lets the user edit the tags of a topic passed in the intent and save them to the server.
 * onCreate shows the topic's title and image, copies its tags into tagNames and draws a chip for
 * each. The add button opens SelectTagActivity, and onActivityResult appends the tag that comes
 * back. tagNames is the shared state: the chips, the add button and the request body all read it,
 * and each change is followed by refreshAddTagButton. The ok menu item sends tagNames in one
 * update request and, on success, finishes with RESULT_OK.
 */
package me.evdezo.android.ui.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.Response;
import com.wefika.flowlayout.FlowLayout;

import rx.Subscriber;
import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.model.Link;
import me.evdezo.android.data.model.TopicTag;
import me.evdezo.android.data.model.Topic;
import me.evdezo.android.data.model.cache.SessionManager;
import me.evdezo.android.data.model.json.PictureFrame;
import me.evdezo.android.data.model.json.UpdateTopicRequest;
import me.evdezo.android.ui.common.BaseActivity;
import me.evdezo.android.ui.home.CategoryManager;
import me.evdezo.android.utils.AnalyticsTracker;
import me.evdezo.android.utils.CropPostProcessor;
import me.evdezo.android.utils.ErrorHandler;

public class EditTagsActivity extends BaseActivity {

    /**
     * Request code for SelectTagActivity; onActivityResult ignores results under any other code.
     */
    private static final int CODE_EDIT_TAG = 1;

    /**
     * onCreate reads the topic back with getSerializableExtra under the same key and uses it
     * without a null check, so a topic is required.
     */
    public static Intent createIntent(Context context, Topic topic) {
        Intent intent = new Intent(context, EditTagsActivity.class);
        intent.putExtra("topic", topic);
        return intent;
    }

    @Bind(R.id.image) SimpleDraweeView imageView;
    @Bind(R.id.title) TextView titleView;
    @Bind(R.id.tag_container) FlowLayout tagContainer;

    /**
     * Starts empty so onDestroy can unsubscribe even when no update was ever sent; updateTopic
     * replaces it.
     */
    private Subscription subscription = rx.subscriptions.Subscriptions.empty();
    private LayoutInflater layoutInflater;

    private int topicId;
    /**
     * Every tag name the topic will be saved with, category names included even though they get no
     * chip.
     */
    private List<String> tagNames;
    private TextView addTagButton;
    /**
     * Set only once the options menu is created, so it can be null before then; onActivityResult
     * checks for that.
     */
    private MenuItem okMenuItem;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_tags);
        ButterKnife.bind(this);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Topic topic = (Topic) getIntent().getSerializableExtra("topic");
        this.topicId = topic.getId();
        Link image = topic.getImage();
        titleView.setText(topic.getTitle());
        // An image with a picture frame is cropped to the frame's x, y, w and h before display;
        // without a frame the URI is loaded uncropped.
        if (image != null && image.getUrl() != null) {
            Uri uri = image.getUri();
            if (image.getPictureFrame() != null && uri != null) {
                PictureFrame pictureFrame = image.getPictureFrame();
                com.facebook.imagepipeline.request.ImageRequest imageRequest = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(uri)
                        .setPostprocessor(new CropPostProcessor(
                                pictureFrame.getX(),
                                pictureFrame.getY(),
                                pictureFrame.getW(),
                                pictureFrame.getH()))
                        .build();
                com.facebook.drawee.backends.pipeline.PipelineDraweeController controller = (com.facebook.drawee.backends.pipeline.PipelineDraweeController) com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .setAutoPlayAnimations(true)
                        .build();
                imageView.setController(controller);

            } else {
                com.facebook.drawee.controller.AbstractDraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setUri(uri)
                        .setAutoPlayAnimations(true)
                        .build();
                imageView.setController(controller);
            }
        }

        int appUserId = SessionManager.getInstance(this).getAppUserId();
        // Only the topic's author gets remove buttons on the existing tags; anyone else sees them
        // as plain chips.
        boolean canRemove = appUserId == topic.getUser().getId();

        layoutInflater = LayoutInflater.from(this);
        tagContainer.removeAllViews();
        tagNames = new ArrayList<>();
        for (TopicTag topicTag : topic.getTags()) {
            String tagName = topicTag.getName();
            tagNames.add(tagName);
            addTagView(tagName, canRemove);
        }
        refreshAddTagButton();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_tags, menu);
        // The first item of the menu resource is taken as the ok action that tag changes enable or
        // disable.
        okMenuItem = menu.getItem(0);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                AnalyticsTracker.getInstance().trackBack();
                finish();
                return true;
            case R.id.ok:
                AnalyticsTracker.getInstance().trackNext();
                updateTopic(topicId);
                // Falls through to the superclass once the request starts; the activity finishes
                // only after the server responds.
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_EDIT_TAG && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            String tagName = extras.getString("tag_name");
            // Duplicates are dropped. A new tag always gets a removable chip, whoever the user is.
            // The tracked index is the tag's position in tagNames, e.g. 2 when it is the third
            // name.
            if (!tagNames.contains(tagName)) {
                tagNames.add(tagName);
                addTagView(tagName, true);
                AnalyticsTracker.getInstance().trackAddTagTapped(tagNames.size() - 1);
                refreshAddTagButton();
                if (okMenuItem != null) {
                    okMenuItem.setEnabled(true);
                }
            }
        }
    }

    @Override protected void onDestroy() {
        // Unsubscribes any in-flight update, after which its callbacks no longer reach setResult
        // or finish. With no scheduler the subscribe runs at once on this thread, before
        // super.onDestroy.
        rx.Observable.create(new rx.Observable.OnSubscribe() {
            @Override public void call(Object subscriber) {
                Subscriber s = (Subscriber) subscriber;
                subscription.unsubscribe();
                s.onCompleted();
            }
        })
                .subscribe();
        super.onDestroy();
    }

    private void updateTopic(int topicId) {
        // The body carries the whole current list, category names included, not just the changes.
        UpdateTopicRequest updateTopicRequest = new UpdateTopicRequest(tagNames);
        // The request runs on the io scheduler, and its callbacks run on the main thread, where
        // the error handler and finish touch the UI.
        subscription = ApiClient.getService(this).updateTopic(topicId, updateTopicRequest)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Observer() {
                    @Override public void onCompleted() {
                    }

                    @Override public void onError(Throwable e) {
                        ErrorHandler.handleError(EditTagsActivity.this, e);
                    }

                    @Override public void onNext(Object response) {
                        handleResponse((Response)response);
                    }

                    // Any response delivered to onNext counts as success; its content is not read.
                    public void handleResponse(Response response) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
    }

    /**
     * Category-name tags stay in tagNames but get no chip, so they can't be removed on this
     * screen.
     */
    private void addTagView(final String tagName, boolean editable) {
        // Skip known category names
        if (CategoryManager.isKnownCategoryName(tagName)) {
            return;
        }

        if (editable) {
            // Remove deletes both the chip and the name, keeping views and tagNames in step. ok
            // stays enabled while any name remains, category names included.
            final View tagView = layoutInflater.inflate(R.layout.item_edit_tag_removable, tagContainer, false);
            TextView textView = (TextView)tagView.findViewById(R.id.text);
            textView.setText(tagName);

            tagView.findViewById(R.id.remove).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    tagContainer.removeView(tagView);
                    tagNames.remove(tagName);
                    refreshAddTagButton();
                    okMenuItem.setEnabled(tagNames.size() >= 1);
                }
            });
            tagContainer.addView(tagView);
        } else {
            TextView textView = (TextView)layoutInflater.inflate(R.layout.item_edit_tag, tagContainer, false);
            textView.setText(tagName);
            tagContainer.addView(textView);
        }
    }

    private void refreshAddTagButton() {
        // The old button is removed first so it never shows twice and always ends up after the
        // newest chip.
        tagContainer.removeView(addTagButton);

        // Count only tags that are not category names
        List<String> unknownCategoryNames = (List<String>) rx.Observable.from(tagNames)
            .filter(new rx.functions.Func1() {
                @Override public Object call(Object o) {
                    String tagName = (String)o;
                    return isUnknownCategory(tagName);
                }
                private Boolean isUnknownCategory(String tagName) {
                    return !CategoryManager.isKnownCategoryName(tagName);
                }
            })
            .toList()
            .toBlocking()
            .single();
        int n = unknownCategoryNames.size();

        // The button stays only while fewer than four non-category tags exist. For example, with
        // tags a, b, c plus one category name, n is 3 and the button shows; a fourth plain tag
        // hides it.
        if (n < 4) {
            addTagButton = (TextView)layoutInflater.inflate(R.layout.item_edit_add_tag, tagContainer, false);
            // The label checks tagNames with category names counted, so a topic holding only a
            // category tag gets the non-empty label.
            addTagButton.setText(tagNames.size() >= 1 ? R.string.edit_tags_add_tag : R.string.edit_tags_add_tag_0);
            addTagButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    startActivityForResult(SelectTagActivity.createIntent(EditTagsActivity.this), CODE_EDIT_TAG);
                }
            });
            tagContainer.addView(addTagButton);
        }
    }

}
