package me.evdezo.android.ui.search;

import android.os.Bundle;
import android.support.v4.b.w;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import e.d_2;
import e.e_2;
import e.j_2;
import e.k;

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

/**
 * Shows watched tags while the query is empty and search results otherwise. Each request has its
 * own subscription, so a new search does not cancel a watched-tag load.
 */
public class SearchTagFragment extends w {

    @Bind(R.id.list)
    RecyclerView list;

    @Bind(R.id.empty_text)
    TextView emptyText;

    @Bind(R.id.progress)
    View progressBar;

    private TagAdapter adapter;
    /**
     * Mirrored into the arguments under "text", so a recreated fragment starts with the last
     * query.
     */
    private String query;
    /**
     * Cached watched tags, null until the first load answers.
     */
    private List<JsonTag> tags;

    /**
     * Each subscription is cancelled before it is replaced, so a stale request cannot deliver into
     * the list.
     */
    private k tagsSubscription = e.j.d_2.a();
    private k searchSubscription = e.j.d_2.a();

    public static SearchTagFragment newInstance(String text) {
        SearchTagFragment fragment = new SearchTagFragment();
        Bundle args = new Bundle();
        args.putString("text", text);
        fragment.g(args);
        return fragment;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_empty_progress, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void g() {
        ButterKnife.unbind(this);
        tagsSubscription.unsubscribe();
        searchSubscription.unsubscribe();
        super.g();
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        emptyText.setText(R.string.search_tag_empty);

        list.addItemDecoration(new DividerItemDecoration(j(),
                0, R.dimen.recycler_view_divider_margin));
        list.setItemAnimator(null);

        adapter = new TagAdapter(j()) {
            @Override
            protected void onTagClicked(JsonTag tag) {
                super.onTagClicked(tag);
                TopicTag topicTag = new TopicTag(tag);
                SearchTagFragment.this.a(TagTopicsActivity.createIntentWithTag(SearchTagFragment.this.j(), topicTag));
            }
        };
        list.setAdapter(adapter);

        // Watched tags load even when a query is present, so clearing the query later can show
        // them from the cache.
        query = i() == null ? null : i().getString("text");
        loadWatchedTags();
        if (!TextUtils.isEmpty(query)) {
            searchTags(query);
        }
    }

    public void setQuery(String query) {
        // TextUtils.equals accepts null, so re-submitting the same query, or null after null, does
        // nothing.
        if (!TextUtils.equals(this.query, query)) {
            this.query = query;

            if (i() != null) {
                i().putString("text", this.query);
            }

            // Before the view is set up, only the stored query changes, and the setup step picks
            // it up from the arguments.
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

        EvdezoApi service = ApiClient.getService(j());
        ArrayList<IdName> watchedTags = WatchedTags.getWatchedTags(j());
        tagsSubscription.unsubscribe();
        tagsSubscription = d_2.a(new d_2.a_2<String>() {
            @Override
            public void call(j_2<? super String> subscriber) {
                // Ids are sent comma-joined; for example, watched ids 3, 7 and 12 become "3,7,12".
                List<Integer> tagIds = new ArrayList<>();
                for (IdName tag : watchedTags) {
                    tagIds.add(tag.getId());
                }
                subscriber.onNext(TextUtils.join(",", tagIds));
                subscriber.onCompleted();
            }
        }).b(e.h.a_2.c())
                .b(new e.c.d_2<String, d_2<TagsResponse>>() {
                    @Override
                    public d_2<TagsResponse> call(String tagIdsString) {
                        return service.getTagsByIds(tagIdsString);
                    }
                })
                .a(e.a.b.a_2.a())
                .a(new e_2<TagsResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        ErrorHandler.handleError(j(), e);
                    }

                    @Override
                    public void onNext(TagsResponse tagsResponse) {
                        tags = tagsResponse.getResources().getTags();

                        // While a query is active the result is only cached, so it cannot
                        // overwrite search results.
                        if (TextUtils.isEmpty(query)) {
                            showWatchedTags();
                        }
                    }
                });
    }

    private void showWatchedTags() {
        // Swaps the empty message; searchTags sets the search message back.
        emptyText.setText(R.string.search_watched_tag_empty);
        if (tags != null) {
            adapter.setTags(tags);
        }

        if (list != null) {
            progressBar.setVisibility(View.GONE);
            // An empty or not-yet-loaded list shows the watched-tag empty message instead of the
            // list.
            list.setVisibility(tags != null && !tags.isEmpty() ? View.VISIBLE : View.GONE);
            emptyText.setVisibility(tags != null && !tags.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    private void searchTags(String text) {
        // Restores the search message, since showWatchedTags may have replaced it.
        emptyText.setText(R.string.search_tag_empty);
        progressBar.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        list.setVisibility(View.GONE);

        EvdezoApi service = ApiClient.getService(j());
        // Only the latest query's results reach the list. A slower earlier search is cancelled
        // first.
        searchSubscription.unsubscribe();
        searchSubscription = service.searchTags(text).b(e.h.a_2.c())
                .d(new e.c.d_2<TagsResponse, List<JsonTag>>() {
                    @Override
                    public List<JsonTag> call(TagsResponse response) {
                        return response.getResources().getTags();
                    }
                })
                .a(e.a.b.a_2.a())
                .a(new e_2<List<JsonTag>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        ErrorHandler.handleError(j(), e);
                    }

                    @Override
                    public void onNext(List<JsonTag> tags) {
                        adapter.setTags(tags);
                        progressBar.setVisibility(View.GONE);
                        list.setVisibility(tags.isEmpty() ? View.GONE: View.VISIBLE);
                        emptyText.setVisibility(tags.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }

}
