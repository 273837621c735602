package common;

import java.util.Collection;
import java.util.Collections;

import net.dalvavo.stpa.stamp.notation.STAMPDiagramElement;

/**
 * Finds the model elements a drop on a diagram element can go to instead.
 */
public class TargetResolver {
	/**
	 * Returns the model elements of the owner; none when it is no STAMP diagram element.
	 */
	public static Collection<?> resolveTargets(Object owner) {
		// The element's own list is returned, not a copy; other owners get an empty list.
		return owner instanceof STAMPDiagramElement ? ((STAMPDiagramElement) owner).getModelElements()
			: Collections.emptyList();
	}
}
