/*
 * Lets the user search for an image by keyword and pick one. When the menu is built, the words the
 * API extracts from the "text" extra are submitted as the first query. Each submission clears the
 * grid and runs searchImages, which combines the image-server setting with an NG-word check of the
 * query and fetches image requests from ImageRepository. Results fill a two-column ImageAdapter
 * grid, with a full-width loading footer shown while a request runs. Tapping an image opens
 * CropImageActivity, and a RESULT_OK from it is passed back to this activity's caller under
 * "image". All Rx subscriptions share one composite, which onDestroy cancels.
 */
package me.evdezo.android.ui.topic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import rx.Observer;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import java.util.ArrayList;
import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.api.EvdezoApi;
import me.evdezo.android.data.api.ImageRepository;
import me.evdezo.android.data.model.SearchResult;
import me.evdezo.android.data.model.json.ImageRequest;
import me.evdezo.android.ui.common.BaseActivity;
import me.evdezo.android.ui.common.CropImageActivity;
import me.evdezo.android.ui.common.SpacingItemDecoration;
import me.evdezo.android.utils.AnalyticsTracker;

public class ImageSearchActivity extends BaseActivity {
    /**
     * The text stored under "text" is read again in onCreateOptionsMenu and sent to parseText to
     * build the first query.
     */
    public static Intent createIntent(Context context, String text) {
        Intent intent = new Intent(context, ImageSearchActivity.class);
        intent.putExtra("text", text);
        return intent;
    }

