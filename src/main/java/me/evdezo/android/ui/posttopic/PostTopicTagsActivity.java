/*
 * Lets the user choose tags for a topic draft before moving on. The draft and a header color
 * arrive through the intent built by createIntent. onCreate rebuilds chips for the draft's
 * existing tags, wires the tag field and list, and starts three independent requests: tags from
 * similar topics, words parsed from the title, and tags from the watched-tag history. Each request
 * fills its own section of PostTopicTagsAdapter. selectedTags and the chips in tagFlowContainer
 * are kept in step by addTagView and each chip's remove button, and the Next menu item writes
 * selectedTags into the draft as the activity result.
 */
package me.evdezo.android.ui.posttopic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.wefika.flowlayout.FlowLayout;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import java.util.ArrayList;
import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.api.TopicResponseMapper;
import me.evdezo.android.data.model.IdName;
import me.evdezo.android.data.model.TopicDraft;
import me.evdezo.android.data.model.TopicPage;
import me.evdezo.android.data.model.json.JsonTag;
import me.evdezo.android.data.model.json.JsonTopic;
import me.evdezo.android.data.model.json.TagsResponse;
import me.evdezo.android.data.model.json.TopicsResponse;
import me.evdezo.android.data.model.json.google.ParsedWordsResponse;
import me.evdezo.android.ui.common.BaseActivity;
import me.evdezo.android.ui.home.CategoryManager;
import me.evdezo.android.utils.AnalyticsTracker;
import me.evdezo.android.utils.ErrorHandler;
import me.evdezo.android.utils.WatchedTags;

public class PostTopicTagsActivity extends BaseActivity {

    @Bind(R.id.text)
    TextView titleView;

    @Bind(R.id.tag_flow_container)
    FlowLayout tagFlowContainer;

    @Bind(R.id.new_tag_text)
    EditText newTagText;
    @Bind(R.id.list)
    RecyclerView list;
    /**
     * Header row of the list that offers the typed text as a new tag. It is hidden while the field
     * is empty, while the text is a known category name, and when search results contain the exact
     * text.
     */
    private View addTagHeader;
    private TextView addTagHeaderText;

    private PostTopicTagsAdapter tagsAdapter;

    /**
     * Tags gathered from similar topics, with no repeated names. They are kept so they can be
     * shown again whenever the tag field is emptied.
     */
    private List<JsonTag> suggestedTags = new ArrayList<>();

    private TopicDraft topicDraft;

    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Names currently shown as chips, in the order they were added. This is the list that Next
     * writes into the draft.
     */
    private List<String> selectedTags = new ArrayList<>();

    /**
     * Null until onCreateOptionsMenu runs, so every use checks for null first.
     */
    private MenuItem nextMenuItem;

    /**
     * The draft travels as a Serializable extra under the same key the result uses. If the color
     * extra is missing, onCreate falls back to 0, which as an ARGB color is fully transparent.
     */
    public static Intent createIntent(Context context, TopicDraft topicDraft, int color) {
        Intent intent = new Intent(context, PostTopicTagsActivity.class);
        intent.putExtra("extra_topic_draft", topicDraft);
        intent.putExtra("color", color);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_post_topic_tags);

        ButterKnife.bind(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        topicDraft = (TopicDraft) intent.getSerializableExtra("extra_topic_draft");
        // These chips are built before the options menu exists, so addTagView cannot enable Next
        // here; onCreateOptionsMenu does it instead. These tags skip the four-tag check in addTag,
        // and known category names among them are dropped.
        if (!topicDraft.getTags().isEmpty()) {
            for (String tagText : topicDraft.getTags()) {
                addTagView(tagText);
            }
        }
        titleView.setText(topicDraft.getDisplayTitle());
        titleView.setBackgroundColor(intent.getIntExtra("color", 0x000000));

        // margin insets each divider from both list edges. dividerHeight is one
        // density-independent pixel, e.g. 3 px at density 3.0.
        int margin = getResources().getDimensionPixelSize(R.dimen.recycler_view_divider_margin);
        final int dividerHeight = (int) (1 * getResources().getDisplayMetrics().density);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(this, R.color.divider));
        // Draws a divider above each item that follows an item of the same view type
        list.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                int left = parent.getPaddingLeft() + margin;
                int right = parent.getWidth() - parent.getPaddingRight() - margin;

                int childCount = parent.getChildCount();

