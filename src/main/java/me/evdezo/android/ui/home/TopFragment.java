/*
 * Shows the home list of topics in a two-column grid and keeps it in step with bus events. A
 * nested TopicLoader fetches recently talked-about followed topics and then recommended ones. It
 * splits their ids into segments of up to 30 and requests one segment per page. Its PageListener
 * turns each outcome into adapter changes: a page with its header, the loading footer, an empty
 * notice or an error. Swipe-to-refresh clears the adapter and replaces the loader, and scrolling
 * near the end asks for the next segment. Heart taps send follow or unfollow requests whose result
 * is posted as a ReadSync, which this fragment's own handler applies to the adapter.
 */
package me.evdezo.android.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.okhttp.Response;

import rx.Subscriber;
import rx.Subscription;
import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import me.evdezo.android.R;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.api.TopicResponseMapper;
import me.evdezo.android.data.model.PageCursor;
import me.evdezo.android.data.model.Slug;
import me.evdezo.android.data.model.Topic;
import me.evdezo.android.data.model.TopicPage;
import me.evdezo.android.data.model.cache.TopicReadStore;
import me.evdezo.android.data.model.json.JsonTopic;
import me.evdezo.android.data.model.json.TopicIdWithLastTalkedAt;
import me.evdezo.android.data.model.json.TopicIdsResponse;
import me.evdezo.android.data.model.json.TopicsResponse;
import me.evdezo.android.data.model.json.TopicsWithLastTalkedAtResponse;
import me.evdezo.android.events.AlertSync;
import me.evdezo.android.events.ItemBatch;
import me.evdezo.android.events.ItemIdHolder;
import me.evdezo.android.events.ReadSync;
import me.evdezo.android.events.ViewedHistorySync;
import me.evdezo.android.ui.common.EndlessScrollListener;
import me.evdezo.android.ui.common.SpacingItemDecoration;
import me.evdezo.android.ui.common.TopicLayoutAdapter;
import me.evdezo.android.ui.topic.TopicActivity;
import me.evdezo.android.ui.view.HeartView;
import me.evdezo.android.utils.DialogLauncher;
import me.evdezo.android.utils.ErrorHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Home tab list of topics in a two-column grid. It is filled page by page by a TopicLoader and
 * kept current through bus events. The view is bound and registered on the bus in
 * onCreateView(LayoutInflater, ...), the list is built in onActivityCreated(Bundle), and both are released in onDestroyView().
 */
public class TopFragment extends Fragment {
    /**
     * Set during ButterKnife.bind in onCreateView and nulled by unbind in onDestroyView, so it is
     * only usable between those two calls.
     */
    @Bind(R.id.list)
    RecyclerView list;

