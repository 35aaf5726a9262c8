/*
 * Shows one video topic with its player, its description, a list of comments ("talks") with a
 * reply page, and a composer for posting talks with an image, topic or video attachment. onCreate
 * resolves the topic from a Topic extra or an id. loadTopic then fetches the detail and starts
 * loadVideo, while loadTalkIds fetches the talk ids before the talks themselves. Each network call
 * runs on the io scheduler, delivers on the main thread and joins one CompositeSubscription that
 * onDestroy unsubscribes. The talkDraft Attachment is shared by the composer callbacks, activity
 * results and posting, and a locally picked image file is uploaded to S3 before postTalk sends the
 * draft.
 */
package me.evdezo.android.ui.wowow;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.squareup.okhttp.Response;

import icepick.State;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import me.evdezo.android.R;
import me.evdezo.android.data.api.PlaybackApi;
import me.evdezo.android.data.api.ServerSetting;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.api.EvdezoApi;
import me.evdezo.android.data.api.TopicResponseMapper;
import me.evdezo.android.data.model.Ad;
import me.evdezo.android.data.model.Attachment;
import me.evdezo.android.data.model.TalkPage;
import me.evdezo.android.data.model.Topic;
import me.evdezo.android.data.model.User;
import me.evdezo.android.data.model.VideoTalk;
import me.evdezo.android.data.model.cache.CountRecordStore;
import me.evdezo.android.data.model.cache.SessionManager;
import me.evdezo.android.data.model.cache.TopicReadStore;
import me.evdezo.android.data.model.json.ImageRequest;
import me.evdezo.android.data.model.json.JsonResumePoint;
import me.evdezo.android.data.model.json.JsonTalk;
import me.evdezo.android.data.model.json.SyncPointResponse;
import me.evdezo.android.data.model.json.TalkIdsResponse;
import me.evdezo.android.data.model.json.TalkRequest;
import me.evdezo.android.data.model.json.TalkResponse;
import me.evdezo.android.data.model.json.TalksResponse;
import me.evdezo.android.data.model.json.TopicResponse;
import me.evdezo.android.data.model.json.VideoRequest;
import me.evdezo.android.data.model.json.firebase.PushData;
import me.evdezo.android.data.model.json.logica.JsonVcmsMedia;
import me.evdezo.android.data.model.json.logica.License;
import me.evdezo.android.events.ItemBatch;
import me.evdezo.android.events.ItemIdHolder;
import me.evdezo.android.events.PushPayload;
import me.evdezo.android.events.ReadSync;
import me.evdezo.android.events.ViewedHistorySync;
import me.evdezo.android.ui.common.BaseActivity;
import me.evdezo.android.ui.common.BlockUserDialogFragment;
import me.evdezo.android.ui.common.CropImageActivity;
import me.evdezo.android.ui.common.ShareDialogFragment;
import me.evdezo.android.ui.home.HomeActivity;
import me.evdezo.android.ui.posttopic.PostedTopicDialogFragment;
import me.evdezo.android.ui.profile.ProfileActivity;
import me.evdezo.android.ui.settings.WebViewActivity;
import me.evdezo.android.ui.synchro.SynchroActivity;
import me.evdezo.android.ui.topic.DeleteTopicDialog;
import me.evdezo.android.ui.topic.ImageActivity;
import me.evdezo.android.ui.topic.ImageSearchActivity;
import me.evdezo.android.ui.topic.PasteTopicActivity;
import me.evdezo.android.ui.topic.RemoveCommentDialog;
import me.evdezo.android.ui.topic.ReportTopicDialog;
import me.evdezo.android.ui.topic.VideoPlayActivity;
import me.evdezo.android.ui.topic.VideoSearchActivity;
import me.evdezo.android.utils.AnalyticsTracker;
import me.evdezo.android.utils.BlockedIdStore;
import me.evdezo.android.utils.DialogLauncher;
import me.evdezo.android.utils.ErrorHandler;
import me.evdezo.android.utils.ImageFileHelper;
import me.evdezo.android.utils.NotificationStore;
import me.evdezo.android.utils.PermissionDialogFragment;
import me.evdezo.android.utils.StoragePermissions;
import me.evdezo.android.utils.ads.AdManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;
import rx.subscriptions.CompositeSubscription;

/**
 * The deep-link route supplies topic_id as a string extra. That is why onCreate falls back to
 * getStringExtra when the int lookup yields 0.
 */
