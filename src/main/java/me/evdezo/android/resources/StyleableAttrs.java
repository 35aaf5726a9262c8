package me.evdezo.android.resources;

import me.evdezo.android.R;

/** Hand-made stand-in for R.styleable: attribute ids in the index order the views read them. */
public final class StyleableAttrs {

    /** 0: tagSize. */
    public static final int[] TagView = { R.attr.tagSize };

    private StyleableAttrs() {
    }
}
