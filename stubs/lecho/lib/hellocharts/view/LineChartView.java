/*
 * Stand-in for the hellocharts chart library (lecho.lib.hellocharts), which no registry serves,
 * with the member names the app calls: a view that draws the lines of its LineChartData over the
 * current viewport, with both axes, their labels and names, and tells its listener (d.j) which
 * point a tap hit. Zooming and the highlight of a selected value are not simulated: the view
 * always shows the whole current viewport. a() redraws.
 */
package lecho.lib.hellocharts.view;

import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import lecho.lib.hellocharts.d.j;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;

public class LineChartView extends View {

	private LineChartData data;
	private final Viewport maximumViewport = new Viewport();
	private final Viewport currentViewport = new Viewport();
	private j listener;
	private boolean interactive = true;
	private boolean viewportCalculationEnabled = true;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float left, top, right, bottom;

	public LineChartView(Context context) {
		super(context);
	}

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnValueTouchListener(j listener) {
		this.listener = listener;
	}

	public void setMaxZoom(float maxZoom) {
	}

	public void setZoomType(ZoomType zoomType) {
	}

	public void setZoomEnabled(boolean enabled) {
	}

	public void setValueSelectionEnabled(boolean enabled) {
	}

	/** Whether a tap reaches the listener. */
	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	/** When on, new data sets both viewports to the span of its points. */
	public void setViewportCalculationEnabled(boolean enabled) {
		this.viewportCalculationEnabled = enabled;
	}

	public void setLineChartData(LineChartData data) {
		this.data = data;
		if (viewportCalculationEnabled) {
			Viewport span = new Viewport();
			boolean first = true;
			for (Line line : data.getLines()) {
				for (PointValue value : line.getValues()) {
					span.a = first ? value.getX() : Math.min(span.a, value.getX());
					span.c = first ? value.getX() : Math.max(span.c, value.getX());
					span.d = first ? value.c() : Math.min(span.d, value.c());
					span.b = first ? value.c() : Math.max(span.b, value.c());
					first = false;
				}
			}
			setMaximumViewport(span);
			setCurrentViewport(span);
		}
		invalidate();
	}

	public Viewport getMaximumViewport() {
		return maximumViewport;
	}

	public void setMaximumViewport(Viewport viewport) {
		copy(viewport, maximumViewport);
	}

	public void setCurrentViewport(Viewport viewport) {
		copy(viewport, currentViewport);
		invalidate();
	}

	public void a() {
		invalidate();
	}

	private static void copy(Viewport from, Viewport to) {
		to.a = from.a;
		to.b = from.b;
		to.c = from.c;
		to.d = from.d;
	}

	private float dp(float value) {
		return value * getResources().getDisplayMetrics().density;
	}

	private float sp(float value) {
		return value * getResources().getDisplayMetrics().scaledDensity;
	}

	private float toX(float x) {
		float width = currentViewport.c - currentViewport.a;
		return left + (width == 0 ? 0 : (x - currentViewport.a) / width * (right - left));
	}

	private float toY(float y) {
		float height = currentViewport.b - currentViewport.d;
		return bottom - (height == 0 ? 0 : (y - currentViewport.d) / height * (bottom - top));
	}

	/** The plot area: the view less room for the axes' labels and names. */
	private void measurePlot() {
		left = getPaddingLeft() + dp(48);
		top = getPaddingTop() + dp(24);
		right = getWidth() - getPaddingRight() - dp(16);
		bottom = getHeight() - getPaddingBottom() - dp(40);
	}

	private static String label(AxisValue value, Axis axis) {
		String text = value.getLabel();
		return text.length() > axis.getMaxLabelChars() ? text.substring(0, axis.getMaxLabelChars()) : text;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		measurePlot();
		if (data == null || right <= left || bottom <= top) {
			return;
		}
		drawAxisY(canvas, data.getAxisY());
		drawAxisX(canvas, data.getAxisX());
		canvas.save();
		canvas.clipRect(left - dp(12), top - dp(20), right + dp(12), bottom + dp(1));
		for (Line line : data.getLines()) {
			drawLine(canvas, line);
		}
		canvas.restore();
	}

