/*
 * Keeps the user's category list, its display order and follow states in one process-wide
 * instance, and tells registered listeners when they change. refresh() fetches categories from the
 * API on an IO thread and handles the result on the main thread, and a failed fetch falls back to
 * the copy stored with Hawk. The order is held twice: categories holds the objects, and sequence
 * holds their ids, each index stored under its own Hawk key. applySequence makes categories follow
 * sequence, and updateSequence puts followed ids first, so followed categories lead after every
 * refresh, follow toggle or move. CategoryType maps known ids to titles, tracking keys and icons.
 */
package me.evdezo.android.ui.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.orhanobut.hawk.Hawk;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.model.json.Category;
import me.evdezo.android.data.model.json.CategoryResponse;
import me.evdezo.android.ui.wowow.WowowManager;

public class CategoryManager {
    /**
     * Each constant pairs a category id with a display title, a key used in getPageTag tags and an
     * icon. EDIT and UNDEFINED_CATEGORY use the int extremes as ids.
     */
    public enum CategoryType {
        TOP(0, "トップ", "recommend", R.drawable.category_top_icon),
        ART(50, "アート", "art", R.drawable.category_art_icon),
        MUSIC(147, "音楽", "music", R.drawable.category_music_icon),
        MOVIE(200, "映画", "movie", R.drawable.category_movie_icon),
        GOURMET(248, "グルメ", "gourmet", R.drawable.category_gourmet_icon),
        TV(249, "テレビ", "tv", R.drawable.category_tv_icon),
        ANIMATION(272, "アニメ", "anime", R.drawable.category_animation_icon),
        GAME(284, "ゲーム", "game", R.drawable.category_game_icon),
        LIFESTYLE(327, "ライフスタイル", "lifestyle", R.drawable.category_lifestyle_icon),
        BOOK(416, "本", "book", R.drawable.category_book_flat_icon),
        CHAT(719, "雑談", "chat", R.drawable.category_chat_icon),
        TECH(1369, "IT", "it", R.drawable.category_tech_icon),
        ACTIVITY(2664, "アクティビティ", "activity", R.drawable.category_activity_icon),
        VEHICLE(12790, "乗り物", "vehicle", R.drawable.category_vehicle_icon),
        UNCLASSIFIABLE(28697, "分類不能", "unclassifiable", R.drawable.category_unknown_icon),
        LIFE(28985, "いきもの", "life", R.drawable.category_life_icon),
        EDIT(Integer.MIN_VALUE, "並べ替え", "edit", R.drawable.category_top_icon),
        UNDEFINED_CATEGORY(Integer.MAX_VALUE, "未定義カテゴリ","undefined_category",R.drawable.category_top_icon);
        private final int id;
        private final String title;
        private final String key;

        public int getIconRes() {
            return iconRes;
        }

        private final int iconRes;

        /**
         * This is a linear search over values(), and the first constant whose id equals
         * category.getId() wins. Any unmatched id gets UNDEFINED_CATEGORY, so an unknown category
         * still gets a key and an icon. category must be non-null.
         */
        public static CategoryType fromCategory(Category category) {
            CategoryType result = UNDEFINED_CATEGORY;
            for (CategoryType type : values()) {
                if (type.getId() == category.getId()) {
                    result = type;
                    break;
                }
            }
            return result;
        }

