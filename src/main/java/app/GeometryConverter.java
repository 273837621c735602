/*
 * Turns diagram points into geometry points through PointConverter, one at a time or as a list,
 * and turns AWT double points into new diagram points made by the DC factory.
 */
package app;

import app.stamp.command.PointConverter;

import java.awt.geom.Point2D;
import java.util.List;
import java.util.stream.Collectors;

import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.golf.geom2D.GeomPoint;

/**
 * Converts between diagram points and the geometry and AWT points.
 */
public class GeometryConverter {

	/**
	 * Returns a new list in the input's order, so an empty list gives an empty list.
	 */
	public static List<GeomPoint> toGeomPoints(List<Point> points) {
		return points.stream().map(PointConverter::toGeomPoint).collect(Collectors.toList());
	}

	public static GeomPoint toGeomPoint(Point point) {
		return PointConverter.toGeomPoint(point);
	}

	public static Point toPoint(Point2D.Double point) {
		return DCFactory.eINSTANCE.createPoint(point.x, point.y);
	}
}
