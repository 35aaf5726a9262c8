/*
 * Lets the user pick a topic to paste and returns it to the caller. On start it either searches
 * topics for the query taken from saved state or the intent, or loads topics related to the
 * excluded topic id. Results go into a two-column TopicLayoutAdapter grid. Selecting a topic,
 * reported through the trackTopicView override, sets it as the result under "extra_paste_topic"
 * and finishes the activity. Submitting a new query in the search view re-runs the search, or
 * loads related topics when the query is empty. The searchTopics and loadTopics methods clear the
 * shared composite first, so only the newest request can update the list.
 */
package me.evdezo.android.ui.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import rx.Observer;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import java.util.ArrayList;
import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.api.EvdezoApi;
import me.evdezo.android.data.api.TopicResponseMapper;
import me.evdezo.android.data.model.Slug;
import me.evdezo.android.data.model.Topic;
import me.evdezo.android.data.model.TopicPage;
import me.evdezo.android.data.model.json.JsonTopic;
import me.evdezo.android.data.model.json.TopicsResponse;
import me.evdezo.android.ui.common.BaseActivity;
import me.evdezo.android.ui.common.SpacingItemDecoration;
import me.evdezo.android.ui.common.TopicLayoutAdapter;
import me.evdezo.android.utils.AnalyticsTracker;
import me.evdezo.android.utils.ErrorHandler;

public class PasteTopicActivity extends BaseActivity {
    /**
     * Intent extras read in onCreate and onCreateOptionsMenu; STATE_QUERY holds the current query
     * across activity recreation.
     */
    private static final String EXTRA_QUERY = "extra_query";
    private static final String EXTRA_TOPIC_ID = "extra_topic_id";
    private static final String STATE_QUERY = "state_query";

    public static Intent createIntent(Context context, String query, int topicId) {
        Intent intent = new Intent(context, PasteTopicActivity.class);
        intent.putExtra(EXTRA_QUERY, query);
        intent.putExtra(EXTRA_TOPIC_ID, topicId);
        return intent;
    }

