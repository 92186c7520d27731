package com.pelralia.kangtai.view;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of one LineGraph line, in the order they were added.
 */
public class GraphSeries {

	private final List<GraphPoint> points = new ArrayList<GraphPoint>();

	public void addPoint(GraphPoint point) {
		points.add(point);
	}

	/**
	 * Returns the live list, so LineGraph sees later additions.
	 */
	List<GraphPoint> getPoints() {
		return points;
	}
}
