package org.eclipse.uml2.common.edit.command;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.command.ReplaceCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Small replacement of UML2's command of this name (org.eclipse.uml2.common.edit.command), which
 * can't be had here: replaces a value of a feature with a collection after adding the collection
 * to its superset features and taking the value out of its subset features.
 */
public class SubsetSupersetReplaceCommand extends CompoundCommand {

	/**
	 * Unlike UML2's command, which extends ReplaceCommand, this is no ReplaceCommand instance.
	 */
	public SubsetSupersetReplaceCommand(EditingDomain domain, EObject owner, EStructuralFeature feature,
			EStructuralFeature[] supersetFeatures, EStructuralFeature[] subsetFeatures, Object value,
			Collection<?> collection) {
		super(LAST_COMMAND_ALL);
		if (supersetFeatures != null) {
			for (EStructuralFeature superset : supersetFeatures) {
				append(SubsetAddCommand.addMissing(domain, owner, superset, collection));
			}
		}
		if (subsetFeatures != null) {
			for (EStructuralFeature subset : subsetFeatures) {
				append(SubsetAddCommand.removeHeld(domain, owner, subset, Collections.singleton(value)));
			}
		}
		append(new ReplaceCommand(domain, owner, feature, value, collection));
	}
}
