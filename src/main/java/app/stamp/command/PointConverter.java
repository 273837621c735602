/*
 * Static helpers that copy diagram coordinates field by field into new geometry objects, leaving
 * the diagram values untouched.
 */
package app.stamp.command;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.golf.geom2D.GeomPoint;
import net.dalvavo.golf.geom2D.Rect;

/**
 * Converts diagram bounds and points to the geometry types.
 */
public class PointConverter {

	public static Rect toRect(Bounds bounds) {
		// Arguments go in the order the bounds hold them: x, y, width, height.
		return new Rect(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
	}

	public static GeomPoint toGeomPoint(Point point) {
		return new GeomPoint(point.getX(), point.getY());
	}
}
