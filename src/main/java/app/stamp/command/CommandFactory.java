package app.stamp.command;

import net.dalvavo.dd.di.DIPackage;
import net.dalvavo.dd.di.DiagramElement;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Commands on the ends of edges.
 */
public class CommandFactory {
	/**
	 * Returns the command that connects the end of the edge that has the role to the value; the
	 * owner is the object the command was asked of.
	 */
	public static Command createCommand(EditingDomain domain, Object owner, DiagramElement edge, EndpointRole.Role role,
			Object value) {
		// Any role other than Source sets the target, null included; the owner plays no part.
		return SetCommand.create(domain, edge,
			role == EndpointRole.Role.Source ? DIPackage.Literals.EDGE__SOURCE : DIPackage.Literals.EDGE__TARGET, value);
	}
}
