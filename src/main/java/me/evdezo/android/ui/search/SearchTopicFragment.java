/*
 * Shows topics in a two-column grid, either a popular list or the results of a text search, and
 * sends follow and unfollow requests when a heart is tapped. onActivityCreated() builds the grid
 * and adapter, requests the popular topic ids and, when search text was passed in, starts a
 * search. The ids are kept as a comma-joined string in topicIds, and loadTopicsByIds() turns them
 * into topics whenever the search text is empty. Popular and search requests each live in one
 * Subscription field, so a new request drops the previous one of its kind, while heart requests
 * gather in a CompositeSubscription. Event bus events that arrive while the view exists update or
 * remove topics in the adapter.
 */
package me.evdezo.android.ui.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.okhttp.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;
import rx.functions.Func1;

import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.events.AlertSync;
import me.evdezo.android.events.ItemBatch;
import me.evdezo.android.events.ItemIdHolder;
import me.evdezo.android.events.ReadSync;
import me.evdezo.android.events.ViewedHistorySync;
import me.evdezo.android.data.api.TopicResponseMapper;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.model.TopicPage;
import me.evdezo.android.data.model.Topic;
import me.evdezo.android.data.model.json.JsonTopic;
import me.evdezo.android.data.model.json.TopicIdsResponse;
import me.evdezo.android.data.model.json.TopicsResponse;
import me.evdezo.android.ui.common.TopicLayoutAdapter;
import me.evdezo.android.ui.common.SpacingItemDecoration;
import me.evdezo.android.ui.topic.TopicActivity;
import me.evdezo.android.ui.view.HeartView;
import me.evdezo.android.utils.DialogLauncher;
import me.evdezo.android.utils.ErrorHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SearchTopicFragment extends Fragment {

    /**
     * Comma-joined ids of the popular topics. It is null until the id request succeeds, and while
     * it is null loadTopicsByIds() does nothing.
     */
    private String topicIds;
    /**
     * Kept equal to the "text" argument; empty or null means the popular topics are shown instead
     * of search results.
     */
    private String searchText;
    private TopicLayoutAdapter adapter;

    @Bind(R.id.list) RecyclerView list;
    @Bind(R.id.empty_text) TextView emptyText;
    @Bind(R.id.progress) View progressBar;
    /**
     * Holds first the popular id request and then the topics request built from those ids.
     * Starting from an empty subscription lets each load call unsubscribe() before any request
     * exists.
     */
    private Subscription popularSubscription = Subscriptions.empty();
    /**
     * searchTopics() unsubscribes the previous search before starting the next, so an older,
     * slower reply can't overwrite newer results.
     */
    private Subscription searchSubscription = Subscriptions.empty();
    /**
     * Collects the like and unlike requests so onDestroyView() drops them all together. It is only created in
     * onActivityCreated(), so onDestroyView() relies on onActivityCreated() having run.
     */
    private CompositeSubscription subscriptions;

    /**
     * The text travels in the arguments under "text", where onActivityCreated() reads it back and
     * setSearchText() rewrites it.
     */
    public static SearchTopicFragment newInstance(String searchText) {
        SearchTopicFragment fragment = new SearchTopicFragment();
        Bundle args = new Bundle();
        args.putString("text", searchText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.recycler_empty_progress, container, false);
        ButterKnife.bind(this, view);
        // Events are received only between here and onDestroyView(). The handlers below use the
        // adapter, which exists only once onActivityCreated() has run.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        ButterKnife.unbind(this);
        // All of this runs on the main thread, where every request observer delivers too, so no
        // callback lands between unbind and these unsubscribes, and none reaches the nulled views
        // afterwards.
        popularSubscription.unsubscribe();
        searchSubscription.unsubscribe();
        subscriptions.unsubscribe();
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fresh CompositeSubscription is made for each view because one that was unsubscribed in
        // onDestroyView() would at once unsubscribe anything added to it later.
        subscriptions = new CompositeSubscription();
        emptyText.setText(R.string.search_topic_empty);
        // View type 0 takes one column, every other type spans both columns
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == 0 ? 1 : 2;
            }
        };
        // Caching span indexes lets the grid find the column of a far position without walking
        // every earlier one; a position's span size depends only on its view type.
        spanSizeLookup.setSpanIndexCacheEnabled(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(spanSizeLookup);
        list.setLayoutManager(layoutManager);
        list.addItemDecoration(new SpacingItemDecoration(getResources()));
        // Tapping a topic runs the adapter's own tracking first and then opens the topic in
        // TopicActivity.
        adapter = new TopicLayoutAdapter(getContext()) {
            @Override
            protected void trackTopicView(Topic topic) {
                super.trackTopicView(topic);
                SearchTopicFragment.this.startActivity(TopicActivity.intentForTopic(getContext(), topic));
            }

            @Override
            protected void onHeartClicked(HeartView heartView, Topic topic) {
                super.onHeartClicked(heartView, topic);

                // The state is read after super.onHeartClicked(), so a topic marked followed at
                // this point is sent as a follow request and any other as an unfollow.
                if (topic.isFollowed()) {
                    likeTopic(topic);
                } else {
                    unlikeTopic(topic);
                }
            }


        };
        list.setAdapter(adapter);
        // Missing arguments leave searchText null, which counts as empty, so only the popular
        // topics load.
        searchText = (getArguments() == null ? null : getArguments().getString("text"));
        // Popular ids are requested even when there is search text, so that clearing the text
        // later can show them without a new id request.
        loadPopularTopics();

        if (!TextUtils.isEmpty(searchText)) {
            searchTopics(searchText);
        }
    }

    public void setSearchText(String searchText) {
        // Equal texts, including two nulls, change nothing. The text is stored in the arguments
        // too, because onActivityCreated() reads it back from there.
        if (!TextUtils.equals(this.searchText, searchText)) {
            this.searchText = searchText;
            if (getArguments() != null) {
                getArguments().putString("text", searchText);
            }

            // Before onActivityCreated() has built the adapter, only the text is stored, and onActivityCreated() starts the search
            // itself.
            if (adapter != null) {
                if (TextUtils.isEmpty(searchText)) {
                    // If the ids have not arrived yet this does nothing, and the pending id
                    // request loads the topics itself, because searchText is now empty.
                    loadTopicsByIds();
                } else {
                    // Once the ids are known, the shared field holds the topics request, which
                    // would replace the search results when it arrives.
                    if (topicIds != null) {
                        popularSubscription.unsubscribe();
                    }
                    searchTopics(searchText);
                }
            }
        }
    }

    private void loadPopularTopics() {
        // The progress bar stays visible after the ids arrive; it is hidden by the topics request,
        // by a search result or by an error.
        progressBar.setVisibility(View.VISIBLE);

        popularSubscription.unsubscribe();
        popularSubscription = ApiClient.getService(getContext())
                .getTimelineTopicIds("popular")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TopicIdsResponse>() {
                    @Override
                    public void onCompleted() {
                        // Do nothing
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        ErrorHandler.handleError(getContext(), e);
                    }

                    @Override
                    public void onNext(TopicIdsResponse response) {
                        onTopicIdsLoaded(response);
                    }

                    public void onTopicIdsLoaded(TopicIdsResponse response) {
                        // Ids such as 12 and 34 become "12,34", the form passed to
                        // getTopicsByIds().
                        topicIds = TextUtils.join(",", response.getResources().getTopicIds());

                        // With search text present the ids are only stored, ready for when
                        // setSearchText() clears the text.
                        if (TextUtils.isEmpty(searchText)) {
                            // Inside this callback, loadTopicsByIds() unsubscribes
                            // popularSubscription, which is still this id request, and then
                            // replaces it with the topics request.
                            loadTopicsByIds();
                        }
                    }
                });
    }

    private void loadTopicsByIds() {
        // Without ids there is nothing to request, and the views are left as they are.
        if (topicIds != null) {
            progressBar.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            list.setVisibility(View.GONE);

            popularSubscription.unsubscribe();
            // Each response is mapped to pages, each page is split into its JSON topics and each
            // is wrapped as a Topic. toList() emits one list once the stream completes, so a
            // response with no topics yields an empty list and the empty text is shown.
            popularSubscription = ApiClient.getService(getContext())
                    .getTopicsByIds(topicIds, null)
                    .subscribeOn(Schedulers.io())

                    .flatMap(new Func1<TopicsResponse, Observable<TopicPage>>() {
                        @Override
                        public Observable<TopicPage> call(TopicsResponse response) {
                            return TopicResponseMapper.mapTopics(response, getContext());
                        }
                    })
                    .flatMap(new Func1<TopicPage, Observable<JsonTopic>>() {
                        @Override
                        public Observable<JsonTopic> call(TopicPage topicPage) {
                            return Observable.from(topicPage.getTopics());
                        }
                    })
                    .map(new Func1<JsonTopic, Topic>() {
                        @Override
                        public Topic call(JsonTopic jsonTopic) {
                            return new Topic(jsonTopic);
                        }
                    })
                    .toList()

                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<Topic>>() {
                        @Override
                        public void onNext(List<Topic> topics) {
                            showTopics(topics);
                        }

                        @Override
                        public void onCompleted() {
                            // Do nothing
                        }

                        @Override
                        public void onError(Throwable e) {
                            progressBar.setVisibility(View.GONE);
                            ErrorHandler.handleError(getContext(), e);
                        }

                        public void showTopics(List<Topic> topics) {
                            // Clearing first makes the popular list replace earlier results rather
                            // than follow them; with zero topics the list is hidden and the empty
                            // text shown.
                            adapter.clearAll(); adapter.addItems(topics);
                            progressBar.setVisibility(View.GONE);
                            list.setVisibility(topics.isEmpty() ? View.GONE : View.VISIBLE);
                            emptyText.setVisibility(topics.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    });
        }

    }

    private void searchTopics(String text) {
        progressBar.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        list.setVisibility(View.GONE);

        searchSubscription.unsubscribe();
        // Same mapping as loadTopicsByIds(): the topics are collected into a single list before
        // observeOn() moves delivery to the main thread.
        searchSubscription = ApiClient.getService(getContext())
                .searchTopics(text)
                .subscribeOn(Schedulers.io())

                .flatMap(new Func1<TopicsResponse, Observable<TopicPage>>() {
                    @Override
                    public Observable<TopicPage> call(TopicsResponse response) {
                        return TopicResponseMapper.mapTopics(response, getContext());
                    }
                })
                .flatMap(new Func1<TopicPage, Observable<JsonTopic>>() {
                    @Override
                    public Observable<JsonTopic> call(TopicPage topicPage) {
                        return Observable.from(topicPage.getTopics());
                    }
                })
                .map(new Func1<JsonTopic, Topic>() {
                    @Override
                    public Topic call(JsonTopic jsonTopic) {
                        return new Topic(jsonTopic);
                    }
                })
                .toList()

                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Topic>>() {
                    @Override
                    public void onNext(List<Topic> topics) {
                        showTopics(topics);
                    }

                    @Override
                    public void onCompleted() {
                        // Do nothing
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        ErrorHandler.handleError(getContext(), e);
                    }

                    public void showTopics(List<Topic> topics) {
                        adapter.clearAll(); adapter.addItems(topics);
                        progressBar.setVisibility(View.GONE);
                        list.setVisibility(topics.isEmpty() ? View.GONE : View.VISIBLE);
                        emptyText.setVisibility(topics.isEmpty() ? View.VISIBLE : View.GONE);

                        // Unlike the popular list, each successful search also asks DialogLauncher
                        // to show the open-topic tutorial.
                        DialogLauncher.showOpenTopicTutorial(getActivity(), getActivity().getSupportFragmentManager());
                    }
                });
    }

    @Subscribe
    public void onDeleteTopic(ItemIdHolder itemIdHolder) {
        adapter.removeTopic(itemIdHolder.getItemId());
    }

    /**
     * ReadSync is also what likeTopic() and unlikeTopic() post, so their outcomes come back
     * through this handler to redraw the topic.
     */
    @Subscribe
    public void onLoveTopic(ReadSync readSync) {
        adapter.updateTopic(readSync.getResourceId(), readSync.isSyncRequired(), readSync.getVersion());
    }

    @Subscribe
    public void onUpdateTags(ItemBatch batch) {
        adapter.setTopicReplies(batch.getBatchId(), batch.getItems());
    }

    @Subscribe
    public void onLoveTag(AlertSync alertSync) {
        adapter.updateReply(alertSync.getAlertId(), alertSync.isAutoSync(), alertSync.getTopicId());
    }

    @Subscribe
    public void onTappedTopic(ViewedHistorySync viewedHistorySync) {
        adapter.refreshTopic(viewedHistorySync.getResourceId());
    }

    private void unlikeTopic(final Topic topic) {
        Subscription subscription = ApiClient.getService(getContext())
                .unfollowTopic(topic.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onNext(Response response) {
                        onUnliked(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The unfollow failed, so the local topic is put back to followed with one
                        // more follower, e.g. 4 becomes 5, and the ReadSync post lets listeners,
                        // this fragment included, redraw it.
                        topic.setFollowedCount(topic.getFollowedCount() + 1);
                        topic.setFollowed(true);
                        EventBus.getDefault().post(new ReadSync(topic, getActivity(), getActivity().getSupportFragmentManager()));
                        ErrorHandler.handleError(getContext(), e);
                    }

                    @Override
                    public void onCompleted() {
                        // Do nothing
                    }

                    public void onUnliked(Response response) {
                        // On success the topic is posted unchanged, so listeners redraw it with
                        // its current state.
                        EventBus.getDefault().post(new ReadSync(topic, getActivity(), getActivity().getSupportFragmentManager()));
                    }
                });

        // Unlike searches, like and unlike requests never cancel each other. Several can run at
        // once, and all of them are dropped in onDestroyView().
        subscriptions.add(subscription);
    }

    private void likeTopic(final Topic topic) {
        Subscription subscription = ApiClient.getService(getContext())
                .followTopic(topic.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onNext(Response response) {
                        onLiked(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The follow failed, so followed goes back to false and the count drops by
                        // one, e.g. 6 becomes 5, before listeners are told to redraw.
                        topic.setFollowedCount(topic.getFollowedCount() - 1);
                        topic.setFollowed(false);
                        EventBus.getDefault().post(new ReadSync(topic, getActivity(), getActivity().getSupportFragmentManager()));
                        ErrorHandler.handleError(getContext(), e);
                    }

                    @Override
                    public void onCompleted() {
                        // Do nothing
                    }

                    public void onLiked(Response response) {
                        EventBus.getDefault().post(new ReadSync(topic, getActivity(), getActivity().getSupportFragmentManager()));
                    }
                });

        // Added without cancelling earlier heart requests, just as in unlikeTopic().
        subscriptions.add(subscription);
    }
}
