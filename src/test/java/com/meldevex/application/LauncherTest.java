/*
 * Checks that the app, started through its launcher against the store server, reaches the home
 * page and fills its categories, featured products and banners from the server's answers.
 */
package com.meldevex.application;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.meldevex.application.Ced_MageNative_Activity.MageNative_Homepage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherOpensTheHomePageFilledFromTheServer() {
        MageNative_Homepage home = TestSupport.home();
        RecyclerView categories = home.findViewById(R.id.categories);
        RecyclerView featured = home.findViewById(R.id.featureproducts);
        ViewPager banners = home.findViewById(R.id.MageNative_homepagebanner);
        // The adapters are set only after the server answers, so each is null-checked before its
        // count is read; idleUntil gives up after ten seconds and then returns false.
        assertTrue(TestSupport.idleUntil(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() > 0
                && featured.getAdapter() != null && featured.getAdapter().getItemCount() > 0
                && banners.getAdapter() != null && banners.getAdapter().getCount() > 0));
    }
}
