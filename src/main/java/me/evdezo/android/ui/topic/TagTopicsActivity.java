/*
 * Shows one tag's header and a paged, two-column grid of its topics, with pull-to-refresh, follow
 * toggles for the tag and for each topic, and sync with other screens through the event bus.
 * onCreate takes the tag from the intent or fetches it by id. subscribeToTag binds the header and
 * then calls loadTopics, and the endless scroll listener and the refresh handler call loadTopics
 * again through the shared paging fields hasMorePages and nextPageId. Every request runs on the io
 * scheduler, is observed on the main thread and is added to one CompositeSubscription that
 * onDestroy unsubscribes. Follow actions post AlertSync or ReadSync events, which this screen's
 * own @Subscribe handlers also receive to update the adapter and header.
 */
package me.evdezo.android.ui.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.squareup.okhttp.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import java.util.ArrayList;
import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.api.TopicResponseMapper;
import me.evdezo.android.data.model.IdName;
import me.evdezo.android.data.model.Topic;
import me.evdezo.android.data.model.TopicPage;
import me.evdezo.android.data.model.TopicTag;
import me.evdezo.android.data.model.cache.SessionManager;
import me.evdezo.android.data.model.json.JsonTopic;
import me.evdezo.android.data.model.json.Meta;
import me.evdezo.android.data.model.json.TagResponse;
import me.evdezo.android.data.model.json.TopicsResponse;
import me.evdezo.android.events.AlertSync;
import me.evdezo.android.events.ItemIdHolder;
import me.evdezo.android.events.ReadSync;
import me.evdezo.android.events.ViewedHistorySync;
import me.evdezo.android.ui.common.BaseActivity;
import me.evdezo.android.ui.common.EndlessScrollListener;
import me.evdezo.android.ui.common.SpacingItemDecoration;
import me.evdezo.android.ui.common.TopicLayoutAdapter;
import me.evdezo.android.ui.home.HomeActivity;
import me.evdezo.android.ui.view.HeartView;
import me.evdezo.android.ui.view.TagView;
import me.evdezo.android.utils.AnalyticsTracker;
import me.evdezo.android.utils.DialogLauncher;
import me.evdezo.android.utils.ErrorHandler;
import me.evdezo.android.utils.WatchedTags;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The placeholder name matches EXTRA_TAG_ID, and onCreate accepts that extra either as an int or
 * as a numeric string.
 */
@DeepLink("evdezo://open/tag/{tag_id}")
public class TagTopicsActivity extends BaseActivity {

