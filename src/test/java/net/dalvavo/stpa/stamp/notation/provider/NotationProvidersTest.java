/*
 * Tests that the notation adapter factory, composed into an editing domain as an editor does,
 * adapts each notation object to the right item provider. They also check that the providers give
 * texts, images, properties and child commands, that each change fires the refresh its feature
 * calls for, and that subset and superset features stay in step under commands and undo. setUp
 * rebuilds the factory, the composed factory, the domain and the item delegator for every test, so
 * adapters and command stacks start empty. The private execute, undoAll and values helpers share
 * the history deque and must run in that order: every execute first, then undoAll.
 */
package net.dalvavo.stpa.stamp.notation.provider;

import static net.dalvavo.stpa.stamp.notation.STAMPNotationPackage.Literals.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.stamp.command.DiagramElementComparator;
import app.stamp.command.LinkItemProvider;
import app.stamp.command.UcaResultItemProvider;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import net.dalvavo.dd.di.DIFactory;
import net.dalvavo.dd.di.DIPackage;
import net.dalvavo.dd.di.Style;
import net.dalvavo.notation.NotationFactory;
import net.dalvavo.notation.NotationPackage;
import net.dalvavo.stpa.stamp.Component;
import net.dalvavo.stpa.stamp.STAMPFactory;
import net.dalvavo.stpa.stamp.notation.PreconditionTable;
import net.dalvavo.stpa.stamp.notation.STAMPCompartment;
import net.dalvavo.stpa.stamp.notation.STAMPDiagram;
import net.dalvavo.stpa.stamp.notation.STAMPDiagramElement;
import net.dalvavo.stpa.stamp.notation.STAMPLabel;
import net.dalvavo.stpa.stamp.notation.STAMPNotationFactory;
import net.dalvavo.stpa.stamp.notation.STAMPNotationPackage;
import net.dalvavo.stpa.stamp.notation.STAMPShape;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.edit.command.AddCommand;
import org.eclipse.emf.edit.command.CommandActionDelegate;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.command.CreateChildCommand;
import org.eclipse.emf.edit.command.RemoveCommand;
import org.eclipse.emf.edit.command.ReplaceCommand;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.AdapterFactoryItemDelegator;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemColorProvider;
import org.eclipse.emf.edit.provider.IItemFontProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.ViewerNotification;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The notation adapter factory and its item providers, composed into an editing domain as an
 * editor does.
 */
class NotationProvidersTest {
	private static final STAMPNotationFactory NOTATION = STAMPNotationFactory.eINSTANCE;

	/** The provider each getter makes and the class it is made for, most specific class first. */
	private static final Object[][] PROVIDERS = {
		{ STAMP_LABEL, StampLabelItemProvider.class },
		{ STAMP_COMPONENT_SHAPE, STAMPComponentShapeItemProvider.class },
		{ STAMP_COMPARTMENTABLE_SHAPE, STAMPCompartmentableShapeItemProvider.class },
		{ STAMP_SHAPE, STAMPShapeItemProvider.class },
		{ STAMP_COMPARTMENT, STAMPCompartmentItemProvider.class },
		{ STAMP_GRAPHICAL_SHAPE, STAMPGraphicalShapeItemProvider.class },
		{ STAMP_EDGE, STAMPEdgeItemProvider.class },
		{ STAMP_CONTROL_STRUCTURE_DIAGRAM, STAMPControlStructureDiagramItemProvider.class },
		{ STAMP_CONTROL_LOOP_DIAGRAM, STAMPControlLoopDiagramItemProvider.class },
		{ STAMP_DIAGRAM, STAMPDiagramItemProvider.class },
		{ PRECONDITION_TABLE, PreconditionTableItemProvider.class },
		{ UCA_TABLE, UcaTableItemProvider.class },
		{ COMPONENT_EXTRACTING_TABLE, ComponentExtractingTableItemProvider.class },
		{ ACCIDENT_HAZARD_SAFETY_CONSTRAINT_TABLE, AccidentHazardSafetyConstraintTableItemProvider.class },
		{ HCF_SUMMERY_TABLE, HcfSummeryTableItemProvider.class },
		{ HCF_TABLE, HcfTableItemProvider.class },
		{ COUNTERMEASURE_TABLE, CountermeasureTableItemProvider.class },
		{ STAMP_TABLE, STAMPTableItemProvider.class } };

