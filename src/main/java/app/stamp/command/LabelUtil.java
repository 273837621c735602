package app.stamp.command;

import java.util.MissingResourceException;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Reads the texts labels show from model elements.
 */
public class LabelUtil {
	/**
	 * Returns the value of the feature of the element as text; empty when the element has no such
	 * feature or no value.
	 */
	public static String getStringValue(EObject element, EStructuralFeature feature) {
		// Guarding the feature gives empty text where eGet would throw for a feature the class
		// lacks.
		Object value = element.eClass().getEAllStructuralFeatures().contains(feature) ? element.eGet(feature) : null;
		return value == null ? "" : value.toString();
	}

	/**
	 * Returns the type text of the element from the resources of its item provider, as EMF finds
	 * them; the name of its class when it has none.
	 */
	public static String getTypeText(AdapterFactory adapterFactory, EObject element) {
		// adapt may return null or an object of another type. Only a ResourceLocator is asked for
		// the text.
		Object resources = adapterFactory.adapt(element, ResourceLocator.class);
		if (resources instanceof ResourceLocator) {
			try {
				// For class Component the key is "_UI_Component_type".
				return ((ResourceLocator) resources).getString("_UI_" + element.eClass().getName() + "_type");
			} catch (MissingResourceException e) {
				// falls back to the class name
			}
		}
		return element.eClass().getName();
	}
}
