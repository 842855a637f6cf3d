/*
 * Stand-in for the hellocharts chart library (lecho.lib.hellocharts), under the names the app
 * calls: one point of a line, in chart units. c() is its y.
 */
package lecho.lib.hellocharts.model;

public class PointValue {

	private final float x;
	private final float y;

	public PointValue(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float c() {
		return y;
	}
}
