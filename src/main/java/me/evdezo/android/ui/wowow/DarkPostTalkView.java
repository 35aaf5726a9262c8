/*
 * Builds the compose bar for a short text post: a text field limited to 140 characters, a post
 * button, a preview for an attached image, topic or video, an attach popup that can be opened and
 * picked by dragging, and a seek bar for video time. The constructor inflates the layout, binds
 * the views, takes the listener from the hosting Context and wires the watchers. User actions flow
 * out through DarkPostTalkListener, and the host pushes state back in through setters such as
 * setImage, setCommentThumbnail, setTalkDraft and setCurrentVideoTime. The text together with the
 * hasAttachment flag decides hasContent(), which drives whether the post button is enabled and
 * whether the button row may be hidden.
 */
package me.evdezo.android.ui.wowow;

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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Locale;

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

/**
 * The view's Context doubles as its callback target. If it implements DarkPostTalkListener or
 * EditTalkView.ImeListener, the constructor registers it. Otherwise the listener stays null, and
 * every callback in this class checks for null first.
 */
public class DarkPostTalkView extends LinearLayout {

  /**
   * Fields bound by id are package-private so the ViewBinder in this package can assign them in
   * bind and null them in unbind.
   */
  @Bind(R.id.edit_talk)
  EditTalkView editTalkView;
  @Bind(R.id.topic_candidate)
  TextView topicCandidateView;
  @Bind(R.id.talk_post_button)
  TextView talkPostButton;
  @Bind(R.id.talk_image)
  SimpleDraweeView talkImageView;
  @Bind(R.id.talk_image_title)
  TextView talkImageTitle;
  @Bind(R.id.talk_video_play)
  ImageView talkVideoPlay;
  @Bind(R.id.image_source_title)
  TextView imageSourceTitleView;
  @Bind(R.id.image_source_url)
  TextView imageSourceUrlView;
  @Bind(R.id.post_talk_button_container)
  RelativeLayout postTalkButtonContainerView;
  @Bind(R.id.talk_attachment_container)
  View talkAttachmentContainer;
  @Bind(R.id.talk_text_count)
  TextView talkTextCountView;
  @Bind(R.id.talk_attach_image_button)
  ImageButton talkAttachImageView;
  @Bind(R.id.post_talk_progress)
  ProgressBar postTalkProgressView;
  @Bind(R.id.remove_talk_attachment)
  ImageView removeButton;
  @Bind(R.id.image_description)
  LinearLayout imageDescription;
  @Bind(R.id.attached_video_time_container)
  ViewGroup attachedVideoTimeContainer;
  @Bind(R.id.attached_video_time)
  TextView videoTime;
  @Bind(R.id.video_time_seek_bar)
  SeekBar videoTimeSeekBar;

  protected Context context;
  /**
   * This is null when the Context does not implement DarkPostTalkListener, and each call site
   * checks it before use.
   */
  protected DarkPostTalkListener listener;

  private ImageView searchImageView;
  private ImageView uploadImageView;
  private ImageView cameraImageView;
  /**
   * These animations are shared by the three popup icons. Comparing an icon's getAnimation() with
   * them tells whether that icon is currently highlighted.
   */
  private Animation touchOverAnimation;
  private Animation touchOutAnimation;
  private PopupWindow attachPopup;
  /**
   * True while a picture, topic or video is attached. hasContent() combines it with the text to
   * decide whether a post can be sent.
   */
  private boolean hasAttachment = false;
  /**
   * Tracks whether the popup is open for the attach button's click toggle. The touch listener
   * shows the popup on press without reading this flag.
   */
  private boolean attachPopupVisible = false;

  /**
   * Built once in the constructor. setImage and both setCommentThumbnail overloads build a fresh
   * hierarchy from one of these each time they run.
   */
  protected com.facebook.drawee.generic.GenericDraweeHierarchyBuilder topicHierarchyBuilder;
  protected com.facebook.drawee.generic.GenericDraweeHierarchyBuilder plainHierarchyBuilder;