	private void drawAxisY(Canvas canvas, Axis axis) {
		if (axis == null) {
			return;
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(dp(1));
		paint.setColor(axis.getLineColor());
		canvas.drawLine(left, top, left, bottom, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(sp(axis.getTextSize()));
		paint.setTextAlign(Paint.Align.RIGHT);
		for (AxisValue value : axis.getValues()) {
			float y = toY(value.getValue());
			if (axis.hasLines()) {
				paint.setColor(axis.getLineColor());
				paint.setAlpha(60);
				canvas.drawLine(left, y, right, y, paint);
			}
			paint.setColor(axis.getTextColor());
			canvas.drawText(label(value, axis), left - dp(4), y + paint.getTextSize() / 3, paint);
		}
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(axis.getName(), getPaddingLeft() + dp(4), top - dp(8), paint);
	}

	private void drawAxisX(Canvas canvas, Axis axis) {
		if (axis == null) {
			return;
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(dp(1));
		paint.setColor(axis.getLineColor());
		canvas.drawLine(left, bottom, right, bottom, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(sp(axis.getTextSize()));
		paint.setTextAlign(Paint.Align.CENTER);
		float end = Float.NEGATIVE_INFINITY;
		for (AxisValue value : axis.getValues()) {
			float x = toX(value.getValue());
			if (axis.hasLines()) {
				paint.setColor(axis.getLineColor());
				paint.setAlpha(60);
				canvas.drawLine(x, top, x, bottom, paint);
			}
			String text = label(value, axis);
			float half = paint.measureText(text) / 2;
			// a label that would overlap the one before is left out
			if (x - half > end + dp(4)) {
				paint.setColor(axis.getTextColor());
				canvas.drawText(text, x, bottom + dp(4) + paint.getTextSize(), paint);
				end = x + half;
			}
		}
		canvas.drawText(axis.getName(), (left + right) / 2, bottom + dp(8) + 2 * paint.getTextSize(), paint);
	}

	private void drawLine(Canvas canvas, Line line) {
		List<PointValue> values = line.getValues();
		if (values.isEmpty()) {
			return;
		}
		Path path = new Path();
		for (int i = 0; i < values.size(); i++) {
			float x = toX(values.get(i).getX());
			float y = toY(values.get(i).c());
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		paint.setColor(line.getColor());
		if (line.isFilled()) {
			float base = Float.isInfinite(data.getBaseValue()) ? bottom : Math.min(bottom, toY(data.getBaseValue()));
			Path fill = new Path(path);
			fill.lineTo(toX(values.get(values.size() - 1).getX()), base);
			fill.lineTo(toX(values.get(0).getX()), base);
			fill.close();
			paint.setStyle(Paint.Style.FILL);
			paint.setAlpha(64);
			canvas.drawPath(fill, paint);
			paint.setAlpha(255);
		}
		if (line.hasLines()) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(dp(line.getStrokeWidth()));
			canvas.drawPath(path, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(sp(data.getLabelTextSize()));
		for (PointValue value : values) {
			float x = toX(value.getX());
			float y = toY(value.c());
			if (line.hasPoints()) {
				paint.setColor(line.getColor());
				canvas.drawCircle(x, y, dp(line.getPointRadius()), paint);
			}
			if (line.hasLabels()) {
				paint.setColor(Color.DKGRAY);
				canvas.drawText(String.valueOf(Math.round(value.c())), x, y - dp(line.getPointRadius() + 4), paint);
			}
		}
	}

	/** A tap tells the listener of the point within reach of it, or that it hit none. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!interactive || data == null) {
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
			measurePlot();
			List<Line> lines = data.getLines();
			for (int i = 0; i < lines.size(); i++) {
				List<PointValue> values = lines.get(i).getValues();
				float reach = dp(lines.get(i).getPointRadius() + 12);
				for (int k = 0; k < values.size(); k++) {
					float dx = toX(values.get(k).getX()) - event.getX();
					float dy = toY(values.get(k).c()) - event.getY();
					if (dx * dx + dy * dy <= reach * reach) {
						listener.a(i, k, values.get(k));
						return true;
					}
				}
			}
			listener.a();
		}
		return true;
	}
}