    /**
     * Key for a whole serialized TopicTag; bindTag writes the loaded tag under this same literal
     * key, so a recreated activity finds it here and skips the fetch.
     */
    private static final String EXTRA_TAG = "tag";
    /**
     * Key for the tag id; it is read as an int first and then as a string, and 0 or an empty
     * string counts as absent.
     */
    private static final String EXTRA_TAG_ID = "tag_id";

    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.tag) TagView tagView;
    @Bind(R.id.topic_count) TextView topicCount;
    @Bind(R.id.list) RecyclerView list;
    @Bind(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Holds every request started here; it is created before onCreate's forwarding branch so
     * onDestroy can always unsubscribe it.
     */
    private CompositeSubscription subscriptions;

    /**
     * Guards onLoadMore: it is cleared before each page request, so later scroll callbacks do
     * nothing until bindPage sees a next page and sets it again.
     */
    private boolean hasMorePages;
    /**
     * Page cursor passed to getTagTopics; null requests the first page.
     */
    private Integer nextPageId;
    /**
     * Latest topics request, kept so a refresh can remove it from subscriptions, which in RxJava 1
     * also unsubscribes it.
     */
    private Subscription topicsSubscription;
    /**
     * Spinner row that the adapter shows as a footer while the tag or a page loads; each page
     * result and each error path removes it with removeFooters.
     */
    private View loadingFooter;

    private TopicLayoutAdapter adapter;
    private RecyclerView.ItemDecoration itemDecoration;

    /**
     * The sizes returned here assume the two-span GridLayoutManager built in setupRecyclerView;
     * changing the span count there means changing 1 and 2 here as well.
     */
    private final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {

        @Override
        public int getSpanSize(int position) {
            // View type 0 takes one of the two columns, all other types span the full row.
            if (adapter.getItemViewType(position) == 0) {
                return 1;
            } else {
                return 2;
            }
        }
    };

    /**
     * Current tag, null until the tag observable emits; loadTopics, addToRecentTags and onLoveTag
     * read it, so the refresh handler checks it first.
     */
    private TopicTag tag;

    /**
     * Passes the whole tag, so the header can be shown without a request.
     */
    public static Intent createIntentWithTag(Context context, TopicTag tag) {
        Intent intent = new Intent(context, TagTopicsActivity.class);
        intent.putExtra(EXTRA_TAG, tag);
        return intent;
    }

    /**
     * Passes only the id, so the tag is fetched from the API before any topics load; an id of 0 is
     * treated as missing and makes the screen leave.
     */
    public static Intent createIntentWithTagId(Context context, int tagId) {
        Intent intent = new Intent(context, TagTopicsActivity.class);
        intent.putExtra(EXTRA_TAG_ID, tagId);
        return intent;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_topics);
        ButterKnife.bind(this);
        // Registered before the branch below, so it always matches the unregister call in
        // onDestroy.
        EventBus.getDefault().register(this);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        subscriptions = new CompositeSubscription();

        // If the session resolves to another start intent, hand off to it instead.
        Intent startIntent = SessionManager.getInstance(this).resolveStartIntent(getIntent());
        // When forwarding, none of the list setup below runs, so adapter and tag stay null in this
        // instance until it finishes.
        if (startIntent != null) {
            TaskStackBuilder.create(this)
                    .addNextIntent(startIntent)
                    .startActivities();
            finish();
        } else {
            itemDecoration = new SpacingItemDecoration(getResources());
            // Adds two behaviours to the base adapter: opening a topic also starts TopicActivity,
            // and a heart click picks its request from the topic's current followed flag.
            adapter = new TopicLayoutAdapter(this) {
                @Override protected void trackTopicView(Topic topic) {
                    super.trackTopicView(topic);
                    startActivity(TopicActivity.intentForTopic(TagTopicsActivity.this, topic));
                }

                @Override protected void onHeartClicked(HeartView heartView, Topic topic) {
                    super.onHeartClicked(heartView, topic);
                    if (topic.isFollowed()) {
                        unlikeTopic(topic);
                    } else {
                        likeTopic(topic);
                    }
                }
            };

            // Adapter changes never resize the RecyclerView itself, so it can skip relayout of its
            // own bounds on updates.
            list.setHasFixedSize(true);
            // The span lookup reads the adapter field, which must already be assigned, as it is
            // just above.
            setupRecyclerView();
            list.setAdapter(adapter);

            list.addOnScrollListener(new EndlessScrollListener() {
                @Override public void onLoadMore() {
                    // Example: after a page whose paging gives next id 7, the first scroll to the
                    // end requests page 7, and further scroll callbacks are ignored until that
                    // page arrives.
                    if (hasMorePages) {
                        hasMorePages = false;
                        adapter.addFooter(loadingFooter);
                        loadTopics();
                    }
                }
            });

            swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override public void onRefresh() {
                    // A refresh pulled before the tag has loaded has no id to query, so only the
                    // spinner is stopped.
                    if (TagTopicsActivity.this.tag == null) {
                        swipeRefreshLayout.setRefreshing(false);
                        return;
                    }
                    if (topicsSubscription != null) {
                        // Cancels an in-flight page so its items cannot be appended to the list
                        // that is cleared below.
                        subscriptions.remove(topicsSubscription);
                    }
                    hasMorePages = false;
                    adapter.clearAll();
                    // With the cursor reset, the next loadTopics starts again from the first page.
                    nextPageId = null;
                    loadTopics();
                }
            });

            // Inflated against the list so it gets the list's layout params, but not attached,
            // because the adapter adds and removes it as a footer.
            loadingFooter = LayoutInflater.from(this).inflate(R.layout.loading_footer, list, false);

            // A serialized tag wins over an id; this also picks up the tag that bindTag stored in
            // the intent before a recreation.
            TopicTag tag = (TopicTag) getIntent().getSerializableExtra(EXTRA_TAG);
            Observable<TopicTag> tagObservable;
            if (tag == null) {
                // getIntExtra returns 0 when the extra is absent or not an int, so a 0 here moves
                // on to the string form.
                int tagId = getIntent().getIntExtra(EXTRA_TAG_ID, 0);
                if (tagId == 0) {
                    String tagIdString = getIntent().getStringExtra(EXTRA_TAG_ID);
                    if (TextUtils.isEmpty(tagIdString)) {
                        // There is no usable id, so the screen leaves; returning also skips the
                        // footer and the subscription below.
                        onBackPressed();
                        return;
                    }

                    try {
                        // Non-numeric text throws and exits through the catch; only an id parsed
                        // from a string is tracked as a deep link open.
                        tagId = Integer.valueOf(tagIdString);

                        AnalyticsTracker.getInstance().trackDeeplinkOpenTag(tagId);
                    } catch (NumberFormatException exception) {
                        onBackPressed();
                        return;
                    }
                }
                // The response is reduced to a TopicTag so both branches hand subscribeToTag the
                // same type.
                tagObservable = ApiClient.getService(this).getTag(tagId)
                        .map(new Func1<TagResponse, TopicTag>() {
                            @Override
                            public TopicTag call(TagResponse response) {
                                return new TopicTag(response.getResources().getTag());
                            }
                        });
            } else {
                // A known tag is emitted at once but still passes through the same scheduler path
                // as a fetched one.
                tagObservable = Observable.just(tag);
            }

            // The spinner shows from the start; the first page result or either error path removes
            // it.
            adapter.addFooter(loadingFooter);
            // savedInstanceState is null only on first creation, so recreations do not add the tag
            // to recent tags again.
            subscribeToTag(tagObservable, savedInstanceState == null);
        }
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override protected void onDestroy() {
        // Unregistered first so no bus event reaches the handlers, which use the adapter and tag,
        // during teardown.
        EventBus.getDefault().unregister(this);

        // Unsubscribe right away, before the activity goes away.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override public void call(final Subscriber<? super Object> subscriber) {
                // The observable has no scheduler, so this runs synchronously inside subscribe()
                // and cancels every pending request, so their main-thread callbacks are not
                // delivered.
                subscriptions.unsubscribe();
                subscriber.onCompleted();
            }
        }).subscribe();

        super.onDestroy();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow takes the same route as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override public void onBackPressed() {
        // Go to home with its parent stack when the task has to be recreated or this is the
        // task root; otherwise simply go back.
        Intent upIntent = new Intent(this, HomeActivity.class);
        // Example: opened from a deep link with nothing below it, isTaskRoot is true, so a home
        // stack is started instead of the screen just finishing.
        if (NavUtils.shouldUpRecreateTask(this, upIntent) || isTaskRoot()) {
            TaskStackBuilder.create(this)
                    .addNextIntentWithParentStack(upIntent)
                    .startActivities();

            // Track a back from this activity.
            AnalyticsTracker.getInstance().trackBack();

            finish();
        } else {
            super.onBackPressed();
        }
    }

    private void setupRecyclerView() {
        // Caching span indexes saves recomputing them for each position on every layout pass.
        spanSizeLookup.setSpanIndexCacheEnabled(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(spanSizeLookup);
        list.setLayoutManager(layoutManager);
        list.addItemDecoration(itemDecoration);
    }

    /**
     * Subscribes once to the tag source; add only decides whether the tag is put into recent tags.
     */
    private void subscribeToTag(Observable<TopicTag> tagObservable, final boolean add) {
        Subscription subscription = tagObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TopicTag>() {
                    @Override public void onCompleted() {

                    }

                    @Override public void onError(Throwable e) {
                        adapter.removeFooters();
                        ErrorHandler.handleError(TagTopicsActivity.this, e);
                    }

                    @Override public void onNext(TopicTag tag) {
                        bindTag(tag);
                    }

                    public void bindTag(TopicTag tag) {
                        // Stored on the activity first, because loadTopics and the heart listener
                        // read the field rather than this parameter.
                        TagTopicsActivity.this.tag = tag;

                        tagView.setText(TagTopicsActivity.this.tag.getName());
                        tagView.setLoveState(
                                TagTopicsActivity.this.tag.isFollowed(),
                                TagTopicsActivity.this.tag.getLovePoint());
                        // The heart updates the tag locally first, then sends followTag with love
                        // point 0 or unfollowTag, and posts AlertSync so other screens and this
                        // one update.
                        tagView.setTagViewListener(new TagView.TagViewListener() {
                            @Override public void onHeartClicked() {
                                // The love point resets to 0 on either toggle, which matches the 0
                                // sent to updateTagLove.
                                TagTopicsActivity.this.tag.setLovePoint(0);
                                TagTopicsActivity.this.tag
                                        .setFollowed(!TagTopicsActivity.this.tag.isFollowed());
                                if (TagTopicsActivity.this.tag.isFollowed()) {
                                    updateTagLove(TagTopicsActivity.this.tag.getId(), 0);
                                } else {
                                    deleteTagLove(TagTopicsActivity.this.tag.getId());
                                }
                                // With EventBus's default posting mode, this screen's onLoveTag
                                // runs during this post.
                                EventBus.getDefault().post(new AlertSync(TagTopicsActivity.this.tag,
                                        TagTopicsActivity.this, getSupportFragmentManager()));
                            }

                            @Override public void onBodyClicked() {
                                // Nothing to do.
                            }
                        });

                        // The count comes from the tag as received and is formatted through the
                        // tag_topic_count string.
                        TagTopicsActivity.this.topicCount.setText(getString(R.string.tag_topic_count,
                                TagTopicsActivity.this.tag.getTopicsCount()));

                        // Save the tag in our intent for later use.
                        getIntent().putExtra("tag", TagTopicsActivity.this.tag);

                        if (add) {
                            addToRecentTags();
                        }

                        // Load the topics only after we get the tag.
                        loadTopics();
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Requires tag to be set. The TopicPage mapping in flatMap sits before observeOn, so it runs
     * on the io thread; only the binding runs on the main thread.
     */
    private void loadTopics() {
        Subscription subscription = ApiClient
                .getService(this).getTagTopics(tag.getId(), true, nextPageId)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<TopicsResponse, Observable<TopicPage>>() {
                    @Override
                    public Observable<TopicPage> call(TopicsResponse response) {
                        return TopicResponseMapper.mapTopics(response, TagTopicsActivity.this);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TopicPage>() {
                    // On failure the footer and the pull indicator stop, and hasMorePages is still
                    // false here, so scrolling does not retry; a pull to refresh starts over.
                    @Override public void onError(Throwable e) {
                        adapter.removeFooters();
                        swipeRefreshLayout.setRefreshing(false);
                        ErrorHandler.handleError(TagTopicsActivity.this, e);
                    }

                    @Override public void onNext(TopicPage topicPage) {
                        bindPage(topicPage);
                    }

                    // The pull indicator stops only after the page has been bound.
                    @Override public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    /**
                     * 绑定 Topic Page
                     *
                     * @param topicPage
                     */
                    public void bindPage(TopicPage topicPage) {
                        // The footer is dropped before anything is appended, even for an empty
                        // page.
                        adapter.removeFooters();
                        List<JsonTopic> jsonTopicList = topicPage.getTopics();
                        // An empty page adds nothing and leaves hasMorePages false, which ends
                        // paging for this list.
                        if (!jsonTopicList.isEmpty()) {
                            List<Topic> topicList = new ArrayList<>();
                            for (JsonTopic jsonTopic : jsonTopicList) {
                                topicList.add(new Topic(jsonTopic));
                            }
                            adapter.addItems(topicList);

                            // Fill in our paging information.
                            Meta.Paging paging = topicPage.getPaging();
                            // Example: next page id 12 stores 12 and re-enables onLoadMore; 0 or
                            // less marks the last page, and nextPageId keeps its old value, unused
                            // while hasMorePages is false.
                            if (paging.getNextPageId() > 0) {
                                nextPageId = paging.getNextPageId();
                                hasMorePages = true;
                            } else {
                                hasMorePages = false;
                            }

                            // Runs after every non-empty page, including later pages loaded by
                            // scrolling.
                            DialogLauncher.showOpenTopicTutorial(TagTopicsActivity.this,
                                    getSupportFragmentManager());
                        }
                    }
                });
        topicsSubscription = subscription;
        subscriptions.add(subscription);
    }

    /**
     * Adds the current tag to the watched tags unless an entry with the same id is already there,
     * so repeated visits do not add duplicates.
     */
    private void addToRecentTags() {
        List<IdName> tagList = WatchedTags.getWatchedTags(this);
        for (IdName idName : tagList) {
            if (idName.getId() == tag.getId()) {
                return;
            }
        }
        WatchedTags.addWatchedTag(this, new IdName(tag.getId(), tag.getName()));
    }

    /**
     * These bus handlers run for events posted from this and other screens while registered; each
     * passes the event's id and state to the adapter.
     */
    @Subscribe
    public void onDeleteTopic(ItemIdHolder holder) {
        adapter.removeTopic(holder.getItemId());
    }

    @Subscribe
    public void onLoveTopic(ReadSync readSync) {
        adapter.updateTopic(
                readSync.getResourceId(), readSync.isSyncRequired(), readSync.getVersion());
    }

    @Subscribe
    public void onTappedTopic(ViewedHistorySync tappedSync) {
        adapter.refreshTopic(tappedSync.getResourceId());
    }

    @Subscribe
    public void onLoveTag(AlertSync alertSync) {
        adapter.updateReply(
                alertSync.getAlertId(), alertSync.isAutoSync(), alertSync.getTopicId());
        // Only an event about this screen's own tag also updates the stored tag and the header,
        // using the event's getTopicId value as the love point.
        if (alertSync.getAlertId() == tag.getId()) {
            tag.setFollowed(alertSync.isAutoSync());
            tag.setLovePoint(alertSync.getTopicId());
            tagView.setLoveState(alertSync.isAutoSync(), alertSync.getTopicId());
        }
    }

    /**
     * Called when the topic is already followed. On success it posts ReadSync so onLoveTopic and
     * other screens redraw; on failure it sets followed false and lowers the count by one, so 5
     * becomes 4, then posts the same event before reporting the error.
     */
    private void unlikeTopic(final Topic topic) {

        Subscription subscription = ApiClient.getService(this)
                .followTopic(topic.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {
                    @Override public void onCompleted() {

                    }

                    @Override public void onError(Throwable e) {
                        topic.setFollowedCount(topic.getFollowedCount() - 1);
                        topic.setFollowed(false);
                        EventBus.getDefault()
                                .post(new ReadSync(topic, TagTopicsActivity.this, getSupportFragmentManager()));
                        ErrorHandler.handleError(TagTopicsActivity.this, e);
                    }

                    @Override public void onNext(Response response) {
                        handleResponse(response);
                    }

                    public void handleResponse(Response response) {
                        EventBus.getDefault()
                                .post(new ReadSync(topic, TagTopicsActivity.this, getSupportFragmentManager()));
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Called when the topic is not followed. On success it posts ReadSync; on failure it sets
     * followed true and raises the count by one, so 5 becomes 6, then posts the same event before
     * reporting the error.
     */
    private void likeTopic(final Topic topic) {

        Subscription subscription = ApiClient.getService(this)
                .unfollowTopic(topic.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {
                    @Override public void onCompleted() {

                    }

                    @Override public void onError(Throwable e) {
                        topic.setFollowedCount(topic.getFollowedCount() + 1);
                        topic.setFollowed(true);
                        EventBus.getDefault()
                                .post(new ReadSync(topic, TagTopicsActivity.this, getSupportFragmentManager()));
                        ErrorHandler.handleError(TagTopicsActivity.this, e);
                    }

                    @Override public void onNext(Response response) {
                        handleResponse(response);
                    }

                    public void handleResponse(Response response) {
                        EventBus.getDefault()
                                .post(new ReadSync(topic, TagTopicsActivity.this, getSupportFragmentManager()));
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Success needs no UI change, because the heart listener already updated the tag; failure
     * marks the tag unfollowed with love point 0 and posts AlertSync so the header and other
     * screens show that state.
     */
    private void updateTagLove(int tagId, int lovePoint) {
        Subscription subscription = ApiClient.getService(this).followTag(tagId, lovePoint)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {

                    @Override public void onCompleted() {

                    }

                    @Override public void onError(Throwable e) {
                        tag.setLovePoint(0);
                        tag.setFollowed(false);
                        EventBus.getDefault().post(
                                new AlertSync(tag, TagTopicsActivity.this, getSupportFragmentManager()));
                        ErrorHandler.handleError(TagTopicsActivity.this, e);
                    }

                    @Override
                    public void onNext(Response response) {
                        handleResponse(response);
                    }

                    public void handleResponse(Response response) {

                    }
                });

        subscriptions.add(subscription);
    }

    /**
     * On failure only the followed flag goes back to true; the love point stays at the 0 that the
     * heart listener set.
     */
    private void deleteTagLove(int tagId) {
        Subscription subscription = ApiClient.getService(this)
                .unfollowTag(tagId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {
                    @Override public void onCompleted() {

                    }

                    @Override public void onError(Throwable e) {
                        tag.setFollowed(true);
                        EventBus.getDefault().post(
                                new AlertSync(tag, TagTopicsActivity.this, getSupportFragmentManager()));
                        ErrorHandler.handleError(TagTopicsActivity.this, e);
                    }

                    @Override
                    public void onNext(Response response) {
                        handleResponse(response);
                    }

                    public void handleResponse(Response response) {

                    }
                });

        subscriptions.add(subscription);

    }
}
