package app.stamp.command;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.notation.Location;
import net.dalvavo.notation.NotationPackage;
import net.dalvavo.notation.Shape;
import net.dalvavo.notation.Size;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The layout context: reads the geometry of diagram elements, with feature overrides read before
 * the model's own values. Locations are diagram coordinates.
 */
public class BoundsLocator {
	private final FeatureOverrides featureOverrides = new FeatureOverrides();

	public FeatureOverrides getFeatureOverrides() {
		return featureOverrides;
	}

	/**
	 * Returns the value of the feature, the override first.
	 */
	public Object getValue(EObject object, EStructuralFeature feature) {
		return featureOverrides.isSet(object, feature) ? featureOverrides.get(object, feature) : object.eGet(feature);
	}

	/**
	 * Returns the bounds of a shape placed at a location, or null when it has none.
	 */
	public Bounds getBounds(Object element) {
		if (!(element instanceof Shape) || !(getValue((Shape) element, NotationPackage.Literals.SHAPE__LOCATION) instanceof Location location)) {
			return null;
		}
		Size size = (Size) getValue((Shape) element, NotationPackage.Literals.SHAPE__SIZE);
		return DCFactory.eINSTANCE.createBounds(location.getX(), location.getY(), size == null ? 0d : size.getWidth(),
			size == null ? 0d : size.getHeight());
	}

	/**
	 * Returns the union of the elements' bounds, or null when none has bounds.
	 */
	public Bounds computeBounds(Collection<?> elements) {
		Bounds union = null;
		for (Object element : elements) {
			Bounds bounds = getBounds(element);
			if (bounds == null) {
				continue;
			}
			if (union == null) {
				union = bounds;
			} else {
				double right = Math.max(union.getX() + union.getWidth(), bounds.getX() + bounds.getWidth());
				double bottom = Math.max(union.getY() + union.getHeight(), bounds.getY() + bounds.getHeight());
				union.setX(Math.min(union.getX(), bounds.getX()));
				union.setY(Math.min(union.getY(), bounds.getY()));
				union.setWidth(right - union.getX());
				union.setHeight(bottom - union.getY());
			}
		}
		return union;
	}

	/**
	 * Feature values that replace the model's own while a layout is computed, e.g. the owner of a
	 * label that is not attached yet.
	 */
	public static class FeatureOverrides {
		private final Map<EObject, Map<EStructuralFeature, Object>> values = new HashMap<>();

		public void set(EObject object, EStructuralFeature feature, Object value) {
			values.computeIfAbsent(object, o -> new HashMap<>()).put(feature, value);
		}

		public boolean isSet(EObject object, EStructuralFeature feature) {
			return values.containsKey(object) && values.get(object).containsKey(feature);
		}

		public Object get(EObject object, EStructuralFeature feature) {
			return isSet(object, feature) ? values.get(object).get(feature) : null;
		}
	}
}
