package app.stamp.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.stpa.stamp.notation.STAMPEdge;
import net.dalvavo.stpa.stamp.notation.STAMPShape;

import org.eclipse.emf.ecore.EObject;

/**
 * Names the objects to copy along with a shape or an edge within a depth of references: its model
 * elements, one reference away. Anything else brings nothing.
 */
public class RelatedObjectSwitch extends VisitorSwitchBase<Collection<EObject>> {
	private final int depth;

	public RelatedObjectSwitch(int depth) {
		this.depth = depth;
	}

	@Override
	public Collection<EObject> visitShape(STAMPShape object) {
		return getModelElements(object);
	}

	@Override
	public Collection<EObject> visitEdge(STAMPEdge object) {
		return getModelElements(object);
	}

	@Override
	public Collection<EObject> defaultCase(EObject object) {
		// An empty, non-null result ends the switch, so other types bring nothing.
		return Collections.emptyList();
	}

	private Collection<EObject> getModelElements(DiagramElement element) {
		// A depth of 0 or below brings nothing. Any positive depth brings only the direct model
		// elements, in a new list the caller may change.
		return depth > 0 ? new ArrayList<>(element.getModelElements()) : Collections.emptyList();
	}
}
