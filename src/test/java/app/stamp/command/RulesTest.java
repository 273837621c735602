/*
 * Checks the rule classes that decide which notation classes may hold, label or attach to which
 * others, and how DiagramRules orders the children of a package or a diagram. Sorting is run
 * through an adapter factory composed with the reflective fallback, as an editor builds it.
 */
package app.stamp.command;

import static net.dalvavo.stpa.stamp.notation.STAMPNotationPackage.Literals.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.dalvavo.dd.di.Diagram;
import net.dalvavo.stpa.stamp.Component;
import net.dalvavo.stpa.stamp.STAMPFactory;
import net.dalvavo.stpa.stamp.notation.STAMPDiagramElement;
import net.dalvavo.stpa.stamp.notation.provider.NotationAdapterFactory;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;
import org.junit.jupiter.api.Test;

class RulesTest {
	/** The notation adapter factory, composed as an editor composes it. */
	private final AdapterFactory factory = new ComposedAdapterFactory(
		new AdapterFactory[] { new NotationAdapterFactory(), new ReflectiveItemProviderAdapterFactory() });

	/**
	 * The cast is unchecked, so the caller's declared type must match the EClass. Otherwise the
	 * assignment at the call site throws ClassCastException.
	 */
	private static <T extends EObject> T create(EClass eClass) {
		@SuppressWarnings("unchecked")
		T object = (T) EcoreUtil.create(eClass);
		return object;
	}

	/**
	 * The name may be null; one test uses this to check where unnamed diagrams sort.
	 */
	private static Diagram diagram(EClass eClass, String name) {
		Diagram diagram = create(eClass);
		diagram.setName(name);
		return diagram;
	}

	@Test
	void containerAndLabelRulesSayWhatShapesHold() {
		ContainerRules container = new ContainerRules();
		assertTrue(container.canContain(CONTROLLER, STAMP_COMPARTMENT));
		assertTrue(container.canContain(STAMP_COMPARTMENTABLE_SHAPE, COMMENT));
		// A compartmentable shape may take a comment but not a compartment, while a controller may
		// take a compartment.
		assertFalse(container.canContain(STAMP_COMPARTMENTABLE_SHAPE, STAMP_COMPARTMENT));
		assertFalse(container.canContain(STAMP_SHAPE, STAMP_SHAPE));
		LabelRules labels = new LabelRules();
		assertTrue(labels.canContain(STAMP_COMPONENT_SHAPE, STAMP_EDGE));
		assertFalse(labels.canContain(COMMENT, STAMP_LABEL));
	}

	@Test
	void diagramRulesAttachLabelsToEdgesAndShapes() {
		DiagramRules rules = new DiagramRules();
		assertTrue(rules.canAttach(CONTROL_ACTION, STAMP_LABEL));
		assertTrue(rules.canAttach(COMMENT, STAMP_LABEL));
		// A label attaches to a control action or a comment, but not to a loss diagram, and a
		// comment does not attach to an edge.
		assertFalse(rules.canAttach(LOSS_DIAGRAM, STAMP_LABEL));
		assertFalse(rules.canAttach(STAMP_EDGE, COMMENT));
	}

	@Test
	void diagramRulesSortPackageDiagramsByRankThenName() {
		// Lists one diagram of each class in the expected rank order. Each is named "d", so among
		// these the name decides nothing.
		List<Diagram> ranked = List.of(LOSS_DIAGRAM, HAZARD_DIAGRAM, SYSTEM_CONSTRAINT_DIAGRAM, CONTROL_STRUCTURE_DIAGRAM,
			UCA_DIAGRAM, CONTROLLER_CONSTRAINT_DIAGRAM, LOSS_SCENARIO_DIAGRAM, CAUSAL_FACTOR_DIAGRAM,
			SAFETY_REQUIREMENT_DIAGRAM).stream().map(c -> diagram(c, "d")).collect(Collectors.toList());
		Diagram hazardA = diagram(HAZARD_DIAGRAM, "a");
		Diagram unnamed = diagram(HAZARD_DIAGRAM, null);
		EObject sub = STAMPFactory.eINSTANCE.createPackage();
		EObject component = STAMPFactory.eINSTANCE.createComponent();
		List<EObject> children = new ArrayList<>(ranked);
		Collections.reverse(children);
		// The input is the ranked list reversed, with four objects put in front: a package, the
		// unnamed hazard diagram, a component, and hazard diagram "a". Nothing starts in its
		// expected place.
		children.addAll(0, List.of(sub, unnamed, component, hazardA));

		// The component isn't a child type of the rule and keeps its place; diagrams precede packages.
		List<EObject> expected = new ArrayList<>(List.of(ranked.get(0), hazardA, component, ranked.get(1), unnamed));
		// Within the hazard rank, "a" comes before "d", and the diagram with a null name comes
		// after both. The remaining ranks follow in order, and the package ends the list.
		expected.addAll(ranked.subList(2, ranked.size()));
		expected.add(sub);
		assertEquals(expected, new DiagramRules().sort(factory, STAMPFactory.eINSTANCE.createPackage(), children));
	}

	@Test
	void diagramElementsSortByFirstNonNoteElementThenFallback() {
		Diagram diagram = diagram(LOSS_DIAGRAM, "d");
		List<STAMPDiagramElement> shapes = new ArrayList<>();
		// A null name gives a shape with no model elements. Shape 0 later gets a lone note, so two
		// shapes are tested as having no non-note element: one with a note and one with nothing.
		for (String name : new String[] { null, "b", null, "A" }) {
			STAMPDiagramElement shape = create(COMMENT);
			if (name != null) {
				shape.getSTAMPModelElement().add(STAMPFactory.eINSTANCE.createNote());
				Component component = STAMPFactory.eINSTANCE.createComponent();
				component.setName(name);
				shape.getSTAMPModelElement().add(component);
			}
			shapes.add(shape);
		}
		shapes.get(0).getSTAMPModelElement().add(STAMPFactory.eINSTANCE.createNote());
		((STAMPDiagramElement) diagram).getOwnedElements().addAll(shapes);

		// Given out of place, the two without a non-note element end in the order of the fallback.
		List<STAMPDiagramElement> given = List.of(shapes.get(2), shapes.get(1), shapes.get(0), shapes.get(3));
		// "A" sorts before "b". Shapes 0 and 2 are given in the order 2, 0 but are expected as 0,
		// 2, which is their order in the diagram's owned elements.
		assertEquals(List.of(shapes.get(3), shapes.get(1), shapes.get(0), shapes.get(2)),
			new DiagramRules().sort(factory, diagram, given));
	}
}
