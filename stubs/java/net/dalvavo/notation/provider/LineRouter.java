package net.dalvavo.notation.provider;

import app.stamp.command.BoundsLocator;

import java.util.List;

import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.notation.Edge;
import net.dalvavo.notation.LineConstraint;
import net.dalvavo.notation.RightAngleLine;

/**
 * Small replacement of the maker's edge router (net.dalvavo.notation.provider), which can't be
 * had here: routes an edge through its own bend points, or with two right-angle bends halfway
 * when its line constraint is a right-angle line and it has none.
 */
public class LineRouter {

	/**
	 * Returns the whole route, both end points included; empty when an end has no bounds.
	 */
	public List<Point> computePoints(LineConstraint lineConstraint, Edge edge, BoundsLocator locator) {
		List<Point> points = locator.getWaypoints(edge, null);
		if (lineConstraint instanceof RightAngleLine && points.size() == 2) {
			Point s = points.get(0);
			Point t = points.get(1);
			// The route leaves along the longer of the two distances.
			if (Math.abs(t.getY() - s.getY()) >= Math.abs(t.getX() - s.getX())) {
				double y = (s.getY() + t.getY()) / 2;
				points.addAll(1, List.of(DCFactory.eINSTANCE.createPoint(s.getX(), y), DCFactory.eINSTANCE.createPoint(t.getX(), y)));
			} else {
				double x = (s.getX() + t.getX()) / 2;
				points.addAll(1, List.of(DCFactory.eINSTANCE.createPoint(x, s.getY()), DCFactory.eINSTANCE.createPoint(x, t.getY())));
			}
		}
		return points;
	}

	/**
	 * Returns the route without its end points.
	 */
	public List<Point> getBendPoints(LineConstraint lineConstraint, Edge edge, BoundsLocator locator) {
		List<Point> points = computePoints(lineConstraint, edge, locator);
		return points.isEmpty() ? points : points.subList(1, points.size() - 1);
	}

	public List<Point> getRoutingPoints(LineConstraint lineConstraint, Edge edge, BoundsLocator locator) {
		return computePoints(lineConstraint, edge, locator);
	}
}
