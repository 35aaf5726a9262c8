/*
 * Lets the user choose which categories to follow and reorder the followed ones. The RecyclerView
 * shows a header at position 0, one row per category and a footer after them, so category index i
 * sits at adapter position i + 1. A tap flips the row's check box at once and sends a follow or
 * unfollow request. Success toggles the flag in the shared CategoryManager, and the adapter's copy
 * is reloaded when the manager calls onFollowChanged. A drag reorders the adapter's copy step by
 * step and tells the manager once, on release.
 */
package me.evdezo.android.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.okhttp.Response;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import java.util.ArrayList;
import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.api.EvdezoApi;
import me.evdezo.android.data.model.json.Category;
import me.evdezo.android.ui.common.BaseActivity;

public class EditCategoryActivity extends BaseActivity {

    @Bind(R.id.list)
    RecyclerView list;

    /**
     * Shared instance from getInstance. The adapter reads its list, followed count and icons, and
     * both drags and follow changes are written back to it.
     */
    private CategoryManager categoryManager;
    private CategoryManager.CategoryListener categoryListener;
    /**
     * Collects the follow requests so that all of them can be cancelled together.
     */
    private CompositeSubscription subscriptions;
    EditCategoryAdapter adapter;

    /**
     * Adapter positions of the current drag: dragFrom holds where the row started and dragTo where
     * it is now. A value of -1 means no drag is pending.
     */
    private int dragFrom = -1;
    private int dragTo = -1;
    /**
     * Static, so it outlives this activity instance. It is reset on a fresh start, set to true on a
     * follow change and read on back.
     */
    private static boolean returnToHome = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_view);
        ButterKnife.bind(this);
        // A recreated activity, for example after rotation, gets a non-null saved state, so a
        // follow change made before it is still remembered.
        if (savedInstanceState == null) returnToHome = false;
        subscriptions = new CompositeSubscription();

        // カテゴリーマネージャーを取得
        categoryManager = CategoryManager.getInstance(this);
        // Only follow changes are handled. A reorder made here has already been applied to the
        // adapter's copy before the manager is told, so onCategoryMoved has nothing left to do.
        categoryListener = new CategoryManager.CategoryListener() {
            @Override
            public void onCategoriesChanged(List<Category> categories) {

            }

            @Override
            public void onCategoryMoved(int fromPosition, int toPosition) {

            }

            @Override
            public void onFollowChanged(int categoryId, boolean followed) {
                adapter.onCategoryFollowChanged(categoryId, followed);
            }
        };
        categoryManager.addListener(categoryListener);

        // Created after categoryManager is set, because the constructor copies the manager's list.
        adapter = new EditCategoryAdapter(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        //カテゴリーの順序変更をきる
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.END,
                0) {

            // ItemTouchHelper calls this each time the dragged row passes another, so one drag can
            // call it several times; returning false leaves the rows where they are.
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();

                int followedCount = categoryManager.getFollowedCount();
                boolean result = true;

                // The header at 0 and rows beyond followedCount are refused. With
                // followedCount 4, only rows 1 to 4 move.
                if (fromPosition == 0 || fromPosition > followedCount || toPosition == 0 || toPosition > followedCount) {
                    result = false;
                } else {
                    // dragFrom keeps the gesture's first start position while dragTo follows each
                    // step. A drag from 2 past 3 to 4 calls this with (2, 3) and then (3, 4),
                    // leaving dragFrom 2 and dragTo 4.
                    if (dragFrom == -1) dragFrom = fromPosition;
                    dragTo = toPosition;

                    // Only the rows and the adapter's copy move during the drag. The manager is
                    // changed once the item is released.
                    adapter.categories.add(toPosition - 1, adapter.categories.remove(fromPosition - 1));
                    adapter.notifyItemMoved(fromPosition, toPosition);
                }

                return result;
            }

            // The callback was given no swipe directions, so no swipe is ever reported.
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            // Called with ACTION_STATE_IDLE when the row is released. The drag is committed only
            // if onMove accepted at least one step, and the positions are turned back into list
            // indexes. For the drag above, that is moveCategory(1, 3).
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                if (actionState == ItemTouchHelper.ACTION_STATE_IDLE && dragFrom != -1 && dragTo != -1) {
                    categoryManager.moveCategory(dragFrom - 1, dragTo - 1);
                    dragFrom = dragTo = -1;
                }
            }
        });
        itemTouchHelper.attachToRecyclerView(list);
    }

    /**
     * currentFollow is the state before the tap: false sends followCategory and true sends
     * unfollowCategory. The request runs on the io scheduler, and its result is handled on the
     * main thread, where views may be touched.
     */
    private void setCategoryFollowed(final int id, boolean currentFollow) {
        EvdezoApi service = ApiClient.getService(this);

        // 購読する
        Subscription subscription = (!currentFollow
                ? service.followCategory(id)
                : service.unfollowCategory(id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Rebinding every row from the adapter's copy, which still holds the old
                        // followed flag, restores the check box that was flipped at tap time.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNext(Response t) {
                        // The Response is not inspected; receiving any reply is enough to flip the
                        // manager's flag.
                        onCategoryUpdated(t);
                    }

                    public void onCategoryUpdated(Response response) {
                        categoryManager.toggleFollow(id);
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Shows the categories between a header row and a footer row. Content rows read index position
     * - 1 of the adapter's own copy, not the manager's list.
     */
    class EditCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int HEADER = 0;
        private static final int CONTENT = 1;
        private static final int FOOTER = 2;

        final Context context;
        final LayoutInflater inflater;
        /**
         * A copy of the manager's list, refilled when a follow changes and reordered during a drag.
         */
        private List<Category> categories = new ArrayList<Category>();

        EditCategoryAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            categories.addAll(categoryManager.getCategories());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;

            switch (viewType) {
                case HEADER: {
                    View itemView = inflater.inflate(R.layout.list_item_edit_header, parent, false);
                    holder = new HeaderViewHolder(itemView);
                    break;
                }
                // The footer's label gets fixed text here, and a tap on the row acts as the back
                // key.
                case FOOTER: {
                    View itemView = inflater.inflate(R.layout.list_item_edit_footer, parent, false);
                    final FooterViewHolder footerViewHolder = new FooterViewHolder(itemView);
                    footerViewHolder.entry.setText("確定");
                    footerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
                    holder = footerViewHolder;
                    break;
                }
                case CONTENT:
                default: {
                    View itemView = inflater.inflate(R.layout.list_item_category, parent, false);
                    final EditCategoryViewHolder viewHolder = new EditCategoryViewHolder(itemView);
                    // アイテムがクリックされた時
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 更新がある状態に変更
                            returnToHome = true;
                            // Minus one for the header: tapping adapter position 3 reads
                            // categories index 2.
                            int position = viewHolder.getAdapterPosition() - 1;
                            Category category = categories.get(position);
                            // The view is flipped ahead of the request while the copy keeps the
                            // old flag. current is passed unchanged, so setCategoryFollowed picks
                            // the opposite action.
                            boolean current = category.getFollowed();
                            // 一度逆の状態に変更
                            viewHolder.checkCategory.setChecked(!current);
                            // 実際に更新
                            setCategoryFollowed(category.getId(), current);
                        }
                    });
                    holder = viewHolder;
                    break;
                }
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Header and footer have fixed content. Content rows are redrawn from the copy, so a
            // rebind shows the stored followed flag.
            int type = getItemViewType(position);
            switch (type) {
                case HEADER:
                case FOOTER:
                    // no-op
                    break;
                case CONTENT:
                default: {
                    EditCategoryViewHolder viewHolder = (EditCategoryViewHolder) holder;
                    Category category = categories.get(position - 1);
                    viewHolder.categoryIcon.setImageDrawable(categoryManager.getCategoryIcon(category));
                    viewHolder.categoryTitle.setText(category.getName());
                    viewHolder.checkCategory.setChecked(category.getFollowed());
                    break;
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // With 5 categories the count is 7: position 0 is the header, 1 to 5 are rows and 6 is
            // the footer. With no categories, the footer sits at 1.
            if (position == 0) {
                return HEADER;
            } else if (position == getFooterPosition()) {
                return FOOTER;
            }
            return CONTENT;
        }

        @Override
        public int getItemCount() {
            return categories.size() + 2;
        }

        public int getFooterPosition() {
            return categories.size() + 1;
        }

        /**
         * カテゴリーの更新を行う
         * @param id
         * @param currentFollow
         */
        public void onCategoryFollowChanged(int id, boolean currentFollow) {

            // The followed count is read before the copy is refilled, and it decides the target.
            // With a count of 3, currentFollow true gives position 3 and false gives position 4.
            int followedCount = categoryManager.getFollowedCount();
            categories.clear();
            categories.addAll(categoryManager.getCategories());
            int toPosition = !currentFollow ? followedCount + 1 : followedCount;

            // Announces the row at adapter position id + 1 as moved to toPosition. The copy
            // refilled above already holds the manager's new order.
            notifyItemMoved(id + 1, toPosition);
        }


        class EditCategoryViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.check)
            CheckBox checkCategory;

            @Bind(R.id.category_title)
            TextView categoryTitle;

            @Bind(R.id.category_icon)
            ImageView categoryIcon;

            @Bind(R.id.category_drop)
            TextView categoryDrop;

            public EditCategoryViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);

                // A tap on the check box is passed on to the row, so both go through the row's
                // click handler, which also sets the box's state.
                checkCategory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditCategoryViewHolder.this.itemView.callOnClick();
                    }
                });
            }
        }

        class FooterViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.entry)
            TextView entry;

            public FooterViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }

        class HeaderViewHolder extends RecyclerView.ViewHolder {
            public HeaderViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, EditCategoryActivity.class);
    }

    /**
     * Reached from the back key and from the footer row. returnToHome turns true on any row tap,
     * before the request's outcome is known. TaskStackBuilder starts HomeActivity as the root of a
     * new task, replacing the screens behind this one.
     */
    @Override
    public void onBackPressed() {
        //フォローが変更された場合はホーム画面へ遷移する
        //変更がない場合はOK扱いにする
        if (returnToHome) {
            Bundle transition = ActivityOptionsCompat.makeCustomAnimation(this, android.R.anim.slide_in_left, android.R.anim.slide_out_right).toBundle();
            TaskStackBuilder.create(this)
            .addNextIntent(HomeActivity.createIntent(this))
            .startActivities(transition);
        } else {
            setResult(Activity.RESULT_OK, null);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels pending follow requests and leaves the manager, so no callback runs against a
        // destroyed screen.
        subscriptions.unsubscribe();
        categoryManager.removeListener(categoryListener);
        super.onDestroy();
    }
}
