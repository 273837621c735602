/*
 * Supplies, for a STAMPCompartment, the command that creates its process labels. Each call builds
 * a new CreateProcessLabelsCommand bound to the given editing domain.
 */
package app.stamp.command;

import net.dalvavo.stpa.stamp.notation.STAMPCompartment;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.edit.domain.EditingDomain;

public class CompartmentLabelsCommandFactory implements ElementCommandFactory<STAMPCompartment> {
	@Override
	public Command createCommand(EditingDomain domain, STAMPCompartment compartment) {
		return new CreateProcessLabelsCommand(domain, compartment);
	}
}
