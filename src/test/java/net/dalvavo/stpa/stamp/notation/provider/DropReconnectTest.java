/*
 * Tests drops, reconnects and link ends on a control structure diagram. Dropped shapes and model
 * objects are expected to land in the right containers, and setting an edge's end is expected to
 * change its link as well. Property descriptors, setting values, location points, label bounds and
 * deletes are also checked, with undo restoring the previous state. Every test starts from one
 * analysis with one control structure and a diagram showing it, stored together in one in-memory
 * resource under a project with the STAMP facet.
 */
package net.dalvavo.stpa.stamp.notation.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.EdgeEnd;
import app.stamp.command.SettingValueResolver;
import app.stamp.command.SourcePropertyDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.dd.di.DIPackage;
import net.dalvavo.emf.edit.ClippedFragment;
import net.dalvavo.notation.Location;
import net.dalvavo.notation.NotationFactory;
import net.dalvavo.notation.NotationPackage;
import net.dalvavo.notation.provider.DiagramItemProvider;
import net.dalvavo.notation.provider.ShapeItemProvider;
import net.dalvavo.project.Facet;
import net.dalvavo.project.Project;
import net.dalvavo.stpa.stamp.Component;
import net.dalvavo.stpa.stamp.ControlLink;
import net.dalvavo.stpa.stamp.ControlLoop;
import net.dalvavo.stpa.stamp.ControlStructure;
import net.dalvavo.stpa.stamp.Element;
import net.dalvavo.stpa.stamp.Link;
import net.dalvavo.stpa.stamp.Note;
import net.dalvavo.stpa.stamp.NoteAnchor;
import net.dalvavo.stpa.stamp.STAMPFactory;
import net.dalvavo.stpa.stamp.STPAAnalysis;
import net.dalvavo.stpa.stamp.ScenarioAnalysis;
import net.dalvavo.stpa.stamp.StampFacets;
import net.dalvavo.stpa.stamp.notation.ControlStructureDiagram;
import net.dalvavo.stpa.stamp.notation.PreconditionTable;
import net.dalvavo.stpa.stamp.notation.STAMPComponentShape;
import net.dalvavo.stpa.stamp.notation.STAMPControlLoopDiagram;
import net.dalvavo.stpa.stamp.notation.STAMPDiagram;
import net.dalvavo.stpa.stamp.notation.STAMPDiagramElement;
import net.dalvavo.stpa.stamp.notation.STAMPEdge;
import net.dalvavo.stpa.stamp.notation.STAMPLabel;
import net.dalvavo.stpa.stamp.notation.STAMPNotationFactory;
import net.dalvavo.stpa.stamp.notation.STAMPNotationPackage;
import net.dalvavo.stpa.stamp.notation.STAMPShape;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.edit.command.DeleteCommand;
import org.eclipse.emf.edit.command.DragAndDropCommand;
import org.eclipse.emf.edit.command.DragAndDropFeedback;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.AdapterFactoryItemDelegator;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.DelegatingWrapperItemProvider;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;
import org.eclipse.emf.edit.provider.ViewerNotification;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drops, reconnects and link ends on a control structure diagram, through the notation adapter
 * factory's editing domain (reflective providers stand in for the model's) or the base providers.
 */
class DropReconnectTest {
	private static final STAMPFactory STAMP = STAMPFactory.eINSTANCE;
	private static final STAMPNotationFactory NOTATION = STAMPNotationFactory.eINSTANCE;

	private ComposedAdapterFactory factory;
	private AdapterFactoryEditingDomain domain;
	private ControlStructure structure;
	private ControlStructureDiagram diagram;

	@BeforeEach
	void setUp() {
		// The factory is kept as a field so tests can adapt objects to providers directly and
		// listen to its notifications.
		factory = new ComposedAdapterFactory(new AdapterFactory[] { new NotationAdapterFactory(), new ReflectiveItemProviderAdapterFactory() });
		domain = new AdapterFactoryEditingDomain(factory, new BasicCommandStack());
		ResourceSet resourceSet = domain.getResourceSet();
		// Every extension gets a plain in-memory ResourceImpl, so no resource factories need to be
		// registered.
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", (Resource.Factory) ResourceImpl::new);
		Project project = new Project(URI.createURI("file:/drop/project"));
		project.getFacets().put(StampFacets.STAMP, new Facet());
		resourceSet.eAdapters().add(project);
		structure = STAMP.createControlStructure();
		STPAAnalysis analysis = STAMP.createSTPAAnalysis();
		analysis.getControlStructures().add(structure);
		diagram = show(NOTATION.createControlStructureDiagram(), structure);
		// The analysis and its diagram share one resource. The test that creates a new diagram
		// checks that it goes to a separate one.
		resourceSet.createResource(project.getLocation().appendSegment("drop.stamp")).getContents().addAll(List.of(analysis, diagram));
	}

