/*
 * Shows a user's followed topics in a two-column grid that loads page by page as the list scrolls.
 * Loading runs in two phases. loadSynchroTopics pages through the first topic request. When that
 * runs out (an empty page, or a next page id of zero or less), it resets the page id and hands
 * over to loadTopics, which pages through a second request. Each phase puts a header Slug before
 * its first page. Both boolean flags are cleared while a request is pending, and afterwards they
 * tell the scroll listener which phase to continue. Every request goes into one
 * CompositeSubscription that is cancelled when the view is destroyed, and EventBus events update
 * rows in the adapter.
 */
package me.evdezo.android.ui.synchro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.okhttp.Response;

import rx.Observable;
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
import me.evdezo.android.data.model.Slug;
import me.evdezo.android.data.model.Topic;
import me.evdezo.android.data.model.TopicPage;
import me.evdezo.android.data.model.User;
import me.evdezo.android.data.model.json.JsonTopic;
import me.evdezo.android.data.model.json.Meta;
import me.evdezo.android.data.model.json.TopicsResponse;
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
import me.evdezo.android.utils.AnalyticsTracker;
import me.evdezo.android.utils.ErrorHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SynchroTopicListFragment extends Fragment {
    @Bind(R.id.list) RecyclerView list;
    @Bind(R.id.empty_text) TextView emptyText;

    /**
     * Read from the fragment arguments in onActivityCreated; its id selects whose topics are
     * requested, and its name fills the second header.
     */
    private User user;
    /**
     * Holds every network subscription so onDestroyView can cancel them together; it is created in
     * onActivityCreated, so no request may start before then.
     */
    private CompositeSubscription subscriptions;
    /**
     * Page id for the next request of whichever phase is active; null means the first page, which
     * also makes that phase add its header. It is reset to null when the first phase ends, so the
     * second phase starts from its own first page.
     */
    private Integer nextPageId;
    /**
     * At most one of these two flags is true at a time. The scroll listener continues the phase
     * whose flag is set and does nothing when both are false, which is the case while a request is
     * in flight and after the last page.
     */
    private boolean hasMoreSynchroPages;
    private boolean hasMoreTopicPages;

    private TopicLayoutAdapter adapter;
    private RecyclerView.ItemDecoration itemDecoration;
    /**
     * Loading spinner row, added while a page is requested and removed when its result or error
     * arrives.
     */
    private View footerView;

    /**
     * Reads the adapter field when asked, so the adapter must be assigned before the layout
     * manager first lays out rows; onActivityCreated builds it before calling setupLayoutManager.
     */
    private final GridLayoutManager.SpanSizeLookup spanSizeLookup =
            new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // View type 0 takes one column, everything else spans the full width
                    return adapter.getItemViewType(position) == 0 ? 1 : 2;
                }
            };

    /**
     * Stores the user as a Serializable argument under the key that onActivityCreated reads back,
     * so a framework-recreated fragment gets the same user.
     */
    public static SynchroTopicListFragment newInstance(User user) {
        SynchroTopicListFragment fragment = new SynchroTopicListFragment();
        Bundle args = new Bundle();
        args.putSerializable("user", user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_topic, container, false);
        ButterKnife.bind(this, view);
        // Registered here and unregistered in onDestroyView, so events are only handled while the
        // view and its bound fields exist.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // Everything the loaders and the scroll listener use is built here, before the first
        // request starts at the end of this method.
        user = (User) getArguments().getSerializable("user");
        subscriptions = new CompositeSubscription();
        itemDecoration = new SpacingItemDecoration(getResources());
        adapter = new TopicLayoutAdapter(getActivity()) {
            @Override
            protected void trackTopicView(Topic topic) {
                AnalyticsTracker.getInstance().trackTopicTappedSynchro(topic.getId(), topic.isFollowed(),
                        topic.isFollowed());
                SynchroTopicListFragment.this.startActivity(TopicActivity.intentForTopic(SynchroTopicListFragment.this.getActivity(), topic));
            }

            @Override
            protected void onHeartClicked(HeartView heartView, Topic topic) {
                // The superclass handler runs first; the topic's followed flag as it stands
                // afterwards decides whether a follow or an unfollow request is sent.
                super.onHeartClicked(heartView, topic);
                if (topic.isFollowed()) {
                    likeTopic(topic);
                } else {
                    unlikeTopic(topic);
                }
            }
        };

        // Must come after the adapter is created, because the span lookup queries it.
        setupLayoutManager();
        list.setAdapter(adapter);
        list.addOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                // The flags are cleared before loading so further scroll callbacks cannot start a
                // duplicate request; the loader's result sets one again if another page exists.
                if (hasMoreSynchroPages) {
                    hasMoreSynchroPages = false;
                    hasMoreTopicPages = false;
                    loadSynchroTopics();
                    adapter.addFooter(footerView);
                } else if (hasMoreTopicPages) {
                    hasMoreSynchroPages = false;
                    hasMoreTopicPages = false;
                    loadTopics();
                    adapter.addFooter(footerView);
                }
            }
        });

        // Inflated with the list as parent only for layout params, not attached; the adapter shows
        // it as a footer during the first load.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_footer, list, false);
        adapter.addFooter(footerView);
        // Starts the first phase with nextPageId still null, so the first page comes back with its
        // header.
        loadSynchroTopics();
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
        // The pending requests are unsubscribed right away, before another callback runs.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                subscriptions.unsubscribe();
                subscriber.onCompleted();
            }
        }).subscribe();
        super.onDestroyView();
    }

    @Subscribe
    public void onDeleteTopic(ItemIdHolder data) {
        adapter.removeTopic(data.getItemId());
    }

    /**
     * Also receives the ReadSync events that likeTopic and unlikeTopic post from this fragment, so
     * a heart tap's outcome or rollback reaches the adapter through this method.
     */
    @Subscribe
    public void onLoveTopic(ReadSync loveTopic) {
        adapter.updateTopic(loveTopic.getResourceId(), loveTopic.isSyncRequired(), loveTopic.getVersion());
    }

    @Subscribe
    public void onUpdateTags(ItemBatch addTag) {
        adapter.setTopicReplies(addTag.getBatchId(), addTag.getItems());
    }

    @Subscribe
    public void onLoveTag(AlertSync loveTag) {
        adapter.updateReply(loveTag.getAlertId(), loveTag.isAutoSync(), loveTag.getTopicId());
    }

    @Subscribe
    public void onTappedTopic(ViewedHistorySync tappedTopic) {
        adapter.refreshTopic(tappedTopic.getResourceId());
    }

    private void setupLayoutManager() {
        // Lets the grid cache the span index it derives for each position instead of recomputing
        // it from the start of the list.
        spanSizeLookup.setSpanIndexCacheEnabled(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(spanSizeLookup);
        list.setLayoutManager(layoutManager);
        list.addItemDecoration(itemDecoration);
    }

    /**
     * Shows emptyText instead of the list when the adapter has no items; it is called after pages
     * are added and when the second phase returns nothing.
     */
    private void updateEmptyState() {
        boolean isEmpty = adapter.getItemCount() == 0;
        list.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyText.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    private void loadSynchroTopics() {
        // Captured before the request because onNext changes nextPageId; null here means this is
        // the first page of the phase, which gets the header.
        final Integer pageId = nextPageId;
        Subscription subscription =
                ApiClient.getService(getActivity())
                        .getFollowedTopics(user.getId(), true, true, null, nextPageId)
                        .subscribeOn(Schedulers.io())
                        .flatMap(new Func1<TopicsResponse, Observable<TopicPage>>() {
                            @Override
                            public Observable<TopicPage> call(TopicsResponse response) {
                                return TopicResponseMapper.mapTopics(response, SynchroTopicListFragment.this.getContext());
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<TopicPage>() {
                            @Override
                            public void onCompleted() {
                                // No-op
                            }

                            @Override
                            public void onError(Throwable error) {
                                // Drops the spinner; the flags stay false, so scrolling will not
                                // retry this phase.
                                adapter.removeFooters();
                                ErrorHandler.handleError(SynchroTopicListFragment.this.getActivity(), error);
                            }

                            @Override
                            public void onNext(TopicPage response) {
                                adapter.removeFooters();

                                List<JsonTopic> topics = response.getTopics();
                                // An empty page ends this phase; the footer is put back because
                                // the second phase starts straight away from its first page.
                                if (topics.isEmpty()) {
                                    nextPageId = null;
                                    hasMoreSynchroPages = false;
                                    hasMoreTopicPages = false;
                                    adapter.addFooter(footerView);
                                    loadTopics();
                                } else {
                                    List<Object> items = new ArrayList<>();
                                    // For example, a first page of 10 topics with next page id 2
                                    // adds the header plus 10 topics, stores 2 and sets
                                    // hasMoreSynchroPages; the next scroll requests page 2, which
                                    // adds its topics without a header.
                                    if (pageId == null) {
                                        items.add(new Slug(SynchroTopicListFragment.this.getString(R.string.synchro_header_synchro_topic)));
                                    }
                                    for (JsonTopic jsonTopic : topics) {
                                        items.add(new Topic(jsonTopic));
                                    }
                                    adapter.addItems(items);
                                    updateEmptyState();

                                    Meta.Paging paging = response.getPaging();
                                    // A next page id of zero or less marks the last page of this
                                    // phase, so the second phase begins at once; unlike the
                                    // empty-page case, no footer is added for it.
                                    if (paging.getNextPageId() <= 0) {
                                        nextPageId = null;
                                        hasMoreSynchroPages = false;
                                        hasMoreTopicPages = false;
                                        loadTopics();
                                    } else {
                                        nextPageId = paging.getNextPageId();
                                        hasMoreSynchroPages = true;
                                        hasMoreTopicPages = false;
                                    }
                                }
                            }
                        });
        subscriptions.add(subscription);
    }

    private void loadTopics() {
        final Integer pageId = nextPageId;
        Subscription subscription =
                ApiClient.getService(getActivity())
                        .getFollowedTopics(user.getId(), true, null, true, nextPageId)
                        .subscribeOn(Schedulers.io())
                        .flatMap(new Func1<TopicsResponse, Observable<TopicPage>>() {
                            @Override
                            public Observable<TopicPage> call(TopicsResponse response) {
                                return TopicResponseMapper.mapTopics(response, SynchroTopicListFragment.this.getContext());
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<TopicPage>() {
                            @Override
                            public void onCompleted() {
                                // No-op
                            }

                            @Override
                            public void onError(Throwable error) {
                                ErrorHandler.handleError(SynchroTopicListFragment.this.getActivity(), error);
                                adapter.removeFooters();
                            }

                            @Override
                            public void onNext(TopicPage response) {
                                adapter.removeFooters();

                                List<JsonTopic> topics = response.getTopics();
                                // An empty page ends loading entirely; if nothing was ever added,
                                // updateEmptyState shows the empty text.
                                if (topics.isEmpty()) {
                                    nextPageId = null;
                                    hasMoreSynchroPages = false;
                                    hasMoreTopicPages = false;
                                    updateEmptyState();
                                } else {
                                    List<Object> items = new ArrayList<>();
                                    if (pageId == null) {
                                        // The header text is formatted with the user's name and
                                        // appears only on this phase's first page.
                                        items.add(new Slug(SynchroTopicListFragment.this.getString(R.string.synchro_header_topic,
                                                user.getName())));
                                    }
                                    for (JsonTopic jsonTopic : topics) {
                                        items.add(new Topic(jsonTopic));
                                    }
                                    adapter.addItems(items);
                                    updateEmptyState();

                                    Meta.Paging paging = response.getPaging();
                                    // The last page of this phase leaves both flags false, so no
                                    // later scroll loads anything.
                                    if (paging.getNextPageId() <= 0) {
                                        nextPageId = null;
                                        hasMoreSynchroPages = false;
                                        hasMoreTopicPages = false;
                                    } else {
                                        nextPageId = paging.getNextPageId();
                                        // Only hasMoreTopicPages is set, so the next scroll
                                        // continues this phase rather than going back to the
                                        // first.
                                        hasMoreSynchroPages = false;
                                        hasMoreTopicPages = true;
                                    }
                                }
                            }
                        });
        subscriptions.add(subscription);
    }

    private void likeTopic(final Topic topic) {
        Subscription subscription =
                ApiClient.getService(getContext())
                        .followTopic(topic.getId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Response>() {
                            @Override
                            public void onCompleted() {
                                // No-op
                            }

                            @Override
                            public void onError(Throwable error) {
                                // Undoes the followed state on failure by lowering the count by
                                // one and clearing the flag. It then posts ReadSync, so
                                // onLoveTopic passes the restored state to the adapter, before the
                                // error is reported.
                                topic.setFollowedCount(topic.getFollowedCount() - 1);
                                topic.setFollowed(false);
                                EventBus.getDefault().post(
                                        new ReadSync(topic, SynchroTopicListFragment.this.getActivity(),
                                                SynchroTopicListFragment.this.getActivity().getSupportFragmentManager()));
                                ErrorHandler.handleError(SynchroTopicListFragment.this.getContext(), error);
                            }

                            @Override
                            public void onNext(Response response) {
                                // On success the topic already holds its followed state, so the
                                // event only broadcasts it.
                                EventBus.getDefault().post(
                                        new ReadSync(topic, SynchroTopicListFragment.this.getActivity(),
                                                SynchroTopicListFragment.this.getActivity().getSupportFragmentManager()));
                            }
                        });
        subscriptions.add(subscription);
    }

    private void unlikeTopic(final Topic topic) {
        Subscription subscription =
                ApiClient.getService(getContext())
                        .unfollowTopic(topic.getId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Response>() {
                            @Override
                            public void onCompleted() {
                                // No-op
                            }

                            @Override
                            public void onError(Throwable error) {
                                // Mirror of likeTopic's rollback: raises the count by one and sets
                                // the flag back to true before posting the same event.
                                topic.setFollowedCount(topic.getFollowedCount() + 1);
                                topic.setFollowed(true);
                                EventBus.getDefault().post(
                                        new ReadSync(topic, SynchroTopicListFragment.this.getActivity(),
                                                SynchroTopicListFragment.this.getActivity().getSupportFragmentManager()));
                                ErrorHandler.handleError(SynchroTopicListFragment.this.getContext(), error);
                            }

                            @Override
                            public void onNext(Response response) {
                                EventBus.getDefault().post(
                                        new ReadSync(topic, SynchroTopicListFragment.this.getActivity(),
                                                SynchroTopicListFragment.this.getActivity().getSupportFragmentManager()));
                            }
                        });
        subscriptions.add(subscription);
    }
}
