package app.stamp.command;

import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.stpa.stamp.notation.STAMPComponentShape;
import net.dalvavo.stpa.stamp.notation.STAMPEdge;
import net.dalvavo.stpa.stamp.notation.STAMPShape;
import net.dalvavo.stpa.stamp.notation.util.STAMPNotationSwitch;

/**
 * A switch over diagram elements. The cases of component shapes, shapes, edges and diagram
 * elements run their visit methods; a null result falls through to the cases of the supertypes, so
 * each visit of an element runs once, the most specific first.
 */
public class VisitorSwitchBase<T> extends STAMPNotationSwitch<T> {
	@Override
	public T caseSTAMPComponentShape(STAMPComponentShape object) {
		// A null return lets the switch go on to the shape and diagram element cases.
		return visitComponentShape(object);
	}

	@Override
	public T caseSTAMPShape(STAMPShape object) {
		return visitShape(object);
	}

	@Override
	public T caseSTAMPEdge(STAMPEdge object) {
		return visitEdge(object);
	}

	@Override
	public T caseDI_DiagramElement(DiagramElement object) {
		return visitDiagramElement(object);
	}

	public T visitComponentShape(STAMPComponentShape object) {
		// Each visit returns null by default, so an unhandled type falls through to its supertypes
		// and then to defaultCase.
		return null;
	}

	public T visitShape(STAMPShape object) {
		return null;
	}

	public T visitEdge(STAMPEdge object) {
		return null;
	}

	public T visitDiagramElement(DiagramElement object) {
		return null;
	}
}