        CategoryType(int id, String title, String key, int iconRes) {
            this.id = id;
            this.title = title;
            this.key = key;
            this.iconRes = iconRes;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Callbacks run synchronously on whichever thread calls the notify method. onCategoryMoved
     * receives the from and to passed to moveCategory. onFollowChanged receives the index the
     * category had before its toggle reordered the list, plus the new follow state.
     */
    interface CategoryListener {
        void onCategoriesChanged(List<Category> categories);

        void onCategoryMoved(int f, int t);

        void onFollowChanged(int p, boolean f);
    }

    /**
     * appContext is static and is overwritten by every getInstance call. API calls, icons and page
     * tags therefore use the context passed most recently.
     */
    private static CategoryManager instance;
    private static Context appContext;
    /**
     * Listeners are notified in the order they were added.
     */
    private List<CategoryListener> listeners = new ArrayList<>();
    private Subscription subscription;
    /**
     * Holds the categories in display order. getCategories returns this list object itself, so
     * callers see later reorders in place, until loadCache swaps in a different list object.
     */
    private List<Category> categories = new ArrayList<>();
    /**
     * Holds category ids in the same order as categories once applySequence has run. saveSequence
     * persists it as one Hawk key per index.
     */
    private List<Integer> sequence = new ArrayList<>();


    /**
     * The instance is created on the first call, but appContext is replaced on every call.
     * Synchronizing keeps two threads from each creating an instance.
     */
    public static synchronized CategoryManager getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            instance = new CategoryManager();
        }
        return instance;
    }

    /**
     * The next getInstance call then builds a fresh instance with empty lists, while appContext
     * keeps its last value.
     */
    public static synchronized void clearInstance() {
        instance = null;
    }


    /**
     * Returns the static instance so calls can be chained.
     */
    public CategoryManager addListener(CategoryListener listener) {
        if (listeners != null) {
            listeners.add(listener);
        }
        return instance;
    }

