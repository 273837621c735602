/*
 * Tests the command factories and commands that complete new notation elements and their model
 * elements. Creating a child puts the model element into the structure, a component or the diagram
 * context, gives it a label and a default size, and applies the facet's style. Other commands fill
 * label text, add compartment and signal labels, remove invalid edges, add control actions to UCA
 * analyses and create missing shapes for link ends. Most tests undo afterwards to check that the
 * earlier state returns. Each test starts from the setup's project, its STAMP facet, and one
 * control structure shown by one diagram.
 */
package app.stamp.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import net.dalvavo.dd.di.DIFactory;
import net.dalvavo.dd.di.DIPackage;
import net.dalvavo.dd.di.Style;
import net.dalvavo.notation.Location;
import net.dalvavo.notation.NotationFactory;
import net.dalvavo.project.Facet;
import net.dalvavo.project.Project;
import net.dalvavo.stpa.stamp.Component;
import net.dalvavo.stpa.stamp.ControlAction;
import net.dalvavo.stpa.stamp.ControlLink;
import net.dalvavo.stpa.stamp.ControlStructure;
import net.dalvavo.stpa.stamp.Element;
import net.dalvavo.stpa.stamp.Link;
import net.dalvavo.stpa.stamp.Note;
import net.dalvavo.stpa.stamp.ProcessModel;
import net.dalvavo.stpa.stamp.ProcessVariable;
import net.dalvavo.stpa.stamp.STAMPFactory;
import net.dalvavo.stpa.stamp.STPAAnalysis;
import net.dalvavo.stpa.stamp.Signal;
import net.dalvavo.stpa.stamp.StampFacets;
import net.dalvavo.stpa.stamp.UCAAnalysis;
import net.dalvavo.stpa.stamp.notation.ControlStructureDiagram;
import net.dalvavo.stpa.stamp.notation.STAMPCompartment;
import net.dalvavo.stpa.stamp.notation.STAMPComponentShape;
import net.dalvavo.stpa.stamp.notation.STAMPDiagram;
import net.dalvavo.stpa.stamp.notation.STAMPDiagramElement;
import net.dalvavo.stpa.stamp.notation.STAMPEdge;
import net.dalvavo.stpa.stamp.notation.STAMPLabel;
import net.dalvavo.stpa.stamp.notation.STAMPNotationFactory;
import net.dalvavo.stpa.stamp.notation.STAMPShape;
import net.dalvavo.stpa.stamp.notation.UCADiagram;
import net.dalvavo.stpa.stamp.notation.provider.NotationAdapterFactory;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.command.CreateChildCommand;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The commands run on a small STAMP model in a project: a control structure and its control
 * structure diagram.
 */
class StampCommandsTest {
	/**
	 * Shorthands for the model and notation factory singletons used throughout the tests.
	 */
	private static final STAMPFactory STAMP = STAMPFactory.eINSTANCE;
	private static final STAMPNotationFactory NOTATION = STAMPNotationFactory.eINSTANCE;

	/**
	 * These fields are rebuilt by setUp before every test, so no test sees another's changes.
	 */
	private AdapterFactoryEditingDomain domain;
	private Project project;
	private Facet facet;
	private STPAAnalysis analysis;
	private ControlStructure structure;
	private ControlStructureDiagram diagram;

	/**
	 * The editing domain over the project's adapter factory, as an editor builds it; EMF's
	 * reflective item providers stand in for those of the STAMP model, which this plug-in lacks.
	 */
	private static AdapterFactoryEditingDomain createDomain() {
		// The notation factory comes first, so notation objects get its providers. The reflective
		// factory answers for every other object.
		AdapterFactoryEditingDomain domain = new AdapterFactoryEditingDomain(new ComposedAdapterFactory(
			new AdapterFactory[] { new NotationAdapterFactory(), new ReflectiveItemProviderAdapterFactory() }), new BasicCommandStack());
		// The "*" key maps every file extension to a plain in-memory ResourceImpl. Resources can
		// then be created under the project location without registered resource factories;
		// nothing is loaded or saved.
		domain.getResourceSet().getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", (Resource.Factory) ResourceImpl::new);
		return domain;
	}

