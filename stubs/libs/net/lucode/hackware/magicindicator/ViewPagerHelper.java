// Stand-in for the MagicIndicator library's ViewPagerHelper: keeps an indicator in step with a
// ViewPager.
package net.lucode.hackware.magicindicator;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerHelper {

    private ViewPagerHelper() {
    }

    /** Forwards the page changes made from now on; the current page is not sent. */
    public static void bind(MagicIndicator magicIndicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(magicIndicator);
    }
}
