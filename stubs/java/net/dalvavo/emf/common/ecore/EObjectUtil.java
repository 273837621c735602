package net.dalvavo.emf.common.ecore;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Queries over the containment of EObjects. A small replacement of the maker's EMF utilities,
 * which can't be had here.
 */
public class EObjectUtil {
	/**
	 * Returns the object itself or its nearest container that is of the type, or null.
	 */
	public static <T> T getContainerOfType(Class<T> type, EObject object) {
		for (EObject container = object; container != null; container = container.eContainer()) {
			if (type.isInstance(container)) {
				return type.cast(container);
			}
		}
		return null;
	}

	/**
	 * Returns the nearest object that is or contains both objects, or null when they share none or
	 * one is null.
	 */
	public static EObject getCommonContainer(EObject first, EObject second) {
		for (EObject container = first; container != null && second != null; container = container.eContainer()) {
			if (EcoreUtil.isAncestor(container, second)) {
				return container;
			}
		}
		return null;
	}

	/**
	 * Tells whether the object lies in a resource of the domain's resource set.
	 */
	public static boolean isAttached(EditingDomain domain, EObject object) {
		Resource resource = object.eResource();
		return resource != null && resource.getResourceSet() == domain.getResourceSet();
	}
}
