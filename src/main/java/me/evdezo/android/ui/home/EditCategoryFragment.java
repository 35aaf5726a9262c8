/*
 * Shows the followed categories in a list framed by a header row and a footer row, and lets the
 * user reorder categories by dragging. The adapter reads counts and items from the shared
 * CategoryManager, mapping adapter position p to category index p - 1. While a drag runs, the
 * touch callback only moves rows on screen and records the first source and the latest target;
 * when the drag goes idle it applies one moveCategory to the manager. Tapping the footer logs an
 * analytics event and opens the category editor.
 */
package me.evdezo.android.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import butterknife.OnClick;

import me.evdezo.android.R;
import me.evdezo.android.data.model.json.Category;
import me.evdezo.android.utils.AnalyticsTracker;

public class EditCategoryFragment extends Fragment {

  @Bind(R.id.list) RecyclerView list;

  EditCategoryAdapter adapter;
  private CategoryManager categoryManager;

  /**
   * Adapter positions of the current drag, -1 when none is pending; start keeps the first source
   * and end the latest target.
   */
  private int dragStartPosition = -1;
  private int dragEndPosition = -1;

  public static EditCategoryFragment newInstance() {
    return new EditCategoryFragment();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Fetched here, before onActivityCreated builds the adapter that reads from it.
    categoryManager = CategoryManager.getInstance(getContext());
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_edit_category, container, false);
    ButterKnife.bind(this, v);
    return v;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Created after onCreateView has bound list, so list is set by this point.
    adapter = new EditCategoryAdapter(getContext());
    list.setLayoutManager(new LinearLayoutManager(getActivity()));
    list.setAdapter(adapter);

    ItemTouchHelper helper = new ItemTouchHelper(
        new ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.END, 0) {
          @Override public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
              RecyclerView.ViewHolder target) {
            boolean moving = true;
            final int fromPosition = source.getAdapterPosition();
            final int toPosition = target.getAdapterPosition();
            final int footerPosition = adapter.getFooterPosition();

            // The header at 0 and the footer after the last category stay put, and no row may be
            // dropped onto them; returning false leaves the row where it is.
            if (fromPosition == 0 || fromPosition == footerPosition //
                || toPosition == 0 || toPosition == footerPosition) {
              moving = false;
            } else {
              // A drag calls onMove once per row crossed, so only the first call sets the start
              // while every accepted call moves the end. Dragging position 2 down two rows gives
              // 2→3 then 3→4: start 2, end 4, later applied as moveCategory(1, 3).
              if (dragStartPosition == -1) {
                dragStartPosition = fromPosition;
              }
              dragEndPosition = toPosition;

              // Only the views move here; CategoryManager keeps its old order until the drag ends.
              adapter.notifyItemMoved(fromPosition, toPosition);
            }
            return moving;
          }

          @Override public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

          }

          @Override public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
              // Both are set only after an accepted onMove, so a plain tap or a rejected drag
              // changes nothing; resetting them lets the next drag record a fresh start.
              if (dragStartPosition != -1 && dragEndPosition != -1) {
                // หัก header ออกเพื่อให้ตรงกับตำแหน่งของ category
                categoryManager.moveCategory(dragStartPosition - 1, dragEndPosition - 1);
                dragStartPosition = -1;
                dragEndPosition = -1;
              }
            }
          }
        });
    helper.attachToRecyclerView(this.list);
  }

  class EditCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_MAIN = 1;
    private static final int TYPE_FOOTER = 2;

    final Context context;
    final LayoutInflater inflater;

    EditCategoryAdapter(Context context) {
      this.context = context;
      this.inflater = LayoutInflater.from(context);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      RecyclerView.ViewHolder vh = null;
      switch (viewType) {
        case TYPE_HEADER:
          View headerView = inflater.inflate(R.layout.list_item_edit_header, parent, false);
          vh = new HeaderViewHolder(headerView);
          break;
        case TYPE_FOOTER:
          View footerView = inflater.inflate(R.layout.list_item_edit_footer, parent, false);
          vh = new FooterViewHolder(footerView);
          vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              openCategoryEditor();
            }
          });
          break;
        default:
        // Any unknown view type falls through to a category row.
        case TYPE_MAIN:
          View view = inflater.inflate(R.layout.list_item_category, parent, false);
          vh = new EditCategoryViewHolder(view);
          break;
      }

      return vh;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      int type = getItemViewType(position);
      switch (type) {
        case TYPE_HEADER:
          break;
        case TYPE_FOOTER:
          break;
        case TYPE_MAIN:
        default:
          EditCategoryViewHolder vh = (EditCategoryViewHolder) holder;
          // หัก header ออกเพื่อหา position ของ data
          final Category category = categoryManager.getFollowedCategoryAt(position - 1);
          vh.categoryIcon.setImageDrawable(categoryManager.getCategoryIcon(category));
          vh.categoryTitle.setText(category.getName());
          break;
      }
    }

    @Override public int getItemViewType(int position) {
      if (position == 0) {
        return TYPE_HEADER;
      } else if (position == getFooterPosition()) {
        return TYPE_FOOTER;
      } else {
        return TYPE_MAIN;
      }
    }

    @Override public int getItemCount() {
      // บวก header กับ footer
      return categoryManager.getFollowedCount() + 2;
    }

    /**
     * One past the last category, matching the extra slot counted in getItemCount.
     */
    public int getFooterPosition() {
      return categoryManager.getFollowedCount() + 1;
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

      public HeaderViewHolder(View itemView) {
        super(itemView);
      }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

      public FooterViewHolder(View itemView) {
        super(itemView);
      }
    }

    class EditCategoryViewHolder extends RecyclerView.ViewHolder {

      @Bind(R.id.check) CheckBox checkCategory;
      @Bind(R.id.category_title) TextView categoryTitle;
      @Bind(R.id.category_icon) ImageView categoryIcon;
      @Bind(R.id.category_drop) TextView categoryDrop;

      public EditCategoryViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);

        // The checkbox stays in the layout but is hidden in this list.
        checkCategory.setVisibility(View.GONE);
      }

      @OnClick({
          R.id.category_title, R.id.category_icon
      }) void onClickedBody() {
        // Flips the checkbox's checked state, which changes nothing on screen while the box is
        // gone.
        checkCategory.setChecked(!checkCategory.isChecked());
      }
    }
  }

  /**
   * Called from the footer row's click listener; logs the tap before launching the editor
   * activity.
   */
  private void openCategoryEditor() {
    AnalyticsTracker.getInstance().trackCategoryEditTapped();
    startActivity(EditCategoryActivity.createIntent(getContext()));
  }
}
