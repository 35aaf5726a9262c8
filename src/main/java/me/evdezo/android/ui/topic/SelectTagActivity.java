/*
 * Lets the user pick a tag from a list and hands it back to the caller as a "tag_name" extra with
 * RESULT_OK. At first the list shows a history header followed by the names of watched tags that
 * are not known categories. Typing in the search field swaps in a search header, which offers the
 * typed text itself as a tag, and then appends tag names fetched from the API. The adapter, the
 * searching flag and the subscription are shared by the search methods. Each new search cancels
 * the previous request so its results cannot land in the list.
 */
package me.evdezo.android.ui.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import rx.Observer;
import rx.Subscriber;
import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.model.IdName;
import me.evdezo.android.data.model.json.JsonTag;
import me.evdezo.android.data.model.json.TagsResponse;
import me.evdezo.android.ui.common.BaseActivity;
import me.evdezo.android.ui.common.DividerItemDecoration;
import me.evdezo.android.ui.home.CategoryManager;
import me.evdezo.android.ui.view.SynchroTagView;
import me.evdezo.android.utils.AnalyticsTracker;
import me.evdezo.android.utils.WatchedTags;

public class SelectTagActivity extends BaseActivity {

    @Bind(R.id.list)
    RecyclerView list;

    /**
     * Anonymous subclass built in onCreate that adds click handling to tag rows; history and
     * search both fill this same instance.
     */
    private SelectTagAdapter adapter;
    /**
     * Filled once in onCreate and re-added each time the search text becomes empty.
     */
    private final List<String> historyTags = new ArrayList<>();
    /**
     * True while the adapter shows the search header; it decides whether a new key rebuilds the
     * headers or only replaces the tag rows.
     */
    private boolean searching;
    /**
     * Holds the in-flight search request; starting from an empty subscription lets unsubscribe be
     * called before any search has run.
     */
    private Subscription subscription = rx.subscriptions.Subscriptions.empty();

    /**
     * Both headers are inflated once and reused; the adapter moves them into whichever holder
     * container binds them.
     */
    private View searchHeader;
    private View historyHeader;

    /**
     * Shows the typed key inside the search header; its text is what a click on that header
     * returns.
     */
    private SynchroTagView searchTagView;

    public static Intent createIntent(Context context) {
        return new Intent(context, SelectTagActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_view);
        ButterKnife.bind(this);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new DividerItemDecoration(this, 0, R.dimen.recycler_view_divider_margin));

        // Only tag rows get a click listener. It reads the adapter position at click time rather
        // than at bind time, so it still matches the right tag after rows are inserted or removed.
        adapter = new SelectTagAdapter(this) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder holder;
                if (viewType == ITEM_ADD_TAG) {
                    final TagViewHolder tagHolder = (TagViewHolder) super.onCreateViewHolder(parent, viewType);
                    tagHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String tag = adapter.getTag(tagHolder.getAdapterPosition());
                            selectTag(tag);
                        }
                    });
                    holder = tagHolder;
                } else {
                    holder = super.onCreateViewHolder(parent, viewType);
                }
                return holder;
            }
        };
        list.setAdapter(adapter);

        // Entries whose id is a known category are left out of the history, and only their names
        // are kept.
        for (IdName idName : WatchedTags.getWatchedTags(this)) {
            if (!CategoryManager.isKnownCategoryId(idName.getId())) {
                historyTags.add(idName.getName());
            }
        }

        LayoutInflater inflater = LayoutInflater.from(this);

        // Passing list as parent with attachToRoot false gives the header layout params without
        // adding it to the list; the adapter attaches it later.
        historyHeader = inflater.inflate(R.layout.list_item_select_tag_header_history, list, false);
        searchHeader = inflater.inflate(R.layout.list_item_select_tag_header_search, list, false);

        searchTagView = (SynchroTagView) searchHeader.findViewById(R.id.tag);
        // Returns the last non-empty key typed, because updateSearch writes every such key into
        // searchTagView unless it is a category name.
        searchHeader.findViewById(R.id.tag_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTag(searchTagView.getText().toString());
            }
        });

        // Initial state is the history header at position 0 followed by historyTags, with
        // searching still false.
        showHistoryTags();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_tag, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // Opens the search field expanded at once instead of as an icon.
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getString(R.string.select_tag_hint));

        // The text field inside the SearchView; listening on it directly gives focus events and
        // per-keystroke changes.
        EditText searchText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AnalyticsTracker.getInstance().trackTextFormTapped();
                }
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke runs updateSearch, which cancels any request still running for
                // the previous text.
                updateSearch(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        int itemId = item.getItemId();
        // The up button finishes without calling setResult, so the caller gets no tag.
        if (itemId == android.R.id.home) {
            AnalyticsTracker.getInstance().trackBack();

            finish();
            consumed = true;
        } else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    protected void onDestroy() {
        // Unsubscribe from the pending search off the main thread.
        rx.Observable.create(new rx.Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                unsubscribeAndComplete((Subscriber) o);
            }

            public void unsubscribeAndComplete(Subscriber<? super Object> subscriber) {
                subscription.unsubscribe();
                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).subscribe();
        super.onDestroy();
    }

    /**
     * An empty key cancels the search and restores the history view. A non-empty key clears the
     * history and adds the search header only on the first keystroke of a search; later keys keep
     * the header and drop only the tag rows. For example, typing "a" then "ab" gives the header at
     * position 0 both times, and only the tags after it are replaced.
     */
    private void updateSearch(String key) {
        if (TextUtils.isEmpty(key)) {
            subscription.unsubscribe();
            adapter.clearAll();
            showHistoryTags();
            searching = false;
        } else {
            if (!searching) {
                adapter.clearAll();
                adapter.addHeader(searchHeader);
            } else {
                adapter.clearTags();
            }

            View container = searchHeader.findViewById(R.id.tag_container);
            // If the key matches a known category name, the free-text row is hidden so it can't be
            // picked as a new tag; API results are still shown below the header.
            if (CategoryManager.isKnownCategoryName(key)) {
                container.setVisibility(View.GONE);
            } else {
                container.setVisibility(View.VISIBLE);

                searchTagView.setText(key);
            }

            searchTags(key);

            searching = true;
        }
    }

    private void searchTags(String key) {
        // Cancelling first stops a late response for an older key from being appended after the
        // newer key's results.
        subscription.unsubscribe();
        subscription = ApiClient.getService(this)
                .searchTags(key)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable throwable) {
                        // Errors are only printed; the list keeps the search header with no tag
                        // rows.
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((TagsResponse) o);
                    }

                    // Appends tag names in response order after the header and any rows already
                    // present.
                    public void handleResponse(TagsResponse response) {
                        List<String> tags = new ArrayList<>();
                        for (JsonTag jsonTag : response.getResources().getTags()) {
                            tags.add(jsonTag.getName());
                        }
                        adapter.addTags(tags);
                    }
                });
    }

    /**
     * Expects an empty adapter, either fresh in onCreate or just cleared in updateSearch, so that
     * the header lands at position 0.
     */
    private void showHistoryTags() {
        adapter.addHeader(historyHeader);
        adapter.addTags(historyTags);
    }

    /**
     * Returns the chosen tag under "tag_name" with RESULT_OK and closes the screen.
     */
    private void selectTag(String tag) {
        Intent intent = new Intent();
        intent.putExtra("tag_name", tag);
        setResult(RESULT_OK, intent);
        finish();
    }

}
