package net.dalvavo.golf.geom2D;

/**
 * Small replacement of the maker's geometry library (net.dalvavo.golf.geom2D), which can't be had
 * here: a pair of coordinates.
 */
public class Point2D {
	public double x;
	public double y;

	public Point2D(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
