package net.dalvavo.notation.provider;

import app.stamp.command.BoundsLocator;

import net.dalvavo.notation.Edge;
import net.dalvavo.notation.LineConstraint;

/**
 * Small replacement of the maker's line constraint utilities (net.dalvavo.notation.provider), which
 * can't be had here.
 */
public class LineConstraintUtil {

	/**
	 * The same as {@link NotationUtil#getLineConstraint(Edge, BoundsLocator)}.
	 */
	public static LineConstraint getLineConstraint(Edge edge, BoundsLocator locator) {
		return NotationUtil.getLineConstraint(edge, locator);
	}
}
