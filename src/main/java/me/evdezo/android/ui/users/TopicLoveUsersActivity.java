/*
 * Shows the users who follow a topic in a list that loads more pages as it scrolls. onCreate reads
 * the topic and colour that createIntent put in the intent, binds the views, builds the adapter
 * and starts the first loadUsers. Each page that arrives adds rows and then starts loadTags and
 * loadSyncPoints, which fetch per-user extras and patch the rows by user id. nextPageId and
 * hasMorePages carry paging state between loadUsers and the scroll listener. Every request's
 * subscription goes into one CompositeSubscription, which onDestroy cancels.
 */
package me.evdezo.android.ui.users;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;
import rx.subscriptions.CompositeSubscription;

import java.util.ArrayList;
import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.api.EvdezoApi;
import me.evdezo.android.data.api.TopicResponseMapper;
import me.evdezo.android.data.model.Topic;
import me.evdezo.android.data.model.TopicTag;
import me.evdezo.android.data.model.User;
import me.evdezo.android.data.model.UserPage;
import me.evdezo.android.data.model.UserTags;
import me.evdezo.android.data.model.UserTagsPage;
import me.evdezo.android.data.model.cache.CountRecordStore;
import me.evdezo.android.data.model.cache.SessionManager;
import me.evdezo.android.data.model.json.JsonTag;
import me.evdezo.android.data.model.json.JsonUser;
import me.evdezo.android.data.model.json.Meta;
import me.evdezo.android.data.model.json.SyncPointResponse;
import me.evdezo.android.data.model.json.TagsResponse;
import me.evdezo.android.data.model.json.UsersResponse;
import me.evdezo.android.ui.common.BaseActivity;
import me.evdezo.android.ui.common.DividerItemDecoration;
import me.evdezo.android.ui.common.EndlessScrollListener;
import me.evdezo.android.ui.common.UserAdapter;
import me.evdezo.android.ui.profile.ProfileActivity;
import me.evdezo.android.ui.synchro.SynchroActivity;
import me.evdezo.android.ui.topic.TagTopicsActivity;
import me.evdezo.android.utils.AnalyticsTracker;
import me.evdezo.android.utils.ErrorHandler;

public class TopicLoveUsersActivity extends BaseActivity {

  @Bind(R.id.toolbar) Toolbar toolbar;
  @Bind(R.id.topic_title) TextView topicTitleView;
  @Bind(R.id.list) RecyclerView list;
  @Bind(R.id.empty_text) TextView emptyText;

  private UserAdapter adapter;
  private View footerView;
  /**
   * Null until the first page arrives, so the first getTopicFollowers call sends no page id;
   * afterwards it holds the id the last page reported.
   */
  private Integer nextPageId;
  /**
   * Gates the scroll listener: it is cleared before each scroll-triggered load so repeated scroll
   * callbacks start only one request, and it is set true again only when a page reports a positive
   * next id.
   */
  private boolean hasMorePages;

  private CompositeSubscription subscriptions;

  /**
   * The extra keys "topic" and "color" must match the ones onCreate reads; the topic travels as a
   * Serializable and is cast back there.
   */
  public static Intent createIntent(Context context, Topic topic, int bgColor) {

    Intent intent = new Intent(context, TopicLoveUsersActivity.class);
    intent.putExtra("topic", topic);
    intent.putExtra("color", bgColor);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_topic_love_users);
    ButterKnife.bind(this);

    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    subscriptions = new CompositeSubscription();

    Intent intent = getIntent();
    final Topic topic = (Topic) intent.getSerializableExtra("topic");
    // A missing colour falls back to 0, while the topic extra is used without a null check and so
    // must be present.
    int color = intent.getIntExtra("color", 0);

    topicTitleView.setText(topic.getTitle());
    topicTitleView.setBackgroundColor(color);

