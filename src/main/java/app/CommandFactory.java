package app;

import common.DropCommands;

import java.util.Collections;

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
	 * Returns the command that moves the component into the reference of the control structure.
	 */
	public static Command createAddCommand(EditingDomain domain, ControlStructure controlStructure, EReference reference,
			Component component) {
		return DropCommands.createMoveCommand(domain, Collections.singleton(component),
			AddCommand.create(domain, controlStructure, reference, component));
	}
}