	@BeforeEach
	void setUp() {
		domain = createDomain();
		project = new Project(URI.createURI("file:/stamp-test/project"));
		facet = new Facet();
		project.getFacets().put(StampFacets.STAMP, facet);
		// The project, with its STAMP facet, is attached to the resource set. The last test shows
		// that commands refuse to run once that facet is gone.
		domain.getResourceSet().eAdapters().add(project);
		analysis = STAMP.createSTPAAnalysis();
		structure = STAMP.createControlStructure();
		analysis.getControlStructures().add(structure);
		resource("model.stamp").getContents().add(analysis);
		// The diagram shows the structure, which is where the first test expects a new component
		// to be put.
		diagram = show(NOTATION.createControlStructureDiagram(), structure);
		resource("diagram.stampnotation").getContents().add(diagram);
	}

	private Resource resource(String name) {
		// Resources are named under the project's location, so they sit in the project the
		// commands look at.
		return domain.getResourceSet().createResource(project.getLocation().appendSegment(name));
	}

	/**
	 * Adds the model elements to the element's shown elements and returns the element, so the
	 * calls can be nested.
	 */
	private static <T extends STAMPDiagramElement> T show(T element, Element... modelElements) {
		element.getElements().addAll(Arrays.asList(modelElements));
		return element;
	}

	private Component component(String name) {
		Component component = STAMP.createComponent();
		component.setName(name);
		return component;
	}

	/**
	 * Registers a style under a kind key. The tests expect commands to pick the style by keys such
	 * as "component", "note" and "control_action".
	 */
	private Style style(String kind) {
		Style style = DIFactory.eINSTANCE.createStyle();
		facet.getStyles().put(kind, style);
		return style;
	}

	/**
	 * BasicCommandStack does not run a command that cannot execute. Asserting first makes a
	 * refused command fail the test instead of passing silently.
	 */
	private void execute(Command command) {
		assertTrue(command.canExecute());
		domain.getCommandStack().execute(command);
	}

	/**
	 * Places a new diagram element on the owner as an editor's new-child action does.
	 */
	private Command createChild(EObject owner, STAMPDiagramElement element) {
		// Builds the same command as a new-child action: the element is added under the owner's
		// owned-element feature, with the owner as the selection.
		return CreateChildCommand.create(domain, owner,
			new CommandParameter(owner, DIPackage.Literals.DIAGRAM_ELEMENT__OWNED_ELEMENT, element), List.of(owner));
	}

	@Test
	void initializesNewComponentShape() {
		Style style = style("component");
		Component pump = component("Pump");
		STAMPComponentShape shape = show(NOTATION.createSTAMPComponentShape(), pump);
		// One execution is expected to put the pump into the structure, add a label with its name,
		// turn on its name label, and apply the default width of 120 and the "component" style.
		execute(createChild(diagram, shape));
		assertSame(structure, pump.eContainer());
		assertEquals("Pump", shape.getLabels().get(0).getText());
		assertTrue(pump.isShowNameLabel());
		assertEquals(120, shape.getSize().getWidth());
		assertSame(style, shape.getStyle());
		// The style is expected to be cleared again by undo, not left behind on the shape.
		domain.getCommandStack().undo();
		assertNull(pump.eContainer());
		assertNull(shape.getStyle());
	}

	@Test
	void placesNewComponentUnderDroppedOnComponentOrDiagramContext() {
		Component plant = component("Plant");
		structure.getComponents().add(plant);
		STAMPComponentShape plantShape = show(NOTATION.createSTAMPComponentShape(), plant);
		diagram.getOwnedElements().add(plantShape);
		Component valve = component("Valve");
		// When dropped on the plant's shape, the new component is expected to become the plant's
		// child, not the structure's.
		execute(createChild(plantShape, show(NOTATION.createSTAMPComponentShape(), valve)));
		assertSame(plant, valve.eContainer());

		Component controller = component("Controller");
		structure.getComponents().add(controller);
		diagram.setContext(controller);
		Component sensor = component("Sensor");
		// With a diagram context set, the new component is expected to go under that context
		// component, not the structure.
		execute(createChild(diagram, show(NOTATION.createSTAMPComponentShape(), sensor)));
		assertSame(controller, sensor.eContainer());
	}

