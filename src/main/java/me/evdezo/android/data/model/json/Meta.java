/*
 * Paging metadata shared by list responses, carrying the id of the next page to request.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

public class Meta {
    private Paging paging;

    public Paging getPaging() {
        return paging;
    }

    public class Paging {
        /**
         * A primitive int, so it reads 0 when next_page_id is absent.
         */
        @SerializedName(value="next_page_id")
        private int nextPageId;

        public int getNextPageId() {
            return nextPageId;
        }
    }
}
