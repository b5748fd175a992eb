/*
 * A custom Android view that draws one labelled row. The row has a rounded two-tone well, a bar
 * that fills part of it and a centre divider, with the label right-aligned to the left of the well
 * and an optional triangular arrow in the space kept free on the right. Callers set the fill
 * fraction, theme, text and active flag; the setters only store values and don't request a redraw,
 * and onDraw reads them on its next call. The two touch helpers test an event's x against the
 * well's left edge and against a split point 70% of the way across the width, both shifted by the
 * view's position in its parent.
 */
package hpi.dyadgame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class DyadAttributeView extends View {

    /**
     * Fraction of the well's length, not pixels; exactly 0 takes the branch in onDraw that draws
     * neither bar nor cap.
     */
    private float mBarWidth = 0.025f;
    /**
     * Pixel width of the grey cap drawn right after the bar; initPaints replaces this default with
     * a resource value.
     */
    private float mBarEndWidth = 10.0f;
    /**
     * Width kept free at the right edge for the arrow; initPaints also replaces this default from
     * a resource.
     */
    private float mArrowSize = 80.0f;
    private float mDividerWidth = getResources().getDimension(R.dimen.border_width);

    private Paint mBackgroundPaintLight;
    private Paint mBackgroundPaintDark;
    private Paint mBarPaintLight;
    private Paint mBarPaintDark;
    private Paint mBarEndLight;
    private Paint mBarEndDark;
    private Paint mArrowPaint;
    private Paint mDividerPaint;
    private Paint mTextColorPaint;

    private String mAttributeText = "Placeholder";
    private DyadTheme mTheme = DyadTheme.DARK;
    private float mTextSize = getResources().getDimension(R.dimen.text_size_row);
    private boolean mActive = false;

    public DyadAttributeView(Context context) {
        super(context);
        initPaints();
    }

    public DyadAttributeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public DyadAttributeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public void setmActive(boolean active) {
        mActive = active;
    }

    /**
     * Only the divider and text paints change with the theme; the background, bar and cap colours
     * stay the same in both themes.
     */
    public void setmTheme(DyadTheme theme) {
        mTheme = theme;
        mDividerPaint = new Paint();
        mDividerPaint.setColor(getResources().getColor(theme == DyadTheme.DARK ? R.color.dyad_background_color_dark_theme : R.color.dyad_background_color_light_theme));
        mDividerPaint.setStyle(Paint.Style.FILL);

        mTextColorPaint = new Paint();
        mTextColorPaint.setColor(getResources().getColor(theme == DyadTheme.DARK ? R.color.dyad_text_color_dark_theme : R.color.dyad_text_color_light_theme));
        mTextColorPaint.setStyle(Paint.Style.FILL);
        mTextColorPaint.setTextAlign(Paint.Align.RIGHT);
        mTextColorPaint.setTextSize(mTextSize);
    }

    public void setmAttributeText(String attributeText) {
        mAttributeText = attributeText;
    }

    /**
     * The divider and text paints built here use dark-theme colours, matching the DARK default in
     * mTheme.
     */
    private void initPaints() {
        mBackgroundPaintLight = new Paint();
        mBackgroundPaintLight.setColor(0xFFD1D2D4);
        mBackgroundPaintLight.setStyle(Paint.Style.FILL);

        mBackgroundPaintDark = new Paint();
        mBackgroundPaintDark.setColor(0xFFB2B3B7);
        mBackgroundPaintDark.setStyle(Paint.Style.FILL);

        mBarPaintLight = new Paint();
        mBarPaintLight.setColor(0xFFFBB256);
        mBarPaintLight.setStyle(Paint.Style.FILL);

        mBarPaintDark = new Paint();
        mBarPaintDark.setColor(0xFFF89C1C);
        mBarPaintDark.setStyle(Paint.Style.FILL);

        mBarEndDark = new Paint();
        mBarEndDark.setColor(0xFF818389);
        mBarEndDark.setStyle(Paint.Style.FILL);

        mBarEndLight = new Paint();
        mBarEndLight.setColor(0xFF9D9FA3);
        mBarEndLight.setStyle(Paint.Style.FILL);

        mDividerPaint = new Paint();
        mDividerPaint.setColor(Color.BLACK);
        mDividerPaint.setStyle(Paint.Style.FILL);

        mArrowPaint = new Paint();
        mArrowPaint.setColor(getResources().getColor(R.color.hpi_text_frame_color_background));
        mArrowPaint.setStyle(Paint.Style.FILL);

        // getFloat reads the raw float stored in the resource, so these two values are used as
        // plain numbers and are not scaled like getDimension results.
        TypedValue outValue = new TypedValue();
        getResources().getValue(R.dimen.bar_end_width, outValue, true);
        mBarEndWidth = outValue.getFloat();

        TypedValue outValueArrow = new TypedValue();
        getResources().getValue(R.dimen.bar_arrow_width, outValueArrow, true);
        mArrowSize = outValueArrow.getFloat();

        mDividerPaint = new Paint();
        mDividerPaint.setColor(getResources().getColor(R.color.dyad_background_color_dark_theme));
        mDividerPaint.setStyle(Paint.Style.FILL);

        mTextColorPaint = new Paint();
        mTextColorPaint.setColor(getResources().getColor(R.color.dyad_text_color_dark_theme));
        mTextColorPaint.setStyle(Paint.Style.FILL);
        mTextColorPaint.setTextAlign(Paint.Align.RIGHT);
        mTextColorPaint.setTextSize(mTextSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: width 1000 and arrow 80 give well 400..920; with fraction 0.5 and cap 10 the
        // bar ends at 660 and the cap at 670, and 660 is also where the divider sits.
        float contentWidth = this.getWidth();
        float contentHeight = this.getHeight();

        final float tenthOfHeight = contentHeight / 10.0f;

        float wellEnd = contentWidth - mArrowSize;
        float wellStart = 2.0f * contentWidth / 5.0f;

        if(mBarWidth != 0.0f) {
            float barRight = wellStart + mBarWidth * (wellEnd - wellStart);
            float barEndRight = barRight + mBarEndWidth;

            // The top half runs from the cap to the well's end, and its upper-right corner is
            // rounded by a quarter arc from 270 to 360 degrees inside a 30-pixel-wide oval.
            Path pathTop = new Path();
            pathTop.moveTo(barEndRight, 0);
            pathTop.lineTo(wellEnd - 30f, 0);
            pathTop.arcTo(new RectF(wellEnd - 30f, 0, wellEnd, contentHeight / 2.0f), 270, 90);
            pathTop.lineTo(wellEnd, contentHeight / 2.0f);
            pathTop.lineTo(barEndRight, contentHeight / 2.0f);
            pathTop.close();

            Path pathBottom = new Path();
            pathBottom.moveTo(barEndRight, contentHeight / 2.0f);
            pathBottom.lineTo(wellEnd, contentHeight / 2.0f);
            pathBottom.arcTo(new RectF(wellEnd - 30f, contentHeight / 2.0f, wellEnd, contentHeight), 0, 90);
            pathBottom.lineTo(wellEnd - 30.0f, contentHeight);
            pathBottom.lineTo(barEndRight, contentHeight);
            pathBottom.close();

            canvas.drawPath(pathTop, mBackgroundPaintDark);
            canvas.drawPath(pathBottom, mBackgroundPaintLight);

            // The divider is drawn after the background but before the bar, so a bar past the
            // midpoint paints over it.
            canvas.drawRect(wellStart + (wellEnd - wellStart) / 2.0f - mDividerWidth / 2.0f, 0 , wellStart + (wellEnd - wellStart) / 2.0f + mDividerWidth / 2.0f, contentHeight, mDividerPaint);

            // Each half of the bar is a plain rectangle from the well's start, with the lighter
            // orange on top, the opposite shading to the background halves.
            canvas.drawRect(wellStart , 0, barRight, contentHeight / 2.0f, mBarPaintLight);
            canvas.drawRect(wellStart , contentHeight / 2.0f, barRight, contentHeight, mBarPaintDark);

            canvas.drawRect(barRight , 0, barEndRight, contentHeight / 2.0f, mBarEndDark);
            canvas.drawRect(barRight , contentHeight / 2.0f, barEndRight, contentHeight, mBarEndLight);
        } else {
            Path pathTop = new Path();
            pathTop.moveTo(wellStart, 0);
            pathTop.lineTo(wellEnd - 30f, 0);
            pathTop.arcTo(new RectF(wellEnd - 30f, 0, wellEnd, contentHeight / 2.0f), 270, 90);
            pathTop.lineTo(wellEnd, contentHeight / 2.0f);
            pathTop.lineTo(wellStart, contentHeight / 2.0f);
            pathTop.close();

            Path pathBottom = new Path();
            pathBottom.moveTo(wellStart, contentHeight / 2.0f);
            pathBottom.lineTo(wellEnd, contentHeight / 2.0f);
            pathBottom.arcTo(new RectF(wellEnd - 30f, contentHeight / 2.0f, wellEnd, contentHeight), 0, 90);
            pathBottom.lineTo(wellEnd - 30.0f, contentHeight);
            pathBottom.lineTo(wellStart, contentHeight);
            pathBottom.close();

            canvas.drawPath(pathTop, mBackgroundPaintDark);
            canvas.drawPath(pathBottom, mBackgroundPaintLight);
            canvas.drawRect(wellStart + (wellEnd - wellStart) / 2.0f - mDividerWidth / 2.0f, 0 , wellStart + (wellEnd - wellStart) / 2.0f + mDividerWidth / 2.0f, contentHeight, mDividerPaint);
        }

        // With right alignment, x marks where the text ends: one divider width left of the well.
        // Adding half the text size to the middle puts the baseline low enough for the text to sit
        // roughly centred.
        canvas.drawText(mAttributeText, wellStart - mDividerWidth , contentHeight / 2.0f + mTextSize / 2.0f - 1.0f, mTextColorPaint);

        // The triangle points left, with its tip 5 pixels past the well's end and its base on the
        // right edge, spanning from a tenth to nine tenths of the height.
        if(mActive) {
            Path pathArrow = new Path();
            pathArrow.moveTo(wellEnd + 5, contentHeight / 2.0f);
            pathArrow.lineTo(wellEnd + mArrowSize, tenthOfHeight);
            pathArrow.lineTo(wellEnd + mArrowSize, contentHeight - tenthOfHeight);
            pathArrow.close();

            canvas.drawPath(pathArrow, mArrowPaint);
        }
    }

    public float getBarWidth() {
        return mBarWidth;
    }

    public void setBarWidth(float barWidth) {
        mBarWidth = barWidth;
    }

    /**
     * Split point = view x + 2w/5 + 3w/10 = x + 0.7w; for width 1000 at x 0 it is 700. It ignores
     * mArrowSize, unlike the drawn divider at 660. The view's own x is added, so the event's x
     * must be measured in the parent's coordinates.
     */
    public boolean touchInLeftHalfOfBar(MotionEvent event) {
        float eventX = event.getX();

        float systemX = this.getX();

        float width = this.getWidth();

        return eventX < systemX + 2.0f * width / 5.0f + (3.0f * width / 5.0f) / 2.0f;
    }

    /**
     * Returns true anywhere right of the well's left edge, including the arrow space.
     */
    public boolean touchInBar(MotionEvent event) {
        float eventX = event.getX();

        float systemX = this.getX();

        float width = this.getWidth();

        return eventX > systemX +  2.0f * width / 5.0f;
    }
}