	/**
	 * Reassigned in setUp before each test, so no adapter or listener survives from an earlier
	 * test.
	 */
	private NotationAdapterFactory factory;
	private ComposedAdapterFactory composed;
	private AdapterFactoryEditingDomain domain;
	private AdapterFactoryItemDelegator items;
	/**
	 * Snapshots of feature values pushed by execute before each command and popped by undoAll
	 * after each undo; newest first, which matches the command stack's undo order.
	 */
	private final Deque<List<Object>> history = new ArrayDeque<>();

	@BeforeAll
	static void initializePlugin() {
		NotationImageProvider.initializePlugin();
	}

	@BeforeEach
	void setUp() {
		// The composed factory wraps only this factory, so the domain and the delegator below
		// reach the same provider instances that the test inspects.
		factory = new NotationAdapterFactory();
		composed = new ComposedAdapterFactory(factory);
		domain = new AdapterFactoryEditingDomain(composed, new BasicCommandStack());
		items = new AdapterFactoryItemDelegator(composed);
	}

	/** One object of each concrete class of the notation model. */
	private static List<EObject> everyNotationObject() {
		// Keeps only classifiers that are EClasses and not abstract, which drops data types, enums
		// and abstract classes, then creates one instance of each through the notation factory.
		return STAMPNotationPackage.eINSTANCE.getEClassifiers().stream()
			.filter(c -> c instanceof EClass eClass && !eClass.isAbstract()).map(c -> NOTATION.create((EClass) c)).toList();
	}

	@Test
	void factoryAdaptsEachObjectToTheProviderOfItsClass() {
		List<EObject> objects = everyNotationObject();
		for (EObject object : objects) {
			// Adapting through the composed factory attaches the provider to the object, which
			// dispose later has to take off again.
			Object provider = composed.adapt(object, IItemLabelProvider.class);
			// PROVIDERS lists specific classes before their supertypes, so findFirst takes the
			// nearest match; a class matching both STAMP_CONTROL_STRUCTURE_DIAGRAM and
			// STAMP_DIAGRAM expects STAMPControlStructureDiagramItemProvider. get() throws if no
			// row covers a concrete class.
			assertSame(Arrays.stream(PROVIDERS).filter(p -> ((EClass) p[0]).isSuperTypeOf(object.eClass())).findFirst()
				.get()[1], provider.getClass(), object.eClass().getName());
			// One provider instance serves all six item-provider interfaces.
			for (Class<?> type : List.of(IEditingDomainItemProvider.class, IStructuredItemContentProvider.class,
				ITreeItemContentProvider.class, IItemPropertySource.class, IItemColorProvider.class, IItemFontProvider.class)) {
				assertSame(provider, factory.adapt((Object) object, type));
			}
			// The factory claims LinkItemProvider as a type it supports, yet adapting a notation
			// object to it gives null.
			assertNull(factory.adapt((Object) object, LinkItemProvider.class));
		}
		assertTrue(factory.isFactoryForType(LinkItemProvider.class));
		assertFalse(factory.isFactoryForType(String.class));

		STAMPLabel label = NOTATION.createSTAMPLabel();
		Object comparator = factory.adapt((Object) label, UcaResultItemProvider.class);
		assertTrue(comparator instanceof DiagramElementComparator);
		assertSame(comparator, factory.adapt((Object) NOTATION.createSTAMPEdge(), UcaResultItemProvider.class));

		List<Notification> own = new ArrayList<>();
		List<Notification> parent = new ArrayList<>();
		factory.addListener(own::add);
		composed.addListener(parent::add);
		// SetCommand.create adapts the label through the domain, which attaches its provider, so
		// the set reaches the factory's listener once and the composed factory passes that same
		// notification on.
		domain.getCommandStack().execute(SetCommand.create(domain, label, STAMP_LABEL__TEXT, "Pump"));
		assertEquals(1, own.size());
		assertEquals(own, parent);

		// Dispose must remove every adapter it attached, both from the label and from every object
		// adapted above.
		factory.dispose();
		assertTrue(label.eAdapters().isEmpty() && objects.stream().allMatch(object -> object.eAdapters().isEmpty()));
	}

