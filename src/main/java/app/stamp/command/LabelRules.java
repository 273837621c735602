/*
 * Adds one child rule to the inherited ones: a compartmentable shape may contain any STAMP diagram
 * element. This is broader than the shape-only rule ContainerRules gives the same class.
 */
package app.stamp.command;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import net.dalvavo.stpa.stamp.notation.STAMPNotationPackage;

import org.eclipse.emf.ecore.EClass;

public class LabelRules extends ElementRules {

	@Override
	protected Map<EClass, Set<EClass>> createChildRules() {
		Map<EClass, Set<EClass>> map = super.createChildRules();
		addRule(map, STAMPNotationPackage.Literals.STAMP_COMPARTMENTABLE_SHAPE,
			Arrays.asList(STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT));
		return map;
	}

}
