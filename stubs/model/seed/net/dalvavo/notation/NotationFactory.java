package net.dalvavo.notation;

import net.dalvavo.dd.dc.Point;

import org.eclipse.emf.ecore.EFactory;

/**
 * Seed of the generated factory (small replacement of the maker's notation model): EMF's merge
 * keeps the members marked "@generated NOT".
 * @generated
 */
public interface NotationFactory extends EFactory {
	/**
	 * Returns a new location at the given coordinates.
	 * @generated NOT
	 */
	Location createLocation(double x, double y);

	/**
	 * Returns a new diagram point at the given coordinates.
	 * @generated NOT
	 */
	Point createPoint(double x, double y);
}
