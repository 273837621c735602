package app;

import net.dalvavo.stpa.stamp.Component;
import net.dalvavo.stpa.stamp.ControlStructure;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.edit.command.AddCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Commands on the control structure.
 */
public class CommandFactory {
	/**
	 * Returns the command that adds the component to the reference of the control structure.
	 */
	public static Command createAddCommand(EditingDomain domain, ControlStructure controlStructure, EReference reference,
			Component component) {
		return AddCommand.create(domain, controlStructure, reference, component);
	}
}
