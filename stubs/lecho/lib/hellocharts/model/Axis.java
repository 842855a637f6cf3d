/*
 * Stand-in for the hellocharts chart library (lecho.lib.hellocharts), under the names the app
 * calls: an axis with labelled values. a(String) name, a(boolean) draw grid lines at the values,
 * a(int) label colour, b(int) line colour, c(int) label size in sp, d(int) longest label in
 * characters, a(List) the values.
 */
package lecho.lib.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Color;

public class Axis {

	private String name = "";
	private boolean hasLines;
	private int textColor = Color.DKGRAY;
	private int lineColor = Color.LTGRAY;
	private int textSize = 12;
	private int maxLabelChars = 4;
	private List<AxisValue> values = new ArrayList<AxisValue>();

	public void a(String name) {
		this.name = name;
	}

	public void a(boolean hasLines) {
		this.hasLines = hasLines;
	}

	public void a(int textColor) {
		this.textColor = textColor;
	}

	public void b(int lineColor) {
		this.lineColor = lineColor;
	}

	public void c(int textSize) {
		this.textSize = textSize;
	}

	public void d(int maxLabelChars) {
		this.maxLabelChars = maxLabelChars;
	}

	public void a(List<AxisValue> values) {
		this.values = values;
	}

	public String getName() {
		return name;
	}

	public boolean hasLines() {
		return hasLines;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getLineColor() {
		return lineColor;
	}

	public int getTextSize() {
		return textSize;
	}

	public int getMaxLabelChars() {
		return maxLabelChars;
	}

	public List<AxisValue> getValues() {
		return values;
	}
}
