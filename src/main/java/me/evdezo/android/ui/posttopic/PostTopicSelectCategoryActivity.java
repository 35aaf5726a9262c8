/*
 * Lists the categories from CategoryManager and returns the one the user taps to the caller as an
 * activity result. createIntent stores the current category id under the "selected_category_id"
 * extra. onCreate reads that id, saves it and the manager in static fields that the adapter reads,
 * and fills the list. A tap calls onCategorySelected, which the anonymous adapter subclass
 * overrides: it sets RESULT_OK with the chosen id under the same extra key, logs the category name
 * for analytics, and finishes.
 */
package me.evdezo.android.ui.posttopic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.data.model.json.Category;
import me.evdezo.android.ui.common.BaseActivity;
import me.evdezo.android.ui.home.CategoryManager;
import me.evdezo.android.utils.AnalyticsTracker;

public class PostTopicSelectCategoryActivity extends BaseActivity {

    @Bind(R.id.list)
    ListView list;
    /**
     * Static so the static nested adapter can read them. Every onCreate overwrites both, so they
     * hold the values from the most recently created instance.
     */
    private static CategoryManager categoryManager;
    private static int selectedCategoryId;

    public static Intent createIntent(Context context, int categoryId) {
        Intent intent = new Intent(context, PostTopicSelectCategoryActivity.class);
        intent.putExtra("selected_category_id", categoryId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_category);
        ButterKnife.bind(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Defaults to -1 when the extra is missing, so no row shows the check icon unless a
        // category has id -1.
        selectedCategoryId = getIntent().getIntExtra("selected_category_id", -1);

        categoryManager = CategoryManager.getInstance(this);
        SelectCategoryAdapter adapter = new SelectCategoryAdapter(this, categoryManager.getCategories()) {
            @Override
            protected void onCategorySelected(int categoryId) {
                super.onCategorySelected(categoryId);
                Intent result = new Intent();
                result.putExtra("selected_category_id", categoryId);
                setResult(RESULT_OK, result);

                // When no category matches, only the analytics event is skipped; the result is
                // already set and the activity still finishes.
                Category category = categoryManager.findCategoryById(categoryId);
                if (category != null) {
                    AnalyticsTracker.getInstance().trackSelectCategory(category.getName());
                }

                finish();
            }
        };
        list.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            // The action bar's Up button goes through the same path as the back button.
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The layout resource passed to ArrayAdapter is 0 because getView inflates its own row layout
     * and never uses the adapter's default view.
     */
    static class SelectCategoryAdapter extends ArrayAdapter<Category> {

        private final LayoutInflater inflater;

        public SelectCategoryAdapter(Context context, List<Category> list) {
            super(context, 0, list);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Category category = getItem(position);
            final ViewHolder viewHolder;
            // A recycled row reuses the ViewHolder stored in its tag, which avoids repeating the
            // view lookups. A new row is inflated without attaching, because the ListView adds it
            // itself.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_select_category, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.categoryIcon.setImageDrawable(categoryManager.getCategoryIcon(category));
            // For example, with selectedCategoryId 3 only the row whose category id is 3 shows the
            // check icon, and every other row hides it with GONE.
            viewHolder.selectedIcon.setVisibility((category.getId() != selectedCategoryId) ? View.GONE : View.VISIBLE);
            viewHolder.categoryName.setText(category.getName());

            // The listener is set again on every call, so a recycled row reports the category at
            // its current position rather than its old one.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCategorySelected(category.getId());
                }
            });

            return convertView;
        }

        /**
         * An empty hook that a subclass overrides to react to a tapped row's category id.
         */
        protected void onCategorySelected(int categoryId) {
        }

        /**
         * Holds one row's views; ButterKnife fills the fields from the row view in the
         * constructor.
         */
        public static class ViewHolder {
            @Bind(R.id.category_icon)
            ImageView categoryIcon;

            @Bind(R.id.category_name)
            TextView categoryName;

            @Bind(R.id.selected_icon)
            ImageView selectedIcon;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
