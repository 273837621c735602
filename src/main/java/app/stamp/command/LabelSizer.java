package app.stamp.command;

import net.dalvavo.dd.dc.Dimension;
import net.dalvavo.dd.dc.Point;

/**
 * Measures labels. The item providers of labels and edges answer it, so it is found by adapting a
 * label or an edge to this type.
 */
public interface LabelSizer {
	/**
	 * Returns the size the label needs for its text.
	 */
	Dimension computeSize(Object label, BoundsLocator locator);

	/**
	 * Returns the point where the edge's label is anchored.
	 */
	Point getLabelPosition(Object edge, Object label, BoundsLocator locator);
}
