/*
 * Shows one topic: a header with image, title, follow heart, counts, tags, description and an
 * optional web banner, then a paged list of talks, a carousel of related topics and a panel for
 * posting talks or replies with an image, video or topic attached. onCreate takes the topic from
 * the intent as an object, an int id or a deep-link string, then starts loadTopic, loadBanner and
 * loadTalkIds independently. loadTalkIds splits the timeline ids into comma-joined batches of 20
 * in pendingTalkIdBatches; loadTalkPage takes the first batch, and loadMoreTalks takes each later
 * one when scrolling, with loadMorePending gating the next request. Every request runs on the
 * RxJava io scheduler, reports back on the main thread and is added to one CompositeSubscription
 * that onDestroy unsubscribes. Follow changes are shown at once and undone in onError, and
 * EventBus events keep other screens in step.
 */
package me.evdezo.android.ui.topic;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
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
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.squareup.okhttp.Response;
import com.wefika.flowlayout.FlowLayout;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;
import rx.subscriptions.CompositeSubscription;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import me.evdezo.android.R;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.api.EvdezoApi;
import me.evdezo.android.data.api.ServerSetting;
import me.evdezo.android.data.api.TopicResponseMapper;
import me.evdezo.android.data.model.Ad;
import me.evdezo.android.data.model.Attachment;
import me.evdezo.android.data.model.Link;
import me.evdezo.android.data.model.Talk;
import me.evdezo.android.data.model.TalkPage;
import me.evdezo.android.data.model.Topic;
import me.evdezo.android.data.model.TopicPage;
import me.evdezo.android.data.model.TopicTag;
import me.evdezo.android.data.model.User;
import me.evdezo.android.data.model.cache.CountRecordStore;
import me.evdezo.android.data.model.cache.SessionManager;
import me.evdezo.android.data.model.cache.TopicReadStore;
import me.evdezo.android.data.model.json.Banner;
import me.evdezo.android.data.model.json.BannerResponse;
import me.evdezo.android.data.model.json.ImageRequest;
import me.evdezo.android.data.model.json.JsonTalk;
import me.evdezo.android.data.model.json.JsonTopic;
import me.evdezo.android.data.model.json.PictureFrame;
import me.evdezo.android.data.model.json.SyncPointResponse;
import me.evdezo.android.data.model.json.TalkIdsResponse;
import me.evdezo.android.data.model.json.TalkRequest;
import me.evdezo.android.data.model.json.TalkResponse;
import me.evdezo.android.data.model.json.TalksResponse;
import me.evdezo.android.data.model.json.TopicResponse;
import me.evdezo.android.data.model.json.TopicsResponse;
import me.evdezo.android.data.model.json.VideoRequest;
import me.evdezo.android.data.model.json.firebase.PushData;
import me.evdezo.android.events.AlertSync;
import me.evdezo.android.events.ItemBatch;
import me.evdezo.android.events.ItemIdHolder;
import me.evdezo.android.events.PushPayload;
import me.evdezo.android.events.ReadSync;
import me.evdezo.android.events.ViewedHistorySync;
import me.evdezo.android.ui.common.BaseActivity;
import me.evdezo.android.ui.common.BlockUserDialogFragment;
import me.evdezo.android.ui.common.CropImageActivity;
import me.evdezo.android.ui.common.EndlessScrollListener;
import me.evdezo.android.ui.common.ShareDialogFragment;
import me.evdezo.android.ui.home.CategoryManager;
import me.evdezo.android.ui.home.HomeActivity;
import me.evdezo.android.ui.posttopic.PostedTopicDialogFragment;
import me.evdezo.android.ui.profile.ProfileActivity;
import me.evdezo.android.ui.settings.WebViewActivity;
import me.evdezo.android.ui.synchro.SynchroActivity;
import me.evdezo.android.ui.users.TopicLoveUsersActivity;
import me.evdezo.android.ui.view.HeartView;
import me.evdezo.android.ui.view.PostTalkView;
import me.evdezo.android.ui.view.TagView;
import me.evdezo.android.ui.view.TopicCountView;
import me.evdezo.android.ui.wowow.WowowManager;
import me.evdezo.android.ui.wowow.WowowTopicActivity;
import me.evdezo.android.utils.AnalyticsTracker;
import me.evdezo.android.utils.BlockedIdStore;
import me.evdezo.android.utils.CropPostProcessor;
import me.evdezo.android.utils.DialogLauncher;
import me.evdezo.android.utils.ErrorHandler;
import me.evdezo.android.utils.ImageFileHelper;
import me.evdezo.android.utils.NotificationStore;
import me.evdezo.android.utils.PermissionDialogFragment;
import me.evdezo.android.utils.SettingsManager;
import me.evdezo.android.utils.StoragePermissions;
import me.evdezo.android.utils.ads.AdManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@DeepLink("exampleapp://open/topic/{topic_id}")
public class TopicActivity extends BaseActivity implements BlockUserDialogFragment.BlockUserListener, PostedTopicDialogFragment.OkClickListener, DeleteTopicDialog.DeleteTopicListener, RemoveCommentDialog.RemoveCommentListener, ReportCommentDialog.ReportCommentListener, ReportTopicDialog.ReportTopicListener, PostTalkView.PostTalkListener {
    /**
     * Placement id for the in-feed carousel ad; onCarouselAd passes it with the ad to
     * talkAdapter.setCarouselTopic.
     */
    private static final int carouselAdId = AdManager.getPlacementType("CarouselInFeed");

    /**
     * These fields are filled by ButterKnife.bind(this) in onCreate from the layout set just
     * before; they are null until then.
     */
    @Bind(R.id.list)
    RecyclerView list;
    @Bind(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.switcher)
    ViewSwitcher switcher;
    @Bind(R.id.reply_list)
    RecyclerView replyList;
    @Bind(R.id.post_talk)
    PostTalkView postTalkView;
    @Bind(R.id.over_lay)
    ImageView overLayView;

    /**
     * Adapter of the main list: headerView is its header, and its footer alternates between
     * loadingFooter while a page loads and relatedCarouselView afterwards.
     */
    private TalkAdapter talkAdapter;
    /**
     * Created on the first openReplies call, then cleared and refilled for each later thread.
     */
    private TalkAdapter replyAdapter;
    /**
     * Footer that holds the related topics carousel; loadRelatedTopics removes the footers when no
     * related topics come back.
     */
    private View relatedCarouselView;
    /**
     * Header row of talkAdapter; the loaders and the follow, tag and post handlers update it in
     * place.
     */
    private TopicHeaderView headerView;

    /**
     * Non-null while the reply panel is open. postTalk sends a reply to it instead of a new talk,
     * and onBackPressed closes the panel instead of leaving.
     */
    private Talk replyTalk;
    /**
     * Spinner footer added at the start of each page request and removed when the page or its
     * error arrives.
     */
    private ProgressBar loadingFooter;

    /**
     * Talk to highlight and scroll to once the first page is shown; reset to 0 after one scroll,
     * and set again from a tapped notification snackbar.
     */
    private int initialTalkId;
    /**
     * True between onResume and onPause; onNotification shows its snackbar only while this is
     * true.
     */
    private boolean resumed;

    /**
     * Stays 0 until a topic, an int extra or a numeric deep-link string provides an id; every
     * request for this screen uses it.
     */
    private int topicId;
    /**
     * Null until loaded. Setting it to null makes the next loadTopic fetch from the server and
     * show the refresh spinner.
     */
    private Topic topic;
    /**
     * Holds every subscription made by this activity so onDestroy can cancel them together.
     */
    private CompositeSubscription subscriptions;
    /**
     * Id of the signed-in user, compared with talk and topic owners to choose menus, profile
     * targets and tag edit labels, and filtered out of syncTalkPoints.
     */
    private int myUserId;
    /**
     * Starts as the app accent color. applyAccentColor replaces it with the topic image's vibrant
     * color, and it is passed to TopicLoveUsersActivity.
     */
    private int accentColor;

    /**
     * Queue of talk id batches not yet fetched; the head is the next page and is removed only
     * after that page loads. For example, 45 ids become "1..20", "21..40" and "41..45" joined by
     * commas.
     */
    private List<String> pendingTalkIdBatches = new ArrayList<>();
    /**
     * True when another batch is queued and no page request is running. onLoadMore sets it to
     * false before fetching, so repeated scroll callbacks during a load start nothing.
     */
    private boolean loadMorePending;
    /**
     * Latest loadMoreTalks subscription. loadTalkIds cancels it so a page from before a reset
     * cannot be appended to the cleared list.
     */
    private Subscription loadMoreSubscription;
    /**
     * Slide animations for the switcher: entering from the right and leaving to the left opens
     * replies, and the reverse closes them.
     */
    private Animation slideInRightAnim;
    private Animation slideInLeftAnim;
    private Animation slideOutRightAnim;
    private Animation slideOutLeftAnim;
    /**
     * When true, the next onTopicLoaded posts an ItemBatch with the topic's tags once and then
     * clears the flag.
     */
    private boolean topicEventPending;

    /**
     * Runs on every global layout of postTalkView, which includes the keyboard opening or closing,
     * and shows the post button or calls hidePostPanel depending on whether an input method
     * process looks active.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // A new checker is built on each layout pass, so the installed input method list is
            // read again every time.
            ImeProcessChecker imeProcessChecker = new ImeProcessChecker(TopicActivity.this);
            if (imeProcessChecker.isImeRunning()) {
                TopicActivity.this.showPostPanel();
            } else {
                TopicActivity.this.hidePostPanel();
            }
        }
    };

    /**
     * Sends the topic to WowowTopicActivity when WowowManager reports eligibility and the topic id
     * is in the settings list. Otherwise it puts the whole topic in the intent, so onCreate can
     * show it without fetching.
     */
    public static Intent intentForTopic(Context context, Topic topic) {
        if (WowowManager.getInstance(context).isLotteryEligible() && SettingsManager.getInstance(context).getTopicIds().contains(topic.getId())) {
            return WowowTopicActivity.createIntent(context, topic);
        } else {
            Intent intent = new Intent(context, TopicActivity.class);
            intent.putExtra("topic", topic);
            return intent;
        }
    }

    /**
     * Passes only the id, so TopicActivity fetches the topic in loadTopic and shows the refresh
     * spinner meanwhile.
     */
    public static Intent intentForTopicId(Context context, int topicId) {
        if (WowowManager.getInstance(context).isLotteryEligible() && SettingsManager.getInstance(context).getTopicIds().contains(topicId)) {
            return WowowTopicActivity.createIntent(context, topicId);
        } else {
            Intent intent = new Intent(context, TopicActivity.class);
            intent.putExtra("topic_id", topicId);
            return intent;
        }
    }

    /**
     * The talk_id extra becomes initialTalkId in onCreate; the WowowTopicActivity branch does not
     * pass the talk id on.
     */
    public static Intent intentForTopicAtTalk(Context context, Topic topic, int talkId) {
        if (WowowManager.getInstance(context).isLotteryEligible() && SettingsManager.getInstance(context).getTopicIds().contains(topic.getId())) {
            return WowowTopicActivity.createIntent(context, topic);
        } else {
            Intent intent = new Intent(context, TopicActivity.class);
            intent.putExtra("topic", topic);
            intent.putExtra("talk_id", talkId);
            return intent;
        }
    }