@DeepLink("exampleapp://open/topic/{topic_id}")
public class WowowTopicActivity extends BaseActivity
        implements BlockUserDialogFragment.BlockUserListener, PostedTopicDialogFragment.OkClickListener,
        DeleteTopicDialog.DeleteTopicListener, RemoveCommentDialog.RemoveCommentListener,
        ReportTopicDialog.ReportTopicListener, DarkPostTalkView.DarkPostTalkListener,
        EditTalkView.EditTalkListener, ReportCommentDialogFragment.ReportCommentListener {

    /**
     * Extra key for a serialized Topic. showTopic writes the fetched topic back under this key,
     * so later reads of the intent return the loaded topic.
     */
    private static final String TOPIC_KEY = "topic";

    /**
     * Stays null until the detail has loaded unless a Topic extra was passed. A swipe refresh or
     * result code 1 sets it back to null so that loadTopic fetches again instead of re-emitting
     * it.
     */
    private Topic topic;
    /**
     * A value of 0 means no id was found. onCreate leaves the screen in that case, so later code
     * can rely on a non-zero id.
     */
    private int topicId;
    private Animation slideInLeftAnim;
    private Animation slideOutLeftAnim;
    private Animation slideInRightAnim;
    private Animation slideOutRightAnim;
    private Animation slideInTopAnim;
    private WowowTopicHeaderView headerView;
    private VideoTalkAdapter talkAdapter;
    private VideoTalkAdapter replyAdapter;
    private boolean hasPendingTopicSync;
    /**
     * Set only between onResume and onPause. onNotification uses it so the new-comment button
     * appears only while this screen is in the foreground.
     */
    private boolean resumed;
    private int currentUserId;
    private View emptyFooter;
    private CompositeSubscription subscriptions;
    private ProgressBar loadingFooter;
    /**
     * The talk that showTalks scrolls to after the next load, with 0 meaning none. It is set from
     * a push payload and reset to 0 once used.
     */
    private int scrollToTalkId;
    /**
     * The composer's in-progress talk: text query, attachment and video-second label. It is
     * replaced by a fresh Attachment when the page switches and after a successful post.
     */
    @State
    Attachment talkDraft;
    private InputMethodManager inputMethodManager;
    /**
     * Looked up lazily inside postTalkView by hideKeyboard and showKeyboard, then reused.
     */
    EditText talkEditText;

    //Camera or Gallery
    @State
    File imageFile;

    /**
     * Set by openCamera before the capture intent starts and read by result code 3. It is kept in
     * saved state because the camera result can arrive after the activity has been recreated.
     */
    @State
    Uri photoUri;

    @Bind(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    @Bind(R.id.list)
    RecyclerView list;

    @Bind(R.id.reply_list)
    RecyclerView replyList;

    @Bind(R.id.post_talk)
    DarkPostTalkView postTalkView;

    @Bind(R.id.over_lay)
    ImageView overLayView;

    @Bind(R.id.new_comment_button)
    ImageView newCommentButton;

    @Bind(R.id.switcher)
    ViewSwitcher switcher;

    @Bind(R.id.video_player)
    VideoPlayerView videoPlayerView;
    /**
     * Set to true while an external display is connected. When it is true, showVideo prepares the
     * stream but does not start playback.
     */
    private boolean keyboardVisible;

    @Bind(R.id.switch_full_view)
    ImageView switchFullView;

    @Bind(R.id.switch_post_talk)
    ImageView switchPostTalk;

    /**
     * Either "middle" or "large". It is toggled by the expand button and sent with the streaming
     * analytics events.
     */
    private String videoSize = "middle";
    /**
     * Non-null while the reply page is shown. It makes postTalk call postReply instead of
     * postTalk, and it makes back return to the list.
     */
    private VideoTalk replyToTalk;
    /**
     * A playback second carried across recreation. showVideo applies it once by seeking and then
     * resets it to 0.
     */
    private int savedVideoSecond;

    /**
     * Passing the whole Topic lets loadTopic show it at once through Observable.just, without a
     * detail request or spinner.
     */
    public static Intent createIntent(Context context, Topic topic) {
        Intent intent = new Intent(context, WowowTopicActivity.class);
        intent.putExtra(TOPIC_KEY, topic);
        return intent;
    }

    /**
     * Only the id travels in this intent, so the topic detail is always fetched on start.
     */
    public static Intent createIntent(Context context, int topicId) {
        Intent intent = new Intent(context, WowowTopicActivity.class);
        intent.putExtra("topic_id", topicId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_wowow_topic);
        ButterKnife.bind(this);
        // Registration and the subscription container are set up before any early finish below.
        // This keeps onDestroy's unconditional unregister and unsubscribe valid on every path.
        EventBus.getDefault().register(this);
        subscriptions = new CompositeSubscription();

        // A non-null intent from resolveStartIntent replaces this screen. It is started as a new
        // task stack and this activity finishes before any adapter or player setup runs.
        Intent intent = SessionManager.getInstance(this).resolveStartIntent(getIntent());
        if (intent != null) {
            TaskStackBuilder.create(this).addNextIntent(intent).startActivities();
            finish();
            return;
        }

        // The four slide animations drive the ViewSwitcher between the list and reply pages.
        // slideInTop animates the new-comment button.
        slideInLeftAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        slideInRightAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        slideOutLeftAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        slideOutRightAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
        slideInTopAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);

        swipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipe_refresh_layout);
        if (swipeRefreshLayout != null) swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        // A refresh does nothing until a topic has loaded. Clearing topic forces loadTopic to
        // fetch the detail again, and the talk list is emptied and rebuilt from fresh ids.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (topic != null) {
                    topic = null;
                    loadTopic();
                    talkAdapter.clearItems();
                    loadTalkIds();
                    newCommentButton.setVisibility(View.GONE);
                }
            }
        });

        // A serialized Topic in the intent wins. Otherwise the int extra is read, defaulting to 0.
        topic = (Topic) getIntent().getSerializableExtra(TOPIC_KEY);
        topicId = topic != null ? topic.getId() : getIntent().getIntExtra("topic_id", 0);
        // A value of 0 also covers the deep-link case, where topic_id is a string. For example,
        // "123" parses to 123, while an empty or non-numeric value closes the screen through
        // onBackPressed.
        if (topicId == 0) {
            final String topicIdStr = getIntent().getStringExtra("topic_id");
            if (TextUtils.isEmpty(topicIdStr)) {
                onBackPressed();
                return;
            }
            try {
                topicId = Integer.valueOf(topicIdStr);
                AnalyticsTracker.getInstance().trackDeeplinkOpenTopic(topicId);
            } catch (NumberFormatException e) {
                onBackPressed();
                return;
            }
        }

        // The main list adapter is created with false as its third argument, while the reply
        // adapter uses true. Its callbacks route back into this activity's navigation and network
        // methods.
        talkAdapter = new VideoTalkAdapter(this, topicId, false) {
            @Override
            protected void reportUserAction(User user) {
                super.reportUserAction(user);
                // Tapping your own avatar opens your profile. Any other user opens that user's
                // page.
                if (currentUserId == user.getId()) {
                    startActivity(ProfileActivity.createIntent(WowowTopicActivity.this));
                } else {
                    startActivity(SynchroActivity.createIntent(WowowTopicActivity.this, user));
                }
            }

            @Override
            protected void onMenuClick(View view, final VideoTalk talk) {
                super.onMenuClick(view, talk);
                final PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
                final MenuInflater menuInflater = getMenuInflater();
                // Your own talks get menu_my_talk and everyone else's get menu_talk. The switch
                // below handles items from either menu.
                int menuRes = currentUserId == talk.getUser().getId() ? R.menu.menu_my_talk : R.menu.menu_talk;
                menuInflater.inflate(menuRes, popupMenu.getMenu());
                popupMenu.show();

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_report_comment:
                                ReportCommentDialogFragment.newInstance(talk).show(getSupportFragmentManager());
                                AnalyticsTracker.getInstance().trackCommentReportTapped(
                                        topicId, talk.getId(), talk.getUser().getId());
                                break;

                            case R.id.menu_block_user:
                                blockUser(talk.getUser().getId());
                                AnalyticsTracker.getInstance().trackCommentBlockUserTapped(
                                        topicId, talk.getId(), talk.getUser().getId());
                                break;

                            case R.id.menu_delete_comment:
                                deleteTalk(talk);
                                AnalyticsTracker.getInstance().trackCommentDeleteTapped(
                                        topicId, talk.getId(), talk.getUser().getId());
                                break;
                        }
                        // Returns true for every item, including ones the switch does not match,
                        // so each click counts as consumed.
                        return true;
                    }
                });
            }

            @Override
            protected void onMentionClick(String mention, VideoTalk talk) {
                // Opens the talk's image together with the topic and talk ids, and only when the
                // talk has an image. Otherwise the tap does nothing.
                if (talk.getImage() != null) {
                    startActivity(ImageActivity.createIntent(WowowTopicActivity.this, talk.getImage(), topicId, talk.getId()));
                }
            }

            @Override
            protected void onPhotoClick(Topic topic) {
                startActivity(WowowTopicActivity.createIntent(WowowTopicActivity.this, topic));
            }

            @Override
            protected void onLinkClick(String topicId) {
                startActivity(VideoPlayActivity.createIntentWithVideoId(WowowTopicActivity.this, topicId));
            }

            @Override
            protected void onHeartChanged(VideoTalk talk) {
                super.onHeartChanged(talk);
                if (talk.isLiked()) {
                    unlikeTalk(talk.getId());
                } else {
                    likeTalkById(talk.getId());
                }
            }

            @Override
            protected void onReplyClick(VideoTalk talk) {
                super.onReplyClick(talk);
                // The talk is stored before setupReplyList, which reads it to fill the reply
                // adapter and scroll the reply page.
                replyToTalk = talk;
                setupReplyList();
            }

            @Override
            protected void onBannedClick(boolean graphic, VideoTalk talk) {
                AnalyticsTracker.getInstance().trackBannedTalkTapped(talk.getUser().getId(), topicId, talk.getId(), graphic);
                // The graphic flag decides the response: a graphic banned talk opens the
                // guidelines page in a WebView, and any other banned talk shows a short toast.
                if (graphic) {
                    startActivity(WebViewActivity.createIntent(
                            WowowTopicActivity.this,
                            getString(R.string.comment_banned_title_guidelines),
                            getString(R.string.url_guidelines)));
                } else {
                    Toast.makeText(
                            WowowTopicActivity.this,
                            getString(R.string.comment_banned_message),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onMoreClick(final Ad ad) {
                AdManager.getInstance().openAd(WowowTopicActivity.this, ad);
            }

            @Override
            protected void onVideoTimeClick(int second, int talkId) {
                // Jumps the player to the second that a talk was stamped with. The talk id and
                // current size are logged first.
                AnalyticsTracker.getInstance().trackStreamingResumeFromDuration(topicId, talkId, second, videoSize);
                videoPlayerView.seekTo(second);
            }
        };

        // The header, holding the description and empty-state view, becomes the adapter's header
        // row above the talks.
        headerView = new WowowTopicHeaderView(this);
        talkAdapter.addHeaderView(headerView);
        talkAdapter.setHighlightedId(scrollToTalkId);
        list.setAdapter(talkAdapter);

        // Both footers are inflated with the list as parent but not attached. This gives them
        // RecyclerView layout params while the adapter decides when to add them.
        loadingFooter = (ProgressBar) LayoutInflater.from(this)
                .inflate(R.layout.loading_footer, list, false);

        emptyFooter = LayoutInflater.from(this)
                .inflate(R.layout.relative_carousel_margin, list, false);

        currentUserId = SessionManager.getInstance(this).getAppUserId();

        // Stored push data is cleared only when exactly one notification is pending and it belongs
        // to this topic. With two or more pending, none are cleared.
        ArrayList<PushData> pushDataList = NotificationStore.loadPushDataList(this);
        if (pushDataList.size() == 1 && pushDataList.get(0).getTopicId() == topicId) {
            NotificationStore.clearPushData(this);
        }

        // Topic detail and talk ids load in parallel. The composer is set up right after the loads
        // start because the later listeners use talkDraft and the input method manager it sets.
        loadTopic();
        loadTalkIds();
        setupPostTalkView();

        // The player controller's visibility is copied onto the expand button only in portrait. In
        // landscape that button stays hidden.
        videoPlayerView.setVideoControllerListener(new VideoPlayerView.VideoControllerListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                if (!isLandscape() && switchFullView != null)
                    switchFullView.setVisibility(visibility);
            }
        });

        DialogLauncher.showCompleteTutorial(this, getSupportFragmentManager());

        // When the composer gains focus on the list page, the current playback second is shown,
        // stored as the draft's label, and the video pauses. On the reply page no timestamp is
        // taken.
        postTalkView.setOnEditTalkViewFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && switcher.getCurrentView() != replyList) {
                    postTalkView.showVideoTimeContainer();
                    postTalkView.setCurrentVideoTime(videoPlayerView.getSecond());
                    talkDraft.setLabel(String.valueOf(videoPlayerView.getSecond()));
                    videoPlayerView.pause();
                }
            }
        });

        // FLAG_KEEP_SCREEN_ON keeps the display awake during playback. FLAG_SECURE keeps the
        // window out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SECURE);
        // Landscape starts fullscreen with the large video and hides the composer and expand
        // button. The composer toggle is shown instead.
        if (isLandscape()) {
            enterFullscreen();
            enterLargeVideo();
            postTalkView.setVisibility(View.GONE);
            switchFullView.setVisibility(View.GONE);
            switchPostTalk.setVisibility(View.VISIBLE);
        } else {
            enterMiddleVideo();
        }

        // Connecting an external display shows the blocking dialog and pauses playback.
        // Disconnecting resumes playback, and the listener stays until onDestroy calls release.
        ExternalDisplayDetector.getInstance(this).addListener(new ExternalDisplayDetector.DisplayStateListener() {
            @Override
            public void onExternalDisplayConnected() {
                // Marked before pausing so that a video that finishes loading while the display is
                // connected is not started by showVideo.
                keyboardVisible = true;
                final ScreenBlockDialog dialog = ScreenBlockDialog.newInstance();
                dialog.showIfNotShown(getSupportFragmentManager());
                if (videoPlayerView != null)
                    videoPlayerView.pause();
            }

            @Override
            public void onExternalDisplayDisconnected() {
                if (videoPlayerView != null)
                    videoPlayerView.play();
                keyboardVisible = false;
            }
        });
    }

    /**
     * Immersive-sticky mode hides the status and navigation bars. A swipe brings them back only
     * briefly.
     */
    private void enterFullscreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Clears the fullscreen flag and resets the system UI flags, so both bars return.
     */
    private void exitFullscreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        // Playback pauses whenever the screen leaves the foreground, and push banners stop
        // appearing.
        super.onPause();
        resumed = false;
        videoPlayerView.pause();
    }

    @Override
    protected void onDestroy() {
        // Subscriptions are unsubscribed before ButterKnife.unbind nulls the views, so no pending
        // network callback reaches a cleared field.
        ExternalDisplayDetector.release();
        videoPlayerView.dismiss();
        EventBus.getDefault().unregister(this);
        subscriptions.unsubscribe();
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a positive second is saved. onRestoreInstanceState reads it with a default of 0 and
        // ignores anything that is not positive.
        if (videoPlayerView != null) {
            int second = videoPlayerView.getSecond();
            if (second > 0)
                outState.putInt("extra_video_second", second);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A restored second is taken only when none is pending. For example, a saved value of 42
        // sets savedVideoSecond to 42, which showVideo seeks to once the stream is prepared.
        if (videoPlayerView != null && savedVideoSecond <= 0) {
            int second = savedInstanceState.getInt("extra_video_second", 0);
            if (second > 0) {
                savedVideoSecond = second;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Mirrors the onCreate layout choice for a handled orientation change. Portrait also exits
        // fullscreen and brings back the composer and expand button that landscape hid.
        super.onConfigurationChanged(newConfig);
        if (isLandscape()) {
            enterFullscreen();
            enterLargeVideo();
            postTalkView.setVisibility(View.GONE);
            switchFullView.setVisibility(View.GONE);
            switchPostTalk.setVisibility(View.VISIBLE);
        } else {
            exitFullscreen();
            enterMiddleVideo();
            postTalkView.setVisibility(View.VISIBLE);
            switchFullView.setVisibility(View.VISIBLE);
            switchPostTalk.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_topic, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Sharing needs a loaded topic. The report, block and delete items are set only when the
        // topic has an author, and they split between the author and everyone else.
        menu.findItem(R.id.menu_share_topic).setVisible(topic != null);

        if (topic != null && topic.getUser() != null) {
            int userId = topic.getUser().getId();
            menu.findItem(R.id.menu_report_topic).setVisible(userId != currentUserId);
            menu.findItem(R.id.menu_block_user).setVisible(userId != currentUserId);
            menu.findItem(R.id.menu_delete_topic).setVisible(userId == currentUserId);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.menu_share_topic:
                // This item is visible only when topic is non-null, so the title read here comes
                // from a loaded topic.
                ShareDialogFragment.newInstance(topicId, topic.getTitle()).showDialog(getSupportFragmentManager());
                break;

            case R.id.menu_block_user:
                AnalyticsTracker.getInstance().trackTopicBlockUserTapped(topicId, topic.getUser().getId());
                BlockUserDialogFragment.newInstance(topic.getUser().getName()).showDialog(getSupportFragmentManager());
                break;

            case R.id.menu_report_topic:
                AnalyticsTracker.getInstance().trackTopicReportTapped(topicId, topic.getUser().getId());
                ReportTopicDialog.newInstance().showDialog(getSupportFragmentManager());
                break;

            case R.id.menu_delete_topic:
                AnalyticsTracker.getInstance().trackTopicDeleteTapped(topicId, topic.getUser().getId());
                DeleteTopicDialog.newInstance().showDialog(getSupportFragmentManager());
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // On the reply page, back first returns to the list and drops the reply target, and only a
        // second back leaves the screen.
        if (replyToTalk != null) {
            replyToTalk = null;
            showListPage();
        } else {
            Intent upIntent = new Intent(this, HomeActivity.class);
            // When this activity is the task root, or up navigation needs a new task, Home is
            // started with its parent stack before finishing. Otherwise the default back behaviour
            // applies.
            if (NavUtils.shouldUpRecreateTask(this, upIntent) || isTaskRoot()) {
                TaskStackBuilder.create(this)
                        .addNextIntentWithParentStack(upIntent)
                        .startActivities();

                AnalyticsTracker.getInstance().trackBack();
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Reporting a topic marks it blocked locally and posts its id through an ItemIdHolder event,
     * then closes this screen after the server accepts the report.
     */
    @Override
    public void onReportConfirmed() {
        EvdezoApi api = ApiClient.getService(this);
        Subscription subscription = api.reportTopic(topic.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object response) {
                        onReported((Response) response);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorHandler.handleError(WowowTopicActivity.this, e);
                    }

                    void onReported(Response response) {
                        BlockedIdStore.addBlockedTopic(WowowTopicActivity.this, topicId);
                        EventBus.getDefault().post(new ItemIdHolder(topic.getId()));
                        Toast.makeText(WowowTopicActivity.this, R.string.toast_reported, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void onBlockConfirmed() {
        // The block confirmed from the options menu targets the topic's author.
        blockUser(topic.getUser().getId());
    }

    @Override
    public void onDeleteConfirmed() {
        // The topic is deleted on the server first. Only on success is its id broadcast and the
        // screen closed, and a failure leaves everything in place.
        EvdezoApi api = ApiClient.getService(this);
        Subscription subscription = api.deleteTopic(topic.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object response) {
                        onDeleted((Response) response);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorHandler.handleError(WowowTopicActivity.this, e);
                    }

                    void onDeleted(Response response) {
                        EventBus.getDefault().post(new ItemIdHolder(topic.getId()));
                        Toast.makeText(WowowTopicActivity.this, R.string.toast_deleted_topic, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * With a topic already held, it is re-emitted without a request or spinner. Otherwise the
     * detail is fetched and mapped to Topic, and the refresh spinner starts on subscribe and
     * stops on completion or error.
     */
    private void loadTopic() {
        Observable<Topic> observable = topic != null
                ? Observable.just(topic)
                : ApiClient.getService(this).getTopicDetail(topicId)
                .map(new Func1<TopicResponse, Topic>() {
                    @Override
                    public Topic call(TopicResponse response) {
                        // The topic is built from the nested resources object of the detail
                        // response.
                        return new Topic(response.getResources().getTopic());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        if (swipeRefreshLayout != null)
                            swipeRefreshLayout.setRefreshing(true);
                    }
                });
        // The same subscriber handles the cached and fetched paths. onCompleted stops the spinner
        // on either path.
        Subscription subscription = observable.subscribe(new Subscriber() {
            @Override
            public void onNext(Object response) {
                this.showTopic((Topic) response);
            }

            @Override
            public void onCompleted() {
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                swipeRefreshLayout.setRefreshing(false);
                ErrorHandler.handleError(WowowTopicActivity.this, e);
            }

            void showTopic(Topic fetchedTopic) {
                topic = fetchedTopic;
                getIntent().putExtra(TOPIC_KEY, fetchedTopic);

                if (getSupportActionBar() != null) getSupportActionBar().setSubtitle(topic.getTitle());

                if (hasPendingTopicSync) {
                    EventBus.getDefault().post(new ItemBatch(topicId, topic.getTags()));
                    hasPendingTopicSync = false;
                }

                if (topic != null) {
                    EventBus.getDefault().post(new ViewedHistorySync(topic));
                    invalidateOptionsMenu();
                    // The player needs the topic id before loadVideo, which checks that id against
                    // the active topics.
                    videoPlayerView.setTopicId(topic.getId());
                    loadVideo();
                    headerView.description.setText(topic.getDescription());
                }
            }
        });
        subscriptions.add(subscription);
    }

    /**
     * Any missing Resources or Configuration counts as portrait.
     */
    private boolean isLandscape() {
        final Resources resources = getResources();
        if (resources != null) {
            Configuration config = resources.getConfiguration();
            if (config != null) {
                return config.orientation == Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return false;
    }

    public void loadVideo() {
        WowowManager manager = WowowManager.getInstance(this);
        // Topics missing from the manager's active set get a preview warning, and no token or
        // stream is requested.
        if (!manager.getActiveTopics().contains(topicId)) {
            videoPlayerView.updatePreviewWarning(topicId);
            return;
        }

        // The stream requests are made only while the player reports that it is not authorized.
        if (!videoPlayerView.isAuthorized()) {
            // zip runs the resume-point and media requests in parallel and emits once, when both
            // have produced a value. A failed media request fails the whole load, while the
            // resume-point request falls back to 0 on its own errors.
            Observable<VideoPlaybackInfo> observable = Observable.zip(
                    getResumePointObservable().subscribeOn(Schedulers.io()),
                    getVideoMediaObservable().subscribeOn(Schedulers.io()),
                    new Func2<Long, JsonVcmsMedia, VideoPlaybackInfo>() {
                        @Override
                        public VideoPlaybackInfo call(Long resumePoint, JsonVcmsMedia vcmsMedia) {
                            String url = null;
                            List<License> licenses = vcmsMedia.getMedia().getLicenses();
                            // Every license is scanned and the URL of the last one typed "azure"
                            // is kept. If there is none, the URL stays null and is passed on as
                            // is.
                            for (License license : licenses) {
                                if (TextUtils.equals(license.getType(), "azure"))
                                    url = license.getLicenseUrl();
                            }
                            return new VideoPlaybackInfo(WowowTopicActivity.this, url, resumePoint, vcmsMedia.getLogParams());
                        }
                    }
            ).observeOn(AndroidSchedulers.mainThread());

            Subscription subscription = observable.subscribe(new Subscriber() {
                @Override
                public void onNext(Object o) {
                    showVideo((VideoPlaybackInfo) o);
                }

                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    // A fixed toast asks the user to reload. The player is left without a stream.
                    Toast.makeText(WowowTopicActivity.this, "動画URLが読み込めませんでした\nリロードしてみてください", Toast.LENGTH_SHORT).show();
                }

                void showVideo(VideoPlaybackInfo opt) {
                    // The player gets the topic's video URL and logging parameters first, then the
                    // license URL and meta id for streaming, then the resume point.
                    videoPlayerView.loadVideo(topic.getVideoUrl(), opt.logParams);
                    videoPlayerView.prepareStream(topic.getVideoUrl(), opt.videoUrl,
                            WowowManager.getInstance(WowowTopicActivity.this).getLogicaMetaId(topicId));
                    videoPlayerView.setResumePoint(opt.resumePoint);
                    // A second saved before recreation is applied by seeking after the resume
                    // point is set. It is cleared so that it affects only this one load.
                    if (savedVideoSecond > 0) {
                        videoPlayerView.seekTo(savedVideoSecond);
                        savedVideoSecond = 0;
                    }

                    if (!keyboardVisible) {
                        videoPlayerView.play();
                    }
                }
            });
            subscriptions.add(subscription);
        }
    }

    /**
     * The resume point needs a user token first. Any error from the resume-point call itself
     * becomes 0, but a failure to fetch the token is not caught here.
     */
    public Observable<Long> getResumePointObservable() {
        final WowowManager wowowManager = WowowManager.getInstance(this);
        return wowowManager.fetchToken().flatMap(new Func1<String, Observable<Long>>() {
            @Override
            public Observable<Long> call(String userToken) {
                return PlaybackApi.getService()
                        .getResumePoint("Bearer " + userToken, wowowManager.getVcmsUserId(), wowowManager.getVcmsUserId(), wowowManager.getLogicaMetaId(topicId))
                        .map(new Func1<JsonResumePoint, Long>() {
                            @Override
                            public Long call(JsonResumePoint resumePoint) {
                                return resumePoint.getResumePoint();
                            }
                        })
                        .onErrorReturn(new Func1<Throwable, Long>() {
                            @Override
                            public Long call(Throwable e) {
                                return 0L;
                            }
                        });
            }
        });

    }

    /**
     * Also fetches a token first. Errors are not caught here, so any failure reaches loadVideo's
     * onError.
     */
    public Observable<JsonVcmsMedia> getVideoMediaObservable() {
        final WowowManager wowowManager = WowowManager.getInstance(this);
        return wowowManager.fetchToken().flatMap(new Func1<String, Observable<JsonVcmsMedia>>() {
            @Override
            public Observable<JsonVcmsMedia> call(String userToken) {
                return PlaybackApi.getService()
                        .authPlayback(userToken, wowowManager.getVcmsUserId(), wowowManager.getLogicaMetaId(topicId), wowowManager.getVisitorUid(WowowTopicActivity.this));
            }
        });
    }

    /**
     * findPositionOfTalk returns null when the talk is not in an adapter. Both the main list and,
     * if it exists, the reply list are scrolled independently.
     */
    private void scrollToTalk(int talkId) {
        final Integer talkPosition = talkAdapter.findPositionOfTalk(talkId);
        if (talkPosition != null)
            list.smoothScrollToPosition(talkPosition);

        if (replyAdapter != null) {
            final Integer commentPosition = replyAdapter.findPositionOfTalk(talkId);
            if (commentPosition != null)
                replyList.smoothScrollToPosition(commentPosition);
        }
    }

    /**
     * Collects the author id of every talk and of each of its replies into a ReplaySubject,
     * completed up front so the chain below sees a finite stream.
     */
    private void syncTalkPoints(final List<VideoTalk> talks) {
        final CountRecordStore countRecordStore = CountRecordStore.getInstance();
        final ReplaySubject userIdSubject = ReplaySubject.create();
        for (VideoTalk talk : talks) {
            userIdSubject.onNext(talk.getUser().getId());

            for (VideoTalk comment : talk.getReplies()) {
                userIdSubject.onNext(comment.getUser().getId());
            }
        }
        userIdSubject.onCompleted();

        final EvdezoApi api = ApiClient.getService(this);
        // The current user is dropped and duplicates removed. For example, talks by users 5, 7 and
        // 5 with a reply by 7 lead to lookups for 5 and 7 only. toList then waits for every
        // lookup, so one failed request sends the batch to onError and no level is updated.
        Subscription subscription = userIdSubject
                .filter(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer userId) {
                        // The Integer is unboxed against the int, so this compares values rather
                        // than references.
                        return userId != currentUserId;
                    }
                })
                .distinct()
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Integer, Observable<Pair<Integer, Integer>>>() {
                    @Override
                    public Observable<Pair<Integer, Integer>> call(final Integer userId) {
                        // A recently cached count is used without a request. Only users missing
                        // from the store cost a sync-point call.
                        Integer count = countRecordStore.findRecentCount(userId);
                        if (count != null) {
                            return Observable.just(Pair.create(userId, count));
                        } else {
                            return api.getSyncPoint(userId)
                                    .map(new Func1<SyncPointResponse, Pair<Integer, Integer>>() {
                                        @Override
                                        public Pair<Integer, Integer> call(SyncPointResponse response) {
                                            int syncPoints = response.getResources().getSyncPoint();
                                            return Pair.create(userId, syncPoints);
                                        }
                                    });
                        }
                    }
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorHandler.handleError(WowowTopicActivity.this, e);
                    }

                    @Override
                    public void onNext(Object o) {
                        // toList delivers a single list of (user id, points) pairs, which is cast
                        // back from the raw Observer.
                        List<Pair<Integer, Integer>> userPointList = (List<Pair<Integer, Integer>>) o;
                        applySyncPoints(userPointList);
                    }

                    void applySyncPoints(List<Pair<Integer, Integer>> userPointList) {
                        for (Pair<Integer, Integer> pair : userPointList) {
                            talkAdapter.updateUserLevel(pair.first, pair.second);
                        }
                        // Cached and freshly fetched counts are both saved back, so the whole
                        // batch is written to the store.
                        countRecordStore.saveCounts(userPointList);
                    }
                });
        subscriptions.add(subscription);
    }

    private void loadTalkIds() {
        // Landscape loads no talks at all. Turning to portrait through onConfigurationChanged does
        // not call this, so the list fills only on a later refresh or reload.
        if (isLandscape()) {
            return;
        }

        Subscription subscription = ApiClient.getService(this)
                .getTopicTimelineTalks(topicId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        showTalkIds((TalkIdsResponse) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorHandler.handleError(WowowTopicActivity.this, e);
                    }

                    private void showTalkIds(TalkIdsResponse response) {
                        // Any earlier footer is replaced by the spacer before the talks load.
                        // loadTalksByIds then adds the spinner after it.
                        talkAdapter.clearFooterViews();
                        talkAdapter.addFooterView(emptyFooter);
                        List<Integer> talkIds = response.getResources().getTalkIds();
                        // The ids are sent as one comma-separated string. For example, [3, 8, 15]
                        // becomes "3,8,15", and an empty list gives an empty string that is still
                        // requested.
                        loadTalksByIds(TextUtils.join(",", talkIds));
                    }
                });
        subscriptions.add(subscription);
    }

    private void loadTalksByIds(String talkIds) {
        // The spinner footer stays until success or error. Both paths clear the footers and put
        // back only the spacer.
        talkAdapter.addFooterView(loadingFooter);
        Subscription subscription = ApiClient.getService(this)
                .getTalksByType(talkIds, "video")
                .flatMap(new Func1<TalksResponse, Observable<TalkPage>>() {
                    @Override
                    public Observable<TalkPage> call(TalksResponse response) {
                        // The mapper turns the raw response into a TalkPage on the io thread,
                        // before anything reaches the main thread.
                        return TopicResponseMapper.mapTalks(response, WowowTopicActivity.this);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        showTalks((TalkPage) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        talkAdapter.clearFooterViews();
                        talkAdapter.addFooterView(emptyFooter);
                        ErrorHandler.handleError(WowowTopicActivity.this, e);
                    }

                    private void showTalks(TalkPage talkPage) {
                        talkAdapter.clearFooterViews();
                        talkAdapter.addFooterView(emptyFooter);
                        List<JsonTalk> jsonList = talkPage.getTalks();
                        List<VideoTalk> talkList = new ArrayList<>();
                        for (JsonTalk json : jsonList) {
                            // Each talk is wrapped with the current user id so the adapter can
                            // tell which talks are the user's own.
                            talkList.add(new VideoTalk(currentUserId, json));
                        }
                        talkAdapter.addTalks(talkList);

                        // A pending scroll target is used once after talks arrive and then reset
                        // to 0.
                        if (scrollToTalkId != 0) {
                            scrollToTalk(scrollToTalkId);
                            scrollToTalkId = 0;
                        }

                        // The empty-talks view in the header is shown only when the adapter has no
                        // talks after this page.
                        if (talkAdapter.hasItems())
                            headerView.talksEmptyView.setVisibility(View.GONE);
                        else
                            headerView.talksEmptyView.setVisibility(View.VISIBLE);

                        // User levels are fetched only after the talks are in the adapter, because
                        // updateUserLevel changes rows that already exist.
                        syncTalkPoints(talkList);
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is acted on. Request codes: 1 reloads the topic, 2 is a gallery pick, 3
        // the camera, 4 image search, 5 a pasted topic, 6 video search and 7 a crop.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 1:
                        topic = null;
                        loadTopic();
                        break;

                    case 2:
                        // A picked URI is resolved to a local file. The draft shows it at once and
                        // the crop screen opens with code 7, so a gallery image always passes
                        // through cropping.
                        Uri tempUri = data.getData();
                        if (tempUri != null) {
                            imageFile = ImageFileHelper.resolveImageFile(this, tempUri);
                            if (imageFile != null) {
                                ImageRequest image = new ImageRequest(imageFile);
                                talkDraft.setImage(image);
                                postTalkView.setTalkDraft(talkDraft);
                                startActivityForResult(CropImageActivity.createIntent(this, image), 7);
                            }
                        }
                        break;

                    case 3:
                        // The camera wrote to photoUri. On success the file is attached without a
                        // crop step and the URI is cleared, while a failure keeps it.
                        imageFile = ImageFileHelper.getFileFromUri(this, photoUri);
                        if (imageFile != null) {
                            ImageRequest image = new ImageRequest(imageFile);
                            talkDraft.setImage(image);
                            postTalkView.setTalkDraft(talkDraft);
                            photoUri = null;
                        }
                        break;

                    // An image from search, a pasted topic or a video replaces a picked file,
                    // which is then not uploaded.
                    case 4:
                        ImageRequest image = (ImageRequest) data.getSerializableExtra("image");
                        if (image != null) {
                            imageFile = null;
                            talkDraft.setImage(image);
                            postTalkView.setTalkDraft(talkDraft);
                        }
                        break;

                    case 5:
                        // This local variable shadows the topic field. Only the draft gets the
                        // pasted topic, and the screen's own topic is unchanged.
                        Topic topic = (Topic) data.getSerializableExtra("extra_paste_topic");
                        if (topic != null) {
                            imageFile = null;
                            talkDraft.setTopic(topic);
                            postTalkView.setTalkDraft(talkDraft);
                        }
                        break;

                    case 6:
                        VideoRequest video = (VideoRequest) data.getSerializableExtra("extra_youtube_video");
                        if (video != null) {
                            imageFile = null;
                            talkDraft.setVideo(video);
                            postTalkView.setTalkDraft(talkDraft);
                        }
                        break;

                    case 7:
                        // The cropped request replaces the draft image, but imageFile stays set.
                        // onPostTalk therefore still uploads the file, and onImageUploaded carries
                        // this crop's frame over to the uploaded URL.
                        ImageRequest cropImage = (ImageRequest) data.getSerializableExtra("image_request");
                        talkDraft.setImage(cropImage);
                        postTalkView.setTalkDraft(talkDraft);
                        break;
                }
                break;

            case Activity.RESULT_CANCELED:
                break;
        }
    }

    /**
     * A reported talk leaves the list and its id is stored as blocked, but only after the server
     * accepts the report.
     */
    @Override
    public void onReportComment(final VideoTalk talk) {
        EvdezoApi api = ApiClient.getService(this);
        Subscription subscription = api.reportTalk(talk.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object response) {
                        onTalkReported((Response) response);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorHandler.handleError(WowowTopicActivity.this, e);
                    }

                    void onTalkReported(Response response) {
                        talkAdapter.removeTalk(talk);
                        BlockedIdStore.addBlockedComment(WowowTopicActivity.this, talk.getId());
                    }
                });
        subscriptions.add(subscription);
    }

    @Subscribe
    public void onNotification(final PushPayload payload) {
        // The button appears only when the screen is in the foreground, the push is not a like on
        // your talk, it belongs to this topic, and it carries in-app alert text.
        if (resumed &&
                !payload.getType().contains("like_to_my_talk") &&
                payload.getTopicId() == topicId &&
                !TextUtils.isEmpty(payload.getInnerAlert())) {

            newCommentButton.setVisibility(View.VISIBLE);
            newCommentButton.startAnimation(slideInTopAnim);
            newCommentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping reloads all talks and remembers the pushed talk, so showTalks
                    // scrolls to it once it is back in the list.
                    scrollToTalkId = payload.getTalkId();
                    talkAdapter.clearItems();
                    loadTalkIds();
                    newCommentButton.setVisibility(View.GONE);
                }
            });
        }
    }

    private void refreshTopicState() {
        final EvdezoApi api = ApiClient.getService(this);
        // Follows the topic on the server. handleTalkPosted has already marked it followed
        // locally, and onError undoes that.
        Subscription subscription = api
                .followTopic(topicId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object response) {
                        onFollowed((Response) response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Rolls back the optimistic follow and count. ReadSync is posted on both
                        // success and failure.
                        topic.decrementFollowedCount();
                        topic.setFollowed(false);
                        EventBus.getDefault().post(new ReadSync(topic, WowowTopicActivity.this, getSupportFragmentManager()));
                        ErrorHandler.handleError(WowowTopicActivity.this, e);
                    }

                    void onFollowed(Response response) {
                        EventBus.getDefault().post(new ReadSync(topic, WowowTopicActivity.this, getSupportFragmentManager()));
                    }
                });
        subscriptions.add(subscription);
    }

    private void unlikeTalk(int talkId) {
        EvdezoApi api = ApiClient.getService(this);
        Subscription subscription = api.likeTalk(talkId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object response) {
                        onResponse((Response) response);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorHandler.handleError(WowowTopicActivity.this, e);
                    }

                    void onResponse(Response response) {
                    }
                });
        subscriptions.add(subscription);
    }

    private void likeTalkById(int talkId) {
        EvdezoApi api = ApiClient.getService(this);
        Subscription subscription = api.unlikeTalk(talkId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object response) {
                        onResponse((Response) response);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorHandler.handleError(WowowTopicActivity.this, e);
                    }

                    void onResponse(Response response) {
                    }
                });
        subscriptions.add(subscription);
    }

    private void deleteTalk(final VideoTalk talk) {
        EvdezoApi api = ApiClient.getService(this);
        // A deleted talk is removed from the list, and the topic's talk count reduced, only after
        // the server confirms.
        Subscription subscription = api.deleteTalk(talk.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object response) {
                        onResponse((Response) response);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorHandler.handleError(WowowTopicActivity.this, e);
                    }

                    void onResponse(Response response) {
                        talkAdapter.removeTalk(talk);
                        topic.decrementTalksCount();
                    }
                });
        subscriptions.add(subscription);
    }

    private void blockUser(int blockUserId) {
        // The block is stored locally and confirmed with a toast straight away. The list is
        // emptied and reloaded only when a topic has loaded.
        BlockedIdStore.addBlockedUser(this, blockUserId);
        Toast.makeText(this, R.string.toast_blocked_user, Toast.LENGTH_SHORT).show();
        if (topic != null) {
            EventBus.getDefault().post(new ItemIdHolder(topic.getId()));
            talkAdapter.clearItems();
            loadTalkIds();
            newCommentButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onOkClicked() {
        // Dismissing the posted-topic dialog stops a spinner that is still running. Otherwise it
        // does nothing.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The talk list's header row. It inflates its layout into itself and binds its description and
     * empty-state fields through its own ViewBinder.
     */
    class WowowTopicHeaderView extends LinearLayout {
        @Bind(R.id.description_container)
        ViewGroup descriptionContainer;

        @Bind(R.id.description)
        TextView description;

        @Bind(R.id.talks_empty)
        View talksEmptyView;

        public WowowTopicHeaderView(Context context) {
            // Both shorter constructors chain to the three-argument one, so inflation and binding
            // happen however the view is made.
            this(context, null);
        }

        public WowowTopicHeaderView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public WowowTopicHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            LayoutInflater.from(context).inflate(R.layout.list_wowow_header_topic, this);
            ButterKnife.bind(this, this);
        }
    }

    /* Talk */

    private void showListPage() {
        // Slides back to the list, the switcher's first child. The reply draft is discarded for a
        // fresh Attachment and the keyboard hidden.
        switcher.setInAnimation(slideInLeftAnim);
        switcher.setOutAnimation(slideOutRightAnim);
        switcher.showPrevious();
        talkDraft = new Attachment();
        postTalkView.setTalkDraft(talkDraft);
        hideKeyboard();
    }

    private void showReplyPage() {
        // Slides in the reply page with a fresh draft and the keyboard raised.
        switcher.setInAnimation(slideInRightAnim);
        switcher.setOutAnimation(slideOutLeftAnim);
        switcher.showNext();
        talkDraft = new Attachment();
        postTalkView.setTalkDraft(talkDraft);
        showKeyboard();
        // Scrolls to the position equal to the parent talk's reply count. With 3 replies that is
        // position 3.
        replyList.scrollToPosition(replyToTalk.getReplies().size());
        videoPlayerView.pause();
        // Replies carry no video second, so the time container is hidden and its value reset to 0
        // while the video is paused.
        postTalkView.hideVideoTimeContainer();
        postTalkView.setCurrentVideoTime(0);
    }

    private void setupPostTalkView() {
        // The keyboard starts hidden. From then on it is shown only by showKeyboard or by the user
        // tapping the field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // On every layout pass of the composer, layoutListener decides whether the post button
        // shows, based on whether an input method looks active.
        postTalkView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        postTalkView.setVisibility(View.VISIBLE);
        hideKeyboard();

        talkDraft = new Attachment();

        // The video's duration becomes the upper bound for the composer's time seek bar once it is
        // known.
        videoPlayerView.setVideoLoadedListener(new VideoPlayerView.VideoLoadedListener() {
            @Override
            public void onLoaded(int duration) {
                if (postTalkView != null)
                    postTalkView.setMaxVideoDuration(duration);
            }
        });
    }

    private void setupReplyList() {
        // The reply adapter is made once and reused. Later replies just clear it before the new
        // parent talk is added.
        if (replyAdapter == null) {
            // Created with true as its third argument. Unlike the main adapter, it does not
            // override ad clicks or video-time clicks.
            replyAdapter = new VideoTalkAdapter(this, topicId, true) {
                @Override
                protected void reportUserAction(User user) {
                    super.reportUserAction(user);
                    if (currentUserId == user.getId()) {
                        startActivity(ProfileActivity.createIntent(WowowTopicActivity.this));
                    } else {
                        startActivity(SynchroActivity.createIntent(WowowTopicActivity.this, user));
                    }
                }

                @Override
                protected void onMenuClick(View view, final VideoTalk talk) {
                    super.onMenuClick(view, talk);
                    final PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
                    final MenuInflater menuInflater = getMenuInflater();
                    int menuRes = currentUserId == talk.getUser().getId() ? R.menu.menu_my_talk : R.menu.menu_talk;
                    menuInflater.inflate(menuRes, popupMenu.getMenu());
                    popupMenu.show();

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.menu_report_comment:
                                    ReportCommentDialogFragment.newInstance(talk).show(getSupportFragmentManager());
                                    AnalyticsTracker.getInstance().trackCommentReportTapped(
                                            topicId, talk.getId(), talk.getUser().getId());
                                    break;

                                case R.id.menu_block_user:
                                    blockUser(talk.getUser().getId());
                                    AnalyticsTracker.getInstance().trackCommentBlockUserTapped(
                                            topicId, talk.getId(), talk.getUser().getId());
                                    break;

                                case R.id.menu_delete_comment:
                                    deleteTalk(talk);
                                    AnalyticsTracker.getInstance().trackCommentDeleteTapped(
                                            topicId, talk.getId(), talk.getUser().getId());
                                    break;
                            }
                            return true;
                        }
                    });
                }

                @Override
                protected void onMentionClick(String mention, VideoTalk talk) {
                    if (talk.getImage() != null) {
                        startActivity(ImageActivity.createIntent(WowowTopicActivity.this, talk.getImage(), topicId, talk.getId()));
                    }
                }

                @Override
                protected void onPhotoClick(Topic topic) {
                    startActivity(WowowTopicActivity.createIntent(WowowTopicActivity.this, topic));
                }

                @Override
                protected void onLinkClick(String topicId) {
                    startActivity(VideoPlayActivity.createIntentWithVideoId(WowowTopicActivity.this, topicId));
                }

                @Override
                protected void onHeartChanged(VideoTalk talk) {
                    super.onHeartChanged(talk);
                    if (talk.isLiked()) {
                        unlikeTalk(talk.getId());
                    } else {
                        likeTalkById(talk.getId());
                    }
                }

                @Override
                protected void onBannedClick(boolean graphic, VideoTalk talk) {
                    AnalyticsTracker.getInstance().trackBannedTalkTapped(talk.getUser().getId(), topicId, talk.getId(), graphic);
                    if (graphic) {
                        startActivity(WebViewActivity.createIntent(
                                WowowTopicActivity.this,
                                getString(R.string.comment_banned_title_guidelines),
                                getString(R.string.url_guidelines)));
                    } else {
                        Toast.makeText(
                                WowowTopicActivity.this,
                                getString(R.string.comment_banned_message),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            };
            replyList.setAdapter(replyAdapter);
        } else {
            replyAdapter.clearItems();
        }

        // Only the parent talk is added. showReplyPage then flips to this list.
        replyAdapter.addTalk(replyToTalk);
        showReplyPage();
    }

    @Override
    public void onSearchImage() {
        // The draft's current text is handed to image search as its query. The result returns
        // under code 4.
        startActivityForResult(ImageSearchActivity.createIntent(this, talkDraft.getQuery()), 4);
    }

    @Override
    public void onUploadImage() {
        AnalyticsTracker.getInstance().trackImageUploadTapped();
        requestPermission("storage");
    }

    @Override
    public void onCameraClicked() {
        AnalyticsTracker.getInstance().trackImageShootTapped();
        requestPermission("camera");
    }

    private void requestPermission(String type) {
        String[] permissions;
        final int requestCode;
        // "storage" checks the read permissions under request code 8 and "camera" the write
        // permissions under code 9. Any other type returns without doing anything.
        switch (type) {
            case "storage":
                permissions = StoragePermissions.readStoragePermissions;
                requestCode = 8;
                break;

            case "camera":
                permissions = StoragePermissions.writeStoragePermissions;
                requestCode = 9;
                break;

            default:
                return;
        }

        // Only the first permission in the array is checked. If it is granted, the picker or
        // camera opens at once; otherwise the system prompt appears and onRequestPermissionsResult
        // picks up with code 8 or 9.
        int permission = android.support.v4.content.PermissionChecker.checkSelfPermission(this, permissions[0]);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            switch (type) {
                case "storage":
                    openImagePicker();
                    break;

                case "camera":
                    openCamera();
                    break;
            }
        } else {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant opens the picker or camera that the request code stands for.
        if (StoragePermissions.allGranted(grantResults)) {
            switch (requestCode) {
                case 8:
                    openImagePicker();
                    break;
                case 9:
                    openCamera();
                    break;
            }
        } else {
            // A denial without a rationale flag shows the permission dialog. Any RuntimeException
            // from showing it is swallowed, so the result callback never crashes. An interrupted
            // request (empty arrays) shows nothing.
            boolean showAgain = permissions.length == 0 || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
            if (!showAgain) {
                try {
                    PermissionDialogFragment.newInstance().showPermissionDialog(getSupportFragmentManager());
                } catch (RuntimeException ignored) {
                }
            }
        }
    }

    @Override
    public void onSearchVideo() {
        AnalyticsTracker.getInstance().trackVideoEditTapped();
        // The video search receives the draft text as its query. The chosen video returns under
        // code 6 and replaces any picked image file.
        startActivityForResult(VideoSearchActivity.createIntent(this, talkDraft.getQuery()), 6);
    }

    @Override
    public void onCommentThumbnailClicked(Topic topic) {
        if (topic != null) {
            startActivity(WowowTopicActivity.createIntent(this, topic));
        }
    }

    @Override
    public void onAttachTopicClicked() {
        AnalyticsTracker.getInstance().trackTopicPasteTapped();
        // This topic's id is passed along with the query to the paste screen, whose result comes
        // back under code 5.
        startActivityForResult(PasteTopicActivity.createIntent(this, talkDraft.getQuery(), this.topicId), 5);
    }

    @Override
    public void onTalkTextChanged(String query) {
        // Each text change is copied into the draft, so the draft's query always matches the
        // field.
        talkDraft.setQuery(query);
    }

    @Override
    public void onImageClicked() {
        // Reopens the crop screen for the draft's current image. The new crop replaces it under
        // code 7.
        startActivityForResult(CropImageActivity.createIntent(this, talkDraft.getImage()), 7);
    }

    @Override
    public void onVideoClicked() {
        if (talkDraft.getVideo() != null) {
            startActivity(VideoPlayActivity.createIntentWithVideoId(this, talkDraft.getVideo().getYoutubeId()));
        }
    }

    @Override
    public void onRemoveImage() {
        // The dialog gets the attachment type. Confirming it calls onRemoveConfirmed.
        RemoveCommentDialog.newInstance(talkDraft.getType()).show(getSupportFragmentManager(), "RemoveAttachmentDialogFragment");
    }

    @Override
    public void onRemoveConfirmed() {
        AnalyticsTracker.getInstance().trackAttachmentRemoveTapped(talkDraft.getType());
        // Removing the attachment also drops a pending local file, so no upload happens on the
        // next post.
        talkDraft.clear();
        imageFile = null;
        postTalkView.clearAttachment();
        if (!postTalkView.hasContent()) hideKeyboard();
    }

    @Override
    public void onPostTalk() {
        AnalyticsTracker.getInstance().trackPostCommentStreaming(topicId, videoSize);
        hideKeyboard();
        // A local image must be uploaded first. uploadImage calls postTalk itself once the URL is
        // known.
        if (imageFile != null) {
            uploadImage(imageFile);
        } else {
            postTalk();
        }
    }

    @Override
    public void onAttachOpened() {
        // While the attach popup is open, the overlay covers the screen so that a tap outside
        // closes the popup.
        overLayView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttachClosed() {
        overLayView.setVisibility(View.GONE);
    }

    @Override
    public void onVideoSeek(int value, boolean changedByUser) {
        // A seek from the composer moves the player and stores the chosen second as the draft's
        // label. For example, seeking to 95 sets the label to "95".
        videoPlayerView.seekTo(value);
        AnalyticsTracker.getInstance().trackStreamingMoveSeekbarOnPostTalk(topicId, videoPlayerView.getSecond(), videoSize);
        talkDraft.setLabel(String.valueOf(value));
    }

    @OnClick(R.id.over_lay)
    void onOverLayClicked() {
        postTalkView.hideAttachPopup();
    }

    @OnClick(R.id.switch_full_view)
    void onSwitchAllView() {
        postTalkView.hideAttachPopup();

        AnalyticsTracker.getInstance().trackStreamingExpand(topicId, videoPlayerView.getSecond(), videoSize);

        // Toggles between the middle and large sizes. The last branch sets a fixed 250-pixel
        // height without changing videoSize.
        if (TextUtils.equals(videoSize, "middle")) {
            enterLargeVideo();
        } else if (TextUtils.equals(videoSize, "large")) {
            enterMiddleVideo();
        } else {
            videoPlayerView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 250));
        }
    }

    private void enterLargeVideo() {
        // Large fills the parent in both directions and marks the player expanded.
        videoPlayerView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoSize = "large";
        videoPlayerView.setExpandedState(TextUtils.equals(videoSize, "large"));
    }

    private void enterMiddleVideo() {
        // In landscape this does nothing, so the video stays large. getDimension returns pixels as
        // a float, which the cast truncates.
        if (!isLandscape()) {
            int height = (int) getResources().getDimension(R.dimen.video_view_middle_height);
            videoPlayerView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            videoSize = "middle";
            videoPlayerView.setExpandedState(TextUtils.equals(videoSize, "large"));
        }
    }

    @OnClick(R.id.switch_post_talk)
    public void onSwitchPostTalkView() {
        // The composer toggle in landscape. Opening the composer pauses the video and closing it
        // does not resume playback.
        if (postTalkView.getVisibility() != View.VISIBLE) {
            videoPlayerView.pause();
            postTalkView.setVisibility(View.VISIBLE);
        } else {
            postTalkView.setVisibility(View.GONE);
        }
    }

    private void openImagePicker() {
        // The picked image returns under code 2.
        Intent intent = ImageFileHelper.createPickImageIntent();
        startActivityForResult(intent, 2);
    }

    private void openCamera() {
        // The target URI is stored before the camera starts, because result code 3 reads it.
        photoUri = ImageFileHelper.createImageUri(this);
        Intent intent = ImageFileHelper.createCaptureIntent(photoUri);
        startActivityForResult(intent, 3);
    }

    private void uploadImage(final File file) {
        int userId = SessionManager.getInstance(this).getAppUserId();
        String fileName = file.getName();
        // The key is user/<id>/<random UUID>.<extension>. For example, user 42 and "IMG_1.jpg"
        // give user/42/<uuid>.jpg, and a name without a dot uses the whole name as the extension.
        int i = fileName.lastIndexOf(".");
        final String key = "user/" + userId + "/" + UUID.randomUUID().toString() + "." + fileName.substring(i + 1);

        final Observable<String> observable = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // S3 credentials come from a Cognito identity pool through an identity client that
                // uses anonymous credentials. The whole upload runs on the io scheduler.
                com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient cib = new com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient(new com.amazonaws.auth.AnonymousAWSCredentials());
                cib.setEndpoint(ServerSetting.url("https://cognito-identity.us-east-1.amazonaws.com/"));
                CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                        WowowTopicActivity.this, null,
                        "YOUR_COGNITO_IDENTITY_POOL_ID", null, null, cib, null);
                AmazonS3 s3Client = new AmazonS3Client(credentialsProvider);
                s3Client.setEndpoint(ServerSetting.url("https://s3-ap-northeast-1.amazonaws.com/"));
                PutObjectRequest request = new PutObjectRequest("media-bucket.example", key, file);
                // PublicRead lets the CDN URL built below be fetched without credentials.
                request.setCannedAcl(CannedAccessControlList.PublicRead);

                try {
                    s3Client.putObject(request);
                } catch (AmazonServiceException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                    return;
                }

                // The returned URL is built from the same key that was uploaded, so it points at
                // this object.
                String imageUrl = ServerSetting.url("https://cdn.media-host.example/" + key);
                subscriber.onNext(imageUrl);
                subscriber.onCompleted();
            }
        });

        Subscription subscription = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        onImageUploaded((String) o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the draft goes back into the composer and the keyboard
                        // reopens. imageFile stays set, so the next post retries the upload.
                        postTalkView.restoreDraft(talkDraft);
                        showKeyboard();
                        ErrorHandler.handleError(WowowTopicActivity.this, e);
                    }

                    void onImageUploaded(String url) {
                        ImageRequest image = new ImageRequest(url, null, null, null);
                        // The crop chosen for the file goes with its URL.
                        image.setPictureFrameRequest(talkDraft.getImage().getPictureFrameRequest());
                        talkDraft.setImage(image);
                        // Clearing the file before postTalk means a later post failure retries
                        // with the uploaded URL instead of uploading again.
                        imageFile = null;
                        postTalk();
                    }
                });
        subscriptions.add(subscription);
    }

    private void postTalk() {
        final TalkRequest json = TalkRequest.createTalkRequest(talkDraft);
        final EvdezoApi api = ApiClient.getService(this);
        // The choice between reply and talk is made when posting starts, from replyToTalk as it
        // stands at that moment.
        final Observable<TalkResponse> observable = replyToTalk != null
                ? api.postReply(replyToTalk.getId(), json)
                : api.postTalk(topicId, json);

        Subscription subscription = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    // The reply is inserted 300 ms after showListPage starts sliding back to the
                    // list.
                    private final int delayMillis = 300;

                    @Override
                    public void onNext(Object o) {
                        handleTalkPosted((TalkResponse) o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        postTalkView.restoreDraft(talkDraft);
                        showKeyboard();
                        ErrorHandler.handleError(WowowTopicActivity.this, e);
                    }

                    void handleTalkPosted(TalkResponse response) {
                        // The topic's local talk count goes up on every successful post.
                        if (topic != null) topic.incrementTalksCount();
                        final VideoTalk talk = new VideoTalk(currentUserId, response.getResources().getTalk());
                        // A reply is given its parent and the page switches back at once. The
                        // insert and scroll are delayed and use the local talk, so clearing
                        // replyToTalk afterwards does not affect them.
                        if (replyToTalk != null) {
                            talk.setParent(replyToTalk);
                            showListPage();
                            Subscription subscription = Observable
                                    .timer(delayMillis, TimeUnit.MILLISECONDS)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<Long>() {
                                        @Override
                                        public void call(Long delay) {
                                            talkAdapter.insertReply(talk);
                                            scrollToTalk(talk.getId());
                                        }
                                    });
                            subscriptions.add(subscription);
                            replyToTalk = null;
                        } else {
                            talkAdapter.insertReply(talk);
                            scrollToTalk(talk.getId());
                        }

                        if (topic != null) {
                            // Posting follows the topic when it is not followed yet. The flag and
                            // count change locally first, and refreshTopicState reverts them if
                            // the server call fails.
                            if (!topic.isFollowed()) {
                                topic.setFollowed(true);
                                topic.incrementFollowedCount();
                                refreshTopicState();
                            }
                            // The tutorial is chosen from the updated talk count, and the new
                            // talk's creation time is saved as this topic's read time.
                            DialogLauncher.showTutorialWithLevel(WowowTopicActivity.this, getSupportFragmentManager(), topic.getTalksCount());
                            TopicReadStore.getInstance().saveReadTime(topicId, talk.getCreatedAt());
                        }

                        onTalkPosted();
                    }
                });
        subscriptions.add(subscription);
    }

    private void onTalkPosted() {
        // A fresh draft and a cleared input follow every successful post, whether it was a talk or
        // a reply.
        talkDraft = new Attachment();
        postTalkView.resetTalkInput();
        Toast.makeText(this, getString(R.string.post_finish_message), Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on every global layout of the composer and builds a new checker each time. The post
     * button shows while an input method looks active, and otherwise hides if the composer is
     * empty.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            InputMethodChecker methodChecker = new InputMethodChecker(WowowTopicActivity.this);
            if (methodChecker.isInputServiceRunning()) {
                showVideoControls();
            } else {
                hideVideoControls();
            }
        }
    };

    /**
     * Treats the soft keyboard as active when a running service in any input method's process has
     * more than one client.
     */
    class InputMethodChecker {
        private InputMethodManager inputMethodManager;
        private ActivityManager activityManager;
        /**
         * Process names of all installed input methods. They are refreshed once in the
         * constructor.
         */
        private Set<String> processNames = new HashSet<>();

        public InputMethodChecker(Context context) {
            inputMethodManager = (InputMethodManager) context.getSystemService(Service.INPUT_METHOD_SERVICE);
            activityManager = (ActivityManager) context.getSystemService(Service.ACTIVITY_SERVICE);
            refreshInputMethods();
        }

        public void refreshInputMethods() {
            processNames.clear();
            for (InputMethodInfo info : inputMethodManager.getInputMethodList()) {
                processNames.add(info.getServiceInfo().processName);
            }
        }

        public boolean isInputServiceRunning() {
            List<ActivityManager.RunningServiceInfo> serviceInfoList = activityManager.getRunningServices(Integer.MAX_VALUE);
            if (serviceInfoList != null) {
                for (ActivityManager.RunningServiceInfo info : serviceInfoList) {
                    // A clientCount above 1 is the threshold. A service bound by a single client
                    // does not count as an active keyboard.
                    if (processNames.contains(info.process) && info.clientCount > 1) return true;
                }
            }

            return false;
        }
    }

    protected void showVideoControls() {
        // Each call is null-checked because layout callbacks can arrive after the views are
        // unbound.
        if (postTalkView != null)
            postTalkView.showPostButton();
    }

    protected void hideVideoControls() {
        if (postTalkView != null)
            postTalkView.hidePostButtonIfEmpty();
    }

    private void hideKeyboard() {
        // The field is found once inside postTalkView and then cached.
        if (talkEditText == null) {
            talkEditText = (EditText) postTalkView.findViewById(R.id.edit_talk);
        }

        // If the composer has no edit_talk view, the hide request is skipped instead of failing.
        if (talkEditText != null) inputMethodManager.hideSoftInputFromWindow(talkEditText.getWindowToken(), 0);
    }

    private void showKeyboard() {
        if (talkEditText == null) {
            talkEditText = (EditText) postTalkView.findViewById(R.id.edit_talk);
        }

        if (talkEditText != null) {
            talkEditText.requestFocus();
            inputMethodManager.showSoftInput(talkEditText, 0);
        }
    }

    @Override
    public void onEditTalkClosed() {
        // Closing the editor drops the text focus. The time container is hidden only when no text
        // was typed.
        postTalkView.clearTextFocus();
        if (TextUtils.isEmpty(postTalkView.editTalkView.getText())) postTalkView.hideVideoTimeContainer();
    }
}
