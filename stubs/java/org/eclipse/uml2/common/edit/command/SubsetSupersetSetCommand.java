package org.eclipse.uml2.common.edit.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Small replacement of UML2's command of this name (org.eclipse.uml2.common.edit.command), which
 * can't be had here: sets a feature after adding the new values to its superset features and
 * taking out of its subset features the values that are not among them.
 */
public class SubsetSupersetSetCommand extends CompoundCommand {

	/**
	 * Unlike UML2's command, which extends SetCommand, this is no SetCommand instance.
	 */
	public SubsetSupersetSetCommand(EditingDomain domain, EObject owner, EStructuralFeature feature,
			EStructuralFeature[] supersetFeatures, EStructuralFeature[] subsetFeatures, Object value) {
		super(LAST_COMMAND_ALL);
		Collection<?> values = SubsetAddCommand.valuesOf(feature, value);
		if (supersetFeatures != null) {
			for (EStructuralFeature superset : supersetFeatures) {
				append(SubsetAddCommand.addMissing(domain, owner, superset, values));
			}
		}
		if (subsetFeatures != null) {
			for (EStructuralFeature subset : subsetFeatures) {
				List<Object> stale = new ArrayList<>(SubsetAddCommand.valuesOf(subset, owner.eGet(subset)));
				stale.removeAll(values);
				append(SubsetAddCommand.removeHeld(domain, owner, subset, stale));
			}
		}
		append(new SetCommand(domain, owner, feature, value));
	}
}