	@Test
	void initializesNoteShapeControlEdgeAndSignal() {
		Style noteStyle = style("note");
		Style controlStyle = style("control_action");
		Note note = STAMP.createNote();
		STAMPShape noteShape = show(NOTATION.createSTAMPShape(), note);
		// A note shape is expected to get a label showing the note itself, a default height of 80,
		// and the "note" style.
		execute(createChild(diagram, noteShape));
		assertSame(structure, note.eContainer());
		assertEquals(List.of(note), noteShape.getLabels().get(0).getElements());
		assertEquals(80, noteShape.getSize().getHeight());
		assertSame(noteStyle, noteShape.getStyle());

		ControlLink link = STAMP.createControlLink();
		STAMPEdge edge = show(NOTATION.createSTAMPEdge(), link);
		execute(createChild(diagram, edge));
		assertTrue(structure.getLinks().contains(link));
		assertSame(controlStyle, edge.getStyle());
		Signal signal = STAMP.createSignal();
		// A signal placed on an edge of a control link is expected to join that link's signals.
		execute(createChild(edge, show(NOTATION.createSTAMPLabel(), signal)));
		assertEquals(List.of(signal), link.getSignals());
	}

	@Test
	void cannotPlaceComponentOutsideControlDiagrams() {
		STAMPDiagram lossDiagram = NOTATION.createLossDiagram();
		diagram.eResource().getContents().add(lossDiagram);
		// A component shape cannot be placed on a loss diagram, even though the diagram is in the
		// same resource.
		assertFalse(createChild(lossDiagram, show(NOTATION.createSTAMPComponentShape(), component("Pump"))).canExecute());
	}

	@Test
	void setsLabelTextToItsElementsName() {
		STAMPLabel label = show(NOTATION.createSTAMPLabel(), component("Pump"));
		diagram.getOwnedElements().add(label);
		// The label's text is expected to come from its element's name, and undo to restore the
		// earlier null.
		execute(new LabelCommandFactory().createCommand(domain, label));
		assertEquals("Pump", label.getText());
		domain.getCommandStack().undo();
		assertNull(label.getText());
	}

	@Test
	void createsProcessLabelsOnce() {
		ProcessModel processModel = STAMP.createProcessModel();
		ProcessVariable level = STAMP.createProcessVariable();
		level.setName("level");
		level.getValues().add(STAMP.createProcessValue());
		level.getValues().get(0).setName("low");
		processModel.getVariables().add(level);
		Component tank = component("Tank");
		tank.setProcessModel(processModel);
		structure.getComponents().add(tank);
		STAMPCompartment compartment = show(NOTATION.createSTAMPCompartment(), processModel);
		STAMPLabel header = NOTATION.createSTAMPLabel();
		compartment.getOwnedElements().add(header);
		compartment.getHeaderElements().add(header);
		diagram.getOwnedElements().add(compartment);

		// The header is already a child, so the new labels for the variable and its value are
		// expected after it at positions 1 and 2.
		execute(new CompartmentLabelsCommandFactory().createCommand(domain, compartment));
		assertEquals(Arrays.asList("level", "low"),
			compartment.getChildren().subList(1, 3).stream().map(l -> ((STAMPLabel) l).getText()).toList());
		assertSame(header, compartment.getChildren().get(0));
		// Running the factory again adds nothing, which is what the label count of 3 checks. The
		// second command is still pushed on the stack, so it takes two undos to return to the
		// header alone.
		execute(new CompartmentLabelsCommandFactory().createCommand(domain, compartment));
		assertEquals(3, compartment.getChildren().size());
		domain.getCommandStack().undo();
		domain.getCommandStack().undo();
		assertEquals(List.of(header), compartment.getChildren());
	}