    list.addItemDecoration(new DividerItemDecoration(this, 0,
        R.dimen.recycler_view_divider_margin));
    // Both overrides run the adapter's own handling first and then open a screen from this
    // activity.
    adapter = new UserAdapter(this) {
      @Override
      public void followTag(JsonTag tag) {
        super.followTag(tag);
        startActivity(
            TagTopicsActivity.createIntentWithTag(TopicLoveUsersActivity.this, new TopicTag(tag)));
      }

      @Override protected void sendAura(User user) {
        super.sendAura(user);
        SessionManager sessionManager = SessionManager.getInstance(TopicLoveUsersActivity.this);
        // Tapping your own row opens your profile instead of the synchro screen.
        if (user.getId() == sessionManager.getAppUserId()) {
          startActivity(ProfileActivity.createIntent(TopicLoveUsersActivity.this));
        } else {
          startActivity(SynchroActivity.createIntent(TopicLoveUsersActivity.this, user));
        }
      }
    };
    // Inflated against the list for layout params but not attached; loadUsers shows it as a footer
    // while a page is in flight.
    footerView = LayoutInflater.from(this).inflate(R.layout.loading_footer, list, false);
    list.setAdapter(adapter);
    list.addOnScrollListener(new EndlessScrollListener() {
      @Override public void onLoadMore() {
        if (hasMorePages) {
          hasMorePages = false;
          loadUsers(topic.getId());
        }
      }
    });

