package app;

import net.dalvavo.stpa.stamp.Component;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.edit.command.AddCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Commands on references between components.
 */
public class ReferenceCommandUtil {
	/**
	 * Returns the command that links the value to the target through the reference.
	 */
	public static Command createLinkCommand(EditingDomain domain, Component target, EReference reference, Component value) {
		// Made through the domain, so the target's item provider supplies the command that adds
		// the value to the reference.
		return AddCommand.create(domain, target, reference, value);
	}
}
