package common;

import java.util.Collection;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.command.AddCommand;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.command.RemoveCommand;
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
		// NO_INDEX adds at the end of the feature.
		return createMoveCommand(domain, target, feature, collection, CommandParameter.NO_INDEX);
	}

	/**
	 * Returns the command that moves the collection into the feature of the owner at the index: each
	 * object that has a container is removed there first, as EMF's DragAndDropCommand moves, so that
	 * undo puts it back.
	 */
	public static Command createMoveCommand(EditingDomain domain, EObject owner, EStructuralFeature feature,
			Collection<?> collection, int index) {
		CompoundCommand move = new CompoundCommand();
		for (Object object : collection) {
			// Objects without a container, or that aren't EObjects, are only added, never removed
			// first.
			if (object instanceof EObject eObject && eObject.eContainer() != null) {
				move.append(RemoveCommand.create(domain, eObject.eContainer(), eObject.eContainmentFeature(), eObject));
			}
		}
		// Runs after every remove, so the index counts in the list without the moved objects.
		move.append(AddCommand.create(domain, owner, feature, collection, index));
		// With nothing to remove, this is the lone add command.
		return move.unwrap();
	}
}
