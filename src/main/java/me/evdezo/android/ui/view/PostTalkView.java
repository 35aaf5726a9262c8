/*
 * A compose box for a short post: an edit field limited to 140 characters, one optional attachment
 * preview (image, video thumbnail or topic), a post button and an attach popup. The text watcher
 * and the attach setters keep text and hasAttachment current, and hasContent and
 * updatePostButtonState derive from those two whether posting is allowed. Beyond changing its own
 * widgets, the view forwards every user action to a PostTalkListener taken from the hosting
 * Context, and skips each call when there is none. The attach button opens a popup whose three
 * icons are chosen either by tapping them or by dragging from the button into an angular sector.
 */
package me.evdezo.android.ui.view;

import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import me.evdezo.android.R;
import me.evdezo.android.data.model.Attachment;
import me.evdezo.android.data.model.Link;
import me.evdezo.android.data.model.Topic;
import me.evdezo.android.data.model.json.ImageRequest;
import me.evdezo.android.data.model.json.PictureFrame;
import me.evdezo.android.data.model.json.PictureFrameRequest;
import me.evdezo.android.data.model.json.VideoRequest;
import me.evdezo.android.utils.AnalyticsTracker;
import me.evdezo.android.utils.CropPostProcessor;

public class PostTalkView extends LinearLayout {
    /**
     * True while an image, video or topic preview is attached; together with text it decides
     * hasContent.
     */
    private boolean hasAttachment = false;
    /**
     * Shared by all three popup icons; an icon counts as highlighted while its current animation
     * is touchOverAnimation.
     */
    private Animation touchOverAnimation;
    private Animation touchOutAnimation;
    private PopupWindow attachPopup;
    private ImageView searchImageView;
    private ImageView uploadImageView;
    private ImageView cameraImageView;
    /**
     * Toggled by the attach button's click listener and cleared by dismissAttachPopup.
     */
    private boolean attachPopupShowing = false;

    private Context context;
    @Bind(R.id.edit_talk) EditText editTalkView;
    @Bind(R.id.post_talk_button_container) RelativeLayout postTalkButtonContainerView;
    @Bind(R.id.topic_candidate) TextView topicCandidateView;
    @Bind(R.id.talk_text_count) TextView talkTextCountView;
    @Bind(R.id.talk_post_button) TextView talkPostButton;
    @Bind(R.id.talk_attachment_container) View talkAttachmentContainer;
    @Bind(R.id.talk_image) SimpleDraweeView talkImageView;
    @Bind(R.id.talk_image_title) TextView talkImageTitle;
    @Bind(R.id.talk_video_play) ImageView talkVideoPlay;
    @Bind(R.id.image_description) LinearLayout imageDescription;
    @Bind(R.id.image_source_title) TextView imageSourceTitleView;
    @Bind(R.id.image_source_url) TextView imageSourceUrlView;
    @Bind(R.id.talk_attach_image_button) ImageButton talkAttachImageView;
    @Bind(R.id.post_talk_progress) ProgressBar postTalkProgressView;
    private GenericDraweeHierarchyBuilder overlayHierarchyBuilder;
    private GenericDraweeHierarchyBuilder plainHierarchyBuilder;
    /**
     * Null when the hosting Context does not implement PostTalkListener; every callback is guarded
     * for that case.
     */
    private PostTalkListener listener;
    /**
     * The last count passed to setRelatedTopicsCount, reused to redraw the topic-candidate badge
     * when the text is emptied.
     */
    private int relatedTopicsCount;
    /**
     * Latest text of the edit field, package-visible so the state saver can store and restore it;
     * null until the first text change or draft.
     */
    String text;

    /**
     * Receives every user action from the view. The view only updates its own widgets and leaves
     * posting, attaching and removing to this listener.
     */
    public interface PostTalkListener {
        void onTalkTextChanged(String talkText);
        void onCommentThumbnailClicked(Topic topic);
        void onImageClicked();
        void onVideoClicked();
        void onRemoveImage();
        void onPostTalk();

