package net.dalvavo.notation.impl;

import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.notation.Location;
import net.dalvavo.notation.NotationFactory;

import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * Seed of the generated factory (small replacement of the maker's notation model): EMF's merge
 * keeps the members marked "@generated NOT".
 * @generated
 */
public class NotationFactoryImpl extends EFactoryImpl implements NotationFactory {
	/**
	 * @generated NOT
	 */
	public Location createLocation(double x, double y) {
		Location location = createLocation();
		location.setX(x);
		location.setY(y);
		return location;
	}

	/**
	 * @generated NOT
	 */
	public Point createPoint(double x, double y) {
		return DCFactory.eINSTANCE.createPoint(x, y);
	}
}