	@Test
	void givesEmptyCompartmentsTheProcessModel() {
		Component tank = component("Tank");
		structure.getComponents().add(tank);
		STAMPComponentShape shape = show(NOTATION.createSTAMPComponentShape(), tank);
		STAMPCompartment compartment = NOTATION.createSTAMPCompartment();
		shape.getOwnedElements().add(compartment);
		shape.getCompartment().add(compartment);
		diagram.getOwnedElements().add(shape);
		// Tank starts without a process model. The command is expected to create one and show it
		// in the empty compartment, and undo removes both.
		execute(new ComponentShapeCommandFactory().createCommand(domain, shape));
		assertEquals(List.of(tank.getProcessModel()), compartment.getElements());
		domain.getCommandStack().undo();
		assertNull(tank.getProcessModel());
		assertTrue(compartment.getElements().isEmpty());
	}

	@Test
	void stacksSignalLabelsOfLinkBelowTheFirst() {
		Link link = link(null, null);
		for (String name : List.of("flow", "pressure", "level")) {
			Signal signal = STAMP.createSignal();
			signal.setName(name);
			link.getSignals().add(signal);
		}
		STAMPEdge edge = show(NOTATION.createSTAMPEdge(), link);
		STAMPLabel flow = show(NOTATION.createSTAMPLabel(), link.getSignals().get(0));
		flow.setText("flow\nrate");
		flow.setLocation(NotationFactory.eINSTANCE.createLocation(10, 20));
		edge.getOwnedElements().add(flow);
		diagram.getOwnedElements().add(edge);
		// The edge already has a label for the first signal, so the command is expected to add
		// labels only for "pressure" and "level" and to keep "flow" first.
		execute(new EdgeCommandFactory().createCommands(domain, List.of(edge)));
		assertSame(flow, edge.getOwnedElements().get(0));
		STAMPLabel pressure = (STAMPLabel) edge.getOwnedElements().get(1);
		Location level = (Location) ((STAMPLabel) edge.getOwnedElements().get(2)).getLocation();
		assertEquals("pressure", pressure.getText());
		// Each label goes 5 below the one before: flow is two lines high (32), pressure one (16).
		assertEquals(57, ((Location) pressure.getLocation()).getY());
		// Each stacked label keeps the first label's x of 10. Level's y is pressure's 57 plus 16
		// for one line plus 5, which is 78; pressure's 57 itself is 20 + 32 + 5.
		assertEquals(10, level.getX());
		assertEquals(78, level.getY());
		domain.getCommandStack().undo();
		assertEquals(List.of(flow), edge.getOwnedElements());
	}

	/**
	 * Places the component's shape at (100, 50) with the size stored under the default component
	 * size key.
	 */
	private STAMPComponentShape placedShape(Component component) {
		STAMPComponentShape shape = show(NOTATION.createSTAMPComponentShape(), component);
		shape.setLocation(NotationFactory.eINSTANCE.createLocation(100, 50));
		shape.setSize(DefaultSizeProvider.getDefaultSize("stamp.component.default_size"));
		diagram.getOwnedElements().add(shape);
		return shape;
	}

	/**
	 * Always makes a control link and adds it to the structure. Source and target may be null, as
	 * in the signal test.
	 */
	private Link link(Component source, Component target) {
		Link link = STAMP.createControlLink();
		link.setSource(source);
		link.setTarget(target);
		structure.getLinks().add(link);
		return link;
	}

	@Test
	void deletesOnlyInvalidEdges() {
		Component pump = component("Pump");
		Component tank = component("Tank");
		structure.getComponents().addAll(List.of(pump, tank));
		STAMPEdge valid = show(NOTATION.createSTAMPEdge(), link(pump, tank));
		valid.setSource(placedShape(pump));
		valid.setTarget(placedShape(tank));
		// This edge shares the valid edge's source but has no target, which is the only difference
		// between the two.
		STAMPEdge invalid = show(NOTATION.createSTAMPEdge(), link(pump, tank));
		invalid.setSource(valid.getSource());
		diagram.getOwnedElements().addAll(List.of(valid, invalid));
		EdgeRemovalCommandFactory factory = new EdgeRemovalCommandFactory();
		// The factory is expected to return null, not an empty command, when no given edge needs
		// removing.
		assertNull(factory.createCommands(domain, List.of(valid)));
		execute(factory.createCommands(domain, List.of(valid, invalid)));
		assertTrue(diagram.getOwnedElements().contains(valid));
		assertFalse(diagram.getOwnedElements().contains(invalid));
		domain.getCommandStack().undo();
		assertTrue(diagram.getOwnedElements().contains(invalid));
	}