  /**
   * Holds the last text seen by the watcher, or the draft query set by setTalkDraft. It is
   * package-private so the Icepick helper can save and restore it.
   */
  String text;

  /**
   * The number shown in the topic badge. It is kept so the badge can be redrawn when the text
   * field is emptied.
   */
  protected int relatedTopicsCount;

  /**
   * Callbacks raised by this view. onAttachOpened and onAttachClosed fire as the attach popup
   * opens and closes, and onTalkTextChanged fires after every edit.
   */
  public interface DarkPostTalkListener {
    void onRemoveImage();

    void onPostTalk();

    void onTalkTextChanged(String text);

    void onAttachOpened();

    void onAttachClosed();

    void onImageClicked();

    void onVideoClicked();

    void onCommentThumbnailClicked(Topic topic);

    void onSearchImage();

    void onUploadImage();

    void onCameraClicked();

    void onSearchVideo();

    void onVideoSeek(int seekMs, boolean fromUser);

    void onAttachTopicClicked();
  }

  public DarkPostTalkView(Context context) {
    this(context, null);
  }

  public DarkPostTalkView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Both shorter constructors delegate here with null attributes and style 0.
   */
  public DarkPostTalkView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // Inflating with attachToRoot true must come before ButterKnife.bind, because binding looks up
    // the children by id and throws if one is missing. initAttachPopup below likewise needs the
    // bound attach button.
    LayoutInflater.from(context).inflate(R.layout.view_dark_post_talk, this, true);
    ButterKnife.bind(this);

    this.context = context;

    if (context instanceof DarkPostTalkListener) {
      listener = (DarkPostTalkListener) context;
    }

    if (context instanceof EditTalkView.ImeListener) {
      editTalkView.setOnImeListener((EditTalkView.ImeListener) context);
    }

    initAttachPopup();

