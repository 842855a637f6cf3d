/*
 * Stand-in for the hellocharts chart library (lecho.lib.hellocharts), under the names the app
 * calls: what a LineChartView draws. b(float) the base value the fill reaches down to
 * (an infinite one: the bottom of the chart), a(Axis) the X axis, b(Axis) the Y axis, a(int) the
 * size in sp of the points' value labels.
 */
package lecho.lib.hellocharts.model;

import java.util.List;

public class LineChartData {

	private final List<Line> lines;
	private float baseValue;
	private Axis axisX;
	private Axis axisY;
	private int labelTextSize = 12;

	public LineChartData(List<Line> lines) {
		this.lines = lines;
	}

	public List<Line> getLines() {
		return lines;
	}

	public void b(float baseValue) {
		this.baseValue = baseValue;
	}

	public void a(Axis axisX) {
		this.axisX = axisX;
	}

	public void b(Axis axisY) {
		this.axisY = axisY;
	}

	public void a(int labelTextSize) {
		this.labelTextSize = labelTextSize;
	}

	public float getBaseValue() {
		return baseValue;
	}

	public Axis getAxisX() {
		return axisX;
	}

	public Axis getAxisY() {
		return axisY;
	}

	public int getLabelTextSize() {
		return labelTextSize;
	}
}
