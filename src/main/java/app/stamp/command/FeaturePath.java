package app.stamp.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * A path of steps from an object. A step (class, feature) starts from the objects of the class. It
 * follows the feature forward when the class has it, and backward otherwise: to the objects whose
 * feature holds the object.
 */
public class FeaturePath {
	private final List<EClass> classes;
	private final List<EStructuralFeature> features;

	protected FeaturePath(List<EClass> classes, List<EStructuralFeature> features) {
		this.classes = classes;
		this.features = features;
	}

	/**
	 * A path of one step that reads the feature.
	 */
	public static FeaturePath of(EStructuralFeature feature) {
		// The class is the feature's own containing class, so this single step always reads
		// forward.
		return new FeaturePath(Collections.singletonList(feature.getEContainingClass()), Collections.singletonList(feature));
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Returns the objects reached from the start, in order and each once; empty for a null start.
	 */
	public Collection<?> collect(EObject start) {
		// The LinkedHashSet drops objects reached twice and keeps the order in which they were
		// first reached.
		Collection<Object> current = new LinkedHashSet<>();
		if (start != null) {
			current.add(start);
		}
		// classes and features always have the same length, one entry for each step.
		for (int i = 0; i < features.size(); i++) {
			Collection<Object> next = new LinkedHashSet<>();
			for (Object object : current) {
				// Objects not of the step's class are dropped, so a path can end up empty partway
				// through.
				if (classes.get(i).isInstance(object)) {
					follow((EObject) object, features.get(i), next);
				}
			}
			current = next;
		}
		return new ArrayList<>(current);
	}

	private static void follow(EObject object, EStructuralFeature feature, Collection<Object> result) {
		// The check includes inherited features.
		if (object.eClass().getEAllStructuralFeatures().contains(feature)) {
			Object value = object.eGet(feature);
			if (feature.isMany()) {
				// A many-valued feature is added whole. A single-valued null adds nothing.
				result.addAll((Collection<?>) value);
			} else if (value != null) {
				result.add(value);
			}
			return;
		}
		// Backward: scans every object in the scope for settings that point at the object, so the
		// cost grows with the scope's size.
		for (EStructuralFeature.Setting setting : EcoreUtil.UsageCrossReferencer.find(object, Collections.singleton(scope(object)))) {
			if (setting.getEStructuralFeature() == feature) {
				result.add(setting.getEObject());
			}
		}
	}

	/**
	 * Takes the widest reach: the resource set, else the resource, else the root container of an
	 * object in no resource.
	 */
	private static Notifier scope(EObject object) {
		if (object.eResource() == null) {
			return EcoreUtil.getRootContainer(object);
		}
		return object.eResource().getResourceSet() != null ? object.eResource().getResourceSet() : object.eResource();
	}

	public static class Builder {
		private final List<EClass> classes = new ArrayList<>();
		private final List<EStructuralFeature> features = new ArrayList<>();

		/**
		 * Same as then. It only reads better for the first step.
		 */
		public Builder from(EClass eClass, EStructuralFeature feature) {
			return then(eClass, feature);
		}

		public Builder then(EClass eClass, EStructuralFeature feature) {
			classes.add(eClass);
			features.add(feature);
			return this;
		}

		public FeaturePath build() {
			// Copies the lists, so later builder calls do not change a path already built.
			return new FeaturePath(new ArrayList<>(classes), new ArrayList<>(features));
		}
	}
}
