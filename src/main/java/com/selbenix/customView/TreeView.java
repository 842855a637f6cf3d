/*
 * Draws a vertical timeline of ReportEntity rows down the centre of the view: a small circle for
 * each entry, segments joining consecutive circles, and each entry's date and formatted value
 * beside it on alternating sides. setBranchData swaps in the list and triggers onDraw, which
 * recomputes the spacing from the measured height on every draw. init sets up the three paints
 * once, taking the text size from a styled attribute.
 */
package com.selbenix.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.selbenix.moudle.wm7.entity.ReportEntity;
import com.selbenix.gplay.w2.R;

import java.util.ArrayList;

public class TreeView extends View {
    /**
     * Starts empty, so onDraw draws nothing until setBranchData is called.
     */
    private ArrayList<ReportEntity> branchData = new ArrayList<ReportEntity>();
    private Paint linePaint;
    private Paint textLeftPaint;
    private Paint textRightPaint;
    private Context context;
    private int viewWidth, viewHeight;

    public TreeView(Context context) {
        super(context);
        init(context, null);
    }

    public TreeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TreeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        // Index 0 is the first attribute of the styleable; the value is in pixels and falls back
        // to 16sp when it is not set.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.huyu_tree);
        int textSize = (int) typedArray.getDimension(0, spToPx(context, 16));
        typedArray.recycle();

        linePaint = new Paint();
        linePaint.setStrokeWidth(5);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.BLACK);

        textLeftPaint = new Paint();
        textLeftPaint.setAntiAlias(true); // 抗锯齿
        textLeftPaint.setColor(Color.BLACK);
        textLeftPaint.setTextSize(textSize);

        textLeftPaint.setTextAlign(Paint.Align.LEFT);

        textRightPaint = new Paint();
        textRightPaint.setAntiAlias(true); // 抗锯齿
        textRightPaint.setColor(Color.RED);
        textRightPaint.setTextSize(textSize);
        textRightPaint.setTextAlign(Paint.Align.RIGHT);
    }

    /**
     * The list is kept by reference, not copied, and must not be null, because onDraw calls size()
     * on it.
     */
    public void setBranchData(ArrayList<ReportEntity> lst) {
        this.branchData = lst;
        this.invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = this.getMeasuredWidth();
        viewHeight = this.getMeasuredHeight();

        // n entries take n/2 + 0.5 steps of height h, capped at 50 dp. For example, 3 entries in a
        // 600 px view give f = 2 and h = 300; at density 2 the cap is 100.5, so maxH = 100.5 and
        // the circles fall at 50.25, 100.5 and 150.75.
        float f = branchData.size() / 2f + 0.5f;
        float h = viewHeight / f;
        float maxH = Math.min(h, dpToPx(context, 50));

        //画线和圆点
        float dx = 20;
        for (int i = 1; i <= this.branchData.size(); i++) {
            int r = 10;
            // Entry i sits at y = maxH * i / 2, so without the cap the last circle lands at
            // viewHeight * n / (n + 1).
            canvas.drawCircle((float) viewWidth / 2, maxH * i / 2, r, linePaint);
            if (i > 1) {
                // Runs from the bottom of the previous circle to the top of this one, leaving a
                // gap of r at each end.
                canvas.drawLine(viewWidth / 2, (i - 1) * maxH / 2 + r, viewWidth / 2, maxH * i / 2 - r, linePaint);
            }
            ReportEntity entity = this.branchData.get(i - 1);
            // once a type-5 entry is reached, the smaller offset is kept for the rest
            if (entity.getType() == 5) {
                dx = 10;
            }
            // Even entries put the date just right of the centre line and the value right-aligned
            // at the right edge; odd entries mirror this on the left half, with the value ending
            // just left of the centre.
            if (i % 2 == 0) {
                // The baseline is the circle's y minus half of ascent plus descent, which centres
                // the text vertically on the circle; the left paint's metrics serve both paints
                // because they share one text size.
                canvas.drawText(entity.getDate(), viewWidth / 2 + dpToPx(context, dx), (maxH * i - textLeftPaint.descent() - textLeftPaint.ascent()) / 2, textLeftPaint);
                canvas.drawText(entity.getFormatValue(), viewWidth - dpToPx(context, dx), (maxH * i - textLeftPaint.descent() - textLeftPaint.ascent()) / 2, textRightPaint);
            } else {
                canvas.drawText(entity.getDate(), dpToPx(context, dx), (maxH * i - textLeftPaint.descent() - textLeftPaint.ascent()) / 2, textLeftPaint);
                canvas.drawText(entity.getFormatValue(), viewWidth / 2 - dpToPx(context, dx), (maxH * i - textLeftPaint.descent() - textLeftPaint.ascent()) / 2, textRightPaint);
            }
        }
    }

    public float dpToPx(Context context, float dp) {
        // Returns dp times density plus 0.5, unrounded; for example, 20 dp at density 3 gives
        // 60.5.
        return dp * context.getResources().getDisplayMetrics().density + 0.5f;
    }

    public int spToPx(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
