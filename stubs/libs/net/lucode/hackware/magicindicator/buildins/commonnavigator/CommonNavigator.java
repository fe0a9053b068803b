// Stand-in for the MagicIndicator library's CommonNavigator: lays the adapter's titles out in a
// horizontal row, with the adapter's indicator drawn beneath them.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

public class CommonNavigator extends FrameLayout {

    /**
     * Titles sit in a plain LinearLayout with no horizontal scrolling, so with adjust mode off,
     * titles wider than the view are cut off, where the library scrolls them.
     */
    private final LinearLayout titleContainer;
    private CommonNavigatorAdapter adapter;
    private IPagerIndicator indicator;
    /** When true the titles share the width equally. */
    private boolean adjustMode;
    private int selectedIndex;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public CommonNavigator(Context context) {
        super(context);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
    }

    public CommonNavigatorAdapter getAdapter() {
        return adapter;
    }

    /**
     * Only stored here: unlike the library, a new adapter or a change to its data is not shown
     * until onAttachToMagicIndicator runs again.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
    }

    public boolean getAdjustMode() {
        return adjustMode;
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    /** Builds the title row and the indicator from the adapter. */
    public void onAttachToMagicIndicator() {
        removeAllViews();
        titleContainer.removeAllViews();
        indicator = null;
        if (adapter == null) {
            return;
        }
        for (int index = 0; index < adapter.getCount(); index++) {
            View title = (View) adapter.getTitleView(getContext(), index);
            titleContainer.addView(title, adjustMode
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator != null) {
            addView((View) indicator, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        addView(titleContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        updateTitles();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (indicator == null) {
            return;
        }
        List<Rect> titleBounds = new ArrayList<>();
        for (int index = 0; index < titleContainer.getChildCount(); index++) {
            View title = titleContainer.getChildAt(index);
            titleBounds.add(new Rect(title.getLeft(), title.getTop(), title.getRight(), title.getBottom()));
        }
        indicator.onPositionDataProvide(titleBounds);
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            indicator.onPageScrolled(selectedIndex, 0f, 0);
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /** Marks the title selected; when no scroll is running the indicator jumps to it at once. */
    public void onPageSelected(int position) {
        selectedIndex = position;
        updateTitles();
        if (indicator != null && scrollState == ViewPager.SCROLL_STATE_IDLE) {
            indicator.onPageScrolled(position, 0f, 0);
        }
    }

    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }

    private void updateTitles() {
        int count = titleContainer.getChildCount();
        for (int index = 0; index < count; index++) {
            IPagerTitleView title = (IPagerTitleView) titleContainer.getChildAt(index);
            if (index == selectedIndex) {
                title.onSelected(index, count);
            } else {
                title.onDeselected(index, count);
            }
        }
    }
}
