/*
 * Lets the user search YouTube videos and pick one, which is returned to the caller as an activity
 * result. On menu creation, the starting text from the intent is turned into a query and submitted
 * through the SearchView, which calls searchVideos. That method fetches client settings for the
 * YouTube key, parses the query, runs the YouTube search and fills the adapter on the main thread.
 * The key is shared state: it is set during a search and used later by the play button. All Rx
 * subscriptions go into one composite that is cleared in onDestroy.
 */
package me.evdezo.android.ui.topic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;

import rx.Observer;
import rx.Subscription;
import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import java.util.ArrayList;
import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.data.api.EvdezoApi;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.api.YoutubeApi;
import me.evdezo.android.data.api.YoutubeClient;
import me.evdezo.android.data.model.cache.YoutubeSearchResult;
import me.evdezo.android.data.model.json.SettingsResponse;
import me.evdezo.android.data.model.json.VideoRequest;
import me.evdezo.android.data.model.json.YoutubeSearchResponse;
import me.evdezo.android.data.model.json.YoutubeVideoItem;
import me.evdezo.android.data.model.json.google.ParsedWordsResponse;
import me.evdezo.android.utils.AnalyticsTracker;
import me.evdezo.android.utils.ErrorHandler;
import me.evdezo.android.ui.common.BaseActivity;
import me.evdezo.android.ui.common.DividerItemDecoration;

public class VideoSearchActivity extends BaseActivity {
    /**
     * An anonymous subclass created in onCreate that adds click handling to each row.
     */
    private VideoSearchAdapter adapter;

    /**
     * Holds every running request so onDestroy can cancel them together.
     */
    private CompositeSubscription subscriptions;

    /**
     * Remembers the latest search so a new search can cancel it before starting.
     */
    private Subscription searchSubscription;

    private SearchView searchView;

