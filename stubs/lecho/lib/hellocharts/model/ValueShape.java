/*
 * Stand-in for the hellocharts chart library (lecho.lib.hellocharts): the shape a line's points
 * are drawn in.
 */
package lecho.lib.hellocharts.model;

public enum ValueShape {
	CIRCLE
}