    // The first load runs with nextPageId still null.
    loadUsers(topic.getId());
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    switch (item.getItemId()) {
      case android.R.id.home:
        AnalyticsTracker.getInstance().trackBack();
        finish();
        result = true;
        break;
      default:
        result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  @Override
  protected void onDestroy() {
    // unsubscribe right away, before the activity goes away
    Observable.create(new Observable.OnSubscribe<Object>() {
      // Observable.create subscribed without a scheduler runs this call on the current thread, so
      // all requests are cancelled before super.onDestroy and no late result reaches the adapter.
      @Override public void call(Subscriber<? super Object> subscriber) {
        subscriptions.unsubscribe();
        subscriber.onCompleted();
      }
    }).subscribe();
    super.onDestroy();
  }

  /**
   * Only called when a page comes back empty; if earlier pages added rows, the count stays above
   * zero and the list stays visible.
   */
  private void updateEmptyState() {
    boolean isEmpty = adapter.getItemCount() == 0;
    list.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    emptyText.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
  }

  /**
   * Shows the loading footer, requests the page named by nextPageId on the io scheduler, maps the
   * response to a UserPage, wraps it as a UserTagsPage and delivers it on the main thread.
   */
  private void loadUsers(int topicId) {
    adapter.addFooterView(footerView);
    Subscription subscription = ApiClient.getService(this)
        .getTopicFollowers(topicId, nextPageId)
        .subscribeOn(Schedulers.io())
        .flatMap(new Func1<UsersResponse, Observable<UserPage>>() {
          @Override public Observable<UserPage> call(final UsersResponse response) {
            return TopicResponseMapper.mapUsers(response, TopicLoveUsersActivity.this);
          }
        })
        .flatMap(new Func1<UserPage, Observable<UserTagsPage>>() {
          @Override
          public Observable<UserTagsPage> call(final UserPage userPage) {
            final Meta.Paging paging = userPage.getPaging();
            // toList makes this emit a single UserTagsPage per response: three JsonUsers become
            // one page holding three UserTags that share the response's paging.
            return Observable.from(userPage.getUsers())
                .map(new Func1<JsonUser, UserTags>() {
                  @Override public UserTags call(final JsonUser jsonUser) {
                    // Tags start as null; loadTags fills them in later by user id.
                    return new UserTags(new User(jsonUser), null);
                  }
                })
                .toList()
                .map(new Func1<List<UserTags>, UserTagsPage>() {
                  @Override public UserTagsPage call(List<UserTags> userTags) {
                    return new UserTagsPage(paging, userTags);
                  }
                });
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<UserTagsPage>() {
          @Override public void onCompleted() {
          }

          @Override public void onError(Throwable e) {
            // hasMorePages is not set back to true here, so after a failed load the scroll
            // listener starts no further requests.
            adapter.clearFooterViews();
            ErrorHandler.handleError(TopicLoveUsersActivity.this, e);
          }

          @Override public void onNext(UserTagsPage userTagsPage) {
            adapter.clearFooterViews();
            final List<UserTags> userTags = userTagsPage.getUserTags();
            if (userTags.isEmpty()) {
              updateEmptyState();
            } else {
              adapter.addUsers(userTags);
            }
            List<User> users = new ArrayList<>();
            for (UserTags ut : userTags) {
              users.add(ut.getUser());
            }
            // Both follow-up loads start only after the rows are added, because they update
            // existing rows by user id.
            loadTags(users);
            loadSyncPoints(users);

            // update paging
            Meta.Paging paging = userTagsPage.getPaging();
            // A next id of 0 or below ends paging; a next id of 42 is stored so that the next
            // scroll-triggered load asks for page 42.
            if (paging.getNextPageId() <= 0) {
              nextPageId = null;
              hasMorePages = false;
            } else {
              nextPageId = paging.getNextPageId();
              hasMorePages = true;
            }
          }
        });
    subscriptions.add(subscription);
  }

  private void loadTags(List<User> users) {
    // Every id is pushed and the subject completed before anything subscribes; ReplaySubject
    // replays them all to the later subscriber.
    ReplaySubject<Integer> idSubject = ReplaySubject.create();
    for (User user : users) {
      idSubject.onNext(user.getId());
    }
    idSubject.onCompleted();

    final EvdezoApi api = ApiClient.getService(this);
    final int appUserId = SessionManager.getInstance(this).getAppUserId();
    // The app user is skipped and distinct drops repeated ids, so each other user gets one
    // request; flatMap merges the responses in arrival order, not list order.
    Subscription subscription = idSubject.filter(new Func1<Integer, Boolean>() {
      @Override public Boolean call(Integer userId) {
        return userId != appUserId;
      }
    }).distinct().subscribeOn(Schedulers.io())
        .flatMap(new Func1<Integer, Observable<Pair<Integer, List<JsonTag>>>>() {
          @Override public Observable<Pair<Integer, List<JsonTag>>> call(final Integer userId) {
            return api.getUserFollowedTags(userId)
                .map(new Func1<TagsResponse, Pair<Integer, List<JsonTag>>>() {
                  @Override
                  public Pair<Integer, List<JsonTag>> call(TagsResponse tagsResponse) {
                    List<JsonTag> tags = tagsResponse.getResources().getTags();
                    // Keeps at most three tags: a user following five tags shows only the first
                    // three, taken as a subList view.
                    if (tags.size() > 3) {
                      tags = tags.subList(0, 3);
                    }
                    return Pair.create(userId, tags);
                  }
                });
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Pair<Integer, List<JsonTag>>>() {
          @Override public void onCompleted() {
          }

          // Any one failed request ends the whole stream, so responses that arrive after it are
          // dropped.
          @Override public void onError(Throwable e) {
            ErrorHandler.handleError(TopicLoveUsersActivity.this, e);
          }

          @Override public void onNext(Pair<Integer, List<JsonTag>> tagsPair) {
            adapter.updateTags(tagsPair.first, tagsPair.second);
          }
        });
    subscriptions.add(subscription);
  }

  /**
   * Fetches each other user's sync point, taking a cached count when CountRecordStore has one and
   * calling the API otherwise, then updates the adapter in one batch.
   */
  private void loadSyncPoints(List<User> users) {
    final CountRecordStore countRecordStore = CountRecordStore.getInstance();
    ReplaySubject<Integer> idSubject = ReplaySubject.create();
    for (User user : users) {
      idSubject.onNext(user.getId());
    }
    idSubject.onCompleted();

    final EvdezoApi api = ApiClient.getService(this);
    final int appUserId = SessionManager.getInstance(this).getAppUserId();
    Subscription subscription = idSubject.filter(new Func1<Integer, Boolean>() {
      @Override public Boolean call(Integer userId) {
        return userId != appUserId;
      }
    }).distinct().subscribeOn(Schedulers.io())
        .flatMap(new Func1<Integer, Observable<Pair<Integer, Integer>>>() {
          @Override public Observable<Pair<Integer, Integer>> call(final Integer userId) {
            // read cache
            Integer syncPoint = countRecordStore.findRecentCount(userId);
            // A cache hit emits immediately and skips the network call for that user.
            if (syncPoint != null) {
              return Observable.just(Pair.create(userId, syncPoint));
            }
            // remote API call
            return api.getSyncPoint(userId)
                .map(new Func1<SyncPointResponse, Pair<Integer, Integer>>() {
                  @Override
                  public Pair<Integer, Integer> call(SyncPointResponse syncPointResponse) {
                    int syncPoint = syncPointResponse.getResources().getSyncPoint();
                    return Pair.create(userId, syncPoint);
                  }
                });
          }
        })
        .toList()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<List<Pair<Integer, Integer>>>() {
          @Override public void onCompleted() {
          }

          @Override public void onError(Throwable e) {
            ErrorHandler.handleError(TopicLoveUsersActivity.this, e);
          }

          @Override public void onNext(List<Pair<Integer, Integer>> counts) {
            for (Pair<Integer, Integer> count : counts) {
              adapter.updateAura(count.first, count.second);
            }
            // Saves every pair after the rows are updated, including the ones that came from the
            // cache.
            countRecordStore.saveCounts(counts);
          }
        });
    subscriptions.add(subscription);
  }
}