    @Bind(R.id.list) RecyclerView list;
    /**
     * Holds every pending request so onDestroy can cancel them in one call.
     */
    private CompositeSubscription subscriptions;
    private ImageAdapter adapter;
    /**
     * The image the user tapped; onActivityResult replaces it with the request returned by the
     * crop screen.
     */
    private ImageRequest imageRequest;
    private SearchView searchView;
    /**
     * The last submitted query text; searchImages reads it when it builds its request.
     */
    private String searchQuery;
    /**
     * The current search request, kept so a new search can drop it from the composite before
     * starting.
     */
    private Subscription searchSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_view);
        ButterKnife.bind(this);


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Created before the menu and the searches can add subscriptions to it.
        subscriptions = new CompositeSubscription();

        list.setLayoutManager(new LinearLayoutManager(this));
        // The anonymous subclass turns a tap on an image into launching the crop screen with
        // request code 1, the code that onActivityResult checks.
        adapter = new ImageAdapter(this) {
            @Override
            protected void onImageSelected(ImageRequest request) {
                super.onImageSelected(request);
                imageRequest = request;
                Intent intent = CropImageActivity.createIntent(ImageSearchActivity.this, request);
                startActivityForResult(intent, 1);
            }
        };
        // Replaces the linear layout manager set above with a two-column grid before the adapter
        // is attached.
        setupRecyclerView();
        list.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Stops pending suggestion and search requests so their callbacks cannot touch views after
        // the activity is gone.
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_search, menu);

        MenuItem menuItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) menuItem.getActionView();
        searchView.setQueryHint(getString(R.string.image_search_hint));
        // Keeps the search field expanded instead of collapsing to an icon.
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchQuery = query;
                // Old results are removed first, so the new response is added to an empty list
                // instead of being appended.
                adapter.clearImages();

                searchImages();
                searchView.clearFocus();
                // Returning true marks the submission as handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // Called after the listener is attached, so when the suggestion result submits the query
        // it goes through onQueryTextSubmit and starts a search.
        loadSuggestedWords(getIntent().getStringExtra("text"));
        return true;
    }

    /**
     * Fetches words parsed from the text and submits them as the query. The Observer callbacks run
     * on the main thread through observeOn, so they arrive after onCreateOptionsMenu has returned.
     * If the call fails, the raw text is submitted instead.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled crop leaves this screen open so the user can pick another image.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Request code 1 comes from the image tap, and the crop screen puts its result
                    // under "image_request"; data is read without a null check.
                    imageRequest = (ImageRequest) data.getSerializableExtra("image_request");
                    Intent intent = new Intent();
                    intent.putExtra("image", imageRequest);
                    setResult(RESULT_OK, intent);
                    finish();

                    break;
            }
        }
    }

    // The loading footer spans the whole row.
    final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        // An image takes one of the COLUMNS_COUNT (2) columns, so two images share a row; the
        // footer takes both.
        @Override public int getSpanSize(int position) {
            return adapter.getItemViewType(position) == ImageAdapter.TYPE_IMAGE ? 1 : ImageAdapter.COLUMNS_COUNT;
        }
    };

    private void setupRecyclerView() {
        SpacingItemDecoration spacingItemDecoration = new SpacingItemDecoration(getResources());
        // Caches span indices so the grid does not have to recompute them on every layout pass.
        spanSizeLookup.setSpanIndexCacheEnabled(true);

        GridLayoutManager layoutManager = new GridLayoutManager(this, ImageAdapter.COLUMNS_COUNT);
        layoutManager.setSpanSizeLookup(spanSizeLookup);

        list.setLayoutManager(layoutManager);
        list.addItemDecoration(spacingItemDecoration);
    }

    private void searchImages() {
        // CompositeSubscription.remove also unsubscribes the removed subscription, so a previous
        // search cannot deliver results after a new query.
        if (searchSubscription != null) {
            subscriptions.remove(searchSubscription);
        }
        // The footer is removed again in both showSearchResult and onError, so it does not stay
        // visible after either outcome.
        adapter.showLoadingFooter();
        EvdezoApi apiService = ApiClient.getService(this);
        final ImageRepository imageRepository = ImageRepository.getInstance();

        // combineLatest calls the combiner only after both the settings call and the word check
        // have emitted. The outer subscribeOn puts the parse call on the io scheduler as well.
        Subscription subscription = Observable.combineLatest(
                apiService.getClientSettings()
                        .subscribeOn(Schedulers.io())
                        .map(response -> response.getResources().getSettings().getImageServerSetting()),
                apiService.parseTextWithCheck(searchQuery)
                        .map(response -> response.getResources().getResult()),
                (imageServerSetting, parsedWords) -> {
                    // parsedWords holds the accepted words and the NG words separately; the NG
                    // words are joined with commas for the toast message.
                    String words = TextUtils.join(" ", parsedWords.getWords());
                    String ngWords = TextUtils.join(", ", parsedWords.getNgWords());

                    // With NG words present, search only with the remaining words, or not at all.
                    String query;
                    // For example, if "cat dog x" returns words [cat, dog] and NG words [x], the
                    // search uses "cat dog". With only NG words the query is null and no images
                    // are fetched. With no NG words the original text is used unchanged.
                    if (!TextUtils.isEmpty(ngWords)) {
                        if (!TextUtils.isEmpty(words)) {
                            query = words;
                        } else {
                            query = null;
                        }
                    } else {
                        query = searchQuery;
                    }

                    // A missing query or server setting gives an empty list, which then triggers
                    // the not-found toast unless NG words were reported.
                    List<ImageRequest> imageRequests = query != null && imageServerSetting != null ? imageRepository.getImageRequests(imageServerSetting, query) : new ArrayList<>();
                    return new SearchResult(words, ngWords, imageRequests);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SearchResult>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                public void onError(Throwable e) {
                    // On failure the footer is hidden and no toast is shown; the grid stays empty
                    // because it was cleared on submit.
                    adapter.hideLoadingFooter();
                    e.printStackTrace();
                }

                    @Override
                    public void onNext(SearchResult searchResult) {
                        showSearchResult(searchResult);
                    }

                    private void showSearchResult(SearchResult searchResult) {
                        adapter.hideLoadingFooter();
                        adapter.addImages(searchResult.getImages());
                        // The NG-word message takes precedence, so the not-found toast appears
                        // only when no NG words were found.
                        if (!TextUtils.isEmpty(searchResult.getNgWords())){
                            Toast.makeText(ImageSearchActivity.this, getString(R.string.ng_word_suffix, searchResult.getNgWords()), Toast.LENGTH_LONG).show();
                        } else if (searchResult.getImages().size() == 0) {
                            Toast.makeText(getBaseContext(), getString(R.string.image_not_found), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // Added to the composite for onDestroy, and kept in searchSubscription so the next search
        // can cancel it.
        subscriptions.add(subscription);
        searchSubscription = subscription;
    }

    /**
     * Adapter for the image grid: one row per ImageRequest, plus an optional last row for the
     * loading footer. Row types are decided only by position, compared with images.size().
     */
    public static class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        static final int TYPE_IMAGE = 0;
        static final int TYPE_LOADING = 1;
        static final int COLUMNS_COUNT = 2;

        private final LayoutInflater inflater;

        private final List<ImageRequest> images = new ArrayList<>();
        private boolean loadingVisible = false;

        public ImageAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Does nothing here; the activity overrides it to react to a tap.
         */
        protected void onImageSelected(ImageRequest imageRequest) {

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            switch (viewType) {
                case TYPE_IMAGE: {
                    View view = inflater.inflate(R.layout.list_item_image, parent, false);
                    ImageViewHolder imageHolder = new ImageViewHolder(view);
                    holder = imageHolder;

                    // The position is read when the tap happens instead of when the holder is
                    // built, because holders are reused for other rows.
                    imageHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ImageRequest imageRequest = getImageRequest(imageHolder.getAdapterPosition());
                            onImageSelected(imageRequest);
                        }
                    });

                    break;
                }

                // Any view type other than TYPE_IMAGE falls through to the loading footer layout.
                default:
                case TYPE_LOADING: {
                    View view = inflater.inflate(R.layout.loading_footer, parent, false);
                    holder = new LoadingViewHolder(view);
                } break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only image rows need binding; the footer layout has no data.
            switch (holder.getItemViewType()) {
                case TYPE_IMAGE:
                    ImageViewHolder imageHolder = (ImageViewHolder) holder;

                    ImageRequest imageRequest = images.get(position);
                    // A null entry leaves the thumbnail with whatever controller it already had.
                    if (imageRequest != null) {
                        Uri thumbnailUrl = imageRequest.getThumbnailUrl();
                        DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(thumbnailUrl)
                                .setAutoPlayAnimations(true).build();
                        imageHolder.thumbnail.setController(controller);
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // For example, three images with the footer visible give four rows, and the footer is
            // at position 3.
            return images.size() + (loadingVisible ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            // The footer is always the row after the last image, so any position at or beyond
            // images.size() is treated as the footer.
            return position >= images.size() ? TYPE_LOADING : TYPE_IMAGE;
        }

        /**
         * The guard keeps the footer from being inserted twice. It is inserted at images.size(),
         * the index right after the last image.
         */
        public void showLoadingFooter() {
            if (loadingVisible) {
                return;
            }

            loadingVisible = true;
            notifyItemInserted(images.size());
        }

        /**
         * Removes the row at images.size(), which is the footer's position because the image list
         * has not changed since it was shown.
         */
        public void hideLoadingFooter() {
            if (!loadingVisible) {
                return;
            }

            loadingVisible = false;
            notifyItemRemoved(images.size());
        }

        /**
         * New images are appended after the existing ones, and only the inserted range is reported
         * to the list.
         */
        public void addImages(List<ImageRequest> query) {
            int startLength = images.size();
            images.addAll(query);
            notifyItemRangeInserted(startLength, query.size());
        }

        public ImageRequest getImageRequest(int adapterPosition) {
            return images.get(adapterPosition);
        }

        /**
         * The count is read before clearing so that it includes the footer; five images plus the
         * footer remove six rows.
         */
        public void clearImages() {
            int count = getItemCount();

            images.clear();
            loadingVisible = false;
            notifyItemRangeRemoved(0, count);
        }

        /**
         * Casts the whole item view to a drawee view, so list_item_image must have a
         * SimpleDraweeView as its root.
         */
        private static class ImageViewHolder extends RecyclerView.ViewHolder {
            private final SimpleDraweeView thumbnail;

            public ImageViewHolder(View itemView) {
                super(itemView);

                thumbnail = (SimpleDraweeView) itemView;
            }
        }

        private static class LoadingViewHolder extends RecyclerView.ViewHolder {
            public LoadingViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
