/*
 * A LinearLayout that paints its own filled background, square on the left and rounded on the
 * right.
 */
package hpi.dyadgame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HPILayoutView extends LinearLayout {

    private Paint mBackgroundPaint;

    public HPILayoutView(Context context) {
        super(context);
        init();
    }

    public HPILayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HPILayoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        // ViewGroups skip onDraw unless this flag is cleared.
        setWillNotDraw(false);
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(getResources().getColor(R.color.hpi_text_frame_color_background));
        mBackgroundPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw (Canvas canvas) {
        super.onDraw(canvas);
        final float contentWidth, contentHeight;

        contentWidth  = getWidth();
        contentHeight = getHeight();

        // A 60-wide rounded rectangle at the right edge overlaps a plain rectangle that stops 30
        // short. For width 400 they span 340–400 and 0–370, so only the right corners show the
        // radius of 30.
        RectF roundRectBounds = new RectF(contentWidth - 60, 0, contentWidth, contentHeight);

        canvas.drawRect(0, 0, contentWidth - 30, contentHeight, mBackgroundPaint);
        canvas.drawRoundRect(roundRectBounds, 30, 30, mBackgroundPaint);
    }
}
