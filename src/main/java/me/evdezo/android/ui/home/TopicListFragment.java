/*
 * Shows one category's topics, or recommended topics when no category resolves, in a two-column
 * grid with pull-to-refresh and paged loading. newInstance stores a tab position, and
 * onActivityCreated turns it into a category and builds the adapter, grid and scroll listeners;
 * refresh() must come after that. A load fetches every topic id first, then requests topics by id
 * in pages of 30 as the list scrolls, tracked by page and hasMore. Heart taps follow or unfollow a
 * topic and post EventBus events, which this fragment also receives to update the adapter. All
 * requests share one CompositeSubscription, cancelled in onDestroyView.
 */
package me.evdezo.android.ui.home;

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

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;
import rx.functions.Func1;

import java.util.ArrayList;
import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.api.EvdezoApi;
import me.evdezo.android.data.api.TopicResponseMapper;
import me.evdezo.android.data.model.PageCursor;
import me.evdezo.android.data.model.TopicPage;
import me.evdezo.android.data.model.Topic;
import me.evdezo.android.data.model.json.Category;
import me.evdezo.android.data.model.json.JsonTopic;
import me.evdezo.android.data.model.json.TopicIdsResponse;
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
import me.evdezo.android.utils.DialogLauncher;
import me.evdezo.android.utils.ErrorHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TopicListFragment extends Fragment {
    @Bind(R.id.list)
    RecyclerView list;
    @Bind(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Created in onActivityCreated. refresh and the swipe listener both use it, so neither may run
     * earlier.
     */
    private TopicLayoutAdapter adapter;

    /**
     * Collects every request started while this view exists.
     */
    private CompositeSubscription subscriptions;

    /**
     * Null when the tab position has no category, which makes loadTopicIds request recommended
     * topics.
     */
    private Category category;
    private CategoryManager categoryManager;
    /**
     * Set by refresh() and cleared in onStop(), so refresh() starts at most one load until onStop() runs.
     */
    private boolean loaded = false;
    /**
     * Holds all ids for the current load and is replaced by each id response. Each page is a
     * sublist of it.
     */
    private List<Integer> topicIds = new ArrayList<>();
    private static final int PAGE_SIZE = 30;
    /**
     * Counts the pages already added. Page n covers ids n*30 up to, but not including, (n+1)*30.
     */
    private int page;
    /**
     * True only while another page can be requested. It is cleared before each page request, so
     * the scroll listener cannot start a second one while one is pending.
     */
    private boolean hasMore;
    /**
     * Shown at the end of the list while a request runs, and removed when its response or error
     * arrives.
     */
    private View loadingFooter;

    /**
     * The position is read back in onActivityCreated() to pick the category, so the key must match "page_position"
     * there.
     */
    public static TopicListFragment newInstance(int position) {
        TopicListFragment fragment = new TopicListFragment();
        Bundle args = new Bundle();
        args.putInt("page_position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_view_refresh, container, false);
        ButterKnife.bind(this, view);

        categoryManager = CategoryManager.getInstance(getContext());

        // Registered here and unregistered in onDestroyView, so events are handled only while the
        // view exists.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The position indexes the full category list. An out-of-range position gives null and
        // thus recommended topics.
        if (getArguments() != null && categoryManager != null) {
            category = categoryManager.getCategoryAt(getArguments().getInt("page_position"));
        }

        // A fresh composite is needed because the earlier one was unsubscribed in onDestroyView,
        // and RxJava cancels anything added to an unsubscribed composite at once.
        subscriptions = new CompositeSubscription();

        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        // Unlike refresh(), a swipe reloads whatever the loaded flag says, starting again from
        // page 0.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        adapter.clearAll();
                        page = 0;
                        hasMore = false;
                        loadTopicIds();
                    }
                }
        );

        adapter = new TopicLayoutAdapter(getActivity()) {
            @Override
            protected void trackTopicView(Topic topic) {
                super.trackTopicView(topic);
                TopicListFragment.this.startActivity(TopicActivity.intentForTopic(TopicListFragment.this.getActivity(), topic));
            }

            @Override
            protected void onHeartClicked(HeartView heartView, Topic topic) {
                super.onHeartClicked(heartView, topic);
                // The state is read after super.onHeartClicked, so the branch acts on the state
                // the adapter leaves. Only a follow gets the flying-heart animation.
                if (topic.isFollowed()) {
                    animateHeart(heartView);
                    loveTopic(topic);
                } else {
                    unloveTopic(topic);
                }
            }
        };
        // View type 0 takes one column, everything else spans both
        GridLayoutManager.SpanSizeLookup gridSpanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == 0 ? 1 : 2;
            }
        };
        gridSpanSizeLookup.setSpanIndexCacheEnabled(true);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(gridSpanSizeLookup);
        list.setLayoutManager(gridLayoutManager);
        list.addItemDecoration(new SpacingItemDecoration(getResources()));
        list.setAdapter(adapter);

        // Inflated against list to get its layout params but not attached. The adapter adds and
        // removes it as a footer.
        loadingFooter = LayoutInflater.from(getContext()).inflate(R.layout.loading_footer, list, false);

        list.addOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                // A page is requested only when the previous one has finished and ids remain. With
                // 75 ids and page 2, ids 60 to 74 are requested: the last, partial page.
                if (hasMore && topicIds.size() > page * PAGE_SIZE) {
                    adapter.addFooter(loadingFooter);
                    // Clearing hasMore first stops further scroll events from requesting the same
                    // page again. handleTopicPage sets it again on success.
                    hasMore = false;
                    loadTopics(topicIds.subList(page * PAGE_SIZE, Math.min((page + 1) * PAGE_SIZE, topicIds.size())));
                }
            }
        });

        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The footer shows loading until the first refresh. page and hasMore start cleared, so
        // scrolling loads nothing before then.
        adapter.addFooter(loadingFooter);
        page = 0;
        hasMore = false;
    }

    @Subscribe
    public void onDeleteTopic(ItemIdHolder itemIdHolder) {
        adapter.removeTopic(itemIdHolder.getItemId());
    }

    @Subscribe
    public void onLoveTopic(ReadSync loveTopicEvent) {
        adapter.updateTopic(loveTopicEvent.getResourceId(),loveTopicEvent.isSyncRequired(),loveTopicEvent.getVersion());
    }

    @Subscribe
    public void onUpdateTags(ItemBatch itemBatch) {
        adapter.setTopicReplies(itemBatch.getBatchId(), itemBatch.getItems());
    }

    @Subscribe
    public void onLoveTag(AlertSync replyLovedEvent) {
        adapter.updateReply(replyLovedEvent.getAlertId(),replyLovedEvent.isAutoSync(),replyLovedEvent.getTopicId());
    }

    @Subscribe
    public void onTappedTopic(ViewedHistorySync viewedHistorySync) {
        adapter.refreshTopic(viewedHistorySync.getResourceId());
    }


    /**
     * Only the first call after creation or after onStop() triggers a load, so repeated calls do not
     * refetch.
     */
    public void refresh() {
        if (!loaded) {
            // The list is emptied and paging reset before the id request goes out, so the old
            // topics disappear at once.
            adapter.clearAll();
            page = 0;
            hasMore = false;
            loadTopicIds();
            loaded = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        loaded = false;
    }

    private void loadTopicIds() {
        EvdezoApi service = ApiClient.getService(getActivity());
        // A null category requests recommended topics instead of one category's ids.
        Observable<TopicIdsResponse> topicIdsResponseObservable = category != null ?
                service.getCategoryTopicIds(category.getId()) :
                service.getRecommendedTopics();
        Subscription subscription =
                topicIdsResponseObservable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer() {
                                   @Override
                                   public void onCompleted() {

                                   }

                                   @Override
                                   public void onError(Throwable e) {
                                       // After a failure hasMore stays false, so scrolling loads
                                       // nothing more until a refresh or swipe starts a new load.
                                       swipeRefreshLayout.setRefreshing(false);
                                       adapter.removeFooters();
                                       ErrorHandler.handleError(TopicListFragment.this.getContext(), e);
                                   }

                                   @Override
                                   public void onNext(Object o) {
                                       handleTopicIds((TopicIdsResponse) o);
                                   }

                                   public void handleTopicIds(TopicIdsResponse topicIdsResponse) {
                                       // Replaces the id list for this load; page is still 0, as
                                       // reset by the caller.
                                       topicIds = topicIdsResponse.getResources().getTopicIds();

                                       // With no ids, the empty-tab message is shown instead of
                                       // requesting topics.
                                       if (topicIds.size() == 0) {
                                           swipeRefreshLayout.setRefreshing(false);
                                           adapter.removeFooters();
                                           adapter.addItem(new PageCursor(TopicListFragment.this.getString(R.string.home_tab_empty)));
                                       } else {
                                           // The first page is ids 0 up to 30, or fewer if fewer
                                           // exist. page only advances when its topics arrive.
                                           loadTopics(topicIds.subList(0, Math.min(PAGE_SIZE, topicIds.size())));
                                       }
                                   }
                               }
                        );

        // Added so onDestroyView can cancel it.
        subscriptions.add(subscription);
    }

    private void loadTopics(List<Integer> topicIds) {
        // The parameter shadows the field: it holds this page's slice of ids, joined with commas
        // into one request, such as 4,9,12.
        Subscription subscription = ApiClient.getService(getActivity())
                .getTopicsByIds(TextUtils.join(",", topicIds),
                        null)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return toTopicPage((TopicsResponse) o);
                    }

                    public Observable<TopicPage> toTopicPage(TopicsResponse topicsResponse) {
                        return TopicResponseMapper.mapTopics(topicsResponse, TopicListFragment.this.getContext());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        adapter.removeFooters();
                        ErrorHandler.handleError(TopicListFragment.this.getContext(), e);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleTopicPage((TopicPage) o);
                    }

                    public void handleTopicPage(TopicPage topicPage) {
                        // The spinner and footer are removed before the items are added, so the
                        // footer does not end up above the new topics.
                        swipeRefreshLayout.setRefreshing(false);
                        adapter.removeFooters();

                        List<JsonTopic> jsonTopics = topicPage.getTopics();
                        // An empty first page shows the empty message, while an empty later page
                        // adds nothing.
                        if (jsonTopics.isEmpty() && page == 0) {
                            adapter.addItem(new PageCursor(TopicListFragment.this.getString(R.string.home_tab_empty)));
                        }
                        List<Topic> topics = new ArrayList<>();
                        for (JsonTopic jsonTopic : jsonTopics) {
                            topics.add(new Topic(jsonTopic));
                        }
                        adapter.addItems(topics);

                        // The tutorial is requested only for the first page of each load.
                        if (page == 0) {
                            DialogLauncher.showOpenTopicTutorial(TopicListFragment.this.getContext(), TopicListFragment.this.getActivity().getSupportFragmentManager());
                        }

                        // The field topicIds, not the parameter, decides whether ids remain. With
                        // 75 ids, after the first page page is 1 and 75 > 30 keeps hasMore true;
                        // after the third page, 75 > 90 is false and paging ends.
                        page++;
                        hasMore = TopicListFragment.this.topicIds.size() > page * PAGE_SIZE;
                    }
                });

        subscriptions.add(subscription);
    }

    /**
     * Sends the follow request. Both success and failure post a ReadSync, so subscribers,
     * including this fragment through onLoveTopic, redraw the topic.
     */
    private void loveTopic(final Topic topic) {
        EvdezoApi service = ApiClient.getService(getContext());
        Subscription subscription = service
                .followTopic(topic.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Roll back the optimistic follow
                        int followedCount = topic.getFollowedCount();
                        // The count and flag are reverted together before the event is posted, so
                        // subscribers redraw both.
                        followedCount--;
                        topic.setFollowedCount(followedCount);
                        topic.setFollowed(false);
                        EventBus.getDefault().post(new ReadSync(topic, TopicListFragment.this.getActivity(), TopicListFragment.this.getActivity().getSupportFragmentManager()));
                        ErrorHandler.handleError(TopicListFragment.this.getContext(), e);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((Response) o);
                    }

                    public void handleResponse(Response response) {
                        // Posting on success as well lets subscribers pick up the new state.
                        EventBus.getDefault().post(new ReadSync(topic, TopicListFragment.this.getActivity(), TopicListFragment.this.getActivity().getSupportFragmentManager()));
                    }
                });

        subscriptions.add(subscription);
    }

    /**
     * Mirrors loveTopic for the unfollow request. On failure the count goes back up and the topic
     * is marked followed again.
     */
    private void unloveTopic(final Topic topic) {
        EvdezoApi service = ApiClient.getService(getContext());
        Subscription subscription = service
                .unfollowTopic(topic.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Roll back the optimistic unfollow
                        int followedCount = topic.getFollowedCount();
                        followedCount++;
                        topic.setFollowedCount(followedCount);
                        topic.setFollowed(true);
                        EventBus.getDefault().post(new ReadSync(topic, TopicListFragment.this.getActivity(), TopicListFragment.this.getActivity().getSupportFragmentManager()));
                        ErrorHandler.handleError(TopicListFragment.this.getContext(), e);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((Response) o);
                    }

                    public void handleResponse(Response response) {
                        EventBus.getDefault().post(new ReadSync(topic, TopicListFragment.this.getActivity(), TopicListFragment.this.getActivity().getSupportFragmentManager()));
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void onDestroyView() {
        // The views are unbound and events unregistered first. All of this runs on the main
        // thread, so no main-thread callback can arrive between these steps and the cancellation
        // below.
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);

        // Unsubscribe pending requests on the main thread
        Observable.create(new Observable.OnSubscribe() {
                              @Override
                              public void call(Object o) {
                                  cancelSubscriptions((Subscriber) o);
                              }

                              public void cancelSubscriptions(Subscriber<? super Object> subscriber) {
                                  subscriptions.unsubscribe();
                                  subscriber.onCompleted();
                              }
                          }
        )
                .subscribe();
        super.onDestroyView();
    }


    private void animateHeart(HeartView heartView) {
        // Does nothing if the activity has no content root or no view with id profile.
        ViewGroup root = (ViewGroup) getActivity().findViewById(android.R.id.content);

        if (root != null) {
            View profileView = getActivity().findViewById(R.id.profile);
            if (profileView != null) {
                Rect profileRect = new Rect();
                profileView.getGlobalVisibleRect(profileRect);
                Rect startRect = new Rect();
                heartView.getGlobalVisibleRect(startRect);
                Rect stableRect = new Rect();
                heartView.getWindowVisibleDisplayFrame(stableRect);

                float frameWidth = getResources().getDimension(R.dimen.heart_width);
                float frameHeight = getResources().getDimension(R.dimen.heart_height);
                final ImageView heartImageView = new ImageView(getContext());
                heartImageView.setLayoutParams(new ViewGroup.LayoutParams((int) frameWidth, (int) frameHeight));
                heartImageView.setImageResource(R.drawable.nonframed_heart_14);
                root.addView(heartImageView);

                // Fly the heart from the tapped view to the centre of the profile view
                heartImageView.setTranslationX(startRect.left - stableRect.left);
                heartImageView.setTranslationY(startRect.top - stableRect.top);
                heartImageView.animate()
                        .translationX(profileRect.left - stableRect.left + (profileView.getWidth() - frameWidth) / 2)
                        .translationY(profileRect.top - stableRect.top + (profileView.getHeight() - frameHeight) / 2)
                        .setDuration(1000)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // The overlay is removed after the 1000 ms flight, unless it was
                                // already detached.
                                ViewGroup parent = (ViewGroup) heartImageView.getParent();
                                if (parent != null) {
                                    parent.removeView(heartImageView);
                                }
                            }
                        });
            }
        }
    }

}
