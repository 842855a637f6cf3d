/*
 * Stand-in for the hellocharts chart library (lecho.lib.hellocharts), under the names the app
 * calls: the part of the chart shown, in chart units. a left, b top, c right, d bottom.
 */
package lecho.lib.hellocharts.model;

public class Viewport {

	public float a;
	public float b;
	public float c;
	public float d;

	/** From 0,0 to 1,1. */
	public Viewport() {
		b = 1;
		c = 1;
	}

	public Viewport(Viewport other) {
		a = other.a;
		b = other.b;
		c = other.c;
		d = other.d;
	}
}
