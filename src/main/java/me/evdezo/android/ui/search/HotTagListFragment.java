/*
 * Shows a paged list of tags from the API's getTags call, with a header row and a loading footer,
 * and opens a tag's topic screen when the tag is tapped. onActivityCreated sets up the list and
 * adapter and starts the first load. After that, the endless scroll listener starts another load
 * only while hasMore is true. Each load adds the footer, runs the request on an I/O thread and
 * handles the response on the main thread, where it removes the footer, appends the tags and
 * updates nextPageId and hasMore from the paging data. onDestroyView releases the one shared
 * subscription.
 */
package me.evdezo.android.ui.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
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

import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.api.EvdezoApi;
import me.evdezo.android.data.model.TopicTag;
import me.evdezo.android.data.model.json.JsonTag;
import me.evdezo.android.data.model.json.Meta;
import me.evdezo.android.data.model.json.TagsResponse;
import me.evdezo.android.ui.common.DividerItemDecoration;
import me.evdezo.android.ui.common.EndlessScrollListener;
import me.evdezo.android.ui.topic.TagTopicsActivity;

public class HotTagListFragment extends Fragment {

    @Bind(R.id.list)
    RecyclerView list;

    @Bind(R.id.empty_text)
    TextView emptyView;

    private TagAdapter adapter;

    /**
     * Page id sent with the next getTags request. It stays null until a response reports a
     * positive next page id, and it keeps its last value once paging ends.
     */
    private Integer nextPageId;
    /**
     * True only between a response that reports another page and the next scroll-triggered load,
     * so one burst of scrolling starts at most one request.
     */
    private boolean hasMore;
    private View footerView;

    /**
     * Starts as an empty subscription so onDestroyView can unsubscribe even if no load was ever
     * started.
     */
    private Subscription subscription = Subscriptions.empty();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_empty, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);

        // Unsubscribe right away, before another callback runs
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                // No scheduler is given, so subscribe runs this body on the calling thread, and
                // the request is cancelled before super.onDestroyView is called.
                subscription.unsubscribe();
                subscriber.onCompleted();
            }
        }).subscribe();

        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        emptyView.setText(R.string.search_tag_empty);

        list.addItemDecoration(new DividerItemDecoration(getContext(),
                1, R.dimen.recycler_view_divider_margin));
        // Without an item animator, new pages and footer changes show up without animation.
        list.setItemAnimator(null);

        adapter = new TagAdapter(getContext()) {
            @Override
            protected void onTagClicked(JsonTag tag) {
                super.onTagClicked(tag);
                TopicTag topicTag = new TopicTag(tag);
                HotTagListFragment.this.startActivity(TagTopicsActivity.createIntentWithTag(HotTagListFragment.this.getContext(), topicTag));
            }
        };
        list.setAdapter(adapter);

        list.addOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                if (hasMore) {
                    // Cleared before loading so further onLoadMore calls do nothing until a
                    // response sets it again.
                    hasMore = false;
                    loadTags();
                }
            }
        });

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Add header
        TextView headerTextView = (TextView) inflater.inflate(R.layout.list_item_topic_header, list, false);
        headerTextView.setText(R.string.search_tag_header);
        adapter.addHeaderView(headerTextView);

        // Add footer
        footerView = inflater.inflate(R.layout.loading_footer, list, false);

        // footerView must exist before this call, because loadTags adds it to the adapter first.
        loadTags();
    }

    private void loadTags() {
        // The footer shows that a load is running; onNext and onError both remove it.
        adapter.addFooterView(footerView);

        EvdezoApi service = ApiClient.getService(getContext());
        // The first call passes a null nextPageId; later calls pass the id taken from the previous
        // response.
        subscription = service.getTags(true, nextPageId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TagsResponse>(){
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // hasMore stays false after a failure, so scrolling does not retry the
                        // load.
                        adapter.removeFooterViews();
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(TagsResponse tagsResponse) {
                        adapter.removeFooterViews();

                        List<JsonTag> tags = tagsResponse.getResources().getTags();
                        adapter.addTags(tags);

                        // Toggle empty view visibility
                        boolean isTagsEmpty = adapter.getTagCount() <= 0;
                        // Uses the adapter's total count, not this page's size, so an empty later
                        // page leaves the earlier tags visible.
                        emptyView.setVisibility(isTagsEmpty ? View.VISIBLE : View.GONE);
                        list.setVisibility(isTagsEmpty ? View.GONE : View.VISIBLE);

                        Meta.Paging paging = tagsResponse.getMeta().getPaging();
                        // Example: a next page id of 3 stores 3 and allows one more load; a value
                        // of 0 or less ends paging and leaves nextPageId unchanged.
                        if (paging.getNextPageId() > 0) {
                            nextPageId = paging.getNextPageId();
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }
                    }
                });
    }
}