	@Test
	void providersGiveTextsIconsPropertiesAndChildren() {
		for (EObject object : everyNotationObject()) {
			assertNotNull(items.getText(object));
			assertNotNull(items.getImage(object));
			for (IItemPropertyDescriptor descriptor : items.getPropertyDescriptors(object)) {
				// Each property descriptor must name a feature of the object's own class,
				// inherited ones included.
				assertTrue(object.eClass().getEAllStructuralFeatures().contains(descriptor.getFeature(object)));
			}
			// Each new-child descriptor is turned into a create command with the owner as
			// selection. After it runs, the value must be in the owner's feature, and the List
			// cast requires every child feature to be many-valued.
			for (Object descriptor : items.getNewChildDescriptors(object, domain, null)) {
				CommandParameter child = (CommandParameter) descriptor;
				Command create = CreateChildCommand.create(domain, object, child, List.of(object));
				assertNotNull(((CommandActionDelegate) create).getText());
				domain.getCommandStack().execute(create);
				assertTrue(((List<?>) object.eGet(child.getEStructuralFeature())).contains(child.getValue()));
			}
		}

		STAMPLabel label = NOTATION.createSTAMPLabel();
		label.setText("Pump");
		// The text is the type name followed by the label's own text.
		assertEquals("STAMP Label Pump", items.getText(label));
		STAMPShape shape = NOTATION.createSTAMPShape();
		shape.getSTAMPModelElement().add(STAMPFactory.eINSTANCE.createNote());
		// A shape showing a Note takes the Note icon, so the image follows the shown model element
		// rather than the shape's class.
		assertTrue(items.getImage(shape).toString().endsWith("icons/full/obj16/Note.png"));

		// the label's text is its element's name, edited through the command stack
		Component pump = STAMPFactory.eINSTANCE.createComponent();
		pump.setName("Pump");
		Resource resource = new ResourceImpl(URI.createURI("test.stamp"));
		resource.getContents().add(pump);
		domain.getResourceSet().getResources().add(resource);
		label.getSTAMPModelElement().add(pump);
		// The text descriptor writes to the shown component's name and leaves the label's text at
		// "Pump". Undo on the domain's stack restores the name, which shows the write ran as a
		// command.
		items.getPropertyDescriptor(label, "text").setPropertyValue(label, "Valve");
		assertEquals("Valve", pump.getName());
		assertEquals("Pump", label.getText());
		domain.getCommandStack().undo();
		assertEquals("Pump", pump.getName());

		STAMPCompartment compartment = NOTATION.createSTAMPCompartment();
		// Picks the descriptor for ELEMENT_IN_COMPARTMENT among all the compartment's child
		// descriptors; get() fails if there is none.
		Command create = CreateChildCommand.create(domain, compartment, items.getNewChildDescriptors(compartment, domain, null)
			.stream().filter(d -> ((CommandParameter) d).getFeature() == STAMP_COMPARTMENT__ELEMENT_IN_COMPARTMENT)
			.findFirst().get(), List.of(compartment));
		assertEquals("Element In Compartment STAMP Shape (STAMP Compartment)", ((CommandActionDelegate) create).getText());
		// One create puts the shape in ownedElements, elementInCompartment and the children alike,
		// so the subset and its superset stay equal.
		domain.getCommandStack().execute(create);
		assertEquals(1, compartment.getOwnedElements().size());
		assertEquals(compartment.getOwnedElements(), compartment.getElementInCompartment());
		assertEquals(compartment.getOwnedElements(), items.getChildren(compartment));
		// the compartment's elements come first, each once; a precondition table shows its scope's elements
		STAMPShape header = NOTATION.createSTAMPShape();
		// The header goes in at index 0, yet children list the compartment element first and the
		// header after it: [created shape, header], with no duplicate.
		compartment.getOwnedElements().add(0, header);
		assertEquals(List.of(compartment.getOwnedElements().get(1), header), items.getChildren(compartment));
		PreconditionTable table = NOTATION.createPreconditionTable();
		// A table without a scope has no children; once its scope is set, the children are the
		// scope's elements.
		assertTrue(items.getChildren(table).isEmpty());
		table.setScope(STAMPFactory.eINSTANCE.createSTPAAnalysis());
		table.getScope().getElements().add(STAMPFactory.eINSTANCE.createNote());
		assertEquals(table.getScope().getElements(), items.getChildren(table));
		STAMPDiagram diagram = NOTATION.createUCADiagram();
		diagram.getSTAMPElements().add(shape);
		assertEquals(List.of(shape), items.getChildren(diagram));
	}

