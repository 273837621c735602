package app.stamp.command;

import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.stpa.stamp.Link;
import net.dalvavo.stpa.stamp.LinkableElement;
import net.dalvavo.stpa.stamp.STAMPPackage;
import net.dalvavo.stpa.stamp.notation.STAMPEdge;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Connects the link of a new edge to the elements the edge joins: the link's source and target
 * become the model elements of the edge's ends, wherever the edge was asked for.
 */
public class ConnectionCommandFactory {
	/**
	 * Returns the command, or null when the link already joins those elements.
	 */
	public static Command create(EditingDomain domain, Object owner, STAMPEdge edge, Object parent) {
		CompoundCommand command = new CompoundCommand();
		// An edge whose model element is not a link gets no command.
		Link link = DiagramElementUtil.findModelElement(edge, Link.class);
		if (link != null) {
			appendSetEnd(command, domain, link, STAMPPackage.Literals.LINK__SOURCE, edge.getSource());
			appendSetEnd(command, domain, link, STAMPPackage.Literals.LINK__TARGET, edge.getTarget());
		}
		// An end that is already right is left out; when both are right, null is returned rather
		// than an empty compound.
		return command.isEmpty() ? null : command.unwrap();
	}

	private static void appendSetEnd(CompoundCommand command, EditingDomain domain, Link link, EReference end, DiagramElement shape) {
		LinkableElement element = shape == null ? null : DiagramElementUtil.findModelElement(shape, LinkableElement.class);
		// An end without a linkable model element is left as it is, so the link's end is never
		// cleared here.
		if (element != null && element != link.eGet(end)) {
			command.append(SetCommand.create(domain, link, end, element));
		}
	}
}
