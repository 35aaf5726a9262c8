/*
 * Fills the tag tab of search. With no query it lists the user's watched tags, fetched by id, and
 * with a query it lists the API's search results. onActivityCreated sets up the list, reads the
 * first query from the arguments, always starts the watched-tags load, and also starts a search
 * when the query is not empty. setQuery switches between the two modes later, and the watched-tags
 * result is shown only if no query is set when it arrives. Each kind of request has its own
 * subscription, which a new call of that kind replaces and onDestroyView releases.
 */
package me.evdezo.android.ui.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.Subscriptions;

import java.util.ArrayList;
import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.api.EvdezoApi;
import me.evdezo.android.data.model.IdName;
import me.evdezo.android.data.model.TopicTag;
import me.evdezo.android.data.model.json.JsonTag;
import me.evdezo.android.data.model.json.TagsResponse;
import me.evdezo.android.ui.common.DividerItemDecoration;
import me.evdezo.android.ui.topic.TagTopicsActivity;
import me.evdezo.android.utils.ErrorHandler;
import me.evdezo.android.utils.WatchedTags;

public class SearchTagFragment extends Fragment {

    @Bind(R.id.list)
    RecyclerView list;

    @Bind(R.id.empty_text)
    TextView emptyText;

    @Bind(R.id.progress)
    View progressBar;

    private TagAdapter adapter;
    private String query;
    /**
     * Last watched-tags result, kept so that clearing the query can show it again without a new
     * request. It is null until that request succeeds.
     */
    private List<JsonTag> tags;

    /**
     * Separate subscriptions mean a new search cancels only the previous search and leaves a
     * running watched-tags load alone.
     */
    private Subscription tagsSubscription = Subscriptions.empty();
    private Subscription searchSubscription = Subscriptions.empty();

    public static SearchTagFragment newInstance(String text) {
        SearchTagFragment fragment = new SearchTagFragment();
        Bundle args = new Bundle();
        // Stored in the arguments so the query survives the fragment being recreated; setQuery
        // updates the same key.
        args.putString("text", text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_empty_progress, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        tagsSubscription.unsubscribe();
        searchSubscription.unsubscribe();
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        emptyText.setText(R.string.search_tag_empty);

        list.addItemDecoration(new DividerItemDecoration(getContext(),
                0, R.dimen.recycler_view_divider_margin));
        list.setItemAnimator(null);

        adapter = new TagAdapter(getContext()) {
            @Override
            protected void onTagClicked(JsonTag tag) {
                super.onTagClicked(tag);
                TopicTag topicTag = new TopicTag(tag);
                SearchTagFragment.this.startActivity(TagTopicsActivity.createIntentWithTag(SearchTagFragment.this.getContext(), topicTag));
            }
        };
        list.setAdapter(adapter);

        // A missing bundle leaves query null, which TextUtils.isEmpty treats as no search.
        query = getArguments() == null ? null : getArguments().getString("text");
        loadWatchedTags();
        if (!TextUtils.isEmpty(query)) {
            searchTags(query);
        }
    }

    public void setQuery(String query) {
        // Repeating the same query does nothing; null and an empty string still count as different
        // values.
        if (!TextUtils.equals(this.query, query)) {
            this.query = query;

            if (getArguments() != null) {
                // Keeps the arguments in step so a recreated fragment starts with the latest
                // query.
                getArguments().putString("text", this.query);
            }

            // Before onActivityCreated there is no adapter, so the query is only stored;
            // onActivityCreated later reads it from the arguments and loads.
            if (adapter != null) {
                if (TextUtils.isEmpty(query)) {
                    showWatchedTags();
                } else {
                    searchTags(query);
                }
            }
        }
    }

    private void loadWatchedTags() {
        progressBar.setVisibility(View.VISIBLE);

        EvdezoApi service = ApiClient.getService(getContext());
        // Read on the calling thread; the subscribe body turns the list into ids on the I/O
        // thread.
        ArrayList<IdName> watchedTags = WatchedTags.getWatchedTags(getContext());
        tagsSubscription.unsubscribe();
        tagsSubscription = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                List<Integer> tagIds = new ArrayList<>();
                for (IdName tag : watchedTags) {
                    tagIds.add(tag.getId());
                }
                // Example: watched tags with ids 4 and 9 give the string 4,9 for getTagsByIds; no
                // watched tags give an empty string.
                subscriber.onNext(TextUtils.join(",", tagIds));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .flatMap(new rx.functions.Func1<String, Observable<TagsResponse>>() {
                    @Override
                    public Observable<TagsResponse> call(String tagIdsString) {
                        return service.getTagsByIds(tagIdsString);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TagsResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        ErrorHandler.handleError(getContext(), e);
                    }

                    @Override
                    public void onNext(TagsResponse tagsResponse) {
                        tags = tagsResponse.getResources().getTags();

                        // If a query was set while this request was running, its search results
                        // stay on screen and the watched tags are only kept for later.
                        if (TextUtils.isEmpty(query)) {
                            showWatchedTags();
                        }
                    }
                });
    }

    private void showWatchedTags() {
        emptyText.setText(R.string.search_watched_tag_empty);
        // Before the watched tags arrive, the adapter keeps its items, but the list is hidden and
        // the empty text is shown.
        if (tags != null) {
            adapter.setTags(tags);
        }

        // list is null once the view is unbound, so visibility changes only while the views are
        // bound.
        if (list != null) {
            progressBar.setVisibility(View.GONE);
            list.setVisibility(tags != null && !tags.isEmpty() ? View.VISIBLE : View.GONE);
            emptyText.setVisibility(tags != null && !tags.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    private void searchTags(String text) {
        // Switches the empty text back from the watched-tags wording and hides everything except
        // the progress view until the search answers.
        emptyText.setText(R.string.search_tag_empty);
        progressBar.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        list.setVisibility(View.GONE);

        EvdezoApi service = ApiClient.getService(getContext());
        // Cancels the previous search so an older, slower response cannot overwrite newer results.
        searchSubscription.unsubscribe();
        searchSubscription = service.searchTags(text).subscribeOn(Schedulers.io())
                .map(new rx.functions.Func1<TagsResponse, List<JsonTag>>() {
                    @Override
                    public List<JsonTag> call(TagsResponse response) {
                        // Runs on the I/O thread because map comes before observeOn; only the tag
                        // list reaches the main thread.
                        return response.getResources().getTags();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<JsonTag>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only the progress view is removed; the list and empty text
                        // stay hidden as they were when the search started.
                        progressBar.setVisibility(View.GONE);
                        ErrorHandler.handleError(getContext(), e);
                    }

                    @Override
                    public void onNext(List<JsonTag> tags) {
                        adapter.setTags(tags);
                        progressBar.setVisibility(View.GONE);
                        // An empty result hides the list and shows the search-empty text that was
                        // set when the search began.
                        list.setVisibility(tags.isEmpty() ? View.GONE: View.VISIBLE);
                        emptyText.setVisibility(tags.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }

}
