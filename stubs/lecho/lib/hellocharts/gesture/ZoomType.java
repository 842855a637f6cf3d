/*
 * Stand-in for the hellocharts chart library (lecho.lib.hellocharts), which no registry serves:
 * the zoom directions a chart may be given. See view/LineChartView.
 */
package lecho.lib.hellocharts.gesture;

public enum ZoomType {
	HORIZONTAL
}
