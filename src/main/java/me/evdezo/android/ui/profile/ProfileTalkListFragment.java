/*
 * Lists the talks posted by the signed-in user in a one-column grid, loads further pages on scroll
 * and opens the talk's topic on tap. onActivityCreated builds the adapter, reads the user id from
 * the session, sets up the list and makes the first loadTalks call. After that, the scroll
 * listener calls loadTalks again while hasMoreTalks is set. hasMoreTalks and nextPageId carry the
 * paging state from one response to the next request, and each request joins one
 * CompositeSubscription that onDestroyView unsubscribes.
 */
package me.evdezo.android.ui.profile;

import android.content.Intent;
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

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.model.cache.SessionManager;
import me.evdezo.android.data.model.json.Meta;
import me.evdezo.android.data.model.json.PostedTalk;
import me.evdezo.android.data.model.json.PostedTalkResponse;
import me.evdezo.android.ui.common.EndlessScrollListener;
import me.evdezo.android.ui.common.SpacingItemDecoration;
import me.evdezo.android.ui.topic.TopicActivity;
import me.evdezo.android.utils.ErrorHandler;

public class ProfileTalkListFragment extends Fragment
{

  @Bind(R.id.list) RecyclerView list;
  @Bind(R.id.empty_text) TextView emptyText;

  private PostedTalkAdapter talkAdapter;
  private RecyclerView.ItemDecoration itemDecoration;
  private View footerView;

  private CompositeSubscription subscriptions;
  private int userId;
  /**
   * Starts false and becomes true only when a non-empty page reports a positive next page id. It
   * is cleared before each extra load, so one scroll event starts at most one request.
   */
  private boolean hasMoreTalks;
  /**
   * Null for the first request. After that it holds the last positive next page id received.
   */
  private Integer nextPageId;

  /**
   * Every position gets span 1, which in the one-span grid set up below fills the whole row.
   */
  private final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
    @Override
    public int getSpanSize(int position)
    {
      talkAdapter.getItemViewType(position);
      return 1;
    }
  };

  public static ProfileTalkListFragment newInstance()
  {
    return new ProfileTalkListFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_profile_topic, container, false);
    ButterKnife.bind(this, view);

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedState)
  {
    super.onActivityCreated(savedState);

    subscriptions = new CompositeSubscription();
    itemDecoration = new SpacingItemDecoration(getResources());
    // trackTalkClick is overridden to open TopicActivity at the tapped talk within its topic.
    talkAdapter = new PostedTalkAdapter(getActivity())
    {

      @Override
      protected void trackTalkClick(int topicId, int talkId)
      {
        Intent intent = TopicActivity.intentForTopicIdAtTalk(ProfileTalkListFragment.this.getActivity(), topicId, talkId);
        ProfileTalkListFragment.this.startActivity(intent);
      }
    };

    // Read once here and then used by every page request.
    userId = SessionManager.getInstance(getActivity()).getAppUserId();

    setUpLayoutManager();
    list.setAdapter(talkAdapter);
    list.addOnScrollListener(new EndlessScrollListener() {
      @Override
      public void onLoadMore()
      {
        // The check and the reset happen together. Once hasMoreTalks is false, further scroll
        // callbacks do nothing until a response turns it back on.
        if (hasMoreTalks)
        {
          hasMoreTalks = false;
          // footerView is inflated further down in this method and is read here only when a scroll
          // calls onLoadMore.
          talkAdapter.addFooterView(footerView);
          loadTalks();
        }
      }
    });

    footerView = LayoutInflater.from(getActivity())
        .inflate(R.layout.loading_footer, list, false);
    emptyText.setText(R.string.profile_posted_talk_empty);
    // The first load uses the null nextPageId and, unlike later pages, shows no loading footer.
    loadTalks();
  }

  @Override
  public void onDestroyView()
  {
    ButterKnife.unbind(this);
    subscriptions.unsubscribe();
    super.onDestroyView();
  }

  private void setUpLayoutManager()
  {
    spanSizeLookup.setSpanIndexCacheEnabled(true);
    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
    layoutManager.setSpanSizeLookup(spanSizeLookup);
    list.setLayoutManager(layoutManager);
    list.addItemDecoration(itemDecoration);
  }

  private void updateEmptyView()
  {
    // Checked after every response, so the empty text shows only when the adapter has no items.
    boolean visible = talkAdapter.getItemCount() == 0;
    emptyText.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  private void loadTalks()
  {
    Subscription subscription = ApiClient.getService(getActivity())
        .getUserTalks(userId, nextPageId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber() {

          @Override
          public void onCompleted()
          {
          }

          @Override
          public void onError(Throwable e)
          {
            // The footer is also removed on error. hasMoreTalks was already cleared, so scrolling
            // does not retry the failed page.
            talkAdapter.removeFooterView();
            ErrorHandler.handleError(getActivity(), e);
          }

          @Override
          public void onNext(Object response)
          {
            handleTalks((PostedTalkResponse) response);
          }

          private void handleTalks(PostedTalkResponse response)
          {
            talkAdapter.removeFooterView();
            PostedTalkResponse.Resources resources = response.getResources();
            List<PostedTalk> talks = resources.getTalks();

            // An empty page ends paging for this view, and nextPageId keeps its last value.
            if (talks.isEmpty())
            {
              hasMoreTalks = false;
              updateEmptyView();
            }
            else
            {
              talkAdapter.setTopics(resources.getBelongedTopics());
              talkAdapter.setTopics(resources.getAttachedTopics());
              talkAdapter.addTalks(talks);
              updateEmptyView();

              Meta.Paging paging = response.getMeta()
                  .getPaging();
              // For example, a next page id of 12 is stored and loading is turned back on. A value
              // of 0 or less ends paging and leaves nextPageId unchanged.
              if (paging.getNextPageId() > 0)
              {
                nextPageId = paging.getNextPageId();
                hasMoreTalks = true;
              }
              else
              {
                hasMoreTalks = false;
              }
            }
          }

        });
    // Held in the composite so that unsubscribing it in onDestroyView() cancels every page request still
    // running.
    subscriptions.add(subscription);
  }

}
