package common;

import java.util.Collection;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.command.AddCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Drops onto model elements.
 */
public class DropCommands {
	/**
	 * Returns the command that drops the collection, dropped on the owner, onto the target: adds it
	 * to the feature of the target, or where the target holds such objects when the feature is
	 * null.
	 */
	public static Command createDropCommand(EditingDomain domain, Object owner, EObject target, EStructuralFeature feature,
			Collection<?> collection) {
		return AddCommand.create(domain, target, feature, collection);
	}
}
