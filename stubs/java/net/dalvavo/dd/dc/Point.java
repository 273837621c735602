package net.dalvavo.dd.dc;

/**
 * Small replacement of the maker's Diagram Definition point (net.dalvavo.dd.dc), which can't be
 * had here: a mutable pair of coordinates.
 */
public class Point {
	private double x;
	private double y;

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
