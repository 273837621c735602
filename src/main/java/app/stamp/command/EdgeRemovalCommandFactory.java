/*
 * Collects the edges whose isValid check fails, called with null for both arguments. Returns one
 * command that deletes all of them, or null when every edge passes or the collection is empty.
 */
package app.stamp.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.dalvavo.stpa.stamp.notation.STAMPEdge;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.edit.domain.EditingDomain;

public class EdgeRemovalCommandFactory implements ElementCommandFactory<STAMPEdge> {
	@Override
	public Command createCommands(EditingDomain domain, Collection<STAMPEdge> stampEdges) {
		List<STAMPEdge> toDelete = new ArrayList<>();
		for (STAMPEdge edge : stampEdges) {
			if (!edge.isValid(null, null)) {
				toDelete.add(edge);
			}
		}
		return toDelete.isEmpty() ? null : DeleteElementsCommand.create(domain, toDelete);
	}
}
