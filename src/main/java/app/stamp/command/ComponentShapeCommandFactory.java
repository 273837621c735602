/*
 * Supplies, for a STAMPComponentShape, the command that creates its empty compartments. Each call
 * builds a new CreateEmptyCompartmentsCommand bound to the given editing domain.
 */
package app.stamp.command;

import net.dalvavo.stpa.stamp.notation.STAMPComponentShape;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.edit.domain.EditingDomain;

public class ComponentShapeCommandFactory implements ElementCommandFactory<STAMPComponentShape> {
	@Override
	public Command createCommand(EditingDomain domain, STAMPComponentShape shape) {
		return new CreateEmptyCompartmentsCommand(domain, shape);
	}
}