    public void removeListener(CategoryListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void refresh() {
        fetchCategories();
    }

    /**
     * Without a context nothing is fetched and listeners are not notified.
     */
    private void fetchCategories() {
        if (appContext != null) {
            // Cancelling the earlier request keeps an older, slower response from replacing the
            // list after a newer one.
            if (subscription != null) {
                subscription.unsubscribe();
            }

            subscription = ApiClient.getService(appContext)
                    .getMyCategories()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On any fetch error the last saved list is shown instead, or an empty
                            // list if nothing was ever cached.
                            loadCache();
                        }

                        @Override
                        public void onNext(Object o) {
                            handleCategories((CategoryResponse) o);
                        }

                        // Replaces the list with the server's and reapplies a stored order if
                        // there is one. updateSequence then moves followed ids first and saves the
                        // order, and finally the list is cached and listeners are notified.
                        public void handleCategories(CategoryResponse categoryResponse) {
                            categories.clear();
                            categories.addAll(categoryResponse.getResources().getCategories());
                            // The presence of the first index key is taken as the sign that an
                            // order was saved earlier.
                            if (Hawk.contains(sequenceKey(0))) {
                                loadSequence();
                                if (sequence.size() > 0) {
                                    applySequence();
                                }
                            }
                            updateSequence();
                            saveCache();
                            notifyCategoriesChanged();
                        }
                    });
        }
    }

    public List<Category> getCategories() {
        return categories;
    }

    /**
     * Builds a new list, in current order, on every call, so each count and indexed lookup below
     * rebuilds it. Blocking returns at once because Observable.from over a list emits
     * synchronously.
     */
    public List<Category> getFollowedCategories() {
        List<Category> result = (List<Category>) Observable
                .from(categories)
                .filter(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return isFollowed((Category) o);
                    }

                    public Boolean isFollowed(Category category) {
                        return category.getFollowed();
                    }
                })
                .toList()
                .toBlocking()
                .single();
        return result;
    }

    /**
     * Returns null instead of throwing for a negative or too-large position.
     */
    public Category getCategoryAt(int position) {
        Category result = null;
        try {
            result = categories.get(position);
        } catch (IndexOutOfBoundsException e) {
            // do nothing
        }
        return result;
    }

    /**
     * A null id or no match gives null, and the first category with that id wins.
     */
    public Category findCategoryById(Integer id) {
        if (id != null) {
            for (Category category : categories) {
                if (category.getId() == id) {
                    return category;
                }
            }
        }
        return null;
    }

    public int getFollowedCount() {
        return getFollowedCategories().size();
    }

    /**
     * Positions count only followed categories, and a position at or past the followed count gives
     * null.
     */
    public Category getFollowedCategoryAt(int position) {
        List<Category> followedCategories = getFollowedCategories();
        return followedCategories.size() > position ? followedCategories.get(position) : null;
    }

    public String getCategoryNameAt(int position) {
        List<Category> followedCategories = getFollowedCategories();
        return followedCategories.size() > position ? followedCategories.get(position).getName() : null;
    }

    /**
     * Needs getInstance to have set appContext. Unknown ids get the UNDEFINED_CATEGORY icon.
     */
    public Drawable getCategoryIcon(Category category) {
        return android.support.v4.content.res.ResourcesCompat.getDrawable(appContext.getResources(), CategoryType.fromCategory(category).getIconRes(), null);
    }

    /**
     * True for every CategoryType id, including the EDIT and UNDEFINED_CATEGORY ids.
     */
    public static boolean isKnownCategoryId(int id) {
        boolean result = false;
        for (CategoryType type : CategoryType.values()) {
            if (type.getId() == id) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Compares display titles exactly, not keys. A null name never matches, because every title is
     * non-null.
     */
    public static boolean isKnownCategoryName(String name) {
        boolean result = false;
        for (CategoryType type : CategoryType.values()) {
            if (TextUtils.equals(type.getTitle(), name)) {
                result = true;
                break;
            }
        }
        return result;
    }

    // Reorders the categories to follow the stored id sequence
    private void applySequence() {
        // Ids with no matching category are dropped, and categories missing from sequence go last.
        // Sequence [5, 2] over ids 2, 5, 9 leaves categories 5, 2, 9.
        if (sequence.isEmpty() || categories.isEmpty()) {
            return;
        }
        // Building a separate list lets both loops search categories while it is still intact.
        List<Category> srcCategories = new ArrayList<>();
        for (Integer id : sequence) {
            Category category = findCategoryById(id);
            if (category != null) {
                srcCategories.add(category);
            }
        }
        for (Category category : categories) {
            if (!srcCategories.contains(category)) {
                srcCategories.add(category);
            }
        }

        categories.clear();
        categories.addAll(srcCategories);
        // Saving here keeps the cached copy in the applied order, including when moveCategory
        // calls this directly.
        saveCache();
    }

    // Rebuilds the id sequence with followed categories first
    private void updateSequence() {
        // Example: A (id 1, not followed) and B (id 2, followed) give sequence [2, 1].
        sequence.clear();
        sequence.addAll((Collection)
                Observable
                        .from((Iterable)
                                Observable.from(categories)
                                        .toSortedList(new Func2<Category, Category, Integer>() {
                                            @Override
                                            public Integer call(Category category1, Category category2) {
                                                // Followed maps to 0 and unfollowed to 1, so
                                                // followed categories sort first. No other field
                                                // affects the comparison.
                                                return Double.compare(
                                                        category1.getFollowed() ? 0 : 1,
                                                        category2.getFollowed() ? 0 : 1
                                                );
                                            }
                                        })
                                        .toBlocking()
                                        .single())
                        .map(new Func1() {
                            @Override
                            public Object call(Object o) {
                                return toId((Category) o);
                            }

                            public Integer toId(Category category) {
                                return category.getId();
                            }
                        })
                        .toList()
                        .toBlocking()
                        .single());
        // The new order is persisted before categories is rearranged to match it.
        saveSequence();
        applySequence();
    }

    /**
     * position is read before updateSequence reorders the list, so listeners receive the tapped
     * category's old index. An unknown id changes nothing and notifies no one.
     */
    public void toggleFollow(int id) {
        Category tapped = findCategoryById(id);
        int position = categories.indexOf(tapped);

        if (tapped != null) {
            tapped.changeFollowState();
            updateSequence();
            notifyFollowChanged(position, tapped.getFollowed());
        }
    }

    /**
     * Moves the id at from to index to by adjacent swaps, shifting the ids between them by one.
     * For example, [a, b, c, d] with from 3 and to 1 becomes [a, d, b, c]. Both indexes must lie
     * within sequence, or Collections.swap throws.
     */
    public void moveCategory(int from, int to) {
        if (from > to) {
            for (int i = from; i > to; i--) {
                Collections.swap(sequence, i, i - 1);
            }
        } else {
            for (int i = from; i < to; i++) {
                Collections.swap(sequence, i, i + 1);
            }
        }

        // applySequence carries the move over to categories, then updateSequence re-sorts followed
        // ids first. A move therefore cannot put an unfollowed category ahead of a followed one.
        applySequence();
        updateSequence();
        notifyCategoryMoved(from, to);
    }

    /**
     * subscription is only set by fetchCategories, so this needs an earlier refresh that had a
     * context.
     */
    public void cancel() {
        subscription.unsubscribe();
    }

    // Builds a tracking tag for the page shown at the given tab position
    public String getPageTag(String pageName, int position) {
        // With the lottery tab, tab 0 is the wowow page and tab 1 the top page; otherwise tab 0 is
        // the top page. Example with the lottery and three followed categories: 0 gives
        // pageName_wowow, 1 gives pageName_recommend, 2 to 4 use the keys of categories 0 to 2,
        // and 5 gives pageName_categories_edit.
        boolean hasLottery = WowowManager.getInstance(appContext).isLotteryEligible();
        if (position <= (hasLottery ? 1 : 0)) {
            return (hasLottery && position == 0) ?
                    pageName + "_wowow" :
                    pageName + "_" + CategoryType.TOP.getKey();
        } else if (position - (hasLottery ? 2 : 1) >= getFollowedCount()) {
            return pageName + "_categories_" + CategoryType.EDIT.getKey();
        } else {
            // Indexing the full list lines up with the followed tabs because updateSequence keeps
            // followed categories first.
            return pageName + "_category_" + CategoryType.fromCategory(categories.get(position - (hasLottery ? 2 : 1))).getKey();
        }
    }

    private void notifyCategoriesChanged() {
        if (listeners != null) {
            for (CategoryListener listener : listeners) {
                listener.onCategoriesChanged(categories);
            }
        }
    }

    private void notifyCategoryMoved(int from, int to) {
        if (listeners != null) {
            for (CategoryListener listener : listeners) {
                listener.onCategoryMoved(from, to);
            }
        }
    }

    private void notifyFollowChanged(int position, boolean followed) {
        if (listeners != null) {
            for (CategoryListener listener : listeners) {
                listener.onFollowChanged(position, followed);
            }
        }
    }

    /**
     * Stores the whole list under one key, replacing the previous copy.
     */
    private void saveCache() {
        Hawk.put("cached_categories", categories);
    }

    /**
     * Replaces the list object rather than its contents, so lists obtained earlier from
     * getCategories are not updated. Listeners receive the new list.
     */
    private void loadCache() {
        categories = Hawk.get("cached_categories", new ArrayList<Category>());
        notifyCategoriesChanged();
    }

    /**
     * Writes id i under key i, then writes null over each following index key that still exists,
     * stopping at the first missing one. The flag records whether every put in the first loop
     * reported success.
     */
    private void saveSequence() {
        boolean saved = true;
        for (int i = 0; i < sequence.size(); i++) {
            saved &= Hawk.put(sequenceKey(i), sequence.get(i));
        }
        for (int i = sequence.size(); Hawk.contains(sequenceKey(i)); i++) {
            Hawk.put(sequenceKey(i), null);
        }
        Hawk.put("has_cached_categories_sequence", saved);
    }

    // Reads stored ids until the first missing index
    private void loadSequence() {
        // This literal prefix must stay equal to the one in sequenceKey, which saveSequence writes
        // with.
        sequence.clear();
        int i = 0;
        while (Hawk.contains("cached_categories_sequence_" + i)) {
            sequence.add((int) Hawk.get(sequenceKey(i)));
            i++;
        }
    }

    /**
     * Index 3 gives cached_categories_sequence_3.
     */
    private String sequenceKey(int i) {
        return "cached_categories_sequence_" + i;
    }
}
