package app.stamp.command;

import net.dalvavo.dd.di.Diagram;
import net.dalvavo.emf.common.ecore.EObjectUtil;

import org.eclipse.emf.ecore.EObject;

/**
 * Finds the diagram of a diagram element.
 */
public class DiagramLookup {
	/**
	 * Returns the diagram that is or contains the element, or null.
	 */
	public static Diagram diagramOf(Object element) {
		// An argument that is not an EObject throws ClassCastException.
		return EObjectUtil.getContainerOfType(Diagram.class, (EObject) element);
	}
}
