/*
 * Gives a view FrameLayout layout parameters of a given width and height, then returns a
 * LayoutBuilder that can adjust those same parameters afterwards, such as their gravity. The
 * builder stores an int code for the LayoutParams subclass it holds, and later setters use that
 * code to choose their cast.
 */
package jp.melrovio.logica.media.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ViewLayout {

    @SuppressWarnings("unused")
    private static final String TAG = ViewLayout.class.getSimpleName();

    /**
     * Private constructor, so the class is used only through its static method.
     */
    private ViewLayout() {
    }

    public static final LayoutBuilder applyLayoutParams(View v, int contentWidth, int contentHeight) {
        if (contentWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
            contentWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (contentWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
            contentWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        if (contentHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
            contentHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (contentHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            contentHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // The same params object is set on the view and handed to the builder, so builder changes
        // act on the view's own parameters.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(contentWidth, contentHeight);

        v.setLayoutParams(params);

        // 2: FrameLayout.LayoutParams
        return new LayoutBuilder(v, params, 2);
    }

    public static class LayoutBuilder {
        private View view;
        private Object layoutParams;

        /**
         * 1 means LinearLayout.LayoutParams and 2 means FrameLayout.LayoutParams. setGravity casts
         * layoutParams by this code, so the code must match the object's real class or the cast
         * throws.
         */
        private int layoutType;

        public LayoutBuilder(View view, Object params, int type) {
            this.view = view;
            this.layoutParams = params;
            this.layoutType = type;
        }

        public LayoutBuilder setGravity(int gravity) {
            // With any other code, gravity is left untouched. The builder is still returned for
            // chaining.
            switch (layoutType) {
                case 1: // LinearLayout.LayoutParams
                    ((LinearLayout.LayoutParams) layoutParams).gravity = gravity;
                    break;
                case 2: // FrameLayout.LayoutParams
                    ((FrameLayout.LayoutParams) layoutParams).gravity = gravity;
                    break;
            }
            return this;
        }
    }
}
