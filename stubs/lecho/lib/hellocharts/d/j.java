/*
 * Stand-in for the hellocharts chart library (lecho.lib.hellocharts), under the names the app
 * calls: the listener a LineChartView tells of a tap. a(line, point, value) when the tap hit a
 * point, a() when it hit none.
 */
package lecho.lib.hellocharts.d;

import lecho.lib.hellocharts.model.PointValue;

public interface j {

	void a(int lineIndex, int pointIndex, PointValue value);

	void a();
}