	private static <T extends STAMPDiagramElement> T show(T element, Element... modelElements) {
		element.getElements().addAll(List.of(modelElements));
		return element;
	}

	private Component component() {
		Component component = STAMP.createComponent();
		structure.getComponents().add(component);
		return component;
	}

	private STAMPComponentShape place(Component component, double x, double y) {
		STAMPComponentShape shape = show(NOTATION.createSTAMPComponentShape(), component);
		shape.setLocation(NotationFactory.eINSTANCE.createLocation(x, y));
		diagram.getOwnedElements().add(shape);
		return shape;
	}

	private STAMPEdge edge(Element element, STAMPShape source, STAMPShape target) {
		STAMPEdge edge = show(NOTATION.createSTAMPEdge(), element);
		edge.setSource(source);
		edge.setTarget(target);
		diagram.getOwnedElements().add(edge);
		return edge;
	}

	/** Links the components of the shapes with a control link, drawn as an edge between them. */
	private STAMPEdge connect(STAMPShape source, STAMPShape target) {
		ControlLink link = STAMP.createControlLink();
		link.setSource((Component) source.getElements().get(0));
		link.setTarget((Component) target.getElements().get(0));
		structure.getLinks().add(link);
		return edge(link, source, target);
	}

	/**
	 * Casts the editing-domain provider to the class the test needs. A provider of another class
	 * throws ClassCastException.
	 */
	private <T> T provider(Object object, Class<T> type) {
		return type.cast(factory.adapt(object, IEditingDomainItemProvider.class));
	}

	/**
	 * A location of 0.5 is the middle of the target, which EMF's drag-and-drop treats as a drop on
	 * the owner rather than before or after it. Move is both the allowed and the chosen operation.
	 */
	private Command drop(Object owner, Object... objects) {
		return DragAndDropCommand.create(domain, owner, 0.5f, DragAndDropFeedback.DROP_MOVE, DragAndDropFeedback.DROP_MOVE,
			List.of(objects));
	}

	private void execute(Command command) {
		assertTrue(command.canExecute());
		domain.getCommandStack().execute(command);
	}

	@Test
	void dropsComponentShapeOnceAndItsComponentIntoControlStructure() {
		Component pump = STAMP.createComponent();
		STAMPComponentShape shape = show(NOTATION.createSTAMPComponentShape(), pump);
		execute(drop(diagram, shape));
		// The shape is expected to appear once, not twice, and its component to move into the
		// shown structure.
		assertEquals(List.of(shape), diagram.getOwnedElements());
		assertEquals(List.of(pump), structure.getComponents());
	}

	@Test
	void undoingADropPutsWhatItMovedBackWhereItWas() {
		STPAAnalysis analysis = (STPAAnalysis) structure.eContainer();
		Component pump = STAMP.createComponent();
		analysis.getElements().add(pump);
		STAMPDiagram other = NOTATION.createControlStructureDiagram();
		diagram.eResource().getContents().add(other);
		STAMPComponentShape shape = show(NOTATION.createSTAMPComponentShape(), pump);
		other.getOwnedElements().add(shape);
		execute(drop(diagram, shape));
		assertSame(diagram, shape.eContainer());
		assertSame(structure, pump.eContainer());
		domain.getCommandStack().undo();
		// Undo is expected to return both the shape and its component to where they were before
		// the drop.
		assertSame(other, shape.eContainer());
		assertSame(analysis, pump.eContainer());

		// Dropping the component itself, with no shape, also moves it into the structure and can
		// be undone.
		execute(drop(diagram, pump));
		assertSame(structure, pump.eContainer());
		domain.getCommandStack().undo();
		assertSame(analysis, pump.eContainer());
	}

