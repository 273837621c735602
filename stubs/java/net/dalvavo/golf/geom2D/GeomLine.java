package net.dalvavo.golf.geom2D;

/**
 * Small replacement of the maker's geometry library (net.dalvavo.golf.geom2D), which can't be had
 * here: the line through two points.
 */
public class GeomLine {
	private final GeomPoint p1;
	private final GeomPoint p2;

	public GeomLine(GeomPoint p1, GeomPoint p2) {
		this.p1 = p1;
		this.p2 = p2;
	}

	/**
	 * Returns the distance from the point to the line through both points, or to the first point
	 * when they are the same.
	 */
	public double ptLineDist(GeomPoint p) {
		double dx = p2.getX() - p1.getX();
		double dy = p2.getY() - p1.getY();
		double length = Math.hypot(dx, dy);
		if (length == 0) {
			return Math.hypot(p.getX() - p1.getX(), p.getY() - p1.getY());
		}
		return Math.abs(dx * (p.getY() - p1.getY()) - dy * (p.getX() - p1.getX())) / length;
	}
}