    /**
     * Same choice as intentForTopicAtTalk, but the topic is fetched by id when TopicActivity
     * opens.
     */
    public static Intent intentForTopicIdAtTalk(Context context, int topicId, int talkId) {
        if (WowowManager.getInstance(context).isLotteryEligible() && SettingsManager.getInstance(context).getTopicIds().contains(topicId)) {
            return WowowTopicActivity.createIntent(context, topicId);
        } else {
            Intent intent = new Intent(context, TopicActivity.class);
            intent.putExtra("topic_id", topicId);
            intent.putExtra("talk_id", talkId);
            return intent;
        }
    }

    /**
     * Skips the WowowManager check; posted_topic_by_me makes onCreate show
     * PostedTopicDialogFragment.
     */
    public static Intent intentForPostedTopic(Context context, int topicId, boolean isFirstTimePosted) {
        Intent intent = new Intent(context, TopicActivity.class);
        intent.putExtra("topic_id", topicId);
        intent.putExtra("posted_topic_by_me", isFirstTimePosted);
        return intent;
    }

    /**
     * Saves only the non-null parts of the pending post: the draft, the camera target Uri and the
     * picked file. Camera and gallery results can arrive after the activity has been recreated, so
     * onActivityResult needs these values back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (talkDraft != null) {
            outState.putSerializable("talkDraft", talkDraft);
        }

        // Stored as text and rebuilt with Uri.parse in onRestoreInstanceState.
        if (photoUri != null) {
            outState.putString("photoUri", photoUri.toString());
        }

        if (uploadImageFile != null) {
            outState.putSerializable("uploadImageFile", uploadImageFile);
        }
    }

    /**
     * The saved draft always replaces the empty one made in onCreate. The other fields are filled
     * only while still null, so a value already set in this instance wins over the saved one.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.getSerializable("talkDraft") != null) {
            talkDraft = (Attachment) savedInstanceState.getSerializable("talkDraft");
            // Pushes the restored draft into the view so its text and attachment appear again.
            postTalkView.setTalkDraft(talkDraft);
        }

        if (photoUri == null && savedInstanceState.getString("photoUri") != null) {
            photoUri = Uri.parse(savedInstanceState.getString("photoUri"));
        }

        if (uploadImageFile == null && savedInstanceState.getSerializable("uploadImageFile") != null) {
            uploadImageFile = (File) savedInstanceState.getSerializable("uploadImageFile");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_view_refresh_in_topic);
        // Must come before any use of list, switcher, replyList, postTalkView or overLayView
        // below.
        ButterKnife.bind(this);
        // Registered before the early returns below; onDestroy unregisters on every path.
        EventBus.getDefault().register(this);

        // Created before the early return so onDestroy always has a subscription to cancel.
        subscriptions = new CompositeSubscription();
        // When SessionManager returns an intent, that intent is started through a TaskStackBuilder
        // and this activity finishes without loading anything; a null result continues normally.
        Intent resolvedStartIntent = SessionManager.getInstance(this).resolveStartIntent(getIntent());
        if (resolvedStartIntent != null) {
            TaskStackBuilder.create(this)
                    .addNextIntent(resolvedStartIntent)
                    .startActivities();
            // finish plus return skips all view setup, so none of the loaders run for this
            // instance.
            finish();
            return;
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }

        // Only intentForPostedTopic sets this extra.
        if (getIntent().getBooleanExtra("posted_topic_by_me", false)) {
            PostedTopicDialogFragment.newInstance().showDialog(getSupportFragmentManager());
        }

        // Loaded once here and reused each time the reply panel opens or closes.
        slideInLeftAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        slideInRightAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        slideOutLeftAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        slideOutRightAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);

        // Looks the layout up again after ButterKnife has bound it; the null check only guards the
        // color setup.
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        }

        // Refresh also works after a failed first load. Clearing topic makes loadTopic fetch from
        // the server instead of reusing the object. Paging state is reset before loadTalkIds,
        // which appends batches without clearing.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                topic = null;
                TopicActivity.this.loadTopic();
                TopicActivity.this.loadBanner();
                talkAdapter.clear();
                loadMorePending = false;
                pendingTalkIdBatches.clear();
                TopicActivity.this.loadTalkIds();
            }
        });

        // Created before the adapter because it becomes the adapter's header; its constructor
        // binds the header's own views.
        headerView = new TopicHeaderView(this);
        // A serialized topic takes precedence over the topic_id extra; getIntExtra gives 0 when
        // the extra is missing or is not an int.
        topic = (Topic) getIntent().getSerializableExtra("topic");
        topicId = topic != null ? topic.getId() : getIntent().getIntExtra("topic_id", 0);
        // 0 means no talk to highlight or scroll to.
        initialTalkId = getIntent().getIntExtra("talk_id", 0);

        // For deeplinking to topic.
        if (topicId == 0) {
            // A deep link stores topic_id as a string, so getIntExtra above gave 0. "123" becomes
            // 123 and is tracked; an empty or non-numeric value such as "abc" leaves through
            // onBackPressed.
            String id = getIntent().getStringExtra("topic_id");
            if (TextUtils.isEmpty(id)) {
                onBackPressed();
                return;
            }

            try {
                topicId = Integer.valueOf(id);
                AnalyticsTracker.getInstance().trackDeeplinkOpenTopic(topicId);
            } catch (NumberFormatException err) {
                onBackPressed();
                return;
            }
        }

        // Third argument false builds the main list adapter; openReplies builds the reply adapter
        // with true. Each callback below turns a tap in a row into navigation or a request.
        talkAdapter = new TalkAdapter(this, topicId, false) {
            @Override
            protected void onUserClicked(User user) {
                super.onUserClicked(user);
                // Tapping your own name opens your profile; tapping anyone else's opens
                // SynchroActivity for that user.
                if (TopicActivity.this.myUserId == user.getId()) {
                    TopicActivity.this.startActivity(ProfileActivity.createIntent(TopicActivity.this));
                } else {
                    TopicActivity.this.startActivity(SynchroActivity.createIntent(TopicActivity.this, user));
                }
            }

            @Override
            protected void onMenuClicked(View anchor, final Talk talk) {
                super.onMenuClicked(anchor, talk);
                PopupMenu popupMenu = new PopupMenu(anchor.getContext(), anchor);

                // Your own talks get menu_my_talk and other users' talks get menu_talk; both are
                // handled by the same switch.
                TopicActivity.this.getMenuInflater().inflate(TopicActivity.this.myUserId == talk.getUser().getId() ? R.menu.menu_my_talk : R.menu.menu_talk, popupMenu.getMenu());
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.menu_delete_comment:
                                TopicActivity.this.deleteTalk(talk);
                                AnalyticsTracker.getInstance().trackCommentDeleteTapped(TopicActivity.this.topicId, talk.getId(), talk.getUser().getId());
                                break;
                            case R.id.menu_block_user:
                                TopicActivity.this.blockUser(talk.getUser().getId());
                                AnalyticsTracker.getInstance().trackCommentBlockUserTapped(TopicActivity.this.topicId, talk.getId(), talk.getUser().getId());
                                break;
                            case R.id.menu_report_comment:
                                ReportCommentDialog.newInstance(talk).showDialog(TopicActivity.this.getSupportFragmentManager());
                                AnalyticsTracker.getInstance().trackCommentReportTapped(TopicActivity.this.topicId, talk.getId(), talk.getUser().getId());
                                break;
                            default:
                                break;
                        }
                        // Reports every item as handled, including ids the switch ignores.
                        return true;
                    }
                });
            }

            @Override
            protected void onAttachmentClicked(String talkType, Talk talk) {
                // Only talks with an image open ImageActivity; other attachment types do nothing
                // here.
                if (talk.getImage() != null) {
                    TopicActivity.this.startActivity(ImageActivity.createIntent(TopicActivity.this, talk.getImage(), TopicActivity.this.topicId, talk.getId()));
                }
            }

            @Override
            protected void onPictureClicked(Topic topic) {
                TopicActivity.this.startActivity(intentForTopic(TopicActivity.this, topic));
            }

            @Override
            protected void onSourceClicked(String videoId) {
                TopicActivity.this.startActivity(VideoPlayActivity.createIntentWithVideoId(TopicActivity.this, videoId));
            }

            @Override
            protected void onTalkLoved(Talk talk) {
                super.onTalkLoved(talk);
                // Reads isLiked after super.onTalkLoved, so the request matches the state the talk
                // has once the adapter has handled the tap.
                if (talk.isLiked()) {
                    TopicActivity.this.likeTalk(talk.getId());
                } else {
                    TopicActivity.this.unlikeTalk(talk.getId());
                }
            }

            @Override
            protected void onReplyClicked(Talk talk) {
                super.onReplyClicked(talk);
                // Must be set before openReplies, which appends this talk's thread and reads its
                // reply count.
                TopicActivity.this.replyTalk = talk;
                TopicActivity.this.openReplies();
            }

            @Override
            protected void onBannedClicked(boolean isDetailsOpened, Talk talk) {
                AnalyticsTracker.getInstance().trackBannedTalkTapped(talk.getUser().getId(), TopicActivity.this.topicId, talk.getId(), isDetailsOpened);
                // The details action opens the guidelines page in WebViewActivity; otherwise a
                // short toast explains the ban.
                if (isDetailsOpened) {
                    TopicActivity.this.startActivity(WebViewActivity.createIntent(TopicActivity.this, TopicActivity.this.getString(R.string.comment_banned_title_guidelines), TopicActivity.this.getString(R.string.url_guidelines)));
                } else {
                    Toast.makeText(TopicActivity.this, TopicActivity.this.getString(R.string.comment_banned_message), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onTopicSelected(Ad ad) {
                // Ad rows in the list are opened by AdManager rather than as topics.
                AdManager.getInstance().openAd(TopicActivity.this, ad);
            }

            @Override
            protected void onCarouselPictureSelected(Topic topic) {
                TopicActivity.this.startActivity(intentForTopic(TopicActivity.this, topic));
            }
        };
        // highlightedId is set before the adapter is attached, so the first rows are drawn with
        // the highlight; 0 highlights nothing.
        talkAdapter.addHeaderView(headerView);
        talkAdapter.setHighlightedId(initialTalkId);
        list.setAdapter(talkAdapter);

        // Inflated with list as parent but not attached, so the views get the list's layout
        // params; the adapter adds them later as footers.
        loadingFooter = (ProgressBar) LayoutInflater.from(this).inflate(R.layout.loading_footer, list, false);
        relatedCarouselView = LayoutInflater.from(this).inflate(R.layout.relative_carousel_margin, list, false);
        // Requests the next batch only if loadMorePending is set; the flag is cleared first, so a
        // second scroll callback during the load starts nothing.
        list.addOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                if (loadMorePending) {
                    loadMorePending = false;
                    loadMoreTalks();
                }
            }
        });
        // Each scroll rechecks whether the banner has come on screen; updateBannerImpression does
        // nothing after the first report.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                headerView.updateBannerImpression();
            }
        });

        // Read once; changing accounts while this screen is open is not picked up.
        myUserId = SessionManager.getInstance(this).getAppUserId();
        accentColor = ContextCompat.getColor(this, R.color.colorAccent);

        // Clears stored push data only when exactly one notification is stored and it belongs to
        // this topic; with two or more stored, nothing is cleared.
        ArrayList<PushData> pushDataList = NotificationStore.loadPushDataList(this);
        if (pushDataList.size() == 1 && pushDataList.get(0).getTopicId() == topicId) {
            NotificationStore.clearPushData(this);
        }

        // These three requests are independent and can finish in any order; the talk loaders check
        // for a null topic where they use it.
        loadTopic();
        loadBanner();
        loadTalkIds();
        initPostTalkView();
        DialogLauncher.showCompleteTutorial(this, getSupportFragmentManager());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read by onNotification so the snackbar appears only while this screen is in front.
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops EventBus handlers from touching views during teardown.
        EventBus.getDefault().unregister(this);

        // Cancelling the subscriptions is wrapped in an Observable subscribed on the io scheduler,
        // so onDestroy does not wait for it before calling super.
        Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                subscribe((Subscriber) o);
            }

            public void subscribe(Subscriber<? super Object> subscriber) {
                subscriptions.unsubscribe();
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe();

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_topic, menu);
        return true;
    }

    /**
     * The share item shows only once a topic is loaded. Report and block show for other users'
     * topics and delete for your own; without a topic or owner those three keep their XML
     * visibility.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_share_topic).setVisible(topic != null);
        if (topic == null) {
            return true;
        }

        if (topic.getUser() == null) {
            return true;
        }

        int ownerId = topic.getUser().getId();
        // Owner visibility depends on topic.getUser(), so onTopicLoaded calls
        // invalidateOptionsMenu to run this method again.
        menu.findItem(R.id.menu_report_topic).setVisible(ownerId != myUserId);
        menu.findItem(R.id.menu_block_user).setVisible(ownerId != myUserId);
        menu.findItem(R.id.menu_delete_topic).setVisible(ownerId == myUserId);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; unknown ids fall through to the base class.
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            // These read topic and do nothing while it is not loaded.
            case R.id.menu_block_user:
                if (topic == null) {
                    break;
                }
                AnalyticsTracker.getInstance().trackTopicBlockUserTapped(topicId, topic.getUser().getId());
                BlockUserDialogFragment.newInstance(topic.getUser().getName()).showDialog(getSupportFragmentManager());
                break;
            case R.id.menu_share_topic:
                if (topic == null) {
                    break;
                }
                ShareDialogFragment.newInstance(topicId, topic.getTitle()).showDialog(getSupportFragmentManager());
                break;
            case R.id.menu_report_topic:
                if (topic == null) {
                    break;
                }
                AnalyticsTracker.getInstance().trackTopicReportTapped(topicId, topic.getUser().getId());
                ReportTopicDialog.newInstance().showDialog(getSupportFragmentManager());
                break;
            case R.id.menu_delete_topic:
                if (topic == null) {
                    break;
                }
                AnalyticsTracker.getInstance().trackTopicDeleteTapped(topicId, topic.getUser().getId());
                DeleteTopicDialog.newInstance().showDialog(getSupportFragmentManager());
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // The first back press while replies are open closes the panel and keeps the activity.
        if (replyTalk != null) {
            replyTalk = null;
            hideReplyPanel();
            return;
        }

        Intent upIntent = new Intent(this, HomeActivity.class);
        // When the activity sits on top of a stack it can return to, the topic id is handed back
        // as the result and back works normally. Otherwise, for example when opened as the root of
        // a task, a HomeActivity stack is started instead.
        if (!NavUtils.shouldUpRecreateTask(this, upIntent) && !isTaskRoot()) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("topic_id", topicId);
            setResult(RESULT_OK, resultIntent);
            super.onBackPressed();
        } else {
            TaskStackBuilder.create(this)
                    .addNextIntentWithParentStack(upIntent)
                    .startActivities();
            AnalyticsTracker.getInstance().trackBack();
        }
    }

    @Override
    public void onReportConfirmed() {
        EvdezoApi api = ApiClient.getService(this);
        // Reads topic.getId(), so it relies on the topic being loaded; the report menu item is
        // visible only then.
        Subscription subscription = api.reportTopic(topic.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onNext(Response response) {
                        onReported(response);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorHandler.handleError(TopicActivity.this, e);
                    }

                    public void onReported(Response response) {
                        // On success the topic is added to the local block list, an ItemIdHolder
                        // is posted so other lists can drop it, and the screen closes.
                        BlockedIdStore.addBlockedTopic(TopicActivity.this, topicId);
                        EventBus.getDefault().post(new ItemIdHolder(topic.getId()));
                        Toast.makeText(TopicActivity.this, R.string.toast_reported, Toast.LENGTH_SHORT).show();
                        TopicActivity.this.finish();
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void onBlockConfirmed() {
        // Blocks the topic's owner, chosen through the options menu, which needs a loaded topic.
        blockUser(topic.getUser().getId());
    }

    @Override
    public void onDeleteConfirmed() {
        EvdezoApi api = ApiClient.getService(this);
        // Like reporting, this reads topic and is reached only through the delete menu item, shown
        // for your own loaded topic.
        Subscription subscription = api.deleteTopic(topic.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onNext(Response response) {
                        onDeleted(response);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorHandler.handleError(TopicActivity.this, e);
                    }

                    public void onDeleted(Response response) {
                        // Posts the same ItemIdHolder event as reporting, then closes the screen.
                        EventBus.getDefault().post(new ItemIdHolder(topic.getId()));
                        Toast.makeText(TopicActivity.this, R.string.toast_deleted_topic, Toast.LENGTH_SHORT).show();
                        TopicActivity.this.finish();
                    }
                });
        subscriptions.add(subscription);
    }

    private void loadTopic() {
        // The spinner appears only when a fetch is needed; it is queued with post so it runs after
        // the current main-thread work.
        if (topic == null) {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                }
            });
        }

        Observable<Topic> singleTopic;
        // With a topic already present, Observable.just emits at once on the calling thread, so
        // onTopicLoaded runs before loadTopic returns.
        if (topic != null) {
            singleTopic = Observable.just(topic);
        } else {
            // Maps the server envelope to a Topic on the io thread before handing it to the main
            // thread.
            singleTopic = ApiClient.getService(this).getTopic(topicId)
                    .map(new Func1() {
                        @Override
                        public Object call(Object o) {
                            return toTopic((TopicResponse) o);
                        }

                        public Topic toTopic(TopicResponse topicResponse) {
                            return new Topic(topicResponse.getResources().getTopic());
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
        Subscription subscription = singleTopic.subscribe(new Subscriber<Topic>() {
            @Override
            public void onNext(Topic topic) {
                onTopicLoaded(topic);
            }

            @Override
            public void onCompleted() {
                // Also runs right after onNext for the cached topic, stopping any spinner left
                // over from an earlier fetch.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                swipeRefreshLayout.setRefreshing(false);
                ErrorHandler.handleError(TopicActivity.this, e);
            }

            // Stores the new topic, puts it into this activity's intent where onCreate looks
            // first, and updates the header and the subtitle.
            public void onTopicLoaded(Topic newTopic) {
                topic = newTopic;
                TopicActivity.this.getIntent().putExtra("topic", newTopic);
                headerView.bindTopic(newTopic);

                if (TopicActivity.this.getSupportActionBar() != null) {
                    TopicActivity.this.getSupportActionBar().setSubtitle(topic.getTitle());
                }

                // topicEventPending is checked and cleared here, so the event is posted once per
                // setting of the flag.
                if (topicEventPending) {
                    EventBus.getDefault().post(new ItemBatch(topicId, topic.getTags()));
                    topicEventPending = false;
                }

                // Posts the viewed-history event and rebuilds the options menu, whose owner-only
                // items depend on the loaded topic.
                if (topic != null) {
                    EventBus.getDefault().post(new ViewedHistorySync(topic));
                    TopicActivity.this.invalidateOptionsMenu();
                }
            }
        });
        subscriptions.add(subscription);
    }

    private void loadBanner() {
        EvdezoApi api = ApiClient.getService(TopicActivity.this);
        // Independent of the topic request, so a banner can appear before or after the header is
        // filled.
        Subscription subscription = api.getBanners(topicId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BannerResponse>() {
                    @Override
                    public void onNext(BannerResponse bannerResponse) {
                        onBannersLoaded(bannerResponse);
                    }

                    @Override
                    public void onCompleted() {
                        // do nothing
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorHandler.handleError(TopicActivity.this, e);
                    }

                    public void onBannersLoaded(BannerResponse response) {
                        // Only the first banner is shown; a missing resources object or an empty
                        // list leaves the banner container as it is.
                        if (response.getResources() != null) {
                            List<Banner> banners = response.getResources().getBanners();
                            if (banners != null && !banners.isEmpty()) {
                                headerView.bindBanner(banners.get(0));
                            }
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Fetches the batch at the head of the queue. On success that batch is removed and
     * loadMorePending is recomputed; on error the batch stays and the flag is set again, so the
     * next scroll retries the same ids.
     */
    private void loadMoreTalks() {
        talkAdapter.addFooterView(loadingFooter);

        EvdezoApi api = ApiClient.getService(TopicActivity.this);
        // Reads the head batch; the scroll listener reaches this only when loadMorePending was
        // true, which requires a non-empty queue.
        Subscription subscription = api.getTalks(pendingTalkIdBatches.get(0))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return toTalkPage((TalksResponse) o);
                    }

