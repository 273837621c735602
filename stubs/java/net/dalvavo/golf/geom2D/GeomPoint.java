package net.dalvavo.golf.geom2D;

/**
 * Small replacement of the maker's geometry library (net.dalvavo.golf.geom2D), which can't be had
 * here: a point of the plane.
 */
public class GeomPoint {
	private final double x;
	private final double y;

	public GeomPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
