package app.stamp.command;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * A query of one feature: {@link #collect} reads its values, {@link #getReferencingObjects} finds
 * the objects whose feature holds an object.
 */
public class FeatureQuery extends FeaturePath {
	private final EStructuralFeature feature;

	protected FeatureQuery(EStructuralFeature feature) {
		// Used as a plain path, this reads the feature forward from objects of its containing
		// class.
		super(Collections.singletonList(feature.getEContainingClass()), Collections.singletonList(feature));
		this.feature = feature;
	}

	public static FeatureQuery forFeature(EStructuralFeature feature) {
		return new FeatureQuery(feature);
	}

	/**
	 * Returns the objects of the object's resource set whose feature holds it; empty when none does.
	 */
	public Collection<?> getReferencingObjects(EObject object) {
		// The step's class is the object's own class. When that class lacks the feature, the step
		// goes backward and yields the referrers. When the class has the feature, it reads forward
		// instead.
		return new FeaturePath(Collections.singletonList(object.eClass()), Collections.singletonList(feature)).collect(object);
	}
}
