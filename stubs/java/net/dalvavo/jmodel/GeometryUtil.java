package net.dalvavo.jmodel;

import net.dalvavo.golf.geom2D.GeomPoint;
import net.dalvavo.golf.geom2D.Rect;

/**
 * Small replacement of the maker's geometry utilities (net.dalvavo.jmodel), which can't be had
 * here: how rectangles and points lie to each other.
 */
public class GeometryUtil {

	/**
	 * True when one rectangle lies wholly above the other.
	 */
	public static boolean isVerticallyArranged(Rect a, Rect b) {
		return a.y + a.height <= b.y || b.y + b.height <= a.y;
	}

	/**
	 * True when one rectangle lies wholly left of the other.
	 */
	public static boolean isHorizontallyArranged(Rect a, Rect b) {
		return a.x + a.width <= b.x || b.x + b.width <= a.x;
	}

	/**
	 * True when the point's x lies within the rectangle's x range, ends included.
	 */
	public static boolean isWithinX(Rect r, GeomPoint p) {
		return r.x <= p.getX() && p.getX() <= r.x + r.width;
	}

	public static boolean isWithinY(Rect r, GeomPoint p) {
		return r.y <= p.getY() && p.getY() <= r.y + r.height;
	}
}