	@SuppressWarnings("unchecked")
	@Test
	void notifyChangedFiresTheRefreshItsCaseSays() {
		// The cast at 220 requires every notification from the composed factory to be a
		// ViewerNotification.
		List<ViewerNotification> seen = new ArrayList<>();
		composed.addListener(notification -> seen.add((ViewerNotification) notification));
		// object, feature, new value, content refresh, label update
		Object[][] cases = {
			{ NOTATION.createSTAMPLabel(), STAMP_LABEL__TEXT, "Pump", false, true },
			{ NOTATION.createSTAMPShape(), STAMP_SHAPE__STAMP_VISUAL_ELEMENTS, NOTATION.createSTAMPShape(), true, false },
			{ NOTATION.createSTAMPCompartmentableShape(), STAMP_COMPARTMENTABLE_SHAPE__COMPARTMENT,
				NOTATION.createSTAMPCompartment(), false, true },
			{ NOTATION.createSTAMPComponentShape(), STAMP_COMPONENT_SHAPE__IS_OMITTED, true, false, true },
			{ NOTATION.createSTAMPCompartment(), STAMP_COMPARTMENT__ELEMENT_IN_COMPARTMENT, NOTATION.createSTAMPShape(),
				false, true },
			{ NOTATION.createSTAMPCompartment(), STAMP_DIAGRAM_ELEMENT__OWNED_ELEMENTS, NOTATION.createSTAMPShape(), true,
				false },
			{ NOTATION.createSTAMPGraphicalShape(), STAMP_DIAGRAM_ELEMENT__OWNED_ELEMENTS, NOTATION.createSTAMPShape(), true,
				false },
			{ NOTATION.createSTAMPEdge(), STAMP_DIAGRAM_ELEMENT__OWNED_ELEMENTS, NOTATION.createSTAMPShape(), true, false },
			{ NOTATION.createUCADiagram(), STAMP_DIAGRAM__STAMP_ELEMENTS, NOTATION.createSTAMPShape(), true, false },
			// the base providers' features, and those no case takes
			{ NOTATION.createUCADiagram(), DIPackage.Literals.DIAGRAM__NAME, "Losses", false, true },
			{ NOTATION.createUCATable(), NotationPackage.Literals.TABLE__NAME, "UCAs", false, true },
			{ NOTATION.createSTAMPShape(), STAMP_DIAGRAM_ELEMENT__VISIBLE, false, false, true },
			{ NOTATION.createSTAMPShape(), NotationPackage.Literals.SHAPE__SIZE, NotationFactory.eINSTANCE.createSize(), true,
				false },
			{ NOTATION.createSTAMPEdge(), DIPackage.Literals.EDGE__SOURCE, NOTATION.createSTAMPShape(), false, true } };
		// Each row is one change, with the flags it must set. For example, setting a label's text
		// gives a label update only, and adding to a shape's visual elements gives a content
		// refresh only.
		for (Object[] change : cases) {
			EObject object = (EObject) change[0];
			EStructuralFeature feature = (EStructuralFeature) change[1];
			// Adapting first attaches the provider, so the change reaches it; clearing seen
			// afterwards leaves only this row's notification to count.
			composed.adapt(object, IItemLabelProvider.class);
			seen.clear();
			// Many-valued features take the value by add, single-valued ones by eSet.
			if (feature.isMany()) {
				((List<Object>) object.eGet(feature)).add(change[2]);
			} else {
				object.eSet(feature, change[2]);
			}
			// Exactly one notification must come from each change.
			assertEquals(1, seen.size(), feature.getName());
			assertEquals(List.of(change[3], change[4]), List.of(seen.get(0).isContentRefresh(), seen.get(0).isLabelUpdate()),
				object.eClass().getName() + "." + feature.getName());
		}
	}

	/**
	 * Executes the command through the domain and checks the values of the features after it,
	 * remembering those from before it.
	 */
	private void execute(Command command, EObject owner, EStructuralFeature[] features, Object... values) {
		// The snapshot is taken before the command runs, so undoAll can compare each undo against
		// the state just before that command.
		history.push(values(owner, features));
		assertTrue(command.canExecute());
		domain.getCommandStack().execute(command);
		assertEquals(Arrays.asList(values), values(owner, features));
	}

