/*
 * Tests removing, deleting, copying and find-and-replace on notes the way an editor does it:
 * through an editing domain over the notation adapter factory. Each test instance builds its own
 * domain, a control structure in one resource and a diagram showing it in another, and the field
 * initialisers must stay in their order because diagram() uses structure and domain. The show,
 * place, note and component helpers build the model and diagram. Commands are run through execute,
 * which first requires canExecute.
 */
package net.dalvavo.stpa.stamp.notation.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.ProviderFeature;
import app.stamp.command.LabelFeatures;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import net.dalvavo.dd.di.DIPackage;
import net.dalvavo.notation.provider.NotationItemProvider;
import net.dalvavo.notation.provider.ShapeItemProvider;
import net.dalvavo.stpa.stamp.Component;
import net.dalvavo.stpa.stamp.ControlStructure;
import net.dalvavo.stpa.stamp.Element;
import net.dalvavo.stpa.stamp.Link;
import net.dalvavo.stpa.stamp.LinkEnd;
import net.dalvavo.stpa.stamp.Note;
import net.dalvavo.stpa.stamp.NoteAnchor;
import net.dalvavo.stpa.stamp.STAMPFactory;
import net.dalvavo.stpa.stamp.notation.ControlStructureDiagram;
import net.dalvavo.stpa.stamp.notation.STAMPCompartment;
import net.dalvavo.stpa.stamp.notation.STAMPComponentShape;
import net.dalvavo.stpa.stamp.notation.STAMPDiagramElement;
import net.dalvavo.stpa.stamp.notation.STAMPEdge;
import net.dalvavo.stpa.stamp.notation.STAMPLabel;
import net.dalvavo.stpa.stamp.notation.STAMPNotationFactory;
import net.dalvavo.stpa.stamp.notation.STAMPShape;
import net.dalvavo.stpa.stamp.notation.STAMPTable;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.edit.command.CopyCommand;
import org.eclipse.emf.edit.command.RemoveCommand;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.junit.jupiter.api.Test;

/**
 * Removing, deleting, copying and searching notes as an editor does it: through an editing domain
 * over the notation adapter factory.
 */
class RemoveCopyNotesTest {
	private static final STAMPFactory STAMP = STAMPFactory.eINSTANCE;
	private static final STAMPNotationFactory NOTATION = STAMPNotationFactory.eINSTANCE;

	private final ComposedAdapterFactory factory = new ComposedAdapterFactory(new NotationAdapterFactory());
	private final AdapterFactoryEditingDomain domain = new AdapterFactoryEditingDomain(factory, new BasicCommandStack());
	private final ControlStructure structure = STAMP.createControlStructure();
	private final ControlStructureDiagram diagram = diagram();

	private ControlStructureDiagram diagram() {
		// Only the first call puts the structure in a resource. Each later call, as at 453, adds
		// another diagram in a new resource that shows the same structure.
		if (structure.eResource() == null) {
			resource().getContents().add(structure);
		}
		ControlStructureDiagram diagram = show(NOTATION.createControlStructureDiagram(), structure);
		resource().getContents().add(diagram);
		return diagram;
	}

	private Resource resource() {
		// Names each resource after the current resource count, giving test:0, test:1 and so on,
		// so no two URIs clash.
		Resource resource = new ResourceImpl(URI.createURI("test:" + domain.getResourceSet().getResources().size()));
		domain.getResourceSet().getResources().add(resource);
		return resource;
	}

	/**
	 * Links model elements to a diagram element without placing it in any diagram; place also adds
	 * it to the first diagram.
	 */
	private static <T extends STAMPDiagramElement> T show(T element, Element... modelElements) {
		element.getElements().addAll(Arrays.asList(modelElements));
		return element;
	}

	private <T extends STAMPDiagramElement> T place(T element, Element... modelElements) {
		diagram.getSTAMPElements().add(show(element, modelElements));
		return element;
	}

	private Note note(String body) {
		Note note = STAMP.createNote();
		note.setBody(body);
		// The note is contained in the structure, so removal and deletion have a container to take
		// it from.
		structure.getNotes().add(note);
		return note;
	}