                    public Observable<TalkPage> toTalkPage(TalksResponse talksResponse) {
                        return TopicResponseMapper.mapTalks(talksResponse, TopicActivity.this);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TalkPage>() {
                    @Override
                    public void onNext(TalkPage talkPage) {
                        onTalkPage(talkPage);
                    }

                    @Override
                    public void onCompleted() {
                        // do nothing
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The loading spinner is swapped back for the carousel footer in both
                        // outcomes.
                        talkAdapter.removeFooterViews();
                        talkAdapter.addFooterView(relatedCarouselView);
                        loadMorePending = true;
                        ErrorHandler.handleError(TopicActivity.this, e);
                    }

                    // Wraps each JSON talk with myUserId, appends the page and then loads sync
                    // points only for this page's authors.
                    public void onTalkPage(TalkPage talkPage) {
                        talkAdapter.removeFooterViews();
                        talkAdapter.addFooterView(relatedCarouselView);
                        List<Talk> talkList = new ArrayList<Talk>();
                        for (JsonTalk talk : talkPage.getTalks()) {
                            talkList.add(new Talk(myUserId, talk));
                        }
                        talkAdapter.addTalks(talkList);
                        syncTalkPoints(talkList);

                        headerView.talksEmptyView.setVisibility(talkAdapter.hasTalks() ? View.GONE : View.VISIBLE);
                        // Removal happens only after a successful page. With three batches queued,
                        // after this call two remain and loadMorePending becomes true.
                        pendingTalkIdBatches.remove(0);
                        loadMorePending = !pendingTalkIdBatches.isEmpty();
                    }
                });
        subscriptions.add(subscription);
        loadMoreSubscription = subscription;
    }

    /**
     * Scrolls whichever lists contain the talk; the reply list is searched only after it has been
     * created, and an unknown id scrolls nothing.
     */
    private void scrollToTalk(int talkId) {
        Integer position = talkAdapter.findPositionOfTalk(talkId);
        if (position != null) {
            list.smoothScrollToPosition(position);
        }
        if (replyAdapter != null) {
            Integer replyPosition = replyAdapter.findPositionOfTalk(talkId);
            if (replyPosition != null) {
                replyList.smoothScrollToPosition(replyPosition);
            }
        }
    }

    /**
     * Called after each first-page load, including every refresh, so the carousel is rebuilt each
     * time.
     */
    private void loadRelatedTopics() {
        EvdezoApi api = ApiClient.getService(this);
        Subscription subscription = api.getRelatedTopics(topicId, null)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return toTopicPage((TopicsResponse) o);
                    }

                    public Observable<TopicPage> toTopicPage(TopicsResponse topicsResponse) {
                        return TopicResponseMapper.mapTopics(topicsResponse, TopicActivity.this);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object o) {
                        onTopicPage((TopicPage) o);
                    }

                    @Override
                    public void onCompleted() {
                        // do nothing
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorHandler.handleError(TopicActivity.this, e);
                    }

                    public void onTopicPage(TopicPage topicPage) {
                        List<Topic> topicList = new ArrayList<>();
                        // A null topic list changes nothing; an empty one removes the footers, and
                        // a non-empty one also requests a carousel ad and passes the count to
                        // postTalkView.
                        if (topicPage.getTopics() != null) {
                            for (JsonTopic topic : topicPage.getTopics()) {
                                topicList.add(new Topic(topic));
                            }
                            talkAdapter.setCarouselPictures(topicList);
                            if (topicList.size() != 0) {
                                loadCarouselAd();
                                postTalkView.setRelatedTopicsCount(topicList.size());
                            } else {
                                talkAdapter.removeFooterViews();
                            }
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    private void loadCarouselAd() {
        final AdManager adManager = AdManager.getInstance();
        // Emits AdManager's carousel ad if one is ready; otherwise it fails so that the retry
        // logic can ask again.
        Subscription subscription = Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                subscribe((Subscriber) o);
            }

            public void subscribe(Subscriber<? super Ad> subscriber) {
                if (adManager.hasAd("CarouselInFeed")) {
                    subscriber.onNext(adManager.requestAd("CarouselInFeed"));
                } else {
                    subscriber.onError(new Throwable("no ad"));
                }
            }
        })
                .retryWhen(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return retryAfterDelay((Observable) o);
                    }

                    // take(3) lets at most three failures be retried, each after a one-second
                    // timer, so there are four tries over about three seconds. After the fourth
                    // failure the retry stream completes, so the subscriber gets onCompleted with
                    // no ad rather than onError.
                    public Observable<?> retryAfterDelay(Observable<? extends Throwable> attempts) {
                        return attempts
                                .take(3)
                                .flatMap(new Func1() {
                                    @Override
                                    public Object call(Object o) {
                                        return delayRetry((Throwable) o);
                                    }

                                    public Observable<?> delayRetry(Throwable throwable) {
                                        // retry after 1 second later
                                        return Observable.timer(1000L, TimeUnit.MILLISECONDS);
                                    }
                                });
                    }
                })
                .subscribeOn(Schedulers.trampoline())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Ad>() {
                    @Override
                    public void onNext(Ad ad) {
                        onCarouselAd(ad);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorHandler.handleError(TopicActivity.this, e);
                    }

                    // The ad fills the carousel slot and is handed back to AdManager's cache.
                    public void onCarouselAd(Ad ad) {
                        talkAdapter.setCarouselTopic(carouselAdId, ad);
                        AdManager.getInstance().cacheAd(ad);
                    }
                });
        subscriptions.add(subscription);
    }

    // Loads the sync points of the topic owner and of every other talk author.
    private void syncTalkPoints(List<Talk> talks) {
        final CountRecordStore countStore = CountRecordStore.getInstance();

        // A ReplaySubject keeps every id pushed before the chain below subscribes, so none are
        // lost even though all are sent first; onCompleted lets toList finish.
        ReplaySubject<Integer> idSubject = ReplaySubject.create();
        if (topic != null && topic.getUser() != null) {
            idSubject.onNext(topic.getUser().getId());
        }

        // Both talk authors and reply authors are collected, so repeats are common before distinct
        // runs.
        for (Talk talk : talks) {
            idSubject.onNext(talk.getUser().getId());
            for (Talk reply : talk.getReplies()) {
                idSubject.onNext(reply.getUser().getId());
            }
        }

        // Without completion toList would never emit and no counts would be applied.
        idSubject.onCompleted();

        final EvdezoApi evdezoApi = ApiClient.getService(TopicActivity.this);
        // For example, with owner 7, talks by 7 and 9, a reply by 9 and myUserId 3, the filter
        // drops 3 and distinct leaves 7 and 9 for lookup.
        Subscription subscription = idSubject.filter(new Func1() {
            @Override
            public Object call(Object o) {
                return isNotMe((Integer) o);
            }

            public Boolean isNotMe(Integer id) {
                // The boxed id is unboxed to compare with the int field, so values are compared,
                // not references.
                return id != myUserId;
            }
        })
                .distinct()
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return loadSyncPointPair((Integer) o);
                    }

                    public Observable<Pair<Integer, Integer>> loadSyncPointPair(final Integer id) {
                        // A count found in CountRecordStore is used as is; only ids without a
                        // recent count hit getSyncPoint.
                        Integer count = countStore.findRecentCount(id);
                        if (count != null) {
                            return Observable.just(Pair.create(id, count));
                        }
                        return evdezoApi.getSyncPoint(id)
                                .map(new Func1() {
                                    @Override
                                    public Object call(Object o) {
                                        return toPair((SyncPointResponse) o);
                                    }

                                    public Pair<Integer, Integer> toPair(SyncPointResponse response) {
                                        int count = response.getResources().getSyncPoint();
                                        return Pair.create(id, count);
                                    }
                                });
                    }
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object o) {
                        // toList emits once with every pair; if one lookup fails, onError runs and
                        // no status is updated.
                        onSyncPoints((List<Pair<Integer, Integer>>) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorHandler.handleError(TopicActivity.this, e);
                    }

                    // Updates each user's status in the adapter, then saves all pairs, including
                    // those that came from the cache.
                    public void onSyncPoints(List<Pair<Integer, Integer>> syncPointPairs) {
                        for (Pair<Integer, Integer> pair : syncPointPairs) {
                            talkAdapter.updateUserStatus(pair.first, pair.second);
                        }
                        countStore.saveCounts(syncPointPairs);
                    }
                });
        subscriptions.add(subscription);
    }

    private void loadTalkIds() {
        // Cancels a running loadMoreTalks so its page cannot be added after callers have cleared
        // the adapter and the queue.
        if (loadMoreSubscription != null) {
            loadMoreSubscription.unsubscribe();
        }
        final EvdezoApi evdezoApi = ApiClient.getService(this);
        Subscription subscription = evdezoApi.getTopicTimelineTalks(topicId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TalkIdsResponse>() {
                    @Override
                    public void onNext(TalkIdsResponse response) {
                        onTalkIds(response);
                    }

                    @Override
                    public void onCompleted() {
                        // do nothing
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        ErrorHandler.handleError(TopicActivity.this, e);
                    }

                    // Batches are appended to whatever is already queued; refresh, blockUser and
                    // onNotification clear the queue before calling this.
                    public void onTalkIds(TalkIdsResponse idsResponse) {
                        talkAdapter.removeFooterViews();
                        talkAdapter.addFooterView(relatedCarouselView);

                        // Split the talk ids into comma separated pages of 20.
                        List<Integer> ids = idsResponse.getResources().getTalkIds();
                        List<Integer> pagingIds = new ArrayList<>();
                        for (int index = 0; index < ids.size(); index++) {
                            pagingIds.add(ids.get(index));
                            if ((index + 1) % 20 == 0) {
                                pendingTalkIdBatches.add(TextUtils.join(",", pagingIds));
                                pagingIds.clear();
                            }
                        }
                        // The last partial batch is added even when empty. 45 ids give batches of
                        // 20, 20 and 5; 40 ids give two full batches plus an empty string; no ids
                        // give a single empty string.
                        pendingTalkIdBatches.add(TextUtils.join(",", pagingIds));
                        // Only the first batch loads now; later ones wait for the scroll listener.
                        loadTalkPage(pendingTalkIdBatches.get(0));
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * First-page variant of loadMoreTalks. It also scrolls to initialTalkId, stops the spinner and
     * loads related topics. On error the batch stays queued and loadMorePending is left as it was.
     */
    private void loadTalkPage(String talkIdBatches) {
        talkAdapter.addFooterView(loadingFooter);

        EvdezoApi api = ApiClient.getService(TopicActivity.this);
        Subscription subscription = api.getTalks(talkIdBatches)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return toTalkPage((TalksResponse) o);
                    }

                    public Observable<TalkPage> toTalkPage(TalksResponse talksResponse) {
                        return TopicResponseMapper.mapTalks(talksResponse, TopicActivity.this);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TalkPage>() {
                    @Override
                    public void onNext(TalkPage talkPage) {
                        onTalkPage(talkPage);
                    }

                    @Override
                    public void onCompleted() {
                        // do nothing
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The refresh spinner may be running from loadTopic or a pull-to-refresh,
                        // so it is stopped here as well.
                        swipeRefreshLayout.setRefreshing(false);
                        talkAdapter.removeFooterViews();
                        talkAdapter.addFooterView(relatedCarouselView);
                        ErrorHandler.handleError(TopicActivity.this, e);
                    }

                    public void onTalkPage(TalkPage talkPage) {
                        talkAdapter.removeFooterViews();
                        talkAdapter.addFooterView(relatedCarouselView);
                        List<Talk> talkList = new ArrayList<Talk>();
                        for (JsonTalk talk : talkPage.getTalks()) {
                            talkList.add(new Talk(myUserId, talk));
                        }

                        talkAdapter.addTalks(talkList);

                        // Scrolling happens once per initialTalkId; later pages leave the position
                        // alone.
                        if (initialTalkId != 0) {
                            scrollToTalk(initialTalkId);
                            initialTalkId = 0;
                        }

                        // The empty-state row follows the adapter's content, not the topic's talk
                        // count.
                        headerView.talksEmptyView.setVisibility(talkAdapter.hasTalks() ? View.GONE : View.VISIBLE);
                        swipeRefreshLayout.setRefreshing(false);
                        syncTalkPoints(talkList);
                        // Related topics are requested after the talks, so the carousel footer is
                        // already in place when they arrive.
                        loadRelatedTopics();
                        // After the first page, any remaining batch enables loading more on
                        // scroll.
                        pendingTalkIdBatches.remove(0);
                        loadMorePending = !pendingTalkIdBatches.isEmpty();
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results act; a cancelled picker or camera leaves the draft unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request codes: 1 edit tags, 2 gallery, 3 camera, 4 image search, 5 pasted topic,
                // 6 video, 7 crop. Case 1 refetches the topic so the edited tags show.
                case 1:
                    topic = null;
                    loadTopic();
                    break;
                case 2:
                    // A gallery pick is resolved to a local file, put into the draft, then sent to
                    // the cropper under code 7.
                    Uri selectedImageUri = data.getData();
                    if (selectedImageUri != null) {
                        uploadImageFile = ImageFileHelper.resolveImageFile(this, selectedImageUri);
                        if (uploadImageFile != null) {
                            ImageRequest imageRequest = new ImageRequest(uploadImageFile);
                            talkDraft.setImage(imageRequest);
                            postTalkView.setTalkDraft(talkDraft);

                            Intent intent = CropImageActivity.createIntent(TopicActivity.this, imageRequest);
                            startActivityForResult(intent, 7);
                        }
                    }
                    break;
                case 3:
                    // Reads the file the camera wrote to photoUri, set by openCamera and kept
                    // across recreation; photoUri is cleared only once that file is found.
                    uploadImageFile = ImageFileHelper.getFileFromUri(this, photoUri);
                    if (uploadImageFile != null) {
                        ImageRequest imageRequest = new ImageRequest(uploadImageFile);
                        talkDraft.setImage(imageRequest);
                        postTalkView.setTalkDraft(talkDraft);
                        photoUri = null;
                    }
                    break;
                case 4:
                    // An image from search is not a local file. Like the pasted topic and the
                    // video below, it replaces a picked file, which is then not uploaded.
                    ImageRequest imageRequest = (ImageRequest) data.getSerializableExtra("image");
                    if (imageRequest != null) {
                        uploadImageFile = null;
                        talkDraft.setImage(imageRequest);
                        postTalkView.setTalkDraft(talkDraft);
                    }
                    break;
                case 5:
                    Topic pastedTopic = (Topic) data.getSerializableExtra("extra_paste_topic");
                    if (pastedTopic != null) {
                        uploadImageFile = null;
                        talkDraft.setTopic(pastedTopic);
                        postTalkView.setTalkDraft(talkDraft);
                    }
                    break;
                case 6:
                    VideoRequest videoRequest = (VideoRequest) data.getSerializableExtra("extra_youtube_video");
                    if (videoRequest != null) {
                        uploadImageFile = null;
                        talkDraft.setVideo(videoRequest);
                        postTalkView.setTalkDraft(talkDraft);
                    }
                    break;
                case 7:
                    // The crop result replaces the draft image, but uploadImageFile stays, so the
                    // file is still uploaded and onUploaded carries its crop frame over.
                    ImageRequest editedImageRequest = (ImageRequest) data.getSerializableExtra("image_request");
                    talkDraft.setImage(editedImageRequest);
                    postTalkView.setTalkDraft(talkDraft);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onReportComment(final Talk talk) {
        EvdezoApi api = ApiClient.getService(this);
        // On success the talk is removed from the list, the empty view is updated and the talk is
        // added to the local block list; nothing happens on the server's side besides the report.
        Subscription subscription = api.reportTalk(talk.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onNext(Response response) {
                        onReported(response);
                    }

                    @Override
                    public void onCompleted() {
                        // do nothing
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorHandler.handleError(TopicActivity.this, e);
                    }

                    public void onReported(Response response) {
                        talkAdapter.removeTalk(talk);
                        headerView.talksEmptyView.setVisibility(talkAdapter.hasTalks() ? View.GONE : View.VISIBLE);
                        BlockedIdStore.addBlockedComment(TopicActivity.this, talk.getId());
                    }
                });
        subscriptions.add(subscription);
    }

    @Subscribe
    public void onLoveTag(AlertSync event) {
        // Tag events can arrive before the topic loads; they are ignored then.
        if (topic == null) {
            return;
        }
        // Copies the event's values into every tag whose id equals getAlertId, then rebuilds the
        // whole tag row.
        for (TopicTag tag : topic.getTags()) {
            if (tag.getId() == event.getAlertId()) {
                tag.setFollowed(event.isAutoSync());
                tag.setLovePoint(event.getTopicId());
            }
        }
        headerView.bindTags(topic.getTags());
    }

    @Subscribe
    public void onNotification(final PushPayload payload) {
        // Shows the snackbar only for a push with a topic id and inner alert text, and only while
        // the screen is resumed.
        if (payload.getTopicId() != 0 && resumed && !TextUtils.isEmpty(payload.getInnerAlert())) {
            NotificationStore.makeSnackbar(swipeRefreshLayout, payload.getInnerAlert())
                    .setAction(R.string.notification_snackbar_button_title, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // For this topic, the talk list is reloaded from scratch and scrolled
                            // to the pushed talk; any other topic opens in a new screen.
                            if (topicId == payload.getTopicId()) {
                                swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (swipeRefreshLayout != null) {
                                            swipeRefreshLayout.setRefreshing(true);
                                        }
                                    }
                                });

                                talkAdapter.clear();
                                loadMorePending = false;
                                pendingTalkIdBatches.clear();
                                // Set before loadTalkIds so loadTalkPage scrolls to the pushed
                                // talk once the first page is in.
                                initialTalkId = payload.getTalkId();
                                loadTalkIds();
                            } else {
                                startActivity(intentForTopicId(TopicActivity.this, payload.getTopicId()));
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * The heart and count were already changed by the caller, so the request only confirms them.
     * On error the follow is undone locally; a ReadSync event is posted either way.
     */
    private void followTopic() {
        EvdezoApi api = ApiClient.getService(TopicActivity.this);
        Subscription subscription = api.followTopic(topicId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onNext(Response response) {
                        onResponse(response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Undoes each change made by onHeartClicked or onPosted: the count goes
                        // down by one, and the heart and the followed flag return to off.
                        topic.decrementFollowedCount();
                        headerView.heartView.setLoved(false);
                        headerView.loveContainerView.setFollowedCount(topic.getFollowedCount());
                        topic.setFollowed(false);
                        EventBus.getDefault().post(new ReadSync(topic, TopicActivity.this, TopicActivity.this.getSupportFragmentManager()));
                        ErrorHandler.handleError(TopicActivity.this, e);
                    }

                    public void onResponse(Response response) {
                        EventBus.getDefault().post(new ReadSync(topic, TopicActivity.this, TopicActivity.this.getSupportFragmentManager()));
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Mirror of followTopic: on error the count goes back up by one and the heart and flag return
     * to followed.
     */
    private void unfollowTopic() {
        EvdezoApi api = ApiClient.getService(TopicActivity.this);
        Subscription subscription = api.unfollowTopic(topicId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onNext(Response response) {
                        onResponse(response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        topic.incrementFollowedCount();
                        headerView.heartView.setLoved(true);
                        headerView.loveContainerView.setFollowedCount(topic.getFollowedCount());
                        topic.setFollowed(true);
                        EventBus.getDefault().post(new ReadSync(topic, TopicActivity.this, TopicActivity.this.getSupportFragmentManager()));
                        ErrorHandler.handleError(TopicActivity.this, e);
                    }

                    public void onResponse(Response response) {
                        EventBus.getDefault().post(new ReadSync(topic, TopicActivity.this, TopicActivity.this.getSupportFragmentManager()));
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Sends the tag's love point, which the heart tap has just set to 0. Success changes nothing
     * further; on error the tag is reset to unfollowed and an AlertSync is posted.
     */
    private void voteTag(final TopicTag tag) {
        EvdezoApi api = ApiClient.getService(TopicActivity.this);
        Subscription subscription = api.followTag(tag.getId(), tag.getLovePoint())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onNext(Response response) {
                        onResponse(response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        tag.setLovePoint(0);
                        tag.setFollowed(false);
                        EventBus.getDefault().post(new AlertSync(tag, TopicActivity.this, TopicActivity.this.getSupportFragmentManager()));
                        ErrorHandler.handleError(TopicActivity.this, e);
                    }

                    public void onResponse(Response response) {

                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * On error only the followed flag is restored to true, and the change is broadcast with
     * AlertSync.
     */
    private void cancelTagVote(final TopicTag tag) {
        final EvdezoApi api = ApiClient.getService(TopicActivity.this);
        Subscription subscription = api.unfollowTag(tag.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onNext(Response response) {
                        onResponse(response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        tag.setFollowed(true);
                        EventBus.getDefault().post(new AlertSync(tag, TopicActivity.this, TopicActivity.this.getSupportFragmentManager()));
                        ErrorHandler.handleError(TopicActivity.this, e);
                    }

                    public void onResponse(Response response) {

                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Only reports errors; the liked state the adapter set for the talk is kept either way.
     */
    private void likeTalk(int talkId) {
        final EvdezoApi api = ApiClient.getService(this);
        Subscription subscription = api.likeTalk(talkId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onNext(Response response) {
                        onResponse(response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorHandler.handleError(TopicActivity.this, e);
                    }

                    public void onResponse(Response response) {

                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Same as likeTalk: errors are shown, and the adapter's unliked state stays.
     */
    private void unlikeTalk(int talkId) {
        final EvdezoApi api = ApiClient.getService(this);
        Subscription subscription = api.unlikeTalk(talkId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onNext(Response response) {
                        onResponse(response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorHandler.handleError(TopicActivity.this, e);
                    }

                    public void onResponse(Response response) {

                    }
                });

        subscriptions.add(subscription);
    }

    /**
     * The talk leaves the list only after the server confirms.
     */
    private void deleteTalk(final Talk talk) {
        final EvdezoApi api = ApiClient.getService(this);
        Subscription subscription = api.deleteTalk(talk.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onNext(Response response) {
                        onResponse(response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorHandler.handleError(TopicActivity.this, e);
                    }

                    // Also lowers the topic's talk count and refreshes the header count and the
                    // empty state; this reads topic, which is loaded by the time talks can be
                    // tapped.
                    public void onResponse(Response response) {
                        talkAdapter.removeTalk(talk);
                        topic.decrementTalksCount();
                        headerView.loveContainerView.setTalksCount(topic.getTalksCount());
                        headerView.talksEmptyView.setVisibility(talkAdapter.hasTalks() ? View.GONE : View.VISIBLE);
                    }
                });

        subscriptions.add(subscription);
    }

    /**
     * Stores the blocked id locally and posts ItemIdHolder for this topic. When a topic is loaded,
     * header, banner and talks are then fetched again so the list reflects the block.
     */
    private void blockUser(int userId) {
        BlockedIdStore.addBlockedUser(TopicActivity.this, userId);
        Toast.makeText(TopicActivity.this, R.string.toast_blocked_user, Toast.LENGTH_SHORT).show();

        EventBus.getDefault().post(new ItemIdHolder(topicId));
        // With no loaded topic only the store and the event change; nothing reloads.
        if (topic != null) {
            topic = null;
            loadTopic();
            loadBanner();

            talkAdapter.clear();
            loadMorePending = false;
            pendingTalkIdBatches.clear();
            loadTalkIds();
        }
    }

    /**
     * Called from the image postprocessor, off the main thread. It uses the bitmap's vibrant
     * swatch and falls back to colorPrimary when there is none.
     */
    private void applyAccentColor(Bitmap bitmap) {
        accentColor = Palette.from(bitmap).generate().getVibrantColor(ContextCompat.getColor(TopicActivity.this, R.color.colorPrimary));
    }

    /**
     * Lets other code, such as fragments shown here, read the topic id even before the topic
     * object loads.
     */
    public int getTopicId() {
        return topicId;
    }

    @Override
    public void onOkClicked() {
        // Dismissing the posted-topic dialog stops a spinner that may still be showing from the
        // first load.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Needs a loaded topic with an owner; the result returns under code 1, which makes
     * onActivityResult refetch the topic.
     */
    public void editTags() {
        AnalyticsTracker.getInstance().trackTopicAddTagTapped(topicId, topic.getUser().getId());
        Intent intent = EditTagsActivity.createIntent(TopicActivity.this, topic);
        startActivityForResult(intent, 1);
    }

    /**
     * Slides back to the talk list. The draft is replaced so an attachment picked for the reply is
     * not carried into a top-level talk, and the keyboard is hidden.
     */
    private void hideReplyPanel() {
        switcher.setInAnimation(slideInLeftAnim);
        switcher.setOutAnimation(slideOutRightAnim);
        switcher.showPrevious();
        talkDraft = new Attachment();
        postTalkView.setTalkDraft(talkDraft);
        hideKeyboard();
    }

    /**
     * Slides to the reply list with a fresh draft and opens the keyboard for typing. replyTalk
     * must be set first.
     */
    private void showReplyPanel() {
        switcher.setInAnimation(slideInRightAnim);
        switcher.setOutAnimation(slideOutLeftAnim);
        switcher.showNext();
        talkDraft = new Attachment();
        postTalkView.setTalkDraft(talkDraft);
        showKeyboard();

        // Scrolls to position equal to the reply count, for example 3 for a talk with three
        // replies.
        replyList.scrollToPosition(replyTalk.getReplies().size());
    }

    /**
     * Inner class, so its handlers read and change the activity's topic, topicId, myUserId and
     * accentColor directly.
     */
    class TopicHeaderView extends LinearLayout {
        @Bind(R.id.image_source_title)
        TextView topicImageTitleView;
        @Bind(R.id.topic_image)
        SimpleDraweeView topicImageView;
        @Bind(R.id.topic_image_source_description)
        TextView topicImageDescriptionView;
        @Bind(R.id.title)
        TextView titleView;
        @Bind(R.id.heart)
        HeartView heartView;
        @Bind(R.id.love_container)
        TopicCountView loveContainerView;
        @Bind(R.id.tag_container)
        FlowLayout tagContainer;
        @Bind(R.id.talks_empty)
        View talksEmptyView;
        @Bind(R.id.category)
        TextView category;
        @Bind(R.id.description_container)
        LinearLayout descriptionContainer;
        @Bind(R.id.topic_description)
        TextView topicDescriptionView;
        @Bind(R.id.banner_container)
        FrameLayout bannerContainer;

        /**
         * Set by bindBanner; updateBannerImpression does nothing until this is non-null.
         */
        String bannerServiceUrl;
        /**
         * Once true, no further impression is reported for this header, even if bindBanner runs
         * again.
         */
        boolean impressionReported;

        public TopicHeaderView(Context context) {
            this(context, null);
        }

        public TopicHeaderView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public TopicHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // Inflates the layout into this view itself, then binds fields from it, so every bound
            // field is set when the constructor returns.
            layoutInflater.inflate(R.layout.list_header_topic, this);
            ButterKnife.bind(this, this);
        }

        @OnClick(R.id.heart)
        void onHeartClicked() {
            // Taps before the topic loads are ignored.
            if (topic == null) {
                return;
            }

            // The change shows at once: flag, count and animated heart, then the request.
            // followTopic or unfollowTopic undoes it if the request fails.
            if (topic.isFollowed()) {
                topic.setFollowed(false);
                topic.decrementFollowedCount();
                heartView.setLovedWithAnimation(false);
                unfollowTopic();
                loveContainerView.setFollowedCount(topic.getFollowedCount());
            } else {
                topic.setFollowed(true);
                topic.incrementFollowedCount();
                heartView.setLovedWithAnimation(true);
                followTopic();
                loveContainerView.setFollowedCount(topic.getFollowedCount());
            }
        }

        @OnClick(R.id.love_container)
        void onFollowedCountClicked() {
            // The tap is tracked even with zero followers, but the users list opens only when the
            // count is above zero.
            if (topic != null) {
                AnalyticsTracker.getInstance().trackTopicUserListTapped(topicId, topic.getFollowedCount());
                if (topic.getFollowedCount() > 0) {
                    TopicActivity.this.startActivity(TopicLoveUsersActivity.createIntent(getContext(), topic, accentColor));
                }
            }
        }

        @OnClick(R.id.image_container)
        void onTopicImageClicked() {
            // The inner null check repeats the outer one, so the image opens whenever tracking
            // ran.
            if (topic != null && topic.getImage() != null) {
                String imageUrl = topic.getImage().getUrl();
                AnalyticsTracker.getInstance().trackTopicImageTapped(topicId, imageUrl);
                if (topic.getImage() != null) {
                    TopicActivity.this.startActivity(ImageActivity.createIntent(getContext(), topic.getImage(), topicId, null));
                }
            }
        }

        /**
         * Fills the header from a topic. The image request always passes the bitmap through
         * applyAccentColor, cropped to the picture frame when there is one.
         */
        private void bindTopic(Topic topic) {
            Link image = topic.getImage();
            if (image != null && image.getUri() != null) {
                final Uri uri = image.getUri();

                final com.facebook.imagepipeline.request.ImageRequest imageRequest;

                // Without a frame the image is shown whole; with one, CropPostProcessor receives
                // the frame's x, y, w and h.
                if (image.getPictureFrame() == null) {

                    imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                            .setPostprocessor(new BasePostprocessor() {
                                @Override
                                public void process(Bitmap source) {
                                    applyAccentColor(source);
                                    super.process(source);
                                }
                            })
                            .build();
                } else {
                    PictureFrame frame = image.getPictureFrame();
                    imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                            .setPostprocessor(new CropPostProcessor(frame.getX(), frame.getY(), frame.getW(), frame.getH()) {
                                @Override
                                public void process(Bitmap source) {
                                    applyAccentColor(source);
                                    super.process(source);
                                }
                            })
                            .build();
                }
                // Animated images play on their own once loaded.
                PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .setAutoPlayAnimations(true)
                        .build();
                topicImageView.setController(controller);

                // Host and short title are shown only when present; a later topic without them
                // does not hide views already shown.
                if (image.getDisplayHost() != null) {
                    topicImageDescriptionView.setVisibility(VISIBLE);
                    topicImageDescriptionView.setText(image.getDisplayHost());
                }

                if (image.getShortTitle() != null) {
                    topicImageTitleView.setVisibility(VISIBLE);
                    topicImageTitleView.setText(image.getShortTitle());
                }
            }

            // Title, heart, counts and tags are updated on every call, whether or not the topic
            // has an image.
            titleView.setText(topic.getTitle());
            heartView.setLoved(topic.isFollowed());
            loveContainerView.setTalksCount(topic.getTalksCount());
            loveContainerView.setFollowedCount(topic.getFollowedCount());
            bindTags(topic.getTags());

            // With a description, the text and category are shown over a bordered background.
            // Without one, the whole description container is hidden.
            if (!TextUtils.isEmpty(topic.getDescription())) {
                topicDescriptionView.setVisibility(VISIBLE);
                topicDescriptionView.setText(topic.getDescription());
                if (topic.getCategory() != null) {
                    category.setText(topic.getCategory().getName());
                    Drawable icon = CategoryManager.getInstance(getContext()).getCategoryIcon(topic.getCategory());
                    category.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                }

                // White rectangle with a 1 pixel black stroke.
                GradientDrawable bg = new GradientDrawable();
                bg.mutate();
                bg.setShape(GradientDrawable.RECTANGLE);
                bg.setColor(ContextCompat.getColor(getContext(), R.color.white));
                bg.setStroke(1, ContextCompat.getColor(getContext(), R.color.black));
                // Radii come in x/y pairs for the top-left, top-right, bottom-right and
                // bottom-left corners, so the top corners stay square and the bottom ones round by
                // 16 pixels.
                float[] radii = {0, 0, 0, 0, 16, 16, 16, 16};
                bg.setCornerRadii(radii);

                // Negative insets extend the shape 2 pixels past the left and right edges and 1
                // pixel past the top and bottom, which pushes the 1 pixel stroke to or beyond the
                // container's edges.
                LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{bg});
                layerDrawable.setLayerInset(0, -2, -1, -2, -1);
                descriptionContainer.setBackground(layerDrawable);
            } else {
                descriptionContainer.setVisibility(GONE);
            }
        }

        private void bindTags(List<TopicTag> tags) {
            // Rebuilt from scratch each call, so onLoveTag can call this after any tag change.
            tagContainer.removeAllViews();
            if (tags == null || tags.isEmpty()) {
                tagContainer.setVisibility(GONE);
                return;
            }
            tagContainer.setVisibility(VISIBLE);

            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            // Only tags that filterUnknownTopicTags keeps get a view.
            for (final TopicTag tag : TopicResponseMapper.filterUnknownTopicTags(tags)) {
                TagView tagView = (TagView) layoutInflater.inflate(R.layout.item_topic_tag, tagContainer, false);
                tagView.setText(tag.getName());
                tagView.setLoveState(tag.isFollowed(), tag.getLovePoint());
                tagView.setTagViewListener(new TagView.TagViewListener() {
                    @Override
                    public void onBodyClicked() {
                        TopicActivity.this.startActivity(TagTopicsActivity.createIntentWithTag(TopicActivity.this, tag));
                    }

                    // Resets the love point to 0, flips the followed flag, sends a vote or a
                    // cancel to match, and broadcasts the tag with AlertSync.
                    @Override
                    public void onHeartClicked() {
                        tag.setLovePoint(0);
                        tag.setFollowed(!tag.isFollowed());
                        if (tag.isFollowed()) {
                            voteTag(tag);
                        } else {
                            cancelTagVote(tag);
                        }
                        EventBus.getDefault().post(new AlertSync(tag, TopicActivity.this, TopicActivity.this.getSupportFragmentManager()));
                    }
                });
                tagContainer.addView(tagView);
            }

            // The size test counts tags before filtering. For example, with five tags a non-owner
            // gets no button while the owner still does; this reads topic.getUser(), so it needs a
            // loaded topic with an owner.
            boolean shouldShowEdit = tags.size() <= 4 || myUserId == topic.getUser().getId();
            if (shouldShowEdit) {
                Button editView = (Button) layoutInflater.inflate(R.layout.item_edit_tags, tagContainer, false);
                editView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editTags();
                    }
                });
                // The owner's button is labelled as editing tags, everyone else's as adding tags;
                // both call editTags.
                editView.setText(myUserId == topic.getUser().getId() ? R.string.menu_topic_edit_tag : R.string.menu_topic_add_tag);
                tagContainer.addView(editView);
            }
        }

        @SuppressLint("SetJavaScriptEnabled")
        private void bindBanner(Banner banner) {
            bannerContainer.removeAllViews();
            if (banner == null) {
                return;
            }

            // A given content height is in dp and is multiplied by density, for example 50 at
            // density 3.0 gives 150 pixels; without one, the default banner height dimension is
            // used.
            int contentHeight = banner.getContentHeight() != null ? (int) (banner.getContentHeight() * getResources().getDisplayMetrics().density) : getResources().getDimensionPixelSize(R.dimen.banner_default_height);
            bannerServiceUrl = banner.getServiceUrl();
            final Uri uri = Uri.parse(bannerServiceUrl);

            WebView webView = new WebView(getContext());
            webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight));
            // Every touch is consumed, so the page itself never receives taps or scrolls. Lifting
            // the finger tracks the tap and opens the service URL in an outside viewer.
            webView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        AnalyticsTracker.getInstance().trackBannerTapped(topicId, bannerServiceUrl, uri.getHost());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        TopicActivity.this.startActivity(intent);
                    }
                    return true;
                }
            });
            // Overview mode and wide viewport scale the page to the view's width; JavaScript is on
            // for the banner page.
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(banner.getContentUrl());
            // Checked right away so a banner that is already visible reports without waiting for a
            // scroll.
            updateBannerImpression();

            bannerContainer.addView(webView);
        }

        // Reports a banner impression once, when the banner is inside the screen.
        public void updateBannerImpression() {
            // Reports only after bindBanner has set a URL, and only once.
            if (!impressionReported && bannerServiceUrl != null) {
                int[] location = new int[2];
                // Gets the container's top edge in window coordinates, the same space as the
                // display height read next.
                bannerContainer.getLocationInWindow(location);

                Point size = new Point();
                TopicActivity.this.getWindowManager().getDefaultDisplay().getSize(size);
                int screenHeight = size.y;

                // Counts the banner only while its top edge lies strictly between 0 and the screen
                // height. On a 1920-pixel screen a top at 1800 counts, while a top at 0 or above
                // the screen does not.
                if (location[1] > 0 && location[1] < screenHeight) {
                    AnalyticsTracker.getInstance().trackBannerDisplayed(topicId, bannerServiceUrl, Uri.parse(bannerServiceUrl).getHost());
                    impressionReported = true;
                }
            }
        }
    }

    /**
     * Sets up the post panel: the keyboard stays hidden at first, the layout listener tracks it,
     * and the draft starts empty. onRestoreInstanceState runs later and can replace this draft
     * with the saved one.
     */
    private void initPostTalkView() {
        // Prevents the keyboard from opening on its own when the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        inputMethodManager = (InputMethodManager) this.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The listener is added to postTalkView's tree, so it fires on every layout change there,
        // including when the keyboard opens or closes.
        postTalkView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        postTalkView.setVisibility(View.VISIBLE);
        hideKeyboard();
        // Must exist before any PostTalkView callback, since they all read talkDraft.
        talkDraft = new Attachment();
    }

    private void openReplies() {
        // Built once in reply mode. It overrides fewer callbacks than the main adapter, with no
        // reply, ad or carousel handlers, so those taps do only what TalkAdapter's own code does.
        if (replyAdapter == null) {
            replyAdapter = new TalkAdapter(this, topicId, true) {
                @Override
                protected void onUserClicked(User user) {
                    super.onUserClicked(user);
                    if (TopicActivity.this.myUserId == user.getId()) {
                        TopicActivity.this.startActivity(ProfileActivity.createIntent(TopicActivity.this));
                    } else {
                        TopicActivity.this.startActivity(SynchroActivity.createIntent(TopicActivity.this, user));
                    }
                }

                @Override
                protected void onMenuClicked(View anchor, final Talk talk) {
                    super.onMenuClicked(anchor, talk);
                    PopupMenu popupMenu = new PopupMenu(anchor.getContext(), anchor);

                    TopicActivity.this.getMenuInflater().inflate(TopicActivity.this.myUserId == talk.getUser().getId() ? R.menu.menu_my_talk : R.menu.menu_talk, popupMenu.getMenu());
                    popupMenu.show();
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.menu_delete_comment:
                                    TopicActivity.this.deleteTalk(talk);
                                    AnalyticsTracker.getInstance().trackCommentDeleteTapped(TopicActivity.this.topicId, talk.getId(), talk.getUser().getId());
                                    break;
                                case R.id.menu_block_user:
                                    TopicActivity.this.blockUser(talk.getUser().getId());
                                    AnalyticsTracker.getInstance().trackCommentBlockUserTapped(TopicActivity.this.topicId, talk.getId(), talk.getUser().getId());
                                    break;
                                case R.id.menu_report_comment:
                                    ReportCommentDialog.newInstance(talk).showDialog(TopicActivity.this.getSupportFragmentManager());
                                    AnalyticsTracker.getInstance().trackCommentReportTapped(TopicActivity.this.topicId, talk.getId(), talk.getUser().getId());
                                    break;
                                default:
                                    break;
                            }
                            return true;
                        }
                    });
                }

                @Override
                protected void onAttachmentClicked(String talkType, Talk talk) {
                    if (talk.getImage() != null) {
                        TopicActivity.this.startActivity(ImageActivity.createIntent(TopicActivity.this, talk.getImage(), TopicActivity.this.topicId, talk.getId()));
                    }
                }

                @Override
                protected void onPictureClicked(Topic topic) {
                    TopicActivity.this.startActivity(intentForTopic(TopicActivity.this, topic));
                }

                @Override
                protected void onSourceClicked(String videoId) {
                    TopicActivity.this.startActivity(VideoPlayActivity.createIntentWithVideoId(TopicActivity.this, videoId));
                }

                @Override
                protected void onTalkLoved(Talk talk) {
                    super.onTalkLoved(talk);
                    if (talk.isLiked()) {
                        TopicActivity.this.likeTalk(talk.getId());
                    } else {
                        TopicActivity.this.unlikeTalk(talk.getId());
                    }
                }

                @Override
                protected void onBannedClicked(boolean isDetailsOpened, Talk talk) {
                    AnalyticsTracker.getInstance().trackBannedTalkTapped(talk.getUser().getId(), TopicActivity.this.topicId, talk.getId(), isDetailsOpened);
                    if (isDetailsOpened) {
                        TopicActivity.this.startActivity(WebViewActivity.createIntent(TopicActivity.this, TopicActivity.this.getString(R.string.comment_banned_title_guidelines), TopicActivity.this.getString(R.string.url_guidelines)));
                    } else {
                        Toast.makeText(TopicActivity.this, TopicActivity.this.getString(R.string.comment_banned_message), Toast.LENGTH_SHORT).show();
                    }
                }
            };
            // Attached only once, when the adapter is created.
            replyList.setAdapter(replyAdapter);
        } else {
            // Reopening replies empties the adapter before the new thread is appended.
            replyAdapter.clear();
        }

        // appendThread adds replyTalk's thread, then the panel slides in and scrolls to the end of
        // it.
        replyAdapter.appendThread(replyTalk);
        showReplyPanel();
    }

    @Override
    public void onSearchImage() {
        Intent intent = ImageSearchActivity.createIntent(this, talkDraft.getQuery());
        startActivityForResult(intent, 4);
    }

    @Override
    public void onUploadImage() {
        AnalyticsTracker.getInstance().trackImageUploadTapped();
        checkPermissionThen("storage");
    }

    @Override
    public void onCameraImage() {
        AnalyticsTracker.getInstance().trackImageShootTapped();
        checkPermissionThen("camera");
    }

    /**
     * Maps an action to its permission set and request code: "storage" uses the read permissions
     * with code 8, "camera" the write permissions with code 9, and any other action returns at
     * once.
     */
    private void checkPermissionThen(String action) {
        String[] permissions;
        int type;
        switch (action) {
            case "storage":
                permissions = StoragePermissions.readStoragePermissions;
                type = 8;
                break;
            case "camera":
                permissions = StoragePermissions.writeStoragePermissions;
                type = 9;
                break;
            default:
                return;

        }

        // Only the first permission in the array is checked. When it is granted the picker opens
        // now; otherwise the whole array is requested and onRequestPermissionsResult continues
        // under the same code.
        if (PermissionChecker.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            switch (action) {
                case "storage":
                    openGallery();
                    break;
                case "camera":
                    openCamera();
                    break;
                default:
                    break;
            }
        } else {
            ActivityCompat.requestPermissions(this, permissions, type);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Acts only if every permission was granted. Otherwise PermissionDialogFragment appears
        // when ActivityCompat's check on the first permission returns false, and a
        // RuntimeException while showing it is ignored. An interrupted request (empty arrays)
        // shows nothing.
        if (StoragePermissions.allGranted(grantResults)) {
            // Codes 8 and 9 match those set in checkPermissionThen.
            switch (requestCode) {
                case 8:
                    openGallery();
                    break;
                case 9:
                    openCamera();
                    break;
                default:
                    break;
            }
        } else {
            if (permissions.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                try {
                    PermissionDialogFragment.newInstance().showPermissionDialog(getSupportFragmentManager());
                } catch (RuntimeException e) {
                    //do nothing
                }
            }
        }
    }

    @Override
    public void onSearchVideo() {
        AnalyticsTracker.getInstance().trackVideoEditTapped();
        Intent intent = VideoSearchActivity.createIntent(TopicActivity.this, talkDraft.getQuery());
        startActivityForResult(intent, 6);
    }

    @Override
    public void onCommentThumbnailClicked(Topic topicAttached) {
        if (topicAttached != null) {
            startActivity(intentForTopic(TopicActivity.this, topicAttached));
        }
    }

    @Override
    public void onAttachTopic() {
        AnalyticsTracker.getInstance().trackTopicPasteTapped();
        Intent intent = PasteTopicActivity.createIntent(TopicActivity.this, talkDraft.getQuery(), topicId);
        startActivityForResult(intent, 5);
    }

    /**
     * Keeps the typed text in the draft; image search, video search and topic paste start from it
     * as their query.
     */
    @Override
    public void onTalkTextChanged(String text) {
        talkDraft.setQuery(text);
    }

    @Override
    public void onImageClicked() {
        // Reopens the cropper on the current draft image; the result returns under code 7 and
        // replaces it.
        Intent intent = CropImageActivity.createIntent(TopicActivity.this, talkDraft.getImage());
        startActivityForResult(intent, 7);
    }

    @Override
    public void onVideoClicked() {
        if (talkDraft.getVideo() != null) {
            startActivity(VideoPlayActivity.createIntentWithVideoId(TopicActivity.this, talkDraft.getVideo().getYoutubeId()));
        }
    }

    @Override
    public void onRemoveImage() {
        // Asks first; the removal itself happens in onRemoveConfirmed.
        RemoveCommentDialog.newInstance(talkDraft.getType()).show(getSupportFragmentManager(), "RemoveAttachmentDialogFragment");
    }

    @Override
    public void onRemoveConfirmed() {
        // Clears the attachment, and the picked file so that it is not uploaded. The keyboard is
        // hidden only when postTalkView reports no content left.
        AnalyticsTracker.getInstance().trackAttachmentRemoveTapped(talkDraft.getType());
        talkDraft.clear();
        uploadImageFile = null;
        postTalkView.clearAttachment();

        if (!postTalkView.hasContent()) {
            hideKeyboard();
        }
    }

    /**
     * Sends the draft. A picked local file is uploaded first, and its onUploaded then calls
     * postTalk; anything else is posted directly.
     */
    @Override
    public void onPostTalk() {
        AnalyticsTracker.getInstance().trackPostCommentTapped(topicId);
        hideKeyboard();
        // uploadImageFile is non-null only for gallery or camera images that have not been
        // uploaded yet.
        if (uploadImageFile != null) {
            uploadImage(uploadImageFile);
        } else {
            postTalk();
        }
    }

    @Override
    public void onAttachPopupShown() {
        // The overlay covers the screen while the attach popup is open, and tapping it dismisses
        // the popup through onOverLayClicked.
        overLayView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttachPopupDismissed() {
        overLayView.setVisibility(View.GONE);
    }

    @OnClick(R.id.over_lay)
    void onOverLayClicked() {
        postTalkView.dismissAttachPopup();
    }

    /**
     * The picked image comes back to onActivityResult under code 2.
     */
    private void openGallery() {
        Intent galleryIntent = ImageFileHelper.createPickImageIntent();
        startActivityForResult(galleryIntent, 2);
    }

    /**
     * photoUri is created before the camera starts because the camera writes the photo there;
     * onActivityResult reads it under code 3, and onSaveInstanceState keeps it meanwhile.
     */
    private void openCamera() {
        photoUri = ImageFileHelper.createImageUri(this);
        Intent cameraIntent = ImageFileHelper.createCaptureIntent(photoUri);
        startActivityForResult(cameraIntent, 3);
    }

    /**
     * Uploads the file through Cognito and S3 as user/<appUserId>/<uuid>.<ext>, public-read; emits
     * its CDN URL. Topic images (PostTopicActivity) go up the same way.
     */
    public static Observable<String> uploadToStorage(final Context context, final File file) {
        // Read when the method is called, so the key names whoever is signed in at that moment.
        final int userId = SessionManager.getInstance(context).getAppUserId();
        final String fileName = file.getName();
        // The extension is the text after the last dot: "IMG_1.jpg" gives a key ending in ".jpg".
        // With no dot, lastIndexOf returns -1 and the whole name is used, so "photo" gives
        // ".photo".
        final int dot = fileName.lastIndexOf(".");
        final String key = "user/" + userId + "/" + UUID.randomUUID().toString() + "." + fileName.substring(dot + 1);

        // Nothing is uploaded until someone subscribes, and the work runs on the subscriber's
        // scheduler; uploadImage uses io.
        return Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                subscribe((Subscriber) o);
            }

            public void subscribe(Subscriber<? super String> subscriber) {
                // Cognito clients and credentials are built on every subscription and not shared
                // between uploads.
                com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient cib = new com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient(new com.amazonaws.auth.AnonymousAWSCredentials(), new com.amazonaws.ClientConfiguration());
                cib.setEndpoint(ServerSetting.url("https://cognito-identity.us-east-1.amazonaws.com/"));
                CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                        context, null,
                        "COGNITO_IDENTITY_POOL_ID",
                        null, null, cib, null);

                AmazonS3 s3 = new AmazonS3Client(credentialsProvider);
                s3.setEndpoint(ServerSetting.url("https://s3-ap-northeast-1.amazonaws.com/"));

                // The object is stored under the key built above and made publicly readable, so
                // the CDN URL emitted later can be fetched without credentials.
                PutObjectRequest putObjectRequest = new PutObjectRequest("storage.example", key, file);
                putObjectRequest.setCannedAcl(CannedAccessControlList.PublicRead);

                // Only AmazonServiceException is turned into onError here; on success the CDN URL
                // for the same key is emitted and the stream completes.
                try {
                    s3.putObject(putObjectRequest);
                } catch (AmazonServiceException ase) {
                    ase.printStackTrace();
                    subscriber.onError(ase);
                    return;
                }
                subscriber.onNext(ServerSetting.url("https://cdn.example/" + key));
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Uploads the picked file, then posts the talk with the file's remote URL. On failure the
     * draft is shown again with the keyboard open so the user can retry.
     */
    private void uploadImage(final File file) {
        Subscription subscription = uploadToStorage(this, file)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onNext(String url) {
                        onUploaded(url);
                    }

                    @Override
                    public void onCompleted() {
                        // do nothing
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Restores the draft text and attachment in the panel, since posting
                        // started with the keyboard hidden.
                        postTalkView.showTalkDraftOnce(talkDraft);
                        showKeyboard();
                        ErrorHandler.handleError(TopicActivity.this, throwable);
                    }

                    public void onUploaded(String url) {
                        // The new request holds only the remote URL; its crop frame is copied from
                        // the old local image on the next line.
                        ImageRequest imageRequest = new ImageRequest(url, null, null, null);
                        // The crop chosen for the file goes with its URL.
                        imageRequest.setPictureFrameRequest(talkDraft.getImage().getPictureFrameRequest());
                        talkDraft.setImage(imageRequest);
                        // Cleared so a retry after a failed post does not upload the same file
                        // again.
                        uploadImageFile = null;
                        postTalk();
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Builds the request from talkDraft and sends it as a reply when the reply panel is open,
     * otherwise as a new talk on this topic.
     */
    private void postTalk() {
        final TalkRequest talkRequest = TalkRequest.createTalkRequest(talkDraft);
        EvdezoApi api = ApiClient.getService(TopicActivity.this);
        Observable<TalkResponse> postObservable;
        // replyTalk is read when the request starts; it is cleared only after a reply succeeds.
        if (replyTalk != null) {
            postObservable = api.postReply(replyTalk.getId(), talkRequest);
        } else {
            postObservable = api.postTalk(topicId, talkRequest);
        }
        Subscription subscription = postObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TalkResponse>() {
                    private final int delayMillis = 300;

                    @Override
                    public void onNext(TalkResponse talkResponse) {
                        onPosted(talkResponse);
                    }

                    @Override
                    public void onCompleted() {
                        // do nothing
                    }

                    @Override
                    public void onError(Throwable e) {
                        postTalkView.showTalkDraftOnce(talkDraft);
                        showKeyboard();
                        ErrorHandler.handleError(TopicActivity.this, e);
                    }

                    // On success: the talk count rises, the empty row hides, the new talk is added
                    // and scrolled to, the topic is followed if it was not already, and the read
                    // time is saved.
                    public void onPosted(TalkResponse talkResponse) {
                        if (topic != null) {
                            topic.incrementTalksCount();
                            headerView.loveContainerView.setTalksCount(topic.getTalksCount());
                        }
                        // Hidden even without a loaded topic, since a talk now exists.
                        headerView.talksEmptyView.setVisibility(View.GONE);

                        final Talk talk = new Talk(myUserId, talkResponse.getResources().getTalk());
                        // A reply gets its parent and the panel closes first. The reply is added
                        // to the main list 300 ms later, once the slide has finished.
                        if (replyTalk != null) {
                            talk.setParent(replyTalk);
                            hideReplyPanel();

                            // Adds the reply after the panel has slid back.
                            Subscription openSub = Observable.timer(300L, TimeUnit.MILLISECONDS)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1() {
                                        @Override
                                        public void call(Object o) {
                                            showDelayed((Long) o);
                                        }

                                        public void showDelayed(Long countBy) {
                                            talkAdapter.addReply(talk);
                                            scrollToTalk(talk.getId());
                                        }
                                    });
                            subscriptions.add(openSub);
                            // Cleared right away; the delayed block uses only the talk captured
                            // above.
                            replyTalk = null;
                        } else {
                            // Without a reply target the talk is added to the main list and
                            // scrolled to immediately.
                            talkAdapter.addReply(talk);
                            scrollToTalk(talk.getId());
                        }

                        // Posting follows the topic the same way a heart tap does: state, count
                        // and heart change first, and followTopic undoes them if its request
                        // fails.
                        if (topic != null) {
                            if (!topic.isFollowed()) {
                                topic.setFollowed(true);
                                topic.incrementFollowedCount();
                                headerView.heartView.setLoved(true);
                                headerView.loveContainerView.setFollowedCount(topic.getFollowedCount());
                                followTopic();
                            }
                            DialogLauncher.showTutorialWithLevel(TopicActivity.this, TopicActivity.this.getSupportFragmentManager(), topic.getTalksCount());
                            // Saves the new talk's creation time as this topic's read time.
                            TopicReadStore.getInstance().saveReadTime(topicId, talk.getCreatedAt());
                        }
                        // Runs for replies and top-level talks alike once the server has accepted
                        // the post.
                        resetPostTalk();
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Starts a fresh draft, clears the panel's attachment and text, and confirms with a toast.
     */
    private void resetPostTalk() {
        talkDraft = new Attachment();
        postTalkView.clearAttachment();
        postTalkView.clear();
        Toast.makeText(this, getString(R.string.post_finish_message), Toast.LENGTH_SHORT).show();
    }

    /**
     * Local image still waiting to be uploaded. It is cleared when a non-file attachment replaces
     * it, when the attachment is removed, and after a successful upload.
     */
    File uploadImageFile;
    /**
     * Where the camera writes the photo; set in openCamera and cleared once case 3 finds the file.
     */
    Uri photoUri;
    /**
     * Text and attachment of the post being written. A new Attachment replaces it whenever the
     * reply panel opens or closes and after each post.
     */
    Attachment talkDraft;

    /**
     * Found lazily inside postTalkView the first time the keyboard is shown or hidden, then
     * reused.
     */
    EditText talkEditText;


    /**
     * Set in initPostTalkView, which onCreate calls before anything shows or hides the keyboard.
     */
    private InputMethodManager inputMethodManager;

    /**
     * Called while an input method process appears active.
     */
    protected void showPostPanel() {
        postTalkView.showPostButton();
    }

    /**
     * Called from keyboardListener when no input method process appears active.
     */
    protected void hidePostPanel() {
        postTalkView.hidePostButtonIfEmpty();
    }

    /**
     * Hides the keyboard through the edit text's window token; if the edit text cannot be found,
     * nothing happens.
     */
    private void hideKeyboard() {
        if (talkEditText == null) {
            talkEditText = (EditText) postTalkView.findViewById(R.id.edit_talk);
        }
        if (talkEditText != null) {
            inputMethodManager.hideSoftInputFromWindow(talkEditText.getWindowToken(), 0);
        }
    }

    /**
     * Focuses the edit text before asking for the keyboard, since showSoftInput acts on the
     * focused view.
     */
    private void showKeyboard() {
        if (talkEditText == null) {
            talkEditText = (EditText) postTalkView.findViewById(R.id.edit_talk);
        }
        if (talkEditText != null) {
            // Runs after a failed upload or post, and when the reply panel opens.
            talkEditText.requestFocus();
            inputMethodManager.showSoftInput(talkEditText, 0);
        }
    }

    // Tells whether a process of an installed input method has running services with more than one client.
    class ImeProcessChecker {
        /**
         * Process names of every installed input method, filled once when the checker is built.
         */
        private Set<String> processNames = new HashSet<>();
        private InputMethodManager inputMethodManager;
        private ActivityManager activityManager;

        /**
         * Reads both system services and the input method list at construction, so each
         * keyboardListener call gets fresh data.
         */
        public ImeProcessChecker(Context context) {
            inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            loadImeProcessNames();
        }

        /**
         * Clears the set first, so calling it again replaces the names rather than adding to them.
         */
        public void loadImeProcessNames() {
            processNames.clear();
            List<InputMethodInfo> inputMethods = inputMethodManager.getInputMethodList();
            for (InputMethodInfo inputMethod : inputMethods) {
                processNames.add(inputMethod.getServiceInfo().processName);
            }
        }

        /**
         * True as soon as one running service lives in an input method process and has more than
         * one client. For example, a keyboard service with 2 clients gives true and one with 1
         * client gives false; a null service list gives false.
         */
        public boolean isImeRunning() {
            // Integer.MAX_VALUE as the limit asks for the whole list of running services.
            List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
            if (services != null) {
                for (ActivityManager.RunningServiceInfo service : services) {
                    if (processNames.contains(service.process) && service.clientCount > 1) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
