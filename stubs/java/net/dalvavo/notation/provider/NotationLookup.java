package net.dalvavo.notation.provider;

import app.stamp.command.BoundsLocator;

import net.dalvavo.notation.NotationPackage;
import net.dalvavo.notation.Shape;

/**
 * Small replacement of the maker's notation lookup (net.dalvavo.notation.provider), which can't be
 * had here.
 */
public class NotationLookup {

	/**
	 * Returns the shape's location constraint as the locator sees it, or null.
	 */
	public static Object find(Shape shape, BoundsLocator locator) {
		return locator.getValue(shape, NotationPackage.Literals.SHAPE__LOCATION);
	}
}
