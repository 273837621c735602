package app.stamp.command;

import java.util.Comparator;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Comparators shared by the sorters.
 */
public class StampComparators {
	/**
	 * Breaks ties the same way every time: by class name, then by the object's URI, which tells
	 * apart the objects of one tree.
	 */
	public static final Comparator<EObject> FALLBACK = Comparator.comparing((EObject e) -> e.eClass().getName())
		.thenComparing(e -> EcoreUtil.getURI(e).toString());
}
