// Stand-in for the MagicIndicator library's LinePagerIndicator: a rounded line at the bottom
// that sits under the selected title and follows the pager's scroll.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {

    /** The line is lineWidth wide, centred under the title. */
    public static final int MODE_EXACTLY = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    private List<Rect> titleBounds = new ArrayList<>();
    private int mode = MODE_EXACTLY;
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private final float lineHeight;
    private final float lineWidth;
    private float roundRadius;

    public LinePagerIndicator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        lineHeight = 3 * density;
        lineWidth = 16 * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
    }

    @Override
    public void onPositionDataProvide(List<Rect> titleBounds) {
        this.titleBounds = titleBounds;
    }

    /** Moves the line from the title at position towards the next one by positionOffset. */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (titleBounds.isEmpty()) {
            return;
        }
        // Positions outside the list are clamped to the first or last title here, so the line
        // stops at the ends; the library instead extrapolates imitated bounds beyond the last
        // title.
        Rect current = titleBounds.get(Math.max(0, Math.min(position, titleBounds.size() - 1)));
        Rect next = titleBounds.get(Math.max(0, Math.min(position + 1, titleBounds.size() - 1)));
        float currentLeft = current.exactCenterX() - lineWidth / 2;
        float nextLeft = next.exactCenterX() - lineWidth / 2;
        float currentRight = currentLeft + lineWidth;
        float nextRight = nextLeft + lineWidth;
        lineRect.left = currentLeft + (nextLeft - currentLeft) * startInterpolator.getInterpolation(positionOffset);
        lineRect.right = currentRight + (nextRight - currentRight) * endInterpolator.getInterpolation(positionOffset);
        lineRect.top = getHeight() - lineHeight;
        lineRect.bottom = getHeight();
        invalidate();
    }

    /** The line's colour: the first one given. */
    public void setColors(Integer... colors) {
        paint.setColor(colors[0]);
    }

    protected Paint getPaint() {
        return paint;
    }

    /** The line's current bounds in this view's coordinates. */
    protected RectF getLineRect() {
        return lineRect;
    }

    public int getMode() {
        return mode;
    }

    /**
     * The value is stored but ignored: the line always gets the fixed lineWidth centred under the
     * title. The library draws differently for each mode and throws IllegalArgumentException for a
     * mode it does not support.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public Interpolator getStartInterpolator() {
        return startInterpolator;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        this.startInterpolator = startInterpolator;
    }

    public Interpolator getEndInterpolator() {
        return endInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator;
    }

    public float getRoundRadius() {
        return roundRadius;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }
}