    /**
     * Null until the first settings response arrives in searchVideos; the play button passes
     * whatever value it holds at click time.
     */
    private String youtubeApiKey;

    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.list) RecyclerView list;

    /**
     * The text is stored under "text" and read back in onCreateOptionsMenu as the first query.
     */
    public static Intent createIntent(Context context, String initialText) {
        Intent intent = new Intent(context, VideoSearchActivity.class);
        intent.putExtra("text", initialText);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_search);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        // Must exist before any request starts, since both searchVideos and loadSuggestions add to
        // it.
        subscriptions = new CompositeSubscription();

        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new DividerItemDecoration(this, 0));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Row listeners are attached once per created holder rather than on every bind; they look
        // up the current position at click time, so recycled rows act on the right video.
        adapter = new VideoSearchAdapter(this) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                final VideoThumbnailViewHolder holder = (VideoThumbnailViewHolder)super.onCreateViewHolder(parent, viewType);

                // Attach listeners
                holder.playVideoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoRequest video = adapter.getVideo(holder.getAdapterPosition());
                        // Plays in-app only when the YouTube API service reports SUCCESS; any
                        // other result opens the video's content URL in a browser instead.
                        if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(adapter.getContext())
                                == YouTubeInitializationResult.SUCCESS) {
                            startActivity(VideoPlayActivity.createIntentWithKey(
                                    adapter.getContext(), video.getYoutubeId(), youtubeApiKey));
                        } else {
                            openInBrowser(video);
                        }
                    }
                });

                // Tapping the row returns the chosen video to the caller under
                // "extra_youtube_video" with RESULT_OK and closes the activity.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoRequest video = adapter.getVideo(holder.getAdapterPosition());
                        Intent intent = new Intent();
                        intent.putExtra("extra_youtube_video", video);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });

                return holder;
            }

            public void openInBrowser(VideoRequest video) {
                String url = video.getContentUrl();
                // The URL is recorded for analytics before the view intent is started.
                AnalyticsTracker.getInstance().trackOpenUrlRequest(url);
                Intent openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(openIntent);
            }
        };
        list.setAdapter(adapter);
    }

    /**
     * The pipeline runs settings, then text parsing, then YouTube search, each step needing the
     * result of the one before; only the final step's result reaches the main thread.
     */
    private void searchVideos(final String query) {
        // Clears the old results at once, so stale videos are not shown while the new search runs.
        if (adapter.getItemCount() != 0) {
            adapter.clearVideos();
        }

        final EvdezoApi evdezoApi = ApiClient.getService(this);
        final YoutubeApi youtubeApi = YoutubeClient.getService();

        // Removing the subscription from the CompositeSubscription also unsubscribes it, so an
        // earlier search cannot deliver results after this one starts.
        if (searchSubscription != null) {
            subscriptions.remove(searchSubscription);
        }
        Subscription subscription = evdezoApi.getClientSettings()
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<SettingsResponse, Observable<ParsedWordsResponse>>() {
                    @Override
                    public Observable<ParsedWordsResponse> call(SettingsResponse
                                                                        settingsResponse) {
                        // Stored in the field before any search call, because both the search
                        // below and the play button read it.
                        youtubeApiKey = settingsResponse.getResources().getSettings()
                                .getYoutubeApiKey();
                        return evdezoApi.parseTextWithCheck(query);
                    }

                })
                .map(new Func1<ParsedWordsResponse, YoutubeSearchResult>() {
                    @Override
                    public YoutubeSearchResult call(ParsedWordsResponse parsedWordsResponse) {
                        // The parsed words are joined with spaces to form the search text; ng
                        // words are joined with ", " for display.
                        String words = TextUtils.join(" ", parsedWordsResponse.getResources().getResult().getWords());
                        String ngWords = TextUtils.join(", ", parsedWordsResponse.getResources()
                                .getResult().getNgWords());
                        // Stays null when there are ng words but no usable words, so no search is
                        // made.
                        YoutubeSearchResponse youtubeSearchResponse = null;
                        // With no ng words the original query is searched. With ng words, only the
                        // parsed words are searched. For example, ng words present and words "cat
                        // video" searches "cat video".
                        if (TextUtils.isEmpty(ngWords)) {
                            // toBlocking().first() waits for the YouTube response inside this map
                            // step, so the step must not run on the main thread.
                            youtubeSearchResponse = youtubeApi.searchVideos(youtubeApiKey,
                                    "id,snippet",
                                    "video",
                                    "strict",
                                    50,
                                    query).toBlocking().first();
                        } else if (!TextUtils.isEmpty(words)) {
                            youtubeSearchResponse = youtubeApi.searchVideos(youtubeApiKey,
                                    "id,snippet",
                                    "video",
                                    "strict",
                                    50,
                                    words).toBlocking().first();
                        }
                        // Passes the words, the ng words and a possibly null response to the UI
                        // step.
                        return new YoutubeSearchResult(words, ngWords, youtubeSearchResponse);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<YoutubeSearchResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorHandler.handleError(VideoSearchActivity.this, e);
                    }

                    @Override
                    public void onNext(YoutubeSearchResult result) {
                        showResults(result);
                    }

                    public void showResults(YoutubeSearchResult result) {
                        // Clears again so only this search's videos end up in the list.
                        if (adapter.getItemCount() != 0) {
                            adapter.clearVideos();
                        }
                        YoutubeSearchResponse searchResponse = result.getResponse();
                        List<YoutubeVideoItem> items = new ArrayList<>();

                        // A null response leaves the list empty and items at size zero.
                        if (searchResponse != null) {
                            items = searchResponse.getVideoItems();
                            for (YoutubeVideoItem videoItem : items) {
                                adapter.addVideo(videoItem.getVideoRequest());
                            }
                        }

                        // A non-empty query text shows the long ng-word message, which takes
                        // priority over the empty-result message.
                        if (!TextUtils.isEmpty(result.getQuery())) {
                            Toast.makeText(VideoSearchActivity.this, getString(R.string.ng_word_suffix, result.getQuery()), Toast.LENGTH_LONG).show();
                        } else if (items.size() == 0) {
                            Toast.makeText(getBaseContext(), getResources().getString(R.string.image_not_found), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // Kept so the next search can cancel this one.
        searchSubscription = subscription;
        subscriptions.add(subscription);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_video_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView)searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.movie_search_hint));
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Runs a search for the submitted text; clearFocus then hides the keyboard.
                searchVideos(query);
                searchView.clearFocus();
                // Returning false leaves the submit to the SearchView's default handling as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // Called here and not in onCreate because searchView exists only after the menu has been
        // inflated.
        loadSuggestions(getIntent().getStringExtra("text"));

        return true;
    }

    /**
     * Fills the SearchView with parsed words and submits them, which starts searchVideos through
     * the query listener.
     */
    private void loadSuggestions(final String query) {
        Subscription subscription = ApiClient.getService(this).parseText(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    // On failure, the raw starting text is submitted instead, so a search still
                    // runs.
                    @Override
                    public void onError(Throwable e) {
                        // Just set query
                        searchView.setQuery(query, true);
                    }

                    @Override
                    public void onNext(List<String> words) {
                        showSuggestions(words);
                    }

                    public void showSuggestions(List<String> words) {
                        // Each word is followed by a space. For example, words "a" and "b" give "a
                        // b " with a trailing space.
                        String q = "";
                        for (String word : words) {
                            q += word + " ";
                        }
                        // The true argument submits the query, which fires onQueryTextSubmit.
                        searchView.setQuery(q, true);
                    }
                });
        // Added to the composite so it is cancelled if the activity is destroyed first.
        subscriptions.add(subscription);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            // The up button is tracked as a back action and simply closes the activity, with no
            // result set.
            case android.R.id.home:
                AnalyticsTracker.getInstance().trackBack();
                finish();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    @Override
    protected void onDestroy() {
        // Cancels every pending request so no callback touches views after the activity is gone.
        subscriptions.unsubscribe();
        super.onDestroy();
    }
}
