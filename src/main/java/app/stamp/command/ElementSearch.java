package app.stamp.command;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * Finds the diagram elements that show a model element.
 */
public class ElementSearch {
	/**
	 * Returns, in a list the caller may change, the diagram elements of the type that show the model
	 * element inside the scope; a null scope is the whole resource set.
	 */
	public static <T> List<T> findAll(EObject element, Object scope, Class<T> type) {
		// A scope that is neither null nor an EObject throws ClassCastException. Each call returns
		// a new list.
		return DiagramElementUtil.findDiagramElements(element, (EObject) scope, type);
	}
}
