/*
 * Adds diagram-level rules on top of the inherited element rules. Labels may be attached to STAMP
 * edges and shapes. Within a package, child packages and diagrams are sorted, with diagrams
 * ordered by DIAGRAM_ORDER. DIAGRAM_ORDER ranks diagrams by their class in the listed sequence,
 * from loss diagrams through safety requirement diagrams, and then by DefaultDiagramOrder.
 */
package app.stamp.command;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;

import net.dalvavo.dd.di.DIPackage;
import net.dalvavo.dd.di.Diagram;
import net.dalvavo.emf.common.ecore.EClassOrder;
import net.dalvavo.stpa.stamp.STAMPPackage;
import net.dalvavo.stpa.stamp.notation.STAMPNotationPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

public class DiagramRules extends ElementRules {

	/**
	 * Example: a hazard diagram sorts before a UCA diagram because its class is listed earlier.
	 * Two UCA diagrams tie on class and are ordered by DefaultDiagramOrder.
	 */
	public static final Comparator<Diagram> DIAGRAM_ORDER = Comparator
		.comparing(EObject::eClass,
			EClassOrder.builder()
				.next(STAMPNotationPackage.Literals.LOSS_DIAGRAM)
				.next(STAMPNotationPackage.Literals.HAZARD_DIAGRAM)
				.next(STAMPNotationPackage.Literals.SYSTEM_CONSTRAINT_DIAGRAM)
				.next(STAMPNotationPackage.Literals.CONTROL_STRUCTURE_DIAGRAM)
				.next(STAMPNotationPackage.Literals.UCA_DIAGRAM)
				.next(STAMPNotationPackage.Literals.CONTROLLER_CONSTRAINT_DIAGRAM)
				.next(STAMPNotationPackage.Literals.LOSS_SCENARIO_DIAGRAM)
				.next(STAMPNotationPackage.Literals.CAUSAL_FACTOR_DIAGRAM)
				.next(STAMPNotationPackage.Literals.SAFETY_REQUIREMENT_DIAGRAM)
				.build())
		.thenComparing(DefaultDiagramOrder.of());

	@Override
	protected Map<EClass, Set<EClass>> createAttachmentRules() {
		// Starts from the superclass map, so attachment rules defined there are kept alongside
		// these two.
		Map<EClass, Set<EClass>> map = super.createAttachmentRules();
		addRule(map, STAMPNotationPackage.Literals.STAMP_EDGE,
			Collections.singleton(STAMPNotationPackage.Literals.STAMP_LABEL));
		addRule(map, STAMPNotationPackage.Literals.STAMP_SHAPE,
			Collections.singleton(STAMPNotationPackage.Literals.STAMP_LABEL));
		return map;
	}

	@Override
	protected void configure(SorterConfig.Builder builder) {
		super.configure(builder);
		// The package rule is registered one priority step above DEFAULT, where the generic
		// diagram-element rule below is registered.
		builder.add(SortRule.children(STAMPPackage.Literals.PACKAGE,
			Arrays.asList(STAMPPackage.Literals.PACKAGE, DIPackage.Literals.DIAGRAM),
			ByClassComparator.builder()
				.add(Diagram.class, DIAGRAM_ORDER)
				.build()), ElementRules.Priority.DEFAULT.getValue() + 1);
		builder.add(SortRule.of((STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT)), ElementRules.Priority.DEFAULT.getValue());
	}
}
