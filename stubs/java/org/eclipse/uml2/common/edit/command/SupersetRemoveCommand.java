package org.eclipse.uml2.common.edit.command;

import java.util.Collection;

import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Small replacement of UML2's command of this name (org.eclipse.uml2.common.edit.command), which
 * can't be had here: removes from a feature and, first, from each of its subset features what they
 * hold of the collection.
 */
public class SupersetRemoveCommand extends CompoundCommand {

	/**
	 * Unlike UML2's, which extends RemoveCommand, this is no RemoveCommand.
	 */
	public SupersetRemoveCommand(EditingDomain domain, EObject owner, EStructuralFeature feature,
			EStructuralFeature[] subsetFeatures, Collection<?> collection) {
		super(LAST_COMMAND_ALL);
		if (subsetFeatures != null) {
			for (EStructuralFeature subset : subsetFeatures) {
				append(SubsetAddCommand.removeHeld(domain, owner, subset, collection));
			}
		}
		append(SubsetAddCommand.removeHeld(domain, owner, feature, collection));
	}
}
