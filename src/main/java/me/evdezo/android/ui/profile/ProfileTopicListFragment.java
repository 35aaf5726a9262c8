/*
 * Shows a paged two-column grid of topics for one of two feeds picked by the "type" argument: the
 * user's own topics or topics from followed tags. It keeps items current through EventBus events.
 * onActivityCreated builds the adapter, list and footer and loads the first page, and the scroll
 * listener asks for more pages while hasMoreTopics is set. Each response is mapped to a TopicPage
 * off the main thread. Heart taps call the follow API and post a ReadSync with the topic, which
 * this fragment's own onLoveTopic handler also receives. Each request joins one
 * CompositeSubscription that onDestroyView unsubscribes after unbinding views and unregistering
 * from the bus.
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
import me.evdezo.android.events.AlertSync;
import me.evdezo.android.events.ItemBatch;
import me.evdezo.android.events.ItemIdHolder;
import me.evdezo.android.events.ReadSync;
import me.evdezo.android.events.ViewedHistorySync;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.api.EvdezoApi;
import me.evdezo.android.data.api.TopicResponseMapper;
import me.evdezo.android.data.model.Topic;
import me.evdezo.android.data.model.TopicPage;
import me.evdezo.android.data.model.json.JsonTopic;
import me.evdezo.android.data.model.json.Meta;
import me.evdezo.android.data.model.json.TopicsResponse;
import me.evdezo.android.ui.common.EndlessScrollListener;
import me.evdezo.android.ui.common.SpacingItemDecoration;
import me.evdezo.android.ui.common.TopicLayoutAdapter;
import me.evdezo.android.ui.topic.TopicActivity;
import me.evdezo.android.ui.view.HeartView;
import me.evdezo.android.utils.ErrorHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ProfileTopicListFragment extends Fragment
{

  @Bind(R.id.list) RecyclerView list;
  @Bind(R.id.empty_text) TextView emptyText;

  private TopicLayoutAdapter topicAdapter;
  private RecyclerView.ItemDecoration itemDecoration;
  private View footerView;

  private CompositeSubscription subscriptions;
  /**
   * Set true only by a non-empty page with a positive next page id. It is cleared before each
   * scroll load, so one scroll starts at most one request.
   */
  private boolean hasMoreTopics;
  /**
   * Holds the next page to request. Null means the first page.
   */
  private Integer nextPageId;

  /**
   * View type 0 takes one of the two spans, and any other type takes the full row. So two type-0
   * items share a row, while an item of another type sits alone.
   */
  private final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
    @Override
    public int getSpanSize(int position)
    {
      int itemViewType = topicAdapter.getItemViewType(position);
      return itemViewType == 0 ? 1 : 2;
    }
  };

  /**
   * The feed type goes into the arguments bundle, so it is still there when the system re-creates
   * the fragment. getFeedType reads it back.
   */
  public static ProfileTopicListFragment newInstance(final String type)
  {
    ProfileTopicListFragment fragment = new ProfileTopicListFragment();
    Bundle args = new Bundle();
    args.putString("type", type);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * With no arguments the feed falls back to "follow_topics".
   */
  private String getFeedType()
  {
    if (getArguments() != null)
      return getArguments().getString("type");

    return "follow_topics";
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_profile_topic, container, false);
    ButterKnife.bind(this, view);
    // Registered here and unregistered in onDestroyView(), so each created view holds exactly one
    // registration.
    EventBus.getDefault().register(this);

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    subscriptions = new CompositeSubscription();
    itemDecoration = new SpacingItemDecoration(getResources());
    // trackTopicView keeps the adapter's own handling and then opens the topic screen.
    topicAdapter = new TopicLayoutAdapter(getActivity())
    {
      @Override
      protected void trackTopicView(Topic topic)
      {
        super.trackTopicView(topic);

        Intent intent = TopicActivity.intentForTopic(ProfileTopicListFragment.this.getActivity(), topic);
        ProfileTopicListFragment.this.startActivity(intent);
      }

      @Override
      protected void onHeartClicked(HeartView heartView, Topic topic)
      {
        // super.onHeartClicked runs first, so the branch reads isFollowed as it stands after that
        // call.
        super.onHeartClicked(heartView, topic);
        if (topic.isFollowed())
          unlikeTopic(topic);
        else
          likeTopic(topic);
      }
    };
    setUpLayoutManager();
    list.setAdapter(topicAdapter);
    list.addOnScrollListener(new EndlessScrollListener() {
      @Override
      public void onLoadMore()
      {
        // The guard is cleared at once, so repeated scroll callbacks during a load do nothing
        // until a response turns it back on.
        if (hasMoreTopics)
        {
          hasMoreTopics = false;
          topicAdapter.addFooter(footerView);
          loadTopics(getFeedType());
        }
      }
    });

    footerView = LayoutInflater.from(getActivity())
        .inflate(R.layout.loading_footer, list, false);
    // Any type other than "my_topics" gets the followed-topics empty message.
    String feedType = getFeedType();
    switch (feedType)
    {
      case "my_topics":
        emptyText.setText(R.string.profile_my_topic_empty);
        break;
      case "follow_topics":
      default:
        emptyText.setText(R.string.profile_follow_topic_empty);
        break;
    }
    // The first page shows the footer up front. nextPageId is reset because the fragment's fields
    // outlive its view, so a re-created view would otherwise resume from a later page.
    topicAdapter.addFooter(footerView);
    nextPageId = null;
    loadTopics(feedType);
  }

  @Override
  public void onDestroyView()
  {
    ButterKnife.unbind(this);
    EventBus.getDefault().unregister(this);
    subscriptions.unsubscribe();
    super.onDestroyView();
  }

  @Subscribe
  public void onDeleteTopic(ItemIdHolder itemIdHolder)
  {
    topicAdapter.removeTopic(itemIdHolder.getItemId());
  }
  
  @Subscribe
  public void onLoveTopic (ReadSync event) {
    topicAdapter.updateTopic(event.getResourceId(), event.isSyncRequired(), event.getVersion());
  }

  @Subscribe
  public void onUpdateTags(ItemBatch itemBatch)
  {
    topicAdapter.setTopicReplies(itemBatch.getBatchId(), itemBatch.getItems());
  }

  @Subscribe
  public void onLoveTag(AlertSync alertSync)
  {
    topicAdapter.updateReply(alertSync.getAlertId(), alertSync.isAutoSync(), alertSync.getTopicId());
  }

  @Subscribe
  public void onTappedTopic(ViewedHistorySync viewSync)
  {
    topicAdapter.refreshTopic(viewSync.getResourceId());
  }

  private void setUpLayoutManager()
  {
    spanSizeLookup.setSpanIndexCacheEnabled(true);
    // Two spans, to match the lookup above that gives type-0 items one span and the rest two.
    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
    layoutManager.setSpanSizeLookup(spanSizeLookup);
    list.setLayoutManager(layoutManager);
    list.addItemDecoration(itemDecoration);
  }

  private void updateEmptyView()
  {
    boolean visible = topicAdapter.getItemCount() == 0;
    emptyText.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  private void loadTopics(String feedType)
  {
    EvdezoApi service = ApiClient.getService(getActivity());
    Observable<TopicsResponse> endPoint;
    // "follow_topics" requests topics of followed tags, and any other value requests the user's
    // own topics. A null nextPageId asks for the first page.
    switch (feedType)
    {
      case "follow_topics":
        endPoint = service.getMyFollowedTagTopics(null, true, true, nextPageId);
        break;
      case "my_topics":
      default:
        endPoint = service.getMyTopics(true, nextPageId);
        break;
    }

    Subscription subscription = endPoint.subscribeOn(Schedulers.io())
        .flatMap(new Func1() {

          public Observable<TopicPage> mapResponse(TopicsResponse topicsResponse)
          {
            return TopicResponseMapper.mapTopics(topicsResponse, getContext());
          }

          @Override
          public Object call(Object o)
          {
            return mapResponse((TopicsResponse) o);
          }

        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber() {

          @Override
          public void onCompleted()
          {
          }

          @Override
          public void onError(Throwable e)
          {
            // The footer is removed on failure. hasMoreTopics stays false, so scrolling does not
            // retry the failed page.
            topicAdapter.removeFooters();
            ErrorHandler.handleError(getActivity(), e);
          }

          @Override
          public void onNext(Object response)
          {
            handleTopics((TopicPage) response);
          }

          public void handleTopics(TopicPage topicPage)
          {
            topicAdapter.removeFooters();
            List<JsonTopic> topics = topicPage.getTopics();
            // An empty page ends paging and keeps nextPageId as it was.
            if (topics.isEmpty())
            {
              hasMoreTopics = false;
              updateEmptyView();
            }
            else
            {
              // Each JsonTopic is wrapped in a Topic, because the adapter takes Topic items.
              List<Topic> topic2s = new ArrayList<>();
              for (JsonTopic topic : topics)
                topic2s.add(new Topic(topic));

              topicAdapter.addItems(topic2s);
              updateEmptyView();

              Meta.Paging paging = topicPage.getPaging();
              // For example, a next page id of 0 ends paging, while 34 is stored and re-enables
              // the next scroll-triggered load.
              if (paging.getNextPageId() <= 0)
              {
                hasMoreTopics = false;
              }
              else
              {
                nextPageId = paging.getNextPageId();
                hasMoreTopics = true;
              }
            }
          }

        });
    // Added to the composite so that onDestroyView() cancels it along with the other requests.
    subscriptions.add(subscription);
  }

  /**
   * Reached from onHeartClicked when the topic reports it is followed. The request joins the
   * composite, so destroying the view drops its callbacks.
   */
  private void unlikeTopic(Topic topic)
  {
    Subscription subscription = ApiClient.getService(getContext())
        .followTopic(topic.getId())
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

            // On failure the count drops by one and the topic is marked not followed. The change
            // is posted as a ReadSync so registered handlers can refresh the item, and then the
            // error is reported.
            int followedCount = topic.getFollowedCount() - 1;
            topic.setFollowedCount(followedCount);
            topic.setFollowed(false);
            EventBus.getDefault().post(new ReadSync(topic, getActivity(), getActivity().getSupportFragmentManager()));

            ErrorHandler.handleError(getContext(), e);
          }

          @Override
          public void onNext(Object response)
          {
            handleResponse((Response) response);
          }

          public void handleResponse(Response response)
          {
            // On success the topic is posted as it is, so listeners such as onLoveTopic update
            // from its current state.
            EventBus.getDefault().post(new ReadSync(topic, getActivity(), getActivity().getSupportFragmentManager()));
          }

        });
    subscriptions.add(subscription);
  }

  /**
   * Reached when the topic reports it is not followed. It follows the same pattern as unlikeTopic,
   * with success posting the topic unchanged.
   */
  private void likeTopic(Topic topic)
  {
    Subscription subscription = ApiClient.getService(getContext())
        .unfollowTopic(topic.getId())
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
            // On failure the count rises by one and the topic is marked followed before the
            // ReadSync is posted and the error is reported.
            int followedCount = topic.getFollowedCount() + 1;
            topic.setFollowedCount(followedCount);
            topic.setFollowed(true);
            EventBus.getDefault().post(new ReadSync(topic, getActivity(), getActivity().getSupportFragmentManager()));
            ErrorHandler.handleError(getContext(), e);
          }

          @Override
          public void onNext(Object response)
          {
            handleResponse((Response) response);
          }

          public void handleResponse(Response response)
          {
            EventBus.getDefault().post(new ReadSync(topic, getActivity(), getActivity().getSupportFragmentManager()));
          }

        });
    subscriptions.add(subscription);
  }

}