        // Image attachment popup events.
        void onCameraImage();
        void onUploadImage();
        void onSearchImage();

        void onSearchVideo();
        void onAttachTopic();
        void onAttachPopupShown();
        void onAttachPopupDismissed();
    }

    public PostTalkView(Context context) {
        this(context, null);
    }

    public PostTalkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this view and binds the fields first, because everything after it,
     * including the popup setup, uses them.
     */
    public PostTalkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.view_post_talk, this, true);
        ButterKnife.bind(this);
        // Must be set before initAttachPopup, which inflates the popup and loads its animations
        // through this field.
        this.context = context;

        if (context instanceof PostTalkListener) {
            listener = (PostTalkListener) context;
        }

        initAttachPopup();

        editTalkView.setVisibility(VISIBLE);
        editTalkView.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override public void afterTextChanged(Editable s) {
                // Only when the text actually changes to empty is the badge redrawn from
                // relatedTopicsCount. For example, deleting the last character with
                // relatedTopicsCount 3 shows "3" again.
                if (!TextUtils.equals(text, s.toString())) {
                    if (TextUtils.isEmpty(s.toString())) {
                        setTopicCandidate(relatedTopicsCount);
                    }
                }
                // Stored before updatePostButtonState and the checks below, which read text
                // through hasContent.
                text = s.toString();
                if (listener != null) {
                    listener.onTalkTextChanged(text);
                }

                updatePostButtonState();
                // The remaining count can go negative: 150 characters shows -10 and takes the
                // branch below that disables the button.
                talkTextCountView.setText(String.valueOf(140 - s.toString().length()));
                if (text.length() > 140) {
                    talkPostButton.setBackground(getResources().getDrawable(R.drawable.post_talk_off_button));
                    talkPostButton.setEnabled(false);
                } else {
                    talkPostButton.setBackground(getResources().getDrawable(R.drawable.post_talk_button));

                    // Within the limit, the button is enabled and its container shown only when
                    // there is text or an attachment.
                    if(!hasContent()){
                        talkPostButton.setEnabled(false);
                    } else {
                        showPostButton();
                        talkPostButton.setEnabled(true);
                    }
                }
            }
        });

        // Matches an empty field before the watcher first runs.
        talkTextCountView.setText(String.valueOf(140));

        // Both builders crop to fill and round the corners with the same radius. The overlay one
        // adds a topic overlay drawable and is used only for topic thumbnails. build() is called
        // for each preview, so each preview gets a fresh hierarchy.
        float radius = getResources().getDimension(R.dimen.topic_radius);
        overlayHierarchyBuilder = new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setRoundingParams(RoundingParams.fromCornersRadius(radius))
                .setOverlay(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.topic_overlay_round));

        plainHierarchyBuilder = new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setRoundingParams(RoundingParams.fromCornersRadius(radius));
    }

    /**
     * Builds the popup and wires two ways to pick an icon: tapping an icon inside the popup, or
     * pressing the attach button and releasing over a sector around it.
     */
    private void initAttachPopup() {
        FrameLayout popupView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.item_popup_image_attach, null);
        attachPopup = new PopupWindow(context);
        attachPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        attachPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        attachPopup.setContentView(popupView);
        attachPopup.setBackgroundDrawable(null);

        searchImageView = ButterKnife.findById(popupView,R.id.popup_image_search);
        uploadImageView = ButterKnife.findById(popupView,R.id.popup_image_upload);
        cameraImageView = ButterKnife.findById(popupView,R.id.popup_image_camera);

        touchOverAnimation = AnimationUtils.loadAnimation(context, R.anim.touch_over);
        touchOutAnimation = AnimationUtils.loadAnimation(context, R.anim.touch_out);

        // Each icon click highlights that icon, notifies the listener, then dismisses the popup,
        // which also resets the highlights.
        searchImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                animateSearchIn();
                if (listener != null) {
                    listener.onSearchImage();
                }
                dismissAttachPopup();
            }
        });

        uploadImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                animateUploadIn();
                if (listener != null) {
                    listener.onUploadImage();
                }
                dismissAttachPopup();;
            }
        });

        cameraImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                animateCameraIn();
                if (listener != null) {
                    listener.onCameraImage();
                }
                dismissAttachPopup();
            }
        });

        // Only flips attachPopupShowing and notifies. The popup itself is shown by the touch
        // listener on ACTION_DOWN, which runs before this click handler, and a second tap
        // dismisses it.
        talkAttachImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!attachPopupShowing) {
                    attachPopupShowing = true;
                    if (listener != null) {
                        listener.onAttachPopupShown();
                    }
                } else {
                    attachPopup.dismiss();
                    attachPopupShowing = false;
                    if (listener != null) {
                        listener.onAttachPopupDismissed();
                    }
                }
            }
        });

        talkAttachImageView.setOnTouchListener(new OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Coordinates are relative to the button's top-left corner, with y growing
                // downward.
                float x = event.getX();
                float y = event.getY();

                // Touch position as distance and angle (in degrees).
                double dist = Math.sqrt(x*x + y*y);
                // Negating atan2 turns up-and-right into positive angles: 0 points right and 90
                // points straight up. For example, x 100 and y -300 give dist about 316 and theta
                // about 71.6, which falls in the search sector.
                double theta = (-Math.atan2(y,x));
                theta *= 180 / Math.PI;

                switch (event.getAction()) {

                    // Enable Popup.
                    case MotionEvent.ACTION_DOWN:
                        // The popup is shown on every press, before any move or click is
                        // processed.
                        attachPopup.showAsDropDown(talkAttachImageView, (int) -20, (int) 45);
                        if (listener!= null) {
                            listener.onAttachPopupShown();
                        }
                        break;
                    // Fire Event.
                    case MotionEvent.ACTION_UP:
                        // Only a release between 200 and 500 pixels from the corner picks an icon:
                        // 60 to 100 degrees is search, 30 to 60 is upload and 0 to 30 is camera.
                        // Exact boundaries such as 30 or 60 match no sector. For example, x 300
                        // and y -100 give theta about 18.4, which picks camera.
                        if(500 > dist && dist > 200) {
                            if (100 > theta && theta > 60) {
                                if (listener != null) {
                                    listener.onSearchImage();
                                    listener.onAttachPopupDismissed();
                                }
                                resetAttachIcons();
                                attachPopup.dismiss();
                            } else if(60 > theta && theta > 30) {
                                if (listener != null) {
                                    listener.onUploadImage();
                                    listener.onAttachPopupDismissed();
                                }
                                resetAttachIcons();
                                attachPopup.dismiss();;
                            } else if(30 > theta && theta > 0) {
                                if (listener != null) {
                                    listener.onCameraImage();
                                    listener.onAttachPopupDismissed();
                                }
                                resetAttachIcons();
                                attachPopup.dismiss();
                            }
                        }
                        // Reset all the icons.
                        resetAttachIcons();
                        break;
                    // Change the button animation
                    case MotionEvent.ACTION_MOVE:
                        // Highlights the icon under the finger and un-highlights the others;
                        // outside the ring or outside all sectors, every icon is reset.
                        if(500 > dist && dist > 200) {
                            if (100 > theta && theta > 60) {
                                animateSearchIn();
                                animateUploadOut();
                                animateCameraOut();
                            } else if(60 > theta && theta > 30) {
                                animateSearchOut();
                                animateUploadIn();
                                animateCameraOut();
                            } else if(30 > theta && theta > 0) {
                                animateSearchOut();
                                animateUploadOut();
                                animateCameraIn();
                            } else {
                                resetAttachIcons();
                            }
                        } else {
                            resetAttachIcons();
                        }
                        break;
                }
                // Returning false leaves the event to the button's own handling, so a plain tap
                // still reaches the click listener above.
                return false;
            }
        });
    }

    /**
     * Full close path: resets the highlights, dismisses the popup, clears the shown flag and
     * notifies, even when the popup was not showing.
     */
    public void dismissAttachPopup() {
        resetAttachIcons();
        attachPopup.dismiss();
        attachPopupShowing = false;
        if (listener!= null) {
            listener.onAttachPopupDismissed();
        }
    }

    /**
     * Replaces any previous attachment with the draft's. The type is matched exactly, so "image",
     * "YOUTUBE" and "topic" load a preview and any other value leaves none. A null type throws
     * NullPointerException from the String switch.
     */
    public void setTalkDraft(Attachment attachment) {
        clearAttachment();
        switch (attachment.getType()) {
            case "image":
                setImage(attachment.getImage());
                hasAttachment = true;
                break;
            case "YOUTUBE":
                setCommentThumbnail(attachment.getVideo());
                hasAttachment = true;
                break;
            case "topic":
                setCommentThumbnail(attachment.getTopic());
                hasAttachment = true;
                break;
            default:
                hasAttachment = false;
                break;
        }
        // setText runs the text watcher, so text, the counter and the button state follow the
        // draft's query.
        editTalkView.setText(attachment.getQuery());
        text = attachment.getQuery();
    }

    /**
     * Skips restarting when the icon already runs touchOverAnimation, so repeated ACTION_MOVE
     * events do not restart the animation.
     */
    private void animateSearchIn() {
        if(searchImageView.getAnimation() != touchOverAnimation){
            searchImageView.startAnimation(touchOverAnimation);
        }
    }

    private void animateUploadIn() {
        if(uploadImageView.getAnimation() != touchOverAnimation){
            uploadImageView.startAnimation(touchOverAnimation);
        }
    }

    private void animateCameraIn() {
        if(cameraImageView.getAnimation() != touchOverAnimation){
            cameraImageView.startAnimation(touchOverAnimation);
        }
    }

    /**
     * Runs only on an icon that is currently highlighted, so untouched icons never play the
     * touch-out animation.
     */
    private void animateSearchOut() {
        if(searchImageView.getAnimation() == touchOverAnimation) {
            searchImageView.startAnimation(touchOutAnimation);
        }
    }

    private void animateUploadOut() {
        if(uploadImageView.getAnimation() == touchOverAnimation) {
            uploadImageView.startAnimation(touchOutAnimation);
        }
    }

    private void animateCameraOut() {
        if(cameraImageView.getAnimation() == touchOverAnimation) {
            cameraImageView.startAnimation(touchOutAnimation);
        }
    }

    /**
     * Un-highlights whichever icons are currently highlighted.
     */
    private void resetAttachIcons() {
        animateSearchOut();
        animateUploadOut();
        animateCameraOut();
    }

    /**
     * Shows an image preview with the plain hierarchy, cropped when the request carries a picture
     * frame; clicks go to onImageClicked.
     */
    public void setImage(ImageRequest imageRequest) {
        hasAttachment = true;
        updatePostButtonState();
        talkAttachmentContainer.setVisibility(View.VISIBLE);
        talkImageTitle.setText("");
        talkVideoPlay.setVisibility(View.GONE);
        // The source line is made visible only when a title or host exists; otherwise it keeps its
        // current visibility, which clearAttachment sets to gone.
        if (imageRequest.getSourceTitle() != null || imageRequest.getSourceHost() != null) {
            imageDescription.setVisibility(View.VISIBLE);
            imageSourceTitleView.setText(imageRequest.getSourceTitle());
            imageSourceUrlView.setText(imageRequest.getSourceHost());
        }

        com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = plainHierarchyBuilder.build();
        talkImageView.setHierarchy(hierarchy);
        com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder requestBuilder = Fresco.newDraweeControllerBuilder();
        PictureFrameRequest pictureFrameRequest = imageRequest.getPictureFrameRequest();
        // Without a frame the URI is loaded as is; with one, CropPostProcessor receives the
        // frame's x, y, w and h.
        if (pictureFrameRequest == null) {
            requestBuilder.setUri(imageRequest.getUri());
        } else {
            com.facebook.imagepipeline.request.ImageRequest imageRequest1 = com.facebook.imagepipeline.request.ImageRequestBuilder
                    .newBuilderWithSource(imageRequest.getUri())
                    .setPostprocessor(new CropPostProcessor(
                                    pictureFrameRequest.getX(),
                                    pictureFrameRequest.getY(),
                                    pictureFrameRequest.getW(),
                                    pictureFrameRequest.getH()
                            )
                    )
                    .build();
            requestBuilder.setImageRequest(imageRequest1);
        }
        // Auto-play starts animated images as soon as they load.
        com.facebook.drawee.controller.AbstractDraweeController controller = requestBuilder.setAutoPlayAnimations(true).build();
        talkImageView.setController(controller);
        talkImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onImageClicked();
                }
            }
        });
    }

    /**
     * Topic preview: shows the topic title over the overlay hierarchy; clicks pass the same topic
     * back to the listener.
     */
    public void setCommentThumbnail(final Topic topic) {
        hasAttachment = true;
        updatePostButtonState();

        talkAttachmentContainer.setVisibility(View.VISIBLE);
        talkImageTitle.setText(topic.getTitle());
        talkVideoPlay.setVisibility(View.GONE);

        com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = overlayHierarchyBuilder.build();
        talkImageView.setHierarchy(hierarchy);

        Link link = topic.getImage();
        // Nothing is loaded when the topic has no image link or its link has no URI.
        if(link != null && link.getUri() != null) {
            Uri uri = link.getUri();
            if (link.getPictureFrame() == null) {
                com.facebook.drawee.controller.AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(uri)
                        .setAutoPlayAnimations(true)
                        .build();
                talkImageView.setController(controller);
            } else {
                PictureFrame frame = link.getPictureFrame();
                com.facebook.imagepipeline.request.ImageRequest imageRequest = com.facebook.imagepipeline.request.ImageRequestBuilder.
                        newBuilderWithSource(uri).setPostprocessor(
                                new CropPostProcessor(frame.getX(), frame.getY(), frame.getW(), frame.getH())).build();
                PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .setAutoPlayAnimations(true)
                        .build();
                talkImageView.setController(controller);
            }
        }

        talkImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCommentThumbnailClicked(topic);
                }
            }
        });
    }

    /**
     * Video preview: shows the play icon and the thumbnail with the plain hierarchy; clicks go to
     * onVideoClicked.
     */
    public void setCommentThumbnail(VideoRequest videoRequest) {
        hasAttachment = true;
        updatePostButtonState();
        talkAttachmentContainer.setVisibility(View.VISIBLE);
        talkImageTitle.setText("");
        talkVideoPlay.setVisibility(View.VISIBLE);

        // Unlike setImage, the title and host texts are written even when both are null; only the
        // visibility depends on them.
        if (videoRequest.getVideoTitle() != null || videoRequest.getVideoSourceHost() != null) {
            imageDescription.setVisibility(View.VISIBLE);
        }

        imageSourceTitleView.setText(videoRequest.getVideoTitle());
        imageSourceUrlView.setText(videoRequest.getVideoSourceHost());

        com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = plainHierarchyBuilder.build();
        talkImageView.setHierarchy(hierarchy);
        Uri uri = videoRequest.getThumbnailUri();
        com.facebook.drawee.controller.AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        talkImageView.setController(controller);
        talkImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onVideoClicked();
                }
            }
        });
    }

    /**
     * Enabled only with content and at most 140 characters, so 141 characters keeps the button
     * disabled even with an attachment. The null check skips the update when the field is unset.
     */
    private void updatePostButtonState() {
        if (talkPostButton != null) {
            talkPostButton.setEnabled(hasContent() && editTalkView.getText().length() <= 140 );
        }
    }

    /**
     * Empties the text and source lines and hides the description and progress; hasAttachment and
     * the attachment container are left to clearAttachment. Setting the text to empty runs the
     * watcher, which can disable the button again after the enable above.
     */
    public void clear() {
        talkPostButton.setEnabled(true);
        talkImageTitle.setText("");
        imageSourceTitleView.setText("");
        imageSourceUrlView.setText("");
        editTalkView.setText("");
        imageDescription.setVisibility(GONE);
        postTalkProgressView.setVisibility(GONE);
    }

    /**
     * Drops the attachment flag and hides the preview and source line, without touching the text
     * or the post button's state.
     */
    public void clearAttachment() {
        hasAttachment = false;
        imageSourceTitleView.setText("");
        imageSourceUrlView.setText("");
        talkAttachmentContainer.setVisibility(View.GONE);
        imageDescription.setVisibility(View.GONE);
    }

    public void showPostButton() {
        if (postTalkButtonContainerView.getVisibility() != VISIBLE) {
            postTalkButtonContainerView.setVisibility(VISIBLE);
        }
    }

    /**
     * Hides the button row and closes the popup only when there is neither text nor an attachment.
     */
    public void hidePostButtonIfEmpty() {
        if (postTalkButtonContainerView.getVisibility() != GONE && !hasContent()) {
            postTalkButtonContainerView.setVisibility(GONE);
            dismissAttachPopup();
        }
    }

    /**
     * The explicit enable comes after setTalkDraft, so it overrides the state the text watcher
     * left, even for a query over 140 characters.
     */
    public void showTalkDraftOnce(Attachment attachment) {
        postTalkProgressView.setVisibility(GONE);
        postTalkButtonContainerView.setVisibility(VISIBLE);
        setTalkDraft(attachment);
        talkPostButton.setEnabled(true);
    }

    /**
     * Zero or negative counts hide the badge; a count of 3 shows "3".
     */
    public void setTopicCandidate(int count) {
        if (count > 0) {
            topicCandidateView.setText(String.valueOf(count));
            topicCandidateView.setVisibility(VISIBLE);
        } else {
            topicCandidateView.setVisibility(GONE);
        }
    }

    /**
     * Kept so the text watcher can show the same count again when the field is emptied.
     */
    public void setRelatedTopicsCount(int count) {
        relatedTopicsCount = count;
        setTopicCandidate(count);
    }

    /**
     * text is null before any input, and TextUtils.isEmpty treats null as empty.
     */
    public boolean hasContent() {
        return hasAttachment || !TextUtils.isEmpty(text);
    }

    /**
     * Records a tap on the text field with the analytics tracker.
     */
    @OnClick(R.id.edit_talk)
    void onEditTalkTapped() {
        AnalyticsTracker.getInstance().trackTextFormTapped();
    }

    @OnClick(R.id.talk_post_button)
    void onPostTalkClicked() {
        // Same condition as hasContent. The preview is hidden and the progress shown while
        // posting, but text and hasAttachment stay as they are.
        if (!TextUtils.isEmpty(text) || hasAttachment) {
            talkPostButton.setEnabled(false);
            postTalkProgressView.setVisibility(VISIBLE);
            talkAttachmentContainer.setVisibility(GONE);
            talkVideoPlay.setVisibility(View.GONE);
            postTalkButtonContainerView.setVisibility(GONE);
            imageDescription.setVisibility(GONE);
            if (listener != null) {
                listener.onPostTalk();
            }
        }
    }

    @OnClick(R.id.remove_talk_attachment)
    void onRemoveImageButtonClick() {
        if (listener != null) {
            listener.onRemoveImage();
        }
    }

    @OnClick(R.id.talk_attach_video_button)
    void onSearchVideoClicked() {
        if (listener != null) {
            listener.onSearchVideo();
        }
    }

    @OnClick(R.id.talk_attach_topic_button)
    void onAttachTopicButtonClicked() {
        if (listener != null) {
            listener.onAttachTopic();
        }
    }
}
