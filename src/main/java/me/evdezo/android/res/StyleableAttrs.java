package me.evdezo.android.res;

import me.evdezo.android.R;

/** Hand-made stand-in for R.styleable: attribute ids in the index order the views read them. */
public final class StyleableAttrs {

    /** 0: heartSize. */
    public static final int[] HeartView = { R.attr.heartSize };

    /** 0: keyColorMode, 1: keyType, 2: keyImage, 3: keyLabels, 4: keyValueOrder, 5: keyPosition. */
    public static final int[] KeyView = {
            R.attr.keyColorMode, R.attr.keyType, R.attr.keyImage,
            R.attr.keyLabels, R.attr.keyValueOrder, R.attr.keyPosition
    };

    private StyleableAttrs() {
    }
}
