package app.stamp.command;

import java.util.Collections;

import net.dalvavo.dd.dc.Point;
import net.dalvavo.dd.di.DIPackage;
import net.dalvavo.notation.NotationFactory;
import net.dalvavo.stpa.stamp.notation.STAMPComponentShape;
import net.dalvavo.stpa.stamp.notation.STAMPDiagram;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.command.CreateChildCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Adds a new shape to a diagram as a created child of the diagram, so that the diagram's provider
 * initializes it. A given point places the shape; without one it keeps the default placement.
 */
public class CreateShapeCommandFactory {
	public static Command create(EditingDomain domain, Object owner, STAMPDiagram diagram, STAMPComponentShape shape, Point point) {
		// Without a point the shape keeps whatever location it already has.
		if (point != null) {
			// This is set on the shape directly, before and outside the command, so undoing the
			// command does not reverse it.
			shape.setLocation(NotationFactory.eINSTANCE.createLocation(point.getX(), point.getY()));
		}
		// The shape goes into the diagram's owned elements. The diagram is also the affected
		// object handed to the command.
		return CreateChildCommand.create(domain, diagram, new CommandParameter(diagram, DIPackage.Literals.DIAGRAM_ELEMENT__OWNED_ELEMENT, shape),
			Collections.singleton(diagram));
	}
}