	@Test
	void refusesFragmentsAndRetriesModelObjectsOnTheOneModelElement() {
		Component pump = STAMP.createComponent();
		// A fragment holding only a model object is refused. A fragment holding a shape is
		// accepted, and the bare component is accepted on its own.
		assertFalse(drop(diagram, new ClippedFragment(List.of(pump))).canExecute());
		STAMPShape shape = NOTATION.createSTAMPShape();
		execute(drop(diagram, new ClippedFragment(List.of(shape))));
		assertEquals(List.of(shape), diagram.getOwnedElements());
		execute(drop(diagram, pump));
		assertEquals(List.of(pump), structure.getComponents());
		diagram.getElements().add((Element) structure.eContainer());
		// Once the diagram also shows the analysis, it has two model elements, and a new component
		// is refused.
		assertFalse(drop(diagram, STAMP.createComponent()).canExecute());
		PreconditionTable table = NOTATION.createPreconditionTable();
		// The table's scope refuses a note but accepts an analysis, while an ordinary feature such
		// as the name is set normally.
		assertFalse(SetCommand.create(domain, table, STAMPNotationPackage.Literals.PRECONDITION_TABLE__SCOPE, STAMP.createNote()).canExecute());
		execute(SetCommand.create(domain, table, NotationPackage.Literals.TABLE__NAME, "Preconditions"));
		assertEquals("Preconditions", table.getName());
		execute(SetCommand.create(domain, table, STAMPNotationPackage.Literals.PRECONDITION_TABLE__SCOPE, STAMP.createSTPAAnalysis()));
		assertNotNull(table.getScope());
	}

	@Test
	void linksComponentsDroppedOnShapesAndPutsThoseOnLoopsIntoFirstStructure() {
		Component plant = component();
		Component valve = STAMP.createComponent();
		STAMPComponentShape plantShape = place(plant, 0, 0);
		STAMPComponentShape valveShape = show(NOTATION.createSTAMPComponentShape(), valve);
		execute(drop(plantShape, valveShape));
		assertSame(plantShape, valveShape.eContainer());
		// Dropping a shape on another shape nests the shape and makes the component a child of the
		// target's component.
		assertEquals(List.of(valve), plant.getComponent());

		ScenarioAnalysis scenarios = STAMP.createScenarioAnalysis();
		STPAAnalysis analysis = (STPAAnalysis) structure.eContainer();
		scenarios.setAnalysis(analysis);
		ControlLoop loop = STAMP.createControlLoop();
		loop.setOwner(scenarios);
		// A second structure is added, but the drop on the loop diagram is still expected to use
		// the first one.
		analysis.getControlStructures().add(STAMP.createControlStructure());
		STAMPControlLoopDiagram loopDiagram = NOTATION.createSTAMPControlLoopDiagram();
		loopDiagram.setControlLoop(loop);
		diagram.eResource().getContents().add(loopDiagram);
		Component sensor = STAMP.createComponent();
		execute(drop(loopDiagram, show(NOTATION.createSTAMPComponentShape(), sensor)));
		assertSame(structure, sensor.eContainer());
	}

	@Test
	void offsetsDropLocationWrapsChildrenAndStoresNewDiagrams() {
		place(component(), 10, 20);
		DiagramItemProvider provider = provider(diagram, DiagramItemProvider.class);
		// The shape already placed is at (10, 20) and the one passed in is at (100, 50); the
		// expected point is (-90, 0).
		Point point = (Point) provider.createLocationPoint(domain, diagram, null, List.of(place(component(), 100, 50)));
		assertEquals(-90, point.getX());
		assertEquals(0, point.getY());

		assertTrue(provider.createCompositeItem(diagram, null, NOTATION.createSTAMPShape()) instanceof DelegatingWrapperItemProvider);

		STAMPDiagram newDiagram = NOTATION.createControlStructureDiagram();
		execute(provider.getCreateDiagramCommand(domain, structure, newDiagram));
		// The new diagram is expected in a resource named "model.stampnotation", not in
		// drop.stamp, which holds the analysis.
		assertEquals("model.stampnotation", newDiagram.eResource().getURI().lastSegment());
	}

	@Test
	void reconnectsLinkWithEdgeEnd() {
		STAMPEdge edge = connect(place(component(), 0, 0), place(component(), 0, 0));
		Component valve = component();
		STAMPShape valveShape = place(valve, 0, 0);
		// Setting the edge's target through a plain SetCommand is expected to move the link's
		// target as well.
		execute(SetCommand.create(domain, edge, DIPackage.Literals.EDGE__TARGET, valveShape));
		assertSame(valveShape, edge.getTarget());
		assertSame(valve, ((Link) edge.getElements().get(0)).getTarget());
	}

