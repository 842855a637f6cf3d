/*
 * Stand-in for the hellocharts chart library (lecho.lib.hellocharts), under the names the app
 * calls: a line through points, and how it is drawn. a(int) colour, a(ValueShape) point shape
 * (circles, the only one), a(boolean) draw the line, b(boolean) draw the points, c(boolean) label
 * the points with their values, d(boolean) smooth curve (drawn straight here), f(boolean) fill
 * below the line, b(int) line width and c(int) point radius, both in dp.
 */
package lecho.lib.hellocharts.model;

import java.util.List;

import android.graphics.Color;

public class Line {

	private final List<PointValue> values;
	private int color = Color.DKGRAY;
	private boolean hasLines = true;
	private boolean hasPoints = true;
	private boolean hasLabels;
	private boolean filled;
	private int strokeWidth = 3;
	private int pointRadius = 6;

	public Line(List<PointValue> values) {
		this.values = values;
	}

	public List<PointValue> getValues() {
		return values;
	}

	public void a(int color) {
		this.color = color;
	}

	public void a(ValueShape shape) {
	}

	public void a(boolean hasLines) {
		this.hasLines = hasLines;
	}

	public void b(boolean hasPoints) {
		this.hasPoints = hasPoints;
	}

	public void c(boolean hasLabels) {
		this.hasLabels = hasLabels;
	}

	/** Straight segments are drawn either way. */
	public void d(boolean cubic) {
	}

	public void f(boolean filled) {
		this.filled = filled;
	}

	public void b(int strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	public void c(int pointRadius) {
		this.pointRadius = pointRadius;
	}

	public int getColor() {
		return color;
	}

	public boolean hasLines() {
		return hasLines;
	}

	public boolean hasPoints() {
		return hasPoints;
	}

	public boolean hasLabels() {
		return hasLabels;
	}

	public boolean isFilled() {
		return filled;
	}

	public int getStrokeWidth() {
		return strokeWidth;
	}

	public int getPointRadius() {
		return pointRadius;
	}
}