	private Component component() {
		Component component = STAMP.createComponent();
		component.setName("Pump");
		structure.getComponents().add(component);
		return component;
	}

	private NotationItemProvider provider(Object object) {
		// The cast requires every adapter the composed factory returns for these objects to be a
		// NotationItemProvider.
		return (NotationItemProvider) factory.adapt(object, IEditingDomainItemProvider.class);
	}

	private void execute(Command command) {
		assertTrue(command.canExecute());
		domain.getCommandStack().execute(command);
	}

	@Test
	void removingNoteShapeWithItsLabelKeepsTheAnchorsOfItsEdges() {
		Note note = note("check");
		// Only shown has an edge; after the removal the note keeps shown and loses stale, the
		// anchor no edge displays.
		NoteAnchor shown = STAMP.createNoteAnchor();
		NoteAnchor stale = STAMP.createNoteAnchor();
		note.getAnchors().addAll(List.of(shown, stale));
		STAMPShape noteShape = place(NOTATION.createShape(), note);
		STAMPEdge anchorEdge = place(NOTATION.createSTAMPLineEdge(), shown);
		anchorEdge.setSource(noteShape);
		anchorEdge.setTarget(place(NOTATION.createShape(), component()));
		STAMPLabel label = show(NOTATION.createSTAMPLabel(), note);
		noteShape.getLabels().add(label);
		// EMF removes a selection parent by parent: the label's part takes its shape along too.
		execute(RemoveCommand.create(domain, List.of(label, noteShape)));
		// The shape is gone from the diagram even though the selection named its label first.
		assertNull(noteShape.eContainer());
		assertEquals(List.of(shown), note.getAnchors());
	}

	@Test
	void linkEndGoesWithALabelsShapeOnlyWhenNoOtherDiagramShowsIt() {
		LinkEnd end = STAMP.createLinkEnd();
		structure.getLinkEnds().add(end);
		STAMPShape endShape = place(NOTATION.createShape(), end);
		STAMPLabel label = show(NOTATION.createSTAMPLabel(), end);
		endShape.getLabels().add(label);
		STAMPShape elsewhere = show(NOTATION.createShape(), end);
		diagram().getSTAMPElements().add(elsewhere);
		// The end stays in the structure while endShape still shows it.
		execute(RemoveCommand.create(domain, List.of(elsewhere)));
		assertSame(structure, end.eContainer());
		// Removing the label takes its shape out of the diagram but leaves the label in that
		// shape. With no diagram showing the end any more, the end leaves the structure.
		execute(RemoveCommand.create(domain, List.of(label)));
		assertNull(endShape.eContainer());
		assertSame(endShape, label.eContainer());
		assertNull(end.eContainer());
	}

	@Test
	void removingComponentsLastShapeClearsInDiagram() {
		Component pump = component();
		pump.setInDiagram(true);
		STAMPComponentShape first = place(NOTATION.createSTAMPControllerShape(), pump);
		STAMPComponentShape last = place(NOTATION.createSTAMPControllerShape(), pump);
		// inDiagram stays true while another shape still shows the component and is cleared only
		// with the last one.
		execute(RemoveCommand.create(domain, List.of(first)));
		assertTrue(pump.isInDiagram());
		execute(RemoveCommand.create(domain, List.of(last)));
		assertFalse(pump.isInDiagram());
	}

	@Test
	void deletingFromModelTakesNotesLinkEndsAndNoteAnchors() {
		Note note = note("check");
		NoteAnchor anchor = STAMP.createNoteAnchor();
		note.getAnchors().add(anchor);
		LinkEnd end = STAMP.createLinkEnd();
		structure.getLinkEnds().add(end);
		Link link = STAMP.createLink();
		link.setTarget(end);
		structure.getLinks().add(link);
		STAMPShape noteShape = place(NOTATION.createShape(), note);
		STAMPShape endShape = place(NOTATION.createShape(), end);
		STAMPEdge anchorEdge = place(NOTATION.createSTAMPLineEdge(), anchor);
		anchorEdge.setSource(noteShape);
		anchorEdge.setTarget(endShape);
		// The delete goes through the diagram's provider. It empties the diagram, deletes the note
		// and the link end from the model, and unsets the link's target that pointed at the
		// deleted end.
		execute(provider(diagram).createDeleteCommand(domain, List.of(noteShape, endShape, anchorEdge)));
		assertTrue(diagram.getSTAMPElements().isEmpty());
		assertTrue(structure.getNotes().isEmpty());
		assertTrue(structure.getLinkEnds().isEmpty());
		assertNull(link.getTarget());
	}

