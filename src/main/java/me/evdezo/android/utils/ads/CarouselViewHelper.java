package me.evdezo.android.utils.ads;

import android.view.View;

public class CarouselViewHelper {
    private static CarouselViewHelper instance = null;

    // whether the page counts as visible for the given horizontal scroll position
    public static boolean isMostlyVisible(int scrollX, View page) {
        int pageWidth = page.getWidth();
        int pageLeft = page.getLeft();
        int[] locationOnScreen = new int[2];
        page.getLocationOnScreen(locationOnScreen);
        // Visible once the scroll is past half the page, e.g. width 400 at left 0 needs scrollX
        // above 200. A page whose left is below -200 never counts.
        float offset = scrollX - pageLeft;
        return (offset > pageWidth * 0.5F) && !(pageLeft < -pageWidth * 0.5F);
    }
}
