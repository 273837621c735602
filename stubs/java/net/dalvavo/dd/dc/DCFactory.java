/*
 * Builds points, sizes and bounds by setting their fields; the new methods only call the create
 * ones.
 */
package net.dalvavo.dd.dc;

/**
 * Small replacement of the maker's Diagram Definition factory (net.dalvavo.dd.dc), which can't be
 * had here.
 */
public class DCFactory {
	public static final DCFactory eINSTANCE = new DCFactory();

	public Point createPoint(double x, double y) {
		Point point = new Point();
		point.setX(x);
		point.setY(y);
		return point;
	}

	public Dimension createDimension(double width, double height) {
		Dimension dimension = new Dimension();
		dimension.setWidth(width);
		dimension.setHeight(height);
		return dimension;
	}

	public Dimension newDimension(double width, double height) {
		return createDimension(width, height);
	}

	public Bounds createBounds() {
		return new Bounds();
	}

	public Bounds createBounds(double x, double y, double width, double height) {
		Bounds bounds = new Bounds();
		bounds.setX(x);
		bounds.setY(y);
		bounds.setWidth(width);
		bounds.setHeight(height);
		return bounds;
	}

	public Bounds newBounds(double x, double y, double width, double height) {
		return createBounds(x, y, width, height);
	}
}
