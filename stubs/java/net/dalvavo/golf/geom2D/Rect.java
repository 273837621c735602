package net.dalvavo.golf.geom2D;

/**
 * Small replacement of the maker's geometry library (net.dalvavo.golf.geom2D), which can't be had
 * here: a rectangle from its top left corner and size.
 */
public class Rect {
	public final double x;
	public final double y;
	public final double width;
	public final double height;

	public Rect(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