    // formatTime reads the progress value as seconds. Only user drags are forwarded to
    // onVideoSeek, while the time label follows every change, including those made by
    // setCurrentVideoTime.
    videoTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (listener != null && fromUser) {
          listener.onVideoSeek(progress, fromUser);
        }
        videoTime.setText(formatTime(progress));
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });

    editTalkView.setVisibility(View.VISIBLE);
    // Runs after every edit, including programmatic setText calls from setTalkDraft and
    // resetTalkInput.
    editTalkView.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // When the field goes from non-empty to empty, the topic badge is redrawn from the stored
        // relatedTopicsCount. A change from empty to empty, or any non-empty text, leaves the
        // badge alone.
        if (!TextUtils.equals(text, s.toString()) && TextUtils.isEmpty(s.toString())) {
          setTopicCandidate(relatedTopicsCount);
        }

        // text must be updated before hasContent() is consulted below and in
        // updatePostButtonState.
        text = s.toString();

        if (listener != null) listener.onTalkTextChanged(text);

        // The counter shows the characters remaining and goes negative past the limit: 150
        // characters gives 140 - 150 = -10.
        updatePostButtonState();
        // Talks are limited to 140 characters
        talkTextCountView.setText(String.valueOf(140 - s.toString().length()));

        // Over the limit, the button gets the off drawable and is disabled. At or under the limit,
        // the normal drawable returns and the button is enabled only when hasContent() holds. At
        // exactly 140 characters the counter reads 0 and posting is still allowed.
        if (text.length() > 140) {
          talkPostButton.setBackground(getResources().getDrawable(R.drawable.post_talk_off_button));
          talkPostButton.setEnabled(false);
        } else {
          talkPostButton.setBackground(getResources().getDrawable(R.drawable.post_talk_button_wowow));
          if (!hasContent()) {
            talkPostButton.setEnabled(false);
          } else {
            talkPostButton.setEnabled(true);
          }
        }
      }
    });
    // Sets the counter for an empty field before any edit has run the watcher.
    talkTextCountView.setText(String.valueOf(140));

    // Both builders use center-crop scaling and the same corner radius, and only the topic one
    // adds the rounded overlay drawable.
    float topicCornerRadius = getResources().getDimension(R.dimen.topic_radius);
    topicHierarchyBuilder = new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(getResources())
        .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
        .setRoundingParams(com.facebook.drawee.generic.RoundingParams.fromCornersRadius(topicCornerRadius))
        .setOverlay(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.topic_overlay_round));

    plainHierarchyBuilder = new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(getResources())
        .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
        .setRoundingParams(com.facebook.drawee.generic.RoundingParams.fromCornersRadius(topicCornerRadius));
  }

  /**
   * Sizes the popup to its content with no background drawable, and caches its three option icons
   * and the highlight animations. It then wires two ways to pick an option: tapping an icon in the
   * open popup, or pressing the attach button and releasing over an option.
   */
  protected void initAttachPopup() {
    FrameLayout popupWindowView = (FrameLayout) LayoutInflater.from(context)
        .inflate(R.layout.item_popup_image_attach, null);

    attachPopup = new PopupWindow(context);
    attachPopup.setWidth(FrameLayout.LayoutParams.WRAP_CONTENT);
    attachPopup.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
    attachPopup.setContentView(popupWindowView);
    attachPopup.setBackgroundDrawable(null);

    searchImageView = (ImageView) ButterKnife.findById(popupWindowView, R.id.popup_image_search);
    uploadImageView = (ImageView) ButterKnife.findById(popupWindowView, R.id.popup_image_upload);
    cameraImageView = (ImageView) ButterKnife.findById(popupWindowView, R.id.popup_image_camera);

    touchOverAnimation = AnimationUtils.loadAnimation(context, R.anim.touch_over);
    touchOutAnimation = AnimationUtils.loadAnimation(context, R.anim.touch_out);

    // Each option tap highlights its icon and reports the choice. It then closes the popup through
    // hideAttachPopup, which also reports onAttachClosed.
    searchImageView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        animateSearchIn();
        if (listener != null) listener.onSearchImage();
        hideAttachPopup();
      }
    });

    uploadImageView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        animateUploadIn();
        if (listener != null) listener.onUploadImage();
        hideAttachPopup();
      }
    });

    cameraImageView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        animateCameraIn();
        if (listener != null) listener.onCameraClicked();
        hideAttachPopup();
      }
    });

    // The click only toggles the flag and reports open or close. The touch listener shows the
    // popup on press, and this handler dismisses it on the second click.
    talkAttachImageView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        if (!attachPopupVisible) {
          attachPopupVisible = true;
          if (listener != null) listener.onAttachOpened();
        } else {
          attachPopup.dismiss();
          attachPopupVisible = false;
          if (listener != null) listener.onAttachClosed();
        }
      }
    });

    // Dragging from the attach button picks a popup option by the distance and angle of the touch point
    talkAttachImageView.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(final View v, final MotionEvent event) {
        // Coordinates are relative to the attach button's top-left corner, so a finger above the
        // button has negative y. Negating atan2 turns that into a positive angle measured
        // counterclockwise from the right. For example, x = 100, y = -300 gives r ≈ 316 and theta
        // ≈ 71.6, the search sector, and x = 300, y = -100 gives theta ≈ 18.4, the camera sector.
        final float x = event.getX();
        final float y = event.getY();
        final double r = Math.sqrt(x * x + y * y);
        final double theta = Math.atan2(y, x) * -180. / Math.PI;

        switch (event.getAction()) {
          // A press opens the popup below the attach button, offset by -20 and 45 pixels, and
          // reports that it opened.
          case MotionEvent.ACTION_DOWN:
            attachPopup.showAsDropDown(talkAttachImageView, -20, 45);
            if (listener != null) listener.onAttachOpened();
            break;
          // A release inside the ring 200 < r < 500 picks search for 60 < theta < 100, upload for
          // 30 < theta < 60 and camera for 0 < theta < 30. The bounds are strict, so a theta of
          // exactly 30 or 60, or any point outside the ring, picks nothing and leaves the popup
          // showing.
          case MotionEvent.ACTION_UP:
            if (500 > r && r > 200) {
              if (100 > theta && theta > 60) {
                if (listener != null) {
                  listener.onSearchImage();
                  listener.onAttachClosed();
                }
                resetAttachIcons();
                attachPopup.dismiss();
                attachPopupVisible = false;
              } else if (60 > theta && theta > 30) {
                if (listener != null) {
                  listener.onUploadImage();
                  listener.onAttachClosed();
                }
                resetAttachIcons();
                attachPopup.dismiss();
                attachPopupVisible = false;
              } else if (30 > theta && theta > 0) {
                if (listener != null) {
                  listener.onCameraClicked();
                  listener.onAttachClosed();
                }
                resetAttachIcons();
                attachPopup.dismiss();
                attachPopupVisible = false;
              }
            }
            // The icons are reset on every release, whether or not an option was picked.
            resetAttachIcons();
            break;
          // While the finger drags, the icon under it is highlighted and the other two fade.
          // Outside the ring or any sector, all three fade.
          case MotionEvent.ACTION_MOVE:
            if (500 > r && r > 200) {
              if (100 > theta && theta > 60) {
                animateSearchIn();
                animateUploadOut();
                animateCameraOut();
              } else if (60 > theta && theta > 30) {
                animateSearchOut();
                animateUploadIn();
                animateCameraOut();
              } else if (30 > theta && theta > 0) {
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
        // Returning false leaves the event unconsumed, so the button's own touch handling still
        // runs and a tap also reaches its click listener.
        return false;
      }
    });
  }

  /**
   * Wraps the given listener so focus changes on the text field reach it. focusListener must not
   * be null, because the wrapper calls it without a check.
   */
  public void setOnEditTalkViewFocusChangeListener(final OnFocusChangeListener focusListener) {
    editTalkView.setOnFocusChangeListener(new OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        focusListener.onFocusChange(view, hasFocus);
      }
    });
  }

  public void clearTextFocus() {
    editTalkView.clearFocus();
  }

  public void showVideoTimeContainer() {
    attachedVideoTimeContainer.setVisibility(View.VISIBLE);
  }

  public void hideVideoTimeContainer() {
    attachedVideoTimeContainer.setVisibility(View.GONE);
  }

  /**
   * Sets the seek bar's range, which bounds both setCurrentVideoTime and user drags.
   */
  public void setMaxVideoDuration(int maxDuration) {
    videoTimeSeekBar.setMax(maxDuration);
  }

  /**
   * Moves the thumb and sets the label. The seek listener sees fromUser as false, so the change is
   * not passed back to onVideoSeek.
   */
  public void setCurrentVideoTime(int currentSeconds) {
    videoTimeSeekBar.setProgress(currentSeconds);
    videoTime.setText(formatTime(currentSeconds));
  }

  /**
   * Hours appear only from 3600 seconds up, so 3725 gives 1:02:05. Below that, minutes are
   * space-padded to width 2: 125 gives " 2:05", 59 gives " 0:59" and 600 gives 10:00.
   */
  private String formatTime(int seconds) {
    if (seconds / 3600 >= 1) {
      return String.format(Locale.JAPAN,
          "%d:%02d:%02d",
          seconds / 3600,
          (seconds / 60) % 60,
          seconds % 60);
    } else {
      return String.format(Locale.JAPAN,
          "%2d:%02d",
          seconds / 60,
          seconds % 60);
    }
  }

  /**
   * Resets the highlights, dismisses the popup, clears the open flag and reports onAttachClosed,
   * even when the popup was already closed.
   */
  public void hideAttachPopup() {
    resetAttachIcons();
    attachPopup.dismiss();
    attachPopupVisible = false;
    if (listener != null) listener.onAttachClosed();
  }

  /**
   * Clears any attachment first, then shows the one the draft carries according to its type
   * string: image, YOUTUBE or topic. The type none, or any other type, leaves a text-only draft.
   * The type must not be null, because a switch on a null String throws. Setting the field's text
   * runs the watcher, and after that text is set to the query again directly.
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
      case "none":
      default:
        hasAttachment = false;
        break;
    }

    editTalkView.setText(attachment.getQuery());
    text = attachment.getQuery();
  }

  /**
   * Starts the highlight only if it is not already the icon's animation, so repeated move events
   * do not restart it.
   */
  private void animateSearchIn() {
    if (searchImageView.getAnimation() != touchOverAnimation) {
      searchImageView.startAnimation(touchOverAnimation);
    }
  }

  private void animateUploadIn() {
    if (uploadImageView.getAnimation() != touchOverAnimation) {
      uploadImageView.startAnimation(touchOverAnimation);
    }
  }

  private void animateCameraIn() {
    if (cameraImageView.getAnimation() != touchOverAnimation) {
      cameraImageView.startAnimation(touchOverAnimation);
    }
  }

  /**
   * Fades out an icon only while it is highlighted, so icons that were never highlighted or are
   * already fading are left alone.
   */
  private void animateSearchOut() {
    if (searchImageView.getAnimation() == touchOverAnimation) {
      searchImageView.startAnimation(touchOutAnimation);
    }
  }

  private void animateUploadOut() {
    if (uploadImageView.getAnimation() == touchOverAnimation) {
      uploadImageView.startAnimation(touchOutAnimation);
    }
  }

  private void animateCameraOut() {
    if (cameraImageView.getAnimation() == touchOverAnimation) {
      cameraImageView.startAnimation(touchOutAnimation);
    }
  }

  /**
   * Fades out all three option icons.
   */
  private void resetAttachIcons() {
    animateSearchOut();
    animateUploadOut();
    animateCameraOut();
  }

  /**
   * Marks the attachment and refreshes the button first. It then shows the preview with no caption
   * or play icon, and fills the source line only when a title or host exists. Otherwise the
   * description row keeps its visibility until clearAttachment or resetTalkInput hides it.
   */
  @SuppressWarnings("ConstantConditions")
  public void setImage(ImageRequest imageRequest) {
    hasAttachment = true;
    updatePostButtonState();

    talkAttachmentContainer.setVisibility(View.VISIBLE);
    talkImageTitle.setText("");
    talkVideoPlay.setVisibility(GONE);

    if ((imageRequest.getSourceTitle() != null) || (imageRequest.getSourceHost() != null)) {
      imageDescription.setVisibility(VISIBLE);
      imageSourceTitleView.setText(imageRequest.getSourceTitle());
      imageSourceUrlView.setText(imageRequest.getSourceHost());
    }

    com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = plainHierarchyBuilder.build();
    talkImageView.setHierarchy(hierarchy);

    com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder builder = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder();
    // With a picture frame, the image loads through a request whose CropPostProcessor receives the
    // frame's x, y, w and h. Without one, the URI loads as is. Animated images play automatically
    // in both cases.
    PictureFrameRequest pictureFrameRequest = imageRequest.getPictureFrameRequest();
    if (pictureFrameRequest == null) {
      builder.setUri(imageRequest.getUri());
    } else {
      com.facebook.imagepipeline.request.ImageRequest request = com.facebook.imagepipeline.request.ImageRequestBuilder
          .newBuilderWithSource(imageRequest.getUri())
          .setPostprocessor(new CropPostProcessor(pictureFrameRequest.getX(),
              pictureFrameRequest.getY(),
              pictureFrameRequest.getW(),
              pictureFrameRequest.getH()))
          .build();
      builder.setImageRequest(request);
    }
    com.facebook.drawee.controller.AbstractDraweeController controller = builder.setAutoPlayAnimations(true).build();
    talkImageView.setController(controller);
    // The click listener is replaced on every attach, so a tap reports the kind of preview that
    // was shown last: image, topic or video.
    talkImageView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) listener.onImageClicked();
      }
    });
  }

  /**
   * Uses the rounded hierarchy with the overlay and shows the topic title as the caption. When the
   * topic has no image or no URI, no controller is set here.
   */
  public void setCommentThumbnail(final Topic topic) {
    hasAttachment = true;
    updatePostButtonState();

    talkAttachmentContainer.setVisibility(View.VISIBLE);
    talkImageTitle.setText(topic.getTitle());
    talkVideoPlay.setVisibility(GONE);

    com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = topicHierarchyBuilder.build();
    talkImageView.setHierarchy(hierarchy);

    Link image = topic.getImage();
    if (image != null) {
      if (image.getUri() != null) {
        Uri uri = image.getUri();

        if (image.getPictureFrame() == null) {
          com.facebook.drawee.controller.AbstractDraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
              .setUri(uri)
              .setAutoPlayAnimations(true)
              .build();
          talkImageView.setController(controller);
        } else {
          PictureFrame pictureFrame = image.getPictureFrame();
          com.facebook.imagepipeline.request.ImageRequest request = com.facebook.imagepipeline.request.ImageRequestBuilder
              .newBuilderWithSource(uri)
              .setPostprocessor(new CropPostProcessor(pictureFrame.getX(),
                  pictureFrame.getY(),
                  pictureFrame.getW(),
                  pictureFrame.getH()))
              .build();
          com.facebook.drawee.backends.pipeline.PipelineDraweeController controller = (com.facebook.drawee.backends.pipeline.PipelineDraweeController) com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
              .setImageRequest(request)
              .setAutoPlayAnimations(true)
              .build();
          talkImageView.setController(controller);
        }
      }
    }
    talkImageView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) listener.onCommentThumbnailClicked(topic);
      }
    });
  }

  /**
   * Shows the play icon over a plain hierarchy built from the video thumbnail URI. The description
   * row is revealed when a title or host exists, and both source texts are set either way.
   */
  public void setCommentThumbnail(VideoRequest videoEntry) {
    hasAttachment = true;
    updatePostButtonState();

    talkAttachmentContainer.setVisibility(View.VISIBLE);
    talkImageTitle.setText("");
    talkVideoPlay.setVisibility(VISIBLE);

    if ((videoEntry.getVideoTitle() != null)
        || (videoEntry.getVideoSourceHost() != null)) {
      imageDescription.setVisibility(VISIBLE);
    }

    imageSourceTitleView.setText(videoEntry.getVideoTitle());
    imageSourceUrlView.setText(videoEntry.getVideoSourceHost());

    com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = plainHierarchyBuilder.build();
    talkImageView.setHierarchy(hierarchy);

    Uri uri = videoEntry.getThumbnailUri();
    com.facebook.drawee.controller.AbstractDraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
        .setUri(uri)
        .setAutoPlayAnimations(true)
        .build();
    talkImageView.setController(controller);

    talkImageView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) listener.onVideoClicked();
      }
    });
  }

  /**
   * The button is enabled only with content and at most 140 characters. So 140 characters enables
   * it, 141 disables it, and an empty field with no attachment disables it. The null check makes
   * this a no-op when the button is not bound.
   */
  @SuppressWarnings("ConstantConditions")
  protected void updatePostButtonState() {
    if (talkPostButton != null) {
      boolean enable = hasContent() && editTalkView.getText().length() <= 140;
      talkPostButton.setEnabled(enable);
    }
  }

  /**
   * Clears the texts and hides the description row and the progress bar. The button is enabled
   * before the field is emptied, and emptying a non-empty field runs the watcher, which works out
   * the enabled state again from hasContent(). hasAttachment and the preview container are left to
   * clearAttachment.
   */
  public void resetTalkInput() {
    talkPostButton.setEnabled(true);
    talkImageTitle.setText("");
    imageSourceTitleView.setText("");
    imageSourceUrlView.setText("");
    editTalkView.setText("");

    imageDescription.setVisibility(GONE);
    postTalkProgressView.setVisibility(GONE);
  }

  /**
   * Drops the attachment flag and hides the preview and description, but does not refresh the post
   * button. In setTalkDraft, the setText that follows runs the watcher, which does refresh it.
   */
  public void clearAttachment() {
    hasAttachment = false;
    imageSourceTitleView.setText("");
    imageSourceUrlView.setText("");
    talkAttachmentContainer.setVisibility(View.GONE);
    imageDescription.setVisibility(GONE);
  }

  public void showPostButton() {
    if (postTalkButtonContainerView.getVisibility() != VISIBLE) {
      postTalkButtonContainerView.setVisibility(VISIBLE);
    }
  }

  /**
   * Hides the button row only when nothing is typed or attached, and in that case also closes the
   * attach popup through hideAttachPopup.
   */
  public void hidePostButtonIfEmpty() {
    if (postTalkButtonContainerView.getVisibility() != GONE &&
        !hasContent()) {
      postTalkButtonContainerView.setVisibility(GONE);
      hideAttachPopup();
    }
  }

  /**
   * Reverses the state that onPostTalkClicked leaves behind: it hides the progress bar, shows the
   * button row and reloads the draft. Finally it enables the button, which overrides whatever the
   * watcher decided during setTalkDraft.
   */
  public void restoreDraft(Attachment attachment) {
    postTalkProgressView.setVisibility(View.GONE);
    postTalkButtonContainerView.setVisibility(View.VISIBLE);
    setTalkDraft(attachment);
    talkPostButton.setEnabled(true);
  }

  /**
   * A count above zero shows the number in the badge, and zero or a negative count hides it.
   */
  public void setTopicCandidate(int relatedTopicsCount) {
    if (relatedTopicsCount > 0) {
      topicCandidateView.setText(String.valueOf(relatedTopicsCount));
      topicCandidateView.setVisibility(View.VISIBLE);
    } else {
      topicCandidateView.setVisibility(View.GONE);
    }
  }

  /**
   * Stores the count for the text watcher, which reapplies it when the field is emptied, and shows
   * the badge now.
   */
  public void setRelatedTopicsCount(int relatedTopicsCount) {
    this.relatedTopicsCount = relatedTopicsCount;
    setTopicCandidate(relatedTopicsCount);
  }

  /**
   * True with an attachment or any non-empty text. text may still be null before the first edit,
   * and TextUtils.isEmpty treats null as empty.
   */
  public boolean hasContent() {
    return hasAttachment || !TextUtils.isEmpty(text);
  }

  /**
   * Runs only when there is text or an attachment. It disables the button, shows the progress bar,
   * hides the attachment, description, video time and button row, and clears focus before handing
   * off to onPostTalk. restoreDraft brings the controls back.
   */
  @OnClick(R.id.talk_post_button)
  void onPostTalkClicked() {
    if (!TextUtils.isEmpty(text) || hasAttachment) {
      talkPostButton.setEnabled(false);
      postTalkProgressView.setVisibility(View.VISIBLE);
      talkAttachmentContainer.setVisibility(View.GONE);
      talkVideoPlay.setVisibility(GONE);
      postTalkButtonContainerView.setVisibility(View.GONE);
      imageDescription.setVisibility(GONE);
      attachedVideoTimeContainer.setVisibility(GONE);
      editTalkView.clearFocus();

      if (listener != null) {
        listener.onPostTalk();
      }
    }
  }

  /**
   * Only reports the removal. The preview stays until clearAttachment or setTalkDraft hides it.
   */
  @OnClick(R.id.remove_talk_attachment)
  void onRemoveImageButtonClick() {
    if (listener != null) {
      listener.onRemoveImage();
    }
  }

  @OnClick(R.id.talk_attach_video_button)
  void onSearchVideoClicked() {
    if (listener != null) listener.onSearchVideo();
  }

  @OnClick(R.id.talk_attach_topic_button)
  void onAttachTopicButtonClicked() {
    if (listener != null) listener.onAttachTopicClicked();
  }

  /**
   * Records the tap on the text field with the analytics tracker, reached through the ViewBinder's
   * debounced click listener.
   */
  @OnClick(R.id.edit_talk)
  void onEditTalkTapped() {
    AnalyticsTracker.getInstance().trackTextFormTapped();
  }
}