    @Bind(R.id.list) RecyclerView list;
    private CompositeSubscription subscriptions;
    private TopicLayoutAdapter adapter;
    private SearchView searchView;
    /**
     * Topic id taken from the intent, 0 when absent. It is sent to the related-topics request and
     * removed from search results.
     */
    private int excludedTopicId;
    private String query;
    /**
     * True when the activity was recreated; the saved query is then shown in the search view
     * without fetching suggestions again.
     */
    private boolean queryRestored;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recycler_view);
        ButterKnife.bind(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        subscriptions = new CompositeSubscription();

        // Overrides the adapter's tracking hook to also return the chosen topic, so the first
        // topic selected ends the screen.
        adapter = new TopicLayoutAdapter(this) {
            @Override protected void trackTopicView(Topic topic) {
                super.trackTopicView(topic);
                Intent intent = new Intent();
                intent.putExtra("extra_paste_topic", topic);
                setResult(RESULT_OK, intent);
                PasteTopicActivity.this.finish();
            }
        };

        // Non-topic rows span the whole width.
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            // Type 0 takes one of the two columns, so two such rows sit side by side.
            @Override public int getSpanSize(int position) {
                int viewType = adapter.getItemViewType(position);
                return viewType == 0 ? 1 : 2;
            }
        };
        spanSizeLookup.setSpanIndexCacheEnabled(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        list.setLayoutManager(gridLayoutManager);
        list.addItemDecoration(new SpacingItemDecoration(getResources()));
        list.setAdapter(adapter);

        // A non-null savedInstanceState means recreation, so the query comes from the saved state
        // instead of the original intent.
        queryRestored = savedInstanceState != null;
        query = queryRestored ? savedInstanceState.getString(STATE_QUERY) : getIntent().getStringExtra(EXTRA_QUERY);
        excludedTopicId = getIntent().getIntExtra(EXTRA_TOPIC_ID, 0);
        // An empty or null query falls back to related topics.
        if (!TextUtils.isEmpty(query)) {
            searchTopics(query);
        } else {
            loadTopics();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the latest submitted query, which onCreate reads back into query.
        outState.putString(STATE_QUERY, query);
    }

    @Override
    protected void onDestroy() {
        // Cancels all pending requests so their callbacks cannot touch the adapter after the
        // activity is destroyed.
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_topic_search, menu);

        MenuItem menuItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) menuItem.getActionView();
        searchView.setQueryHint(getString(R.string.topic_search_hint));
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);

        // Without a restored query, suggested words are fetched and submitted. Their result is
        // posted to the main thread, so it arrives after the listener below has been attached.
        if (queryRestored) {
            searchView.setQuery(query, false);
        } else {
            loadSuggestedWords(getIntent().getStringExtra(EXTRA_QUERY));
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // TextUtils.equals handles null values. Submitting the same query again does not
                // send a new request.
                if (!TextUtils.equals(PasteTopicActivity.this.query, query)) {
                    PasteTopicActivity.this.query = query;
                    if (!TextUtils.isEmpty(PasteTopicActivity.this.query)) {
                        searchTopics(PasteTopicActivity.this.query);
                    } else {
                        loadTopics();
                    }
                }

                // Returning false lets the SearchView carry out its default handling as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // Uses the search view's own text input to record when the user taps the text field.
        EditText inputView = (EditText) searchView.findViewById(R.id.search_src_text);
        inputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    AnalyticsTracker.getInstance().trackTextFormTapped();
                }
            }
        });

        return true;
    }

    /**
     * Fetches words parsed from the text and submits them as the query, which then runs through
     * onQueryTextSubmit. If the call fails, the raw text is submitted instead.
     */
    private void loadSuggestedWords(final String text) {
        EvdezoApi apiService = ApiClient.getService(this);
        Subscription subscription = apiService.parseText(text)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<String>>() {
                    @Override public void onCompleted() {}
                    @Override public void onError(Throwable e) {
                        searchView.setQuery(text, true);
                    }

                    @Override
                    public void onNext(List<String> words) {
                        setQueryFromWords(words);
                    }

                    public void setQueryFromWords(List<String> words) {
                        // Each word is followed by a space, so ["red", "car"] gives "red car "
                        // with a trailing space.
                        String query = "";
                        for (String word : words) {
                            query += word + " ";
                        }
                        searchView.setQuery(query, true);
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            // The Up button records a back event and closes the screen; other items go to the
            // superclass.
            case android.R.id.home:
                AnalyticsTracker.getInstance().trackBack();
                finish();
                consumed = true;
                break;
        }

        return consumed || super.onOptionsItemSelected(item);
    }

    /**
     * Searches topics for the query and replaces the list with the results. clear unsubscribes
     * every pending request, including a pending suggestion lookup, but leaves the composite
     * usable for the new subscription.
     */
    private void searchTopics(String query) {
        subscriptions.clear();
        Subscription subscription = ApiClient.getService(this)
                .searchTopics(query)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<TopicsResponse, Observable<TopicPage>>() {
                    @Override
                    public Observable<TopicPage> call(TopicsResponse rawTopics) {
                        return TopicResponseMapper.mapTopics(rawTopics, PasteTopicActivity.this);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TopicPage>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Removes any footer rows before the error handler reports the failure.
                        adapter.removeFooters();
                        ErrorHandler.handleError(PasteTopicActivity.this, e);
                    }

                    @Override
                    public void onNext(TopicPage page) {
                        showTopics(page);
                    }

                    public void showTopics(TopicPage page) {
                        List<JsonTopic> topics = page.getTopics();
                        // The list is cleared before the new page is shown, so results replace
                        // earlier ones instead of adding to them.
                        adapter.clearAll();
                        if (!topics.isEmpty()) {
                            List items = new ArrayList<>();
                            for (JsonTopic jsonTopic : topics) {
                                // The excluded topic is dropped from the results. If it was the
                                // only result, an empty list is added and the empty-search message
                                // is not shown.
                                if (jsonTopic.getId() != excludedTopicId) {
                                    items.add(new Topic(jsonTopic));
                                }
                            }

                            adapter.addItems(items);
                        } else {
                            // Shown as a single row only when the response itself has no topics.
                            Slug emptySearch = new Slug(getString(R.string.search_topic_empty));
                            adapter.addItem(emptySearch);
                        }
                    }
                });

        subscriptions.add(subscription);
    }

    /**
     * Loads topics related to excludedTopicId and replaces the list with them. Like searchTopics,
     * it first clears all pending requests.
     */
    private void loadTopics() {
        subscriptions.clear();
        Subscription subscription =  ApiClient.getService(this)
                .getRelatedTopics(excludedTopicId, null)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<TopicsResponse, Observable<TopicPage>>() {
                    @Override
                    public Observable<TopicPage> call(TopicsResponse rawTopics) {
                        return TopicResponseMapper.mapTopics(rawTopics, PasteTopicActivity.this);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TopicPage>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        adapter.removeFooters();
                        ErrorHandler.handleError(PasteTopicActivity.this, e);
                    }

                    @Override
                    public void onNext(TopicPage page) {
                        showTopics(page);
                    }

                    public void showTopics(TopicPage page) {
                        List<JsonTopic> topics = page.getTopics();
                        // Clears the list and removes footers; related topics are added without
                        // filtering, and an empty page leaves the list empty with no message.
                        adapter.clearAll();
                        adapter.removeFooters();
                        List items = new ArrayList<>();
                        if (!topics.isEmpty()) {
                            for (JsonTopic jsonTopic : topics) {
                                items.add(new Topic(jsonTopic));
                            }

                            adapter.addItems(items);
                        }
                    }
                });

        subscriptions.add(subscription);
    }
}
