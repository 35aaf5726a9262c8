/*
 * Shows the signed-in user's followed tags as spaced chips in a flow layout, highest love point
 * first, and opens a tag's topic screen on tap. onCreateView inflates and binds the views.
 * onActivityCreated then configures the list and adapter and makes the single request in loadTags.
 * Its response arrives on the main thread and fills the adapter and the empty text. The request's
 * subscription is kept in a field so onDestroyView can unsubscribe it after the views are unbound.
 */
package me.evdezo.android.ui.profile;

import android.content.Intent;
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
import me.evdezo.android.ui.topic.TagTopicsActivity;
import me.evdezo.android.utils.ErrorHandler;

public class ProfileTagListFragment extends Fragment
{

  @Bind(R.id.list) RecyclerView list;
  @Bind(R.id.empty_text) TextView emptyText;

  private EvdezoPointAdapter tagAdapter;
  /**
   * Starts as an empty subscription so onDestroyView can unsubscribe it even if loadTags never
   * assigned a real one.
   */
  private Subscription subscription = Subscriptions.empty();

  public static ProfileTagListFragment newInstance()
  {
    return new ProfileTagListFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_profile_tag, container, false);
    ButterKnife.bind(this, view);

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedState)
  {
    super.onActivityCreated(savedState);

    // The same pixel margin goes on all four sides, so with a margin of 8 two neighbouring chips
    // end up 16 pixels apart.
    final int margin = getResources().getDimensionPixelSize(R.dimen.follow_tag_margin);
    list.setHasFixedSize(true);
    list.setLayoutManager(new FlowLayoutManager());
    list.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
          RecyclerView.State state)
      {
        outRect.set(margin, margin, margin, margin);
      }
    });

    // The anonymous subclass keeps the adapter's own click handling through the super call and
    // then opens TagTopicsActivity for the tapped tag.
    tagAdapter = new EvdezoPointAdapter()
    {
      @Override
      protected void onItemClick(int position, TopicTag topicTag)
      {
        super.onItemClick(position, topicTag);

        Intent intent = TagTopicsActivity.createIntentWithTag(ProfileTagListFragment.this.getActivity(), topicTag);
        ProfileTagListFragment.this.startActivity(intent);
      }
    };
    list.setAdapter(tagAdapter);

    // Called last because the response handler writes into tagAdapter and emptyText, which must
    // already be set up.
    loadTags();
  }

  @Override
  public void onDestroyView()
  {
    ButterKnife.unbind(this);
    // unsubscribe right away, before another callback runs
    Observable.create(new Observable.OnSubscribe() {
      @Override
      public void call(Object o)
      {
        subscribe((Subscriber) o);
      }

      public void subscribe(Subscriber<? super Object> subscriber)
      {
        subscription.unsubscribe();
        subscriber.onCompleted();
      }
    }).subscribe();

    // super.onDestroyView() runs at once; the unsubscribe above may still be pending on its scheduler.
    super.onDestroyView();
  }

  private void loadTags()
  {
    // Subscribed on the io scheduler and observed on the main thread, so handleTags may touch
    // views. An error only goes to ErrorHandler and leaves the list as it was.
    subscription = ApiClient.getService(getActivity())
        .getMyFollowedTags()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer() {

          @Override
          public void onCompleted()
          {
          }

          @Override
          public void onError(Throwable e)
          {
            ErrorHandler.handleError(getContext(), e);
          }

          @Override
          public void onNext(Object response)
          {
            handleTags((TagsResponse) response);
          }

          public void handleTags(TagsResponse response)
          {
            // The list from the response is sorted in place, and the same list then feeds the
            // TopicTag conversion and the empty check.
            List<JsonTag> tags = response.getResources().getTags();
            // highest love point first
            Collections.sort(tags, new Comparator() {

              @Override
              public int compare(Object left, Object right)
              {
                return compareLovePoints((JsonTag) left, (JsonTag) right);
              }

              public int compareLovePoints(JsonTag left,
                  JsonTag right)
              {
                // Returns 1 when left has fewer points, so larger values come first: points 3, 7,
                // 5 sort to 7, 5, 3. Equal points give 0, and Collections.sort is stable, so ties
                // keep their response order.
                return left.getLovePoint() < right.getLovePoint() ? 1 : left.getLovePoint() == right.getLovePoint() ? 0 : -1;
              }

            });

            // Each JsonTag is wrapped in a TopicTag in sorted order, because the adapter takes
            // TopicTag items.
            List<TopicTag> topicTags = new ArrayList<>();
            for (JsonTag tag : tags)
              topicTags.add(new TopicTag(tag));

            tagAdapter.addItems(topicTags);
            // Visibility depends only on this response: zero tags shows the empty text, and any
            // tag hides it.
            emptyText.setVisibility(tags.isEmpty() ? View.VISIBLE : View.GONE);
          }

        });
  }

}
