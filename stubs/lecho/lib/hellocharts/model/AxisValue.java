/*
 * Stand-in for the hellocharts chart library (lecho.lib.hellocharts), under the names the app
 * calls: a labelled position on an axis. a(label) sets the label and returns this value.
 */
package lecho.lib.hellocharts.model;

public class AxisValue {

	private final float value;
	private String label;

	public AxisValue(float value) {
		this.value = value;
		this.label = String.valueOf(value);
	}

	public AxisValue a(String label) {
		this.label = label;
		return this;
	}

	public float getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}
}
