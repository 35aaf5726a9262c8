/*
 * Checks the two in-feed ad places, the related-topics carousel and the home list, against a local
 * ad server whose event counts are read back from its /__peek path. A helper walks the view tree
 * for the first visible view of a type, since ad rows are found by class rather than id. Clicks go
 * to the ad view's parent, and tracker calls are confirmed through the peek counts.
 */
package me.evdezo.android.ui.topic;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.Scanner;

import me.evdezo.android.data.model.Ad;
import me.evdezo.android.host.AppTest;
import me.evdezo.android.host.Host;
import me.evdezo.android.host.Servers;
import me.evdezo.android.utils.ads.AdManager;
import me.evdezo.android.utils.ads.CommonCarouselAdView;
import me.evdezo.android.utils.ads.CommonHomeAdView;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class InFeedAdTest extends AppTest {
    /**
     * Depth-first search that returns v itself if it is of the type, otherwise the first match
     * among its children in order; a hidden view cuts off its whole subtree, so ads in off-screen
     * rows are not found.
     */
    private static View shown(View v, Class<?> type) {
        if (!v.isShown()) return null;
        if (type.isInstance(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private String adEvents() throws Exception {
        // Scanner.next reads only up to the first whitespace, so the peek reply must be a single
        // token for the contains checks to see all of it.
        return new Scanner(new URL(Servers.start() + "/__peek").openStream(), "UTF-8").next();
    }

    /** The related-topics carousel of a topic shows the NAST ad (Audience Network fails here); a tap opens its link and calls its tracker. */
    @Test
    public void carouselShowsAdAndOpensIt() throws Exception {
        signUp();
        steps("push alert=カレー特集;is_manual=true;topic_id=6", "open-notification", "wait 4000");
        RecyclerView list = (RecyclerView) host.find("list");
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        host.settle(500);
        View ad = shown(host.find("carousel_list"), CommonCarouselAdView.class);
        assertNotNull(screen(), ad);
        ((View) ad.getParent()).performClick();
        host.settle(1000);
        assertTrue(adEvents(), adEvents().contains("\"complete\":1"));
        assertTrue(host.top() instanceof TopicActivity);
    }

    /** A home list made once the home ad is loaded ends with the ad row; binding it calls its impression tracker, a tap its click tracker. */
    @Test
    public void homeListShowsAdRow() throws Exception {
        signUp();
        // Re-requests the home ad until the manager's private homeAd field holds an ad from the
        // applovin network, at most 40 tries with a second of settling each; if none comes the
        // loop just ends and the assertions below fail.
        for (int i = 0; i < 40 && !(ReflectionHelpers.getField(AdManager.getInstance(), "homeAd") instanceof Ad
                && "applovin".equals(((Ad) ReflectionHelpers.getField(AdManager.getInstance(), "homeAd")).getNetwork())); i++) {
            AdManager.getInstance().requestAd("HomeRecommendInFeed");   // half the fallbacks go to AdMob, whose view stays empty here
            host.settle(1000);
        }
        steps("tap アニメ", "wait 2000");
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) host.find("pager");
        // The pager's adapter returns the fragment already made for the current page, and the
        // visible RecyclerView inside its view is the home list.
        RecyclerView list = (RecyclerView) shown(((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView(), RecyclerView.class);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        host.settle(500);
        View ad = shown(host.top().getWindow().getDecorView(), CommonHomeAdView.class);
        assertNotNull(screen(), ad);
        assertTrue(Host.texts(ad), Host.texts(ad).contains("トピックトーク公式 | 詳しく見る"));
        // Binding the row must have counted an impression, but no click completion yet.
        assertTrue(adEvents(), adEvents().contains("\"imp\":") && !adEvents().contains("complete"));
        ((View) ad.getParent()).performClick();
        host.settle(800);
        assertTrue(adEvents(), adEvents().contains("\"complete\":1"));
    }
}