	@Test
	void addsNewControlActionsToUcaAnalysis() {
		ControlLink link = STAMP.createControlLink();
		ControlAction open = STAMP.createControlAction();
		ControlAction close = STAMP.createControlAction();
		link.getControlActions().addAll(List.of(open, close));
		structure.getLinks().add(link);
		STAMPEdge edge = show(NOTATION.createSTAMPEdge(), link);
		diagram.getOwnedElements().add(edge);
		UCAAnalysis ucaAnalysis = STAMP.createUCAAnalysis();
		ucaAnalysis.getControlActions().add(open);
		analysis.getElements().add(ucaAnalysis);
		UCADiagram ucaDiagram = NOTATION.createUCADiagram();
		ucaDiagram.setControlStructureDiagram(diagram);
		ucaDiagram.setAnalysis(ucaAnalysis);
		diagram.eResource().getContents().add(ucaDiagram);
		// Only the missing action "close" is expected to be added, after "open"; "open" is not
		// repeated.
		execute(new ControlActionCommandFactory().createCommands(domain, List.of(edge)));
		assertEquals(List.of(open, close), ucaAnalysis.getControlActions());
		domain.getCommandStack().undo();
		assertEquals(List.of(open), ucaAnalysis.getControlActions());
	}

	@Test
	void createsShapeBelowRightForLinkEndWithoutVisibleShape() {
		Component pump = component("Pump");
		Component tank = component("Tank");
		structure.getComponents().addAll(List.of(pump, tank));
		STAMPComponentShape pumpShape = placedShape(pump);
		STAMPComponentShape hidden = placedShape(tank);
		hidden.setVisible(false);
		// The tank's only shape is hidden, so it is not reused. A new shape is expected below and
		// to the right of the pump's shape at (100, 50), ending at (260, 210).
		execute(new CreateStampEdgeCommand(domain, pumpShape, tank, link(pump, tank), 2, null));
		STAMPEdge edge = (STAMPEdge) diagram.getOwnedElements().get(0);
		STAMPShape tankShape = (STAMPShape) edge.getTarget();
		assertSame(pumpShape, edge.getSource());
		assertNotSame(hidden, tankShape);
		assertEquals(List.of(tank), tankShape.getElements());
		Location location = (Location) tankShape.getLocation();
		assertEquals(260, location.getX());
		assertEquals(210, location.getY());
		assertEquals("Tank", tankShape.getLabels().get(0).getText());
		assertEquals(120, tankShape.getSize().getWidth());
		domain.getCommandStack().undo();
		// Undo is expected to remove both the new edge and the new shape.
		assertEquals(List.of(pumpShape, hidden), diagram.getOwnedElements());
	}

	@Test
	void joinsVisibleShapeOfLinkEndWithEdgeOnly() {
		Component pump = component("Pump");
		Component tank = component("Tank");
		structure.getComponents().addAll(List.of(pump, tank));
		STAMPComponentShape pumpShape = placedShape(pump);
		STAMPComponentShape tankShape = placedShape(tank);
		Link link = link(tank, pump);
		// The tank already has a visible shape, so only an edge is added, making three owned
		// elements. Its ends follow the link's direction from tank to pump, not the order of the
		// arguments.
		execute(new CreateStampEdgeCommand(domain, pumpShape, tank, link, 0, null));
		assertEquals(3, diagram.getOwnedElements().size());
		STAMPEdge edge = (STAMPEdge) diagram.getOwnedElements().get(0);
		assertSame(tankShape, edge.getSource());
		assertSame(pumpShape, edge.getTarget());
		assertEquals(List.of(link), edge.getElements());
	}

	@Test
	void putsNoDiagramIntoAProjectWithoutTheStampFacet() {
		project.getFacets().clear();
		// With no STAMP facet on the project, placing a new diagram is refused.
		assertFalse(new StampNotationCommand(domain, structure, NOTATION.createControlStructureDiagram()).canExecute());
	}
}
