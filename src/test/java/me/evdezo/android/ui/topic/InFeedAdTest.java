package me.evdezo.android.ui.topic;

import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;

import me.evdezo.android.host.AppTest;
import me.evdezo.android.utils.ads.AdManager;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class InFeedAdTest extends AppTest {
    @Test
    public void carouselShowsAd() throws Exception {
        signUp();
        host.settle(3000);
        System.out.println("HASAD " + AdManager.getInstance().hasAd("CarouselInFeed") + " " + AdManager.getInstance().hasAd("TalkInFeed"));
    }
}