	/** Undoes every command: each gives back the values from before it. */
	private void undoAll(EObject owner, EStructuralFeature[] features) {
		// Undoes one command per snapshot, newest first, until the history is empty.
		while (!history.isEmpty()) {
			domain.getCommandStack().undo();
			assertEquals(history.pop(), values(owner, features));
		}
	}

	private static List<Object> values(EObject owner, EStructuralFeature[] features) {
		// Many-valued values are copied with List.copyOf, so a snapshot does not follow later
		// changes to the live list.
		return Arrays.stream(features).map(f -> f.isMany() ? List.copyOf((List<?>) owner.eGet(f)) : owner.eGet(f)).toList();
	}

	@Test
	void subsetAndSupersetFeaturesChangeInStep() {
		// Each owner has its own subset feature of DIAGRAM_ELEMENT__LABEL, the superset, and both
		// are tracked.
		for (STAMPDiagramElement owner : List.of(NOTATION.createSTAMPCompartmentableShape(), NOTATION.createSTAMPCompartment())) {
			EStructuralFeature subset = owner instanceof STAMPCompartment ? STAMP_COMPARTMENT__ELEMENT_IN_COMPARTMENT
				: STAMP_COMPARTMENTABLE_SHAPE__COMPARTMENT;
			EStructuralFeature[] features = { subset, DIAGRAM_ELEMENT__LABEL };
			STAMPCompartment a = NOTATION.createSTAMPCompartment();
			STAMPCompartment b = NOTATION.createSTAMPCompartment();
			STAMPCompartment c = NOTATION.createSTAMPCompartment();
			// Adding a to the subset adds it to the superset as well: [a] and [a].
			execute(AddCommand.create(domain, owner, subset, a), owner, features, List.of(a), List.of(a));
			// Replacing in the subset leaves a in the superset and appends b: [b] and [a, b]. The
			// set at 293 likewise only appends c.
			execute(ReplaceCommand.create(domain, owner, subset, a, List.of(b)), owner, features, List.of(b), List.of(a, b));
			execute(SetCommand.create(domain, owner, subset, List.of(c)), owner, features, List.of(c), List.of(a, b, c));
			// Removing c from the superset also takes it out of the subset.
			execute(RemoveCommand.create(domain, owner, DIAGRAM_ELEMENT__LABEL, c), owner, features, List.of(), List.of(a, b));
			// Adding a to the subset again does not duplicate it in the superset, which stays [a,
			// b].
			execute(AddCommand.create(domain, owner, subset, a), owner, features, List.of(a), List.of(a, b));
			// Replacing a in the superset puts c in a's place, [c, b], and drops a from the
			// subset, leaving it empty.
			execute(ReplaceCommand.create(domain, owner, DIAGRAM_ELEMENT__LABEL, a, List.of(c)), owner, features, List.of(),
				List.of(c, b));
			execute(SetCommand.create(domain, owner, subset, List.of(b)), owner, features, List.of(b), List.of(c, b));
			// Setting the superset to [c] drops b, so the subset, which held only b, becomes
			// empty.
			execute(SetCommand.create(domain, owner, DIAGRAM_ELEMENT__LABEL, List.of(c)), owner, features, List.of(),
				List.of(c));
			undoAll(owner, features);
		}

		STAMPDiagram diagram = NOTATION.createUCADiagram();
		EStructuralFeature[] styles = { NotationPackage.Literals.DIAGRAM_ELEMENT__REFERENCE_STYLE,
			DIPackage.Literals.DIAGRAM_ELEMENT__STYLE };
		Style first = DIFactory.eINSTANCE.createStyle();
		Style second = DIFactory.eINSTANCE.createStyle();
		// Setting the reference style also sets the plain style. Setting the plain style alone
		// clears the reference style to null.
		execute(SetCommand.create(domain, diagram, styles[0], first), diagram, styles, first, first);
		execute(SetCommand.create(domain, diagram, styles[1], second), diagram, styles, null, second);
		execute(SetCommand.create(domain, diagram, styles[0], first), diagram, styles, first, first);
		// Removing the reference style clears both features, and undoAll then walks back through
		// all four states.
		execute(RemoveCommand.create(domain, diagram, styles[0], first), diagram, styles, null, null);
		undoAll(diagram, styles);
	}
}
