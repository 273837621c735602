package net.dalvavo.dd.dc;

/**
 * Small replacement of the maker's Diagram Definition bounds (net.dalvavo.dd.dc), which can't be
 * had here: a mutable rectangle.
 */
public class Bounds {
	private double x;
	private double y;
	private double width;
	private double height;

	public double getX() {
		return x;
	}

	public double x() {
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

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + width + ", " + height + ")";
	}
}
