package net.dalvavo.notation.provider;

import app.stamp.command.BoundsLocator;

import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.dd.di.DIPackage;
import net.dalvavo.notation.Edge;
import net.dalvavo.notation.LineConstraint;
import net.dalvavo.notation.Location;
import net.dalvavo.notation.NotationPackage;
import net.dalvavo.notation.Shape;

/**
 * Small replacement of the maker's notation utilities (net.dalvavo.notation.provider), which
 * can't be had here. Values are read through the locator, so its overrides count.
 */
public class NotationUtil {

	/**
	 * Returns the edge's own style when it is a line constraint, else its reference style when that
	 * is one, else null.
	 */
	public static LineConstraint getLineConstraint(Edge edge, BoundsLocator locator) {
		if (locator.getValue(edge, DIPackage.Literals.DIAGRAM_ELEMENT__STYLE) instanceof LineConstraint constraint) {
			return constraint;
		}
		return locator.getValue(edge, NotationPackage.Literals.DIAGRAM_ELEMENT__REFERENCE_STYLE) instanceof LineConstraint constraint ? constraint : null;
	}

	/**
	 * Returns the shape's location, or null when it is not placed at one.
	 */
	public static Point getLocation(Shape shape, BoundsLocator locator) {
		return NotationLookup.find(shape, locator) instanceof Location location ? DCFactory.eINSTANCE.createPoint(location.getX(), location.getY()) : null;
	}
}
