/*
 * Lists the tags one user follows as tiles in a flow layout, and opens a tag's topics screen when
 * a tile is tapped. newInstance stores the user id in the arguments, and onCreateView binds the
 * views. onActivityCreated sets up the list and adapter and then calls loadTags. The API result
 * arrives on the main thread and is sorted by love point, then wrapped as TopicTag items and
 * handed to the adapter, after which either the list or the empty text is shown. onDestroyView
 * cancels the request and unbinds the views.
 */
package me.evdezo.android.ui.synchro;

import android.graphics.Rect;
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
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.model.TopicTag;
import me.evdezo.android.data.model.json.JsonTag;
import me.evdezo.android.data.model.json.TagsResponse;
import me.evdezo.android.ui.common.FlowLayoutManager;
import me.evdezo.android.ui.profile.EvdezoPointAdapter;
import me.evdezo.android.ui.topic.TagTopicsActivity;
import me.evdezo.android.utils.AnalyticsTracker;
import me.evdezo.android.utils.ErrorHandler;

public class SynchroTagListFragment extends Fragment {
    private EvdezoPointAdapter profileAdapter;
    /**
     * Starts as an empty subscription so onDestroyView can unsubscribe even if loadTags never ran.
     */
    private Subscription subscription = Subscriptions.empty();

    @Bind(R.id.progress) View progressView;
    @Bind(R.id.list) RecyclerView list;
    @Bind(R.id.empty_text) TextView emptyText;

    /**
     * The id is kept in the arguments under "user_id", which loadTags reads back.
     */
    public static SynchroTagListFragment newInstance(int userId) {
        SynchroTagListFragment fragment = new SynchroTagListFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("user_id", userId);
        fragment.setArguments(bundle);

        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_synchro_tag_list, container, false);
        ButterKnife.bind(this, view);
        return view;
    }
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Converts 6 dp to pixels and truncates. For example, a density of 2.0 gives 12 px.
        final int padding = (int) (6 * getResources().getDisplayMetrics().density);
        list.setLayoutManager(new FlowLayoutManager());
        list.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every tile gets the padding on all four sides, so neighbouring tiles end up two
                // paddings (12 dp) apart.
                outRect.set(padding, padding, padding, padding);
            }
        });

        profileAdapter = new EvdezoPointAdapter() {
            @Override
            protected void onItemClick(int position, TopicTag tag) {
                AnalyticsTracker.getInstance().sendTagTapped(tag.getId(), tag.isFollowed(), tag.isFollowed());
                // Opens the topic list for the tapped tag.
                startActivity(TagTopicsActivity.createIntentWithTag(getContext(), tag));
            }
        };
        list.setAdapter(profileAdapter);

        // Called last because showTags adds items to profileAdapter, which must exist by then.
        loadTags();
    }
    /**
     * Unsubscribing first keeps a late response from reaching showTags after ButterKnife.unbind
     * has nulled the views.
     */
    @Override public void onDestroyView() {
        subscription.unsubscribe();
        ButterKnife.unbind(this);

        // unsubscribe
        Observable.create(new Observable.OnSubscribe() {
            @Override public void call(Object o) {
                Subscriber subscriber = (Subscriber) o;
                unsubscribeAndComplete(subscriber);
            }

            public void unsubscribeAndComplete(Subscriber<? super Object> subscriber) {
                subscription.unsubscribe();
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .subscribe();
        super.onDestroyView();
    }
    /**
     * Zero adapter items hides the list and shows the empty text; any item does the reverse.
     */
    private void updateEmptyState() {
        boolean empty = profileAdapter.getItemCount() == 0;
        list.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    private void loadTags() {
        // The progress view stays visible until onNext or onError hides it.
        progressView.setVisibility(View.VISIBLE);

        int userId = getArguments().getInt("user_id");
        subscription = ApiClient.getService(getContext())
                .getUserFollowedTags(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TagsResponse>() {
                    @Override public void onCompleted() {

                    }
                    // On failure only the progress view is hidden; the list and empty text keep
                    // their current visibility.
                    @Override public void onError(Throwable e) {
                        progressView.setVisibility(View.GONE);
                        ErrorHandler.handleError(getContext(), e);
                    }
                    @Override public void onNext(TagsResponse it) {
                        showTags(it);
                    }
                });
    }
    void showTags(TagsResponse response) {
        progressView.setVisibility(View.GONE);

        // The response's list is sorted in place.
        List<JsonTag> tags = response.getResources().getTags();
        // highest love point first
        Collections.sort(tags, new Comparator<JsonTag>() {
            // Orders tags by descending love point. For example, comparing 5 with 3 returns -1, so
            // 5 comes first; equal values return 0, and Collections.sort is stable, so ties keep
            // the API's order.
            @Override
            public int compare(JsonTag lhs, JsonTag rhs) {
                int lhsValue = lhs.getLovePoint(), rhsValue = rhs.getLovePoint();
                if (lhsValue < rhsValue)
                    return 1;
                if (lhsValue == rhsValue)
                    return 0;

                return -1;
            }
        });

        List<TopicTag> tagItems = new ArrayList<>();
        for (JsonTag tag : tags) {
            tagItems.add(new TopicTag(tag));
        }

        // The empty state is decided from the adapter's item count after the items are added.
        profileAdapter.addItems(tagItems);
        updateEmptyState();
    }
}
