package app;

import common.DropCommands;

import java.util.Collections;

import net.dalvavo.stpa.stamp.Component;
import net.dalvavo.stpa.stamp.ControlStructure;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.edit.command.CommandParameter;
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
		// This is a move: the component leaves its current container for the reference. NO_INDEX
		// asks for no particular position.
		return DropCommands.createMoveCommand(domain, controlStructure, reference, Collections.singleton(component),
			CommandParameter.NO_INDEX);
	}
}
