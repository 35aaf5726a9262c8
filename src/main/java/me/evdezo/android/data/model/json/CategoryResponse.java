/*
 * Gson model wrapping the category list found under resources.categories. Category has no import,
 * so it resolves to this same package.
 */
package me.evdezo.android.data.model.json;

import java.util.List;

public class CategoryResponse {

    private Resources resources;

    public Resources getResources() {
        return resources;
    }

    public class Resources {

        private List<Category> categories;

        public List<Category> getCategories() {
            return categories;
        }
    }
}
