package net.dalvavo.dd.dc;

/**
 * Small replacement of the maker's Diagram Definition dimension (net.dalvavo.dd.dc), which can't
 * be had here: a mutable width and height.
 */
public class Dimension {
	private double width;
	private double height;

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
}