	@Test
	void setsEdgeEndsThroughTheirPropertiesAndDeletesAShapeAtAnEnd() {
		STAMPShape pumpShape = place(component(), 0, 0);
		STAMPShape tankShape = place(component(), 0, 0);
		STAMPEdge edge = connect(pumpShape, tankShape);
		STAMPShape valveShape = place(component(), 0, 0);
		List<Notification> seen = new ArrayList<>();
		factory.addListener(seen::add);
		// EMF's item property descriptor sets the value through the editing domain's command stack
		// when it finds one, which is why the undo below works.
		new AdapterFactoryItemDelegator(factory).getPropertyDescriptor(edge, "STAMPTarget").setPropertyValue(edge, valveShape);
		assertSame(valveShape, edge.getTarget());
		// The edge's STAMP target notification is expected to reach the factory's listeners as a
		// label update.
		assertTrue(seen.stream().anyMatch(n -> n.getNotifier() == edge && ((ViewerNotification) n).isLabelUpdate()
			&& n.getFeature() == STAMPNotationPackage.Literals.STAMP_EDGE__STAMP_TARGET));
		domain.getCommandStack().undo();
		assertSame(tankShape, edge.getTarget());

		execute(DeleteCommand.create(domain, pumpShape));
		assertFalse(diagram.getOwnedElements().contains(pumpShape));
		domain.getCommandStack().undo();
		// Undoing the delete is expected to restore the edge's STAMP source along with the shape.
		assertSame(pumpShape, edge.getSTAMPSource());
		assertSame(diagram, pumpShape.eContainer());
	}

	@Test
	void keepsNoteAnchorsApartAndMovesAndConnectsLabelsThroughTheirEdge() {
		Component pump = component();
		STAMPShape pumpShape = place(pump, 0, 0);
		Note note = STAMP.createNote();
		NoteAnchor anchor = STAMP.createNoteAnchor();
		anchor.setSource(note);
		anchor.setTarget(pump);
		STAMPShape noteShape = show(NOTATION.createSTAMPShape(), note);
		diagram.getOwnedElements().add(noteShape);
		STAMPEdge anchorEdge = edge(anchor, noteShape, pumpShape);
		// A note anchor cannot have its target moved onto the note shape it starts from.
		assertFalse(SetCommand.create(domain, anchorEdge, DIPackage.Literals.EDGE__TARGET, noteShape).canExecute());

		Component tank = component();
		STAMPShape tankShape = place(tank, 0, 0);
		STAMPEdge edge = connect(pumpShape, tankShape);
		STAMPLabel label = NOTATION.createSTAMPLabel();
		edge.getOwnedElements().add(label);
		ShapeItemProvider labels = provider(label, ShapeItemProvider.class);
		Bounds bounds = DCFactory.eINSTANCE.createBounds(1, 2, 3, 4);
		execute(labels.getSetBoundsCommand(domain, label, bounds));
		// The bounds are x 1, y 2, width 3, height 4, so the label is expected at y 2 with width
		// 3.
		assertEquals(2, ((Location) label.getLocation()).getY());
		assertEquals(3, label.getSize().getWidth());
		// Connecting through the label changes its edge's source and the link's source.
		execute(labels.getConnectCommand(domain, label, EdgeEnd.SOURCE, tankShape));
		assertSame(tankShape, edge.getSource());
		assertSame(tank, ((Link) edge.getElements().get(0)).getSource());
		tankShape.getOwnedElements().add(label);
		// Once the label belongs to a shape instead of an edge, setting its bounds through this
		// provider is refused.
		assertFalse(labels.getSetBoundsCommand(domain, label, bounds).canExecute());
	}

	@Test
	void settingLinkEndDrawsItsEdgeThenMovesTheEnd() {
		STAMPShape pumpShape = place(component(), 0, 0);
		STAMPEdge drawn = connect(pumpShape, show(NOTATION.createSTAMPShape(), component()));
		// The edge is removed but the link stays in the structure, so it becomes a link end
		// without a drawn edge.
		diagram.getOwnedElements().remove(drawn);
		Link link = (Link) drawn.getElements().get(0);
		ShapeItemProvider provider = provider(pumpShape, ShapeItemProvider.class);
		// The first setting value for the pump's shape is expected to redraw the link's edge from
		// the pump's shape.
		execute(((SettingValueResolver) provider.getSettingValues(pumpShape, true).iterator().next()).createSetCommand(0, null));
		STAMPEdge edge = (STAMPEdge) diagram.getOwnedElements().get(0);
		assertEquals(List.of(link), edge.getElements());
		assertSame(pumpShape, edge.getSource());

		Collection<Object> values = provider.getSettingValues(pumpShape, true);
		assertEquals(1, values.size());
		Component valve = component();
		// After the edge is drawn, only one setting value is left, and setting it to a new
		// component moves the link's target.
		execute(((SettingValueResolver) values.iterator().next()).createSetCommand(0, valve));
		assertSame(valve, link.getTarget());

		Collection<?> choices = new SourcePropertyDescriptor(factory, edge, "STAMPSource", diagram).getChoiceOfValues(edge);
		STAMPShape source = (STAMPShape) choices.iterator().next();
		assertEquals(1, choices.size());
		// The expected single choice is a shape whose component is named "Source".
		assertEquals("Source", ((Component) source.getElements().get(0)).getName());
	}
}