                // Seeds the comparison with the first visible child so the loop only compares
                // neighbours; with no children the loop body never runs.
                int lastViewType = childCount > 0
                        ? parent.getChildViewHolder(parent.getChildAt(0)).getItemViewType() : -1;
                for (int i = 1; i < childCount; i++) {
                    View child = parent.getChildAt(i);
                    RecyclerView.ViewHolder childViewHolder = parent.getChildViewHolder(child);
                    int viewType = childViewHolder.getItemViewType();
                    if (viewType == lastViewType) {
                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                                .getLayoutParams();

                        // Top of the child's decorated area minus its top margin, plus its current
                        // translation, so the divider follows items while they animate.
                        int top = layoutManager.getDecoratedTop(child) - params.topMargin + Math.round(ViewCompat.getTranslationY(child));
                        int bottom = top + dividerHeight;

                        c.drawRect(left, top, right, bottom, paint);
                    }
                    lastViewType = viewType;
                }
            }
        });
        // Taps on list tags go through addTag, so the duplicate and count checks apply to them.
        tagsAdapter = new PostTopicTagsAdapter(this) {
            @Override
            protected void onTagSelected(String tagText) {
                super.onTagSelected(tagText);
                addTag(tagText);
            }
        };
        list.setAdapter(tagsAdapter);

        // Inflated without attaching because the adapter places it as a header. It stays hidden
        // until text is typed.
        addTagHeader = LayoutInflater.from(PostTopicTagsActivity.this).inflate(R.layout.add_tags_header, list, false);
        tagsAdapter.addHeaderView(addTagHeader);
        addTagHeader.setVisibility(View.GONE);
        addTagHeaderText = (TextView) addTagHeader.findViewById(R.id.tag);
        newTagText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AnalyticsTracker.getInstance().trackTextFormTapped();
                }
            }
        });
        newTagText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text brings back the similar-topic tags, if any were loaded, in the same
                // section that search results use.
                if (TextUtils.isEmpty(s)) {
                    addTagHeader.setVisibility(View.GONE);
                    if (suggestedTags.size() > 0) {
                        tagsAdapter.setRecentTags(getString(R.string.add_tag_header_search), suggestedTags);
                    }
                } else {
                    // addTagView ignores known category names, so the add header stays hidden for
                    // them; the search still runs in both branches.
                    if (CategoryManager.isKnownCategoryName(s.toString())) {
                        addTagHeader.setVisibility(View.GONE);
                        searchTags(s.toString());
                    } else {
                        addTagHeader.setVisibility(View.VISIBLE);
                        searchTags(s.toString());
                    }
                }
                // Runs on every change, so a tap on the header adds exactly the current text.
                addTagHeaderText.setText(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        addTagHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header shows the typed text, so a tap adds it as a tag through the usual
                // checks.
                addTag(addTagHeaderText.getText().toString());
            }
        });

        loadTopicTags();
        loadParsedWords();
        loadHistoryTags();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_tag, menu);
        nextMenuItem = menu.findItem(R.id.next);

        // Covers draft tags added in onCreate before the menu existed. Otherwise the item keeps
        // the enabled state the menu resource gives it.
        if (selectedTags.size() > 0) {
            nextMenuItem.setEnabled(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Up behaves like Back and returns the draft without the chip changes.
            onBackPressed();
        } else if (itemId == R.id.next) {
            AnalyticsTracker.getInstance().trackNext();

            // Only this path writes the selected tags into the draft before returning it.
            topicDraft.setTags(selectedTags);
            Intent intent = new Intent();
            intent.putExtra("extra_topic_draft", topicDraft);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        // Back also returns RESULT_OK, but with the draft's tags as received, so chip additions
        // and removals are not written back.
        Intent intent = new Intent();
        intent.putExtra("extra_topic_draft", topicDraft);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the draft reference is replaced; the chips, selectedTags and loaded sections keep
        // their current state.
        topicDraft = (TopicDraft) intent.getSerializableExtra("extra_topic_draft");
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes right away, before the activity goes away
        Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                unsubscribeAndComplete((Subscriber) o);
            }

            public void unsubscribeAndComplete(Subscriber<? super Object> subscriber) {
                // Cancels every request added through subscriptions, so no callback touches views
                // after destruction. Once unsubscribed, a CompositeSubscription also unsubscribes
                // anything added to it later.
                subscriptions.unsubscribe();
                subscriber.onCompleted();
            }
        }).subscribe();
        super.onDestroy();
    }

    private void searchTags(String q) {
        // Called on each text change. Every call adds its own subscription, and each response
        // overwrites the search section with its tags.
        Subscription subscription = ApiClient.getService(PostTopicTagsActivity.this).searchTags(q)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Search failures are only logged, while the other loads pass theirs to
                        // ErrorHandler.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object o) {
                        showTags((TagsResponse) o);

                    }

                    private void showTags(TagsResponse response) {
                        List<JsonTag> tags = response.getResources().getTags();
                        tagsAdapter.setRecentTags(getString(R.string.add_tag_header_search), tags);
                        String text = newTagText.getText().toString();
                        for (JsonTag tag : tags) {
                            // An exact match means the typed tag already exists, so the add header
                            // is hidden. The comparison uses the field's text when the response
                            // arrives, not the query that was sent.
                            if (text.equals(tag.getName())) {
                                addTagHeader.setVisibility(View.GONE);
                                break;
                            }
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    private void loadTopicTags() {
        // Requests topics similar to the draft title. The page mapping runs on the io thread
        // before results switch to the main thread.
        Subscription subscription = ApiClient.getService(PostTopicTagsActivity.this).getSimilarTopics(topicDraft.getTitle(), null)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return mapTopics((TopicsResponse) o);
                    }

                    public Observable<TopicPage> mapTopics(TopicsResponse response) {
                        return TopicResponseMapper.mapTopics(response, PostTopicTagsActivity.this);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorHandler.handleError(PostTopicTagsActivity.this, e);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleTopics((TopicPage) o);
                    }

                    private void handleTopics(TopicPage topicPage) {
                        List<JsonTopic> topics = topicPage.getTopics();
                        if (!topics.isEmpty()) {
                            List<String> tagNames = new ArrayList<>();
                            for (JsonTopic topic : topics) {
                                for (JsonTag tag : topic.getTags()) {
                                    // Removes repeats by name across all topics: tags A, B in one
                                    // topic and B, C in another give A, B, C.
                                    if (!tagNames.contains(tag.getName())) {
                                        tagNames.add(tag.getName());
                                        suggestedTags.add(tag);
                                    }
                                }
                            }
                            // Shown only while the field is empty, so live search results are not
                            // replaced; otherwise the empty-text branch shows them later.
                            if (TextUtils.isEmpty(newTagText.getText().toString())) {
                                tagsAdapter.setRecentTags(getString(R.string.add_tag_header_search), suggestedTags);
                            }
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    private void loadParsedWords() {
        // The parsed title words fill the adapter's suggested section under the title header.
        Subscription subscription = ApiClient.getService(PostTopicTagsActivity.this).parseTextWithCheck(topicDraft.getTitle())
                .subscribeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return extractWords((ParsedWordsResponse) o);
                    }

                    public List<String> extractWords(ParsedWordsResponse response) {
                        return response.getResources().getResult().getWords();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorHandler.handleError(PostTopicTagsActivity.this, e);
                    }

                    @Override
                    public void onNext(Object o) {
                        showWords((List<String>) o);
                    }

                    private void showWords(List<String> wordTags) {
                        tagsAdapter.setSuggestedTags(getString(R.string.add_tag_header_title), wordTags);
                    }
                });
        subscriptions.add(subscription);
    }

    private void loadHistoryTags() {
        ArrayList<IdName> watchedTags = WatchedTags.getWatchedTags(this);
        // No request is made when nothing is watched, so the history section stays empty.
        if (!watchedTags.isEmpty()) {
            List<Integer> tagIds = new ArrayList<>();
            for (IdName idName : watchedTags) {
                tagIds.add(idName.getId());
            }

            // Ids are joined with commas, e.g. ids 3 and 17 become "3,17".
            Subscription subscription = ApiClient.getService(PostTopicTagsActivity.this).getTagsByIds(TextUtils.join(",", tagIds))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            ErrorHandler.handleError(PostTopicTagsActivity.this, e);
                        }

                        @Override
                        public void onNext(Object o) {
                            showTags((TagsResponse) o);
                        }

                        private void showTags(TagsResponse response) {
                            List<JsonTag> tags = response.getResources().getTags();
                            tagsAdapter.setPopularTags(getString(R.string.add_tag_header_history), tags);
                        }
                    });
            subscriptions.add(subscription);
        }
    }

    private void addTag(String tagText) {
        // Tags already selected are ignored silently, and the count check comes after, so a
        // duplicate never shows the toast.
        if (!selectedTags.contains(tagText)) { // to avoid duplication
            // A fourth tag is still accepted. A fifth attempt shows a short toast and is dropped.
            if (selectedTags.size() == 4) {
                Toast.makeText(PostTopicTagsActivity.this,
                        "タグは4つまでしか設定できません",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            addTagView(tagText);
        }
    }

    private void addTagView(String tagText) {
        // Known category names never become chips and never enter selectedTags.
        if (!CategoryManager.isKnownCategoryName(tagText)) {
            selectedTags.add(tagText);

            final ViewGroup tagView = (ViewGroup) LayoutInflater.from(PostTopicTagsActivity.this)
                    .inflate(R.layout.item_add_tag, tagFlowContainer, false);
            ((TextView) tagView.findViewById(R.id.tag)).setText(tagText);
            tagView.findViewById(R.id.remove_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chip and its name are removed together, which keeps selectedTags in step
                    // with the visible chips.
                    tagFlowContainer.removeView(tagView);
                    selectedTags.remove(tagText);
                    // Next is turned off once the last chip is removed.
                    if (selectedTags.isEmpty() && nextMenuItem != null) {
                        nextMenuItem.setEnabled(false);
                    }
                }
            });

            tagFlowContainer.addView(tagView);
            // Clearing the field fires onTextChanged with empty text, which hides the add header
            // and restores the similar-topic tags.
            newTagText.getEditableText().clear();
            if (nextMenuItem != null) {
                nextMenuItem.setEnabled(true);
            }

            // Passes the zero-based position of the new tag, e.g. 0 for the first tag added.
            AnalyticsTracker.getInstance().trackAddTagTapped(selectedTags.size() - 1);
        }
    }
}