    @Bind(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Created in onActivityCreated. The loader's listener, the heart requests, the activity result
     * and every bus handler write into this one adapter.
     */
    private TopicLayoutAdapter adapter;
    /**
     * Replaced on every loadTopics call, and the previous loader is cancelled first so its pending
     * callbacks no longer reach the adapter.
     */
    private TopicLoader loader;
    /**
     * Every request and timer started here is added to this, so onDestroyView() can unsubscribe them in one
     * call.
     */
    private CompositeSubscription subscriptions;
    /**
     * Inflated once. onLoading adds it to the adapter, and every other listener callback removes
     * it again through removeFooters.
     */
    private View footerView;

    public static TopFragment newInstance() {
        return new TopFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_view_refresh, container, false);
        // Must run before anything touches list or swipeRefreshLayout, which stay null until
        // bound.
        ButterKnife.bind(this, view);
        // Paired with the unregister in onDestroyView(). The @Subscribe handlers below forward event data
        // straight to the adapter.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created before the adapter and loader exist, so every heart request and timer started
        // later has a container to join.
        subscriptions = new CompositeSubscription();

        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        // A refresh empties the adapter and restarts from the followed-topics request. Whichever
        // listener callback arrives first turns the spinner off.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.clearAll();
                loadTopics();
            }
        });


        DialogLauncher.showOpenTopicTutorial(getContext(), getActivity().getSupportFragmentManager());

        // Tapping a topic opens TopicActivity with request code 0, the code onActivityResult later
        // checks for.
        adapter = new TopicLayoutAdapter(getActivity()) {
            @Override
            protected void trackTopicView(Topic topic) {
                super.trackTopicView(topic);
                TopFragment.this.startActivityForResult(TopicActivity.intentForTopic(TopFragment.this.getActivity(), topic), 0);
            }

            @Override
            protected void onHeartClicked(HeartView view, Topic topic) {
                super.onHeartClicked(view, topic);
                // isFollowed() is read after the base handler has run. True animates the heart and
                // sends a follow request, and false sends an unfollow request.
                if (topic.isFollowed()) {
                    TopFragment.this.animateHeart(view);
                    TopFragment.this.loveTopic(topic);
                } else {
                    TopFragment.this.unloveTopic(topic);
                }
            }
        };

        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 0 takes one of the two columns, and every other type (headers,
                // footers, notices) spans both. Two topics therefore share a row, while a header
                // fills a row alone.
                return adapter.getItemViewType(position) == 0 ? 1 : 2;
            }
        };
        spanSizeLookup.setSpanIndexCacheEnabled(true);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(spanSizeLookup);
        list.setLayoutManager(layoutManager);
        list.addItemDecoration(new SpacingItemDecoration(getResources()));
        list.setAdapter(adapter);

        // Passing list as parent with attach false gives the footer proper layout params without
        // adding it. The adapter places it.
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.loading_footer, list, false);
        list.addOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                // loadNext returns at once while a request is running or when no segment is left,
                // so repeated scroll callbacks start at most one request.
                loader.loadNext();
            }
        });
        loadTopics();
    }


    /**
     * These handlers only copy event fields into the adapter. onLoveTopic also receives the
     * ReadSync events that loveTopic and unloveTopic post.
     */
    @Subscribe
    public void onDeleteTopic(ItemIdHolder itemEvent) {
        adapter.removeTopic(itemEvent.getItemId());
    }

    @Subscribe
    public void onLoveTopic(ReadSync readSync) {
        adapter.updateTopic(readSync.getResourceId(), readSync.isSyncRequired(), readSync.getVersion());
    }

    @Subscribe
    public void onUpdateTags(ItemBatch batchEvent) {
        adapter.setTopicReplies(batchEvent.getBatchId(), batchEvent.getItems());
    }

    @Subscribe
    public void onLoveTag(AlertSync alertSync) {
        adapter.updateReply(alertSync.getAlertId(), alertSync.isAutoSync(), alertSync.getTopicId());
    }

    @Subscribe
    public void onTappedTopic(ViewedHistorySync readSync) {
        adapter.refreshTopic(readSync.getResourceId());
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The new loader sends its first request from its constructor, before setListener runs. This
     * order holds because the response is observed on the main thread, so it is delivered only
     * after this method has returned.
     */
    private void loadTopics() {
        if (loader != null) {
            loader.cancel();
        }
        loader = new TopicLoader(getActivity());
        loader.setListener(new TopicLoader.PageListener() {
            @Override
            public void onLoading() {
                adapter.addFooter(footerView);
            }

            @Override
            public void onPage(List<Topic> topics, Slug header, int type) {
                // Each terminal callback stops the refresh spinner and takes the footer away
                // before changing content.
                swipeRefreshLayout.setRefreshing(false);
                adapter.removeFooters();
                // The header is non-null only for the first segment of each kind, so a header row
                // is added once above unread topics and once above recommended ones.
                if (header != null) {
                    adapter.addItem(header);
                }
                // TYPE_UNREAD (1) pages go through addTopics, and TYPE_RECOMMENDED (2) pages go
                // through addItems.
                if (type <= TopicLoader.Segment.TYPE_UNREAD) {
                    adapter.addTopics(topics);
                } else {
                    adapter.addItems(topics);
                }
            }

            @Override
            public void onNeedMore() {
                swipeRefreshLayout.setRefreshing(false);
                adapter.removeFooters();
            }

            @Override
            public void onEmpty() {
                swipeRefreshLayout.setRefreshing(false);
                adapter.removeFooters();
                adapter.addItem(new PageCursor(TopFragment.this.getString(R.string.home_tab_top_empty)));
            }

            @Override
            public void onError(Throwable error) {
                swipeRefreshLayout.setRefreshing(false);
                adapter.removeFooters();
                ErrorHandler.handleError(TopFragment.this.getActivity(), error);
            }
        });
    }

    /**
     * On failure the shared Topic is rolled back (followed count minus one, followed false) before
     * the ReadSync is posted, so the adapter redraws the previous state. On success the same event
     * is posted with the topic unchanged.
     */
    private void loveTopic(final Topic topic) {
        Subscription subscription = ApiClient.getService(getContext())
                .followTopic(topic.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        topic.setFollowedCount(topic.getFollowedCount() - 1);
                        topic.setFollowed(false);
                        EventBus.getDefault().post(new ReadSync(topic, TopFragment.this.getActivity(), TopFragment.this.getActivity().getSupportFragmentManager()));
                        ErrorHandler.handleError(TopFragment.this.getContext(), e);
                    }

                    @Override
                    public void onNext(Response in) {
                        EventBus.getDefault().post(new ReadSync(topic, TopFragment.this.getActivity(), TopFragment.this.getActivity().getSupportFragmentManager()));
                    }

                });

        // Kept in subscriptions so onDestroyView drops the response. The callbacks call
        // getActivity(), so they run only while the view exists.
        subscriptions.add(subscription);
    }

    /**
     * Mirror of loveTopic: a failed unfollow restores the count by adding one and sets followed
     * back to true before posting the ReadSync.
     */
    private void unloveTopic(final Topic topic) {
        Subscription subscription = ApiClient.getService(getContext())
                .unfollowTopic(topic.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        topic.setFollowedCount(topic.getFollowedCount() + 1);
                        topic.setFollowed(true);
                        EventBus.getDefault().post(new ReadSync(topic, TopFragment.this.getActivity(), TopFragment.this.getActivity().getSupportFragmentManager()));
                        ErrorHandler.handleError(TopFragment.this.getContext(), e);
                    }

                    @Override
                    public void onNext(Response in) {
                        EventBus.getDefault().post(new ReadSync(topic, TopFragment.this.getActivity(), TopFragment.this.getActivity().getSupportFragmentManager()));
                    }

                });

        subscriptions.add(subscription);
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls the view fields. Unregistering stops bus events reaching the adapter,
        // and the two cancellations stop heart requests, the header timer and the loader's
        // requests. loader.cancel also resets the shared loading flag.
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
        subscriptions.unsubscribe();
        loader.cancel();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 matches the one used in trackTopicView. Only RESULT_OK with a "topic_id"
        // extra removes a topic, so the default 0 is never read.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra("topic_id")) {
                adapter.removeLoadedTopic(data.getIntExtra("topic_id", 0));
                // When the list now shows the all-read view, the leading header is removed after 3
                // seconds. The timer is kept in subscriptions, so onDestroyView() cancels it if the fragment
                // goes first.
                if (adapter.hasAllReadView()) {

                    Subscription subscription = Observable.timer(3L, TimeUnit.SECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Long>() {
                                @Override
                                public void call(Long seconds) {
                                    adapter.removeLeadingHeader();
                                }
                            });
                    subscriptions.add(subscription);

                }
            }
        }
    }

    /**
     * Draws a copy of the tapped heart on the activity's content view and flies it to the profile
     * view in one second, then removes the copy. It does nothing if either view is not found.
     */
    private void animateHeart(HeartView heart) {
        final ViewGroup parent = (ViewGroup) getActivity().findViewById(android.R.id.content);
        if (parent != null) {
            View profileView = getActivity().findViewById(R.id.profile);
            if (profileView != null) {

                Rect profile = new Rect();
                // getGlobalVisibleRect returns window-relative rectangles, and the display frame
                // fetched next supplies the offset that is subtracted from them.
                profileView.getGlobalVisibleRect(profile);

                Rect start = new Rect();
                heart.getGlobalVisibleRect(start);

                Rect offset = new Rect();
                heart.getWindowVisibleDisplayFrame(offset);

                float heart_width = getResources().getDimension(R.dimen.heart_width);
                float heart_height = getResources().getDimension(R.dimen.heart_height);

                final ImageView inHeart = new ImageView(getContext());
                inHeart.setLayoutParams(new ViewGroup.LayoutParams((int) heart_width, (int) heart_height));
                inHeart.setImageResource(R.drawable.nonframed_heart_14);
                parent.addView(inHeart);

                //translationはadd Viewの左上からのoffsetだからwindow sizeのoffsetは引く
                inHeart.setTranslationX(start.left - offset.left);
                inHeart.setTranslationY(start.top - offset.top);
                inHeart.animate()
                        .translationX(profile.left - offset.left + (profileView.getWidth() - heart_width) / 2)
                        .translationY(profile.top - offset.top + (profileView.getHeight() - heart_height) / 2)
                        .setDuration(1000)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // The copy is removed from whatever parent it has when the
                                // animation ends, and nothing happens if it is already detached.
                                ViewGroup heartParent = (ViewGroup) inHeart.getParent();
                                if (heartParent != null) {
                                    heartParent.removeView(inHeart);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Holds an ordered queue of segments and loads one segment per page. segmentIndex is the next
     * segment to fetch, and each successful page advances it. Commented segments are always queued
     * before recommended ones, because the recommended request is started only after the followed
     * request has finished.
     */
    static class TopicLoader {
        /**
         * Every callback is delivered on the main thread, because each request is observed with
         * AndroidSchedulers.mainThread().
         */
        interface PageListener {
            void onLoading();

            void onError(Throwable error);

            void onPage(List<Topic> topics, Slug header, int type);

            void onNeedMore();

            void onEmpty();
        }

        private Context context;
        private final CompositeSubscription subscriptions;

        private List<Segment> segments = new ArrayList<>();
        private int segmentIndex = 0;
        private PageListener listener;
        /**
         * Set once recommended ids arrive, even when there are none, and cleared if that request
         * fails. onNeedMore is only sent while it is true.
         */
        private boolean hasRecommended = false;
        /**
         * Static, so one flag is shared by every loader instance. It blocks overlapping loadNext
         * calls and is cleared by advance, a failed segment, cancel, or finding no segment left.
         */
        private static boolean loading = false;

        TopicLoader(Context context) {
            this.context = context;
            subscriptions = new CompositeSubscription();
            // Starts the chain: followed topics first, then recommended ids, then the first
            // segment.
            loadFollowedTopics();
        }

        public void setListener(PageListener listener) {
            this.listener = listener;
        }

        /**
         * With three segments and segmentIndex 3, the flag is set and cleared again and nothing is
         * requested.
         */
        public void loadNext() {
            if (loading) {
                return;
            }

            loading = true;
            if (segments.size() > segmentIndex) {
                loadSegment(segments.get(segmentIndex));
            } else {
                loading = false;
            }
        }

        /**
         * Continues automatically only into an active segment, which is the first one of its kind.
         * With commented chunks c0 c1 and recommended chunks r0 r1, c0 loads at start, c1 waits
         * for a scroll, and r0 follows straight after c1. r1 waits for the next scroll.
         */
        public void advance() {
            loading = false;
            segmentIndex += 1;
            if (segments.size() > segmentIndex &&
                    segments.get(segmentIndex).isActive()) {
                loadNext();
            }
        }

        private void loadFollowedTopics() {
            Subscription subscription = ApiClient.getService(context)
                    .getLastTalkedTopics()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TopicsWithLastTalkedAtResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        // The error is reported, but the recommended request still runs, so the
                        // list can fill from it alone.
                        @Override
                        public void onError(Throwable e) {
                            listener.onError(e);
                            loadTopicIds();
                        }

                        @Override
                        public void onNext(TopicsWithLastTalkedAtResponse response) {
                            Calendar c = Calendar.getInstance(Locale.JAPAN);
                            c.add(Calendar.DAY_OF_MONTH, -30);
                            // The cutoff is the current time minus 30 days, compared against each
                            // topic's last-talked-at time.
                            final Date readDiscriminator = c.getTime();

                            List<TopicIdWithLastTalkedAt> fTopicIds = response.getResources().getFollowTopicIds();
                            TopicReadStore.getInstance().markReadStates(fTopicIds);
                            // read followed topics talked about within the last 30 days
                            List<Integer> readHistoryIds = Observable.from(fTopicIds)
                                    .filter(new Func1<TopicIdWithLastTalkedAt, Boolean>() {
                                        @Override
                                        public Boolean call(TopicIdWithLastTalkedAt topicId) {
                                            return topicId.getLastTalkedAt() != null &&
                                                    topicId.getLastTalkedAt().after(readDiscriminator) &&
                                                    topicId.isRead();
                                        }
                                    })
                                    .map(new Func1<TopicIdWithLastTalkedAt, Integer>() {
                                        @Override
                                        public Integer call(TopicIdWithLastTalkedAt topicId) {
                                            return topicId.getId();
                                        }
                                    })
                                    .toList()
                                    .toBlocking()
                                    .single();

                            // Queuing the commented segments before starting loadTopicIds keeps
                            // them ahead of the recommended ones in the list.
                            addCommented(chunkIds(readHistoryIds));
                            loadTopicIds();
                        }
                    });

            subscriptions.add(subscription);
        }

        private void loadTopicIds() {
            Subscription subscription = ApiClient.getService(context)
                    .getRecommendedTopics()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<TopicIdsResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            listener.onError(e);
                            // With no recommended segments, loadNext still loads any commented
                            // segments that were queued.
                            hasRecommended = false;
                            loadNext();
                        }

                        @Override
                        public void onNext(TopicIdsResponse response) {
                            List<Integer> topicIds = response.getResources().getTopicIds();
                            // If the ids are empty but commented segments exist, addRecommended
                            // adds no segment yet still sets hasRecommended, and loadNext
                            // continues with the commented ones.
                            if (topicIds.size() == 0 && segments.isEmpty()) {
                                listener.onEmpty();
                            } else {
                                addRecommended(chunkIds(topicIds));
                                loadNext();
                            }
                        }
                    });
            subscriptions.add(subscription);
        }

        public void addCommented(List<String> ids) {
            addSegment(ids, Segment.TYPE_UNREAD, "コメントがあった♡トピック");
        }

        public void addRecommended(List<String> ids) {
            addSegment(ids, Segment.TYPE_RECOMMENDED, "ハルモからのおすすめトピック");
            hasRecommended = true;
        }

        /**
         * Builds one Segment per chunk, all sharing one type and header text. This runs
         * synchronously, like the filter above.
         */
        private void addSegment(List<String> ids, final int type, final String header) {
            List<Segment> newSegments = Observable.from(ids)
                    .map(new Func1<String, Segment>() {
                        @Override
                        public Segment call(String s) {
                            return new Segment(type, s, header);
                        }
                    })
                    .toList()
                    .toBlocking()
                    .single();
            // append if page not empty
            if (newSegments.size() != 0) {
                // Only the first chunk of the kind is active, so only it returns a header and only
                // it is loaded automatically by advance.
                newSegments.get(0).setActive(true);
                segments.addAll(newSegments);
            }
        }

        // chunk per 30 ids
        private List<String> chunkIds(List<Integer> ids) {
            ArrayList<String> strings = new ArrayList<>();
            int size = ids.size();
            // With 65 ids the ranges are 0–30, 30–60 and 60–65, giving three comma-joined strings.
            // An empty list gives an empty result.
            for (int i = 0; i < size; i += 30) {
                int range = Math.min(i + 30, size);
                strings.add(TextUtils.join(",", ids.subList(i, range)));
            }
            return strings;
        }

        /**
         * Fetches the topics named by the segment's comma-joined ids. The flatMap sits before
         * observeOn, so TopicResponseMapper runs on the io thread and only the finished TopicPage
         * reaches the main thread.
         */
        private void loadSegment(final Segment segment) {
            listener.onLoading();
            final String key = segment.getKey();
            Subscription subscription = ApiClient.getService(context)
                    .getTopicsByIds(key, null)
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Func1<TopicsResponse, Observable<TopicPage>>() {
                        @Override
                        public Observable<TopicPage> call(TopicsResponse topicsResponse) {
                            return TopicResponseMapper.mapTopics(topicsResponse, context);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<TopicPage>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // segmentIndex is left unchanged, so the next loadNext asks for the
                            // same segment again.
                            loading = false;
                            listener.onError(e);
                        }

                        @Override
                        public void onNext(TopicPage page) {
                            List<JsonTopic> jsonTopics = page.getTopics();
                            List<Topic> topics = new ArrayList<>();
                            for (JsonTopic jsonTopic : jsonTopics) {
                                topics.add(new Topic(jsonTopic));
                            }
                            listener.onPage(topics, segment.getHeader(), segment.getType());
                            // advance may already start the next request, so onNeedMore below is
                            // only checked against the index after advancing.
                            advance();
                            // True once the last queued segment has loaded and recommended ids had
                            // arrived.
                            if (segments.size() <= segmentIndex && hasRecommended) {
                                listener.onNeedMore();
                            }
                        }
                    });

            subscriptions.add(subscription);
        }

        public void cancel() {
            subscriptions.unsubscribe();
            // A request cut off here never clears the shared flag, which would stop every later loader.
            loading = false;
        }

        /**
         * One request's worth of topics: key holds up to 30 comma-joined ids, and type selects how
         * the page is added to the adapter.
         */
        class Segment {
            static final int TYPE_UNREAD = 1;
            static final int TYPE_RECOMMENDED = 2;

            private int type;
            private Slug header;
            private String key;
            private boolean active = false;

            Segment(int type, String key, String header) {
                this.type = type;
                this.key = key;
                this.header = new Slug(header);
            }

            public String getKey() {
                return key;
            }

            public int getType() {
                return type;
            }

            public Slug getHeader() {
                // Returns the header only for the active segment, so later chunks of the same kind
                // are appended without a header row.
                return active ? header : null;
            }

            public void setActive(boolean active) {
                this.active = active;
            }

            public boolean isActive() {
                return active;
            }
        }
    }


}
