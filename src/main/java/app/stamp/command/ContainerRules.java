/*
 * Extends the inherited child rules with two containment entries. A compartmentable shape may hold
 * STAMP shapes, and a component shape may hold compartments as well as shapes.
 */
package app.stamp.command;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import net.dalvavo.stpa.stamp.notation.STAMPNotationPackage;

import org.eclipse.emf.ecore.EClass;

public class ContainerRules extends ElementRules {

	@Override
	protected Map<EClass, Set<EClass>> createChildRules() {
		// Builds on the superclass map, so the inherited rules stay in place under the two added
		// here.
		Map<EClass, Set<EClass>> map = super.createChildRules();
		addRule(map, STAMPNotationPackage.Literals.STAMP_COMPARTMENTABLE_SHAPE,
			Arrays.asList(STAMPNotationPackage.Literals.STAMP_SHAPE));
		addRule(map, STAMPNotationPackage.Literals.STAMP_COMPONENT_SHAPE,
			Arrays.asList(STAMPNotationPackage.Literals.STAMP_COMPARTMENT, STAMPNotationPackage.Literals.STAMP_SHAPE));
		return map;
	}
}
