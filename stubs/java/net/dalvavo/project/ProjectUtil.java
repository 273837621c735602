package net.dalvavo.project;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;

/**
 * Finds the project of an object. A small replacement of the maker's project library, which can't
 * be had here.
 */
public class ProjectUtil {
	/**
	 * Returns the project, among those known to the resource set, whose folder holds the object's
	 * resource; null when there is none or the object is in no resource.
	 */
	public static Project findProject(ResourceSet resourceSet, EObject object) {
		Resource resource = object.eResource();
		if (resource != null) {
			for (Adapter adapter : resourceSet.eAdapters()) {
				if (adapter instanceof Project project && resource.getURI().toString().startsWith(project.getLocation() + "/")) {
					return project;
				}
			}
		}
		return null;
	}
}
