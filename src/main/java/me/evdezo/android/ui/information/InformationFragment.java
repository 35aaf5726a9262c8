/*
 * Shows one type of notifications as a paged list with pull-to-refresh. onCreateView sets up the
 * list, adapter, loading footer and scroll listener, then schedules the first load, optionally
 * after 500 ms. Each load asks the API for the page in nextPageId and appends the results. The
 * response sets nextPageId and hasMore, which the endless-scroll listener uses to fetch the next
 * page with a loading footer shown. Tapping a live item opens its topic, and all pending timers
 * and requests are cancelled when the view is destroyed.
 */
package me.evdezo.android.ui.information;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import rx.Subscriber;
import rx.Subscription;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.evdezo.android.R;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.model.Topic;
import me.evdezo.android.data.model.entity.InformationItem;
import me.evdezo.android.data.model.json.InformationResponse;
import me.evdezo.android.data.model.json.JsonInformation;
import me.evdezo.android.data.model.json.Meta;
import me.evdezo.android.data.model.cache.SessionManager;
import me.evdezo.android.ui.common.DividerItemDecoration;
import me.evdezo.android.ui.common.EndlessScrollListener;
import me.evdezo.android.ui.topic.TopicActivity;
import me.evdezo.android.utils.ErrorHandler;

public class InformationFragment extends Fragment {

    @Bind(R.id.list)
    RecyclerView list;
    @Bind(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.empty_text)
    View emptyView;
    private InformationAdapter adapter;
    private View loadingFooter;
    /**
     * This is true only after a response reports a positive next page id. It also serves as a
     * guard: it is cleared before each paged load so further scroll events cannot start a second
     * request.
     */
    private boolean hasMore;
    /**
     * When this is null, the request is for the first page; it is null again after refresh or
     * after the last page.
     */
    private Integer nextPageId;
    private rx.subscriptions.CompositeSubscription subscriptions;
    private boolean shouldDelayLoad;

    public static InformationFragment newInstance(String type, boolean shouldDelayToLoad) {
        InformationFragment fragment = new InformationFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putBoolean("shouldDelayToLoad", shouldDelayToLoad);
        fragment.setArguments(args);
        return fragment;
    }

    private String getType() {
        String type = "";
        // Without arguments the type is the empty string.
        if (getArguments() != null) type = getArguments().getString("type");
        return type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_information_new, container, false);
        ButterKnife.bind(this, rootView);

        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.addItemDecoration(new DividerItemDecoration(getActivity(), 0, R.dimen.recycler_view_divider_margin));

        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Paging is reset so the new load starts from the first page into an empty list.
                adapter.clearAll();
                nextPageId = null;
                hasMore = false;
                loadInformation();
            }
        });

        subscriptions = new rx.subscriptions.CompositeSubscription();

        adapter = new InformationAdapter(getActivity()) {

            @Override
            protected void onItemClick(InformationItem item, int position) {
                super.onItemClick(item, position);

                Intent intent = null;

                switch (item.getType()) {
                    case "follow_to_my_topic":
                        // A follow notification opens the topic itself, while the talk types open
                        // the topic scrolled to the talk. Nothing opens if the topic or talk is
                        // missing or dead.
                        if (item.getTopic() != null && item.getTopic().isAlive()) {
                            intent = TopicActivity.intentForTopic(getActivity(), new Topic(item.getTopic()));
                        }
                        break;
                    case "like_to_my_talk":
                    case "new_talk_in_my_topic":
                    case "new_talk_in_talked_thread":
                    case "new_talk_in_talked_topic":
                    case "new_talk_in_follow_topic":
                        if (item.getTopic() != null && item.getTalk() != null
                                && item.getTopic().isAlive() && item.getTalk().isAlive()) {
                            intent = TopicActivity.intentForTopicAtTalk(getActivity(), new Topic(item.getTopic()), item.getTalk().getId());
                        }
                        break;
                }

                if (intent != null) {
                    InformationFragment.this.startActivity(intent);
                }
            }

        };

        list.setAdapter(adapter);

        // The footer is inflated once, with the list used only for layout params and not attached.
        // It is reused for every page load.
        loadingFooter = LayoutInflater.from(getActivity()).inflate(R.layout.loading_footer, list, false);

        list.addOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                if (hasMore) {
                    adapter.addFooter(loadingFooter);
                    // hasMore is cleared before loading so repeated onLoadMore calls while this
                    // request is in flight do nothing.
                    hasMore = false;
                    loadInformation();
                }
            }
        });

        hasMore = false;

        // setRefreshing runs on a later pass of the UI loop. The null check covers the view having
        // been unbound by ButterKnife before the runnable runs.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(true);
                }
            }
        });

        shouldDelayLoad = getArguments().getBoolean("shouldDelayToLoad");

        scheduleLoad();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);

        // Unsubscribe on the main thread now, so no callback reaches the destroyed view
        subscriptions.unsubscribe();

        super.onDestroyView();
    }

    private void scheduleLoad() {
        // RxJava's timer emits on its computation scheduler by default, so loadInformation starts
        // from there. The request itself subscribes on io and delivers its results on the main
        // thread.
        Subscription subscription = rx.Observable.timer(shouldDelayLoad ? 500L : 0L, TimeUnit.MILLISECONDS)
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        onTimerFired((Long) o);
                    }

                    public void onTimerFired(Long time) {
                        loadInformation();
                    }
                });
        // Adding the timer to the composite means leaving the view before it fires also cancels
        // the first load.
        subscriptions.add(subscription);
    }

    private void loadInformation() {
        Subscription subscription = ApiClient.getService(getActivity())
                .getNotifications(getType(), nextPageId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((InformationResponse) o);
                    }

                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed load removes the loading footer and leaves hasMore false, so
                        // scrolling fetches nothing more until a pull-to-refresh.
                        swipeRefreshLayout.setRefreshing(false);
                        ErrorHandler.handleError(getActivity(), e);
                        adapter.removeFooters();
                    }

                    public void handleResponse(InformationResponse response) {
                        swipeRefreshLayout.setRefreshing(false);

                        Meta.Paging paging = response.getMeta().getPaging();
                        // The loading footer is removed before the new items are added, so only
                        // items are counted below.
                        adapter.removeFooters();
                        // A next page id of zero or less ends paging. For example, a next id of 42
                        // is sent with the next request and re-enables scroll loading.
                        if (paging.getNextPageId() <= 0) {
                            nextPageId = null;
                            hasMore = false;
                        } else {
                            nextPageId = paging.getNextPageId();
                            hasMore = true;
                        }

                        List<InformationItem> informationItems = new ArrayList<>();
                        // The signed-in user's id is passed to every item built from this
                        // response.
                        int appUserId = SessionManager.getInstance(getActivity()).getAppUserId();

                        for (JsonInformation information : response.getResources().getInformation()) {
                            informationItems.add(new InformationItem(information, appUserId));
                        }

                        adapter.addItems(informationItems);
                        // Footers were removed above, so the count here is the number of items.
                        // The empty view appears only when the list has no items at all.
                        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                    }
                });
        subscriptions.add(subscription);
    }

}
