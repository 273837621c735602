/*
 * Builds one compound command that lays out the labels of each given edge. All edges share a
 * single BoundsLocator. Returns null when no layout command can execute.
 */
package app.stamp.command;

import java.util.Collection;

import net.dalvavo.stpa.stamp.notation.STAMPEdge;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

public class EdgeCommandFactory implements ElementCommandFactory<STAMPEdge> {
	@Override
	public Command createCommands(EditingDomain domain, Collection<STAMPEdge> stampEdges) {
		CompoundCommand ret = new CompoundCommand();
		// Created once per call and passed to every edge's layout command.
		BoundsLocator labelLocator = new BoundsLocator();
		for (STAMPEdge edge : stampEdges) {
			ret.appendIfCanExecute(new LayoutEdgeLabelsCommand(domain, edge, labelLocator));
		}
		return ret.isEmpty() ? null : ret.unwrap();
	}
}
