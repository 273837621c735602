package org.eclipse.uml2.common.edit.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.command.AddCommand;
import org.eclipse.emf.edit.command.RemoveCommand;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Small replacement of UML2's command of this name (org.eclipse.uml2.common.edit.command), which
 * can't be had here: adds to a feature and, first, to each of its superset features what they
 * lack.
 */
public class SubsetAddCommand extends CompoundCommand {

	public SubsetAddCommand(EditingDomain domain, EObject owner, EStructuralFeature feature,
			EStructuralFeature[] supersetFeatures, Collection<?> collection, int index) {
		// Unlike UML2's SubsetAddCommand, an AddCommand, this is a compound; LAST_COMMAND_ALL
		// takes its result and affected objects from the final add.
		super(LAST_COMMAND_ALL);
		if (supersetFeatures != null) {
			for (EStructuralFeature superset : supersetFeatures) {
				append(addMissing(domain, owner, superset, collection));
			}
		}
		append(new AddCommand(domain, owner, feature, collection, index));
	}

	/**
	 * Returns a value of the feature as the collection of values it stands for.
	 */
	static Collection<?> valuesOf(EStructuralFeature feature, Object value) {
		return feature.isMany() ? (Collection<?>) value : value == null ? Collections.emptyList() : Collections.singletonList(value);
	}

	/**
	 * Returns the command that adds the values the feature lacks (sets the first for a
	 * single-valued feature), or null when it lacks none.
	 */
	static Command addMissing(EditingDomain domain, EObject owner, EStructuralFeature feature, Collection<?> values) {
		List<Object> missing = new ArrayList<>(values);
		missing.removeAll(valuesOf(feature, owner.eGet(feature)));
		if (missing.isEmpty()) {
			return null;
		}
		return feature.isMany() ? new AddCommand(domain, owner, feature, missing)
			: new SetCommand(domain, owner, feature, missing.get(0));
	}

	/**
	 * Returns the command that removes the values the feature holds (unsets a single-valued
	 * feature), or null when it holds none.
	 */
	static Command removeHeld(EditingDomain domain, EObject owner, EStructuralFeature feature, Collection<?> values) {
		List<Object> held = new ArrayList<>(valuesOf(feature, owner.eGet(feature)));
		held.retainAll(values);
		if (held.isEmpty()) {
			return null;
		}
		return feature.isMany() ? new RemoveCommand(domain, owner, feature, held)
			: new SetCommand(domain, owner, feature, null);
	}
}
