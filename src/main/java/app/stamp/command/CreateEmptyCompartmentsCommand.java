/*
 * Queues one compartment command for each empty compartment of a component shape, building the
 * list when the compound is prepared. Nothing is queued when the domain or shape is null, when the
 * shape has no Component model element, or when that component has a parent component.
 */
package app.stamp.command;

import net.dalvavo.stpa.stamp.Component;
import net.dalvavo.stpa.stamp.notation.STAMPCompartment;
import net.dalvavo.stpa.stamp.notation.STAMPComponentShape;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Appends a compartment command for each compartment of a {@link STAMPComponentShape} that has no model elements yet.
 */
public class CreateEmptyCompartmentsCommand extends CompoundCommand {
	private EditingDomain editingDomain;
	private STAMPComponentShape shape;

	public CreateEmptyCompartmentsCommand(EditingDomain editingDomain, STAMPComponentShape shape) {
		this.editingDomain = editingDomain;
		this.shape = shape;
	}

	@Override
	protected boolean prepare() {
		// Children must be appended before super.prepare() runs, because the inherited check looks
		// only at commands already in the list; in EMF an empty compound reports itself not
		// executable.
		prepareCommand();
		return super.prepare();
	}

	private void prepareCommand() {
		if (editingDomain == null || shape == null) {
			return;
		}

		addEmptyCompartmentCommands(shape);
	}

	private void addEmptyCompartmentCommands(STAMPComponentShape shape) {
		Component component = DiagramElementUtil.findModelElement(shape, Component.class);
		// Only top-level components, those with no parent component, get compartment commands.
		if (component == null || component.getParentComponent() != null) {
			return;
		}

		for (STAMPCompartment compartment : shape.getCompartments()) {
			if (compartment.getModelElements().isEmpty()) {
				Command compartmentCommand = CompartmentCommandFactory.create(editingDomain, compartment);
				append(compartmentCommand);
			}
		}
	}
}