	@Test
	void copyingShapeCopiesItsModelElementButATableIsNeverCopied() {
		Component pump = component();
		Command copy = CopyCommand.create(domain, place(NOTATION.createShape(), pump));
		execute(copy);
		// The copied shape shows a new Component carrying the same name, so copying a shape copies
		// its model element too.
		Component pumpCopy = (Component) ((STAMPShape) copy.getResult().iterator().next()).getElements().get(0);
		assertNotSame(pump, pumpCopy);
		assertEquals("Pump", pumpCopy.getName());
		// A placed table's copy command cannot execute.
		assertFalse(CopyCommand.create(domain, place(NOTATION.createUCATable())).canExecute());
	}

	@Test
	void findsAndReplacesInNotesButNeverInLabels() {
		Note outer = note("check pump");
		Note inner = note("pump off");
		STAMPShape shape = place(NOTATION.createShape(), outer);
		STAMPShape nested = show(NOTATION.createShape(), inner);
		shape.getSTAMPVisualElements().add(nested);
		STAMPLabel label = show(NOTATION.createSTAMPLabel(), inner);
		shape.getLabels().add(label);
		ShapeItemProvider shapes = (ShapeItemProvider) provider(shape);
		// Replaces "pump" with "valve" in the shape's note and in the nested shape's note, and
		// returns both shapes in that order.
		assertEquals(List.of(shape, nested), shapes.findInNotes(domain, shape, Pattern.compile("pump"), "valve"));
		assertEquals("check valve", outer.getBody());
		assertEquals("valve off", inner.getBody());
		// The label shows a note containing "valve", yet the search on it finds nothing.
		assertEquals(List.of(), ((ShapeItemProvider) provider(label)).findInNotes(domain, label, Pattern.compile("valve"), null));
	}

	@Test
	void textsAndFeatureValuesComeFromTheModelElements() {
		STAMPShape noteShape = place(NOTATION.createShape(), note("check"));
		STAMPShapeItemProvider shapes = (STAMPShapeItemProvider) provider(noteShape);
		// A note shape's note text is the note's body, and its type text is "Note".
		assertEquals("check", shapes.getNoteText(noteShape));
		assertEquals("Note", shapes.getTypeText(noteShape));
		STAMPLabel label = show(NOTATION.createSTAMPLabel(), component());
		label.setText("Pump");
		assertEquals("Pump", provider(label).getFeatureValue(label, LabelFeatures.Feature.TEXT));
		STAMPCompartment compartment = NOTATION.createSTAMPCompartment();
		compartment.getOwnedElements().add(label);
		// A compartment's OWNED_ELEMENTS value is its owned elements list.
		assertEquals(List.of(label), provider(compartment).getFeatureValue(compartment, ProviderFeature.Kind.OWNED_ELEMENTS));
		STAMPEdge edge = place(NOTATION.createSTAMPLineEdge(), STAMP.createLink());
		((Link) edge.getElements().get(0)).setName("feeds");
		// An edge's label text is the name of the link it shows.
		assertEquals("feeds", ((STAMPEdgeItemProvider) provider(edge)).getLabelText(edge));
		STAMPTable table = place(NOTATION.createPreconditionTable());
		// A table's ID display text is the plugin's type string for precondition tables, not the
		// table's id.
		assertEquals(STAMPNotationEditPlugin.INSTANCE.getString("_UI_PreconditionTable_type"),
			((STAMPTableItemProvider) provider(table)).getFeatureDisplayText(table, DIPackage.Literals.DIAGRAM_ELEMENT__ID));
	}
}
