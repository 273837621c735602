/*
 * Connects a diagram element to a shape of a linkable element with an edge for the given link. The
 * work is queued when the compound is prepared. It first finds a visible shape for the linkable
 * element, or queues creation of a new component shape placed to the right of the diagram element.
 * It then queues creation of the edge inside the nearest common container, followed by a
 * connection command. Because the shape command is appended first, the new shape exists before the
 * edge refers to it.
 */
package app.stamp.command;

import java.util.Collections;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.dd.di.DIPackage;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.emf.common.ecore.EObjectUtil;
import net.dalvavo.stpa.stamp.Link;
import net.dalvavo.stpa.stamp.LinkableElement;
import net.dalvavo.stpa.stamp.notation.STAMPComponentShape;
import net.dalvavo.stpa.stamp.notation.STAMPDiagram;
import net.dalvavo.stpa.stamp.notation.STAMPDiagramElement;
import net.dalvavo.stpa.stamp.notation.STAMPEdge;
import net.dalvavo.stpa.stamp.notation.STAMPNotationFactory;
import net.dalvavo.stpa.stamp.notation.STAMPShape;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.command.CreateChildCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

public class CreateStampEdgeCommand extends CompoundCommand {
	protected EditingDomain editingDomain;
	protected Object parent;
	protected STAMPDiagramElement diagramElement;
	protected LinkableElement linkableElement;
	protected Link link;
	/**
	 * Vertical slot for a newly created shape; each step moves the placement 80 units down.
	 */
	protected int n;
	
	public CreateStampEdgeCommand(EditingDomain editingDomain, STAMPDiagramElement diagramElement, LinkableElement linkableElement, Link link, int n, Object parent) {
		this.editingDomain = editingDomain;
		this.diagramElement = diagramElement;
		this.linkableElement = linkableElement;
		this.link = link;
		this.n = n;
		this.parent = parent;
	}

	@Override
	protected boolean prepare() {
		if (editingDomain == null || diagramElement == null || linkableElement == null || link == null) {
			// Returning false leaves the command not executable and queues nothing.
			return false;
		}
		
		STAMPDiagram diagram = EObjectUtil.getContainerOfType(STAMPDiagram.class, diagramElement);
		if (diagram == null) {
			return false;
		}
		
		// The shape must be resolved first, because the edge's container and its ends both depend
		// on it.
		STAMPShape linkableShape = findOrCreateShape(diagram);
		createEdge(diagram, linkableShape);
		
		return super.prepare();
	}
	
	protected STAMPEdge createEdge(STAMPDiagram diagram, STAMPShape linkableShape) {
		STAMPEdge edge = STAMPNotationFactory.eINSTANCE.createSTAMPEdge();
		edge.getElements().add(link);
		
		DiagramElement edgeContainer = findDiagramElement(diagram, linkableShape);
		// The edge is inserted at index 0 of the container's owned elements, and the container is
		// reported as the affected object.
		Command createEdge = CreateChildCommand.create(editingDomain, edgeContainer, new CommandParameter(edgeContainer, DIPackage.Literals.DIAGRAM_ELEMENT__OWNED_ELEMENT, edge, 0), Collections.singleton(edgeContainer));
		append(createEdge);
		
		// the edge starts at the linkable shape when the link starts at the linkable element
		if (link.getSource() == linkableElement) {
			edge.setSource(linkableShape);
			edge.setTarget(diagramElement);
		} else {
			edge.setSource(diagramElement);
			edge.setTarget(linkableShape);
		}
		
		append(ConnectionCommandFactory.create(editingDomain, null, edge, parent));

		return edge;
	}
	
	protected STAMPShape findOrCreateShape(STAMPDiagram diagram) {
		Iterable<STAMPShape> linkableShapes = DiagramElementUtil.findDiagramElements(linkableElement, diagram, STAMPShape.class);
		for (STAMPShape shape : linkableShapes) {
			// The first shape that is not hidden is reused; hidden shapes of the same element are
			// skipped.
			if (!ShapeConnectivity.isHidden(shape)) {
				return shape;
			}
		}
		
		// This shape only references the linkable element; it enters the diagram when the appended
		// creation command runs.
		STAMPComponentShape linkableShape = STAMPNotationFactory.eINSTANCE.createSTAMPComponentShape();
		linkableShape.getElements().add(linkableElement);
		Point point = createConnectionPoint();
		Command createShapeCommand = CreateShapeCommandFactory.create(editingDomain, null, diagram, linkableShape, point);
		append(createShapeCommand);
		
		return linkableShape;
	}
	
	protected DiagramElement findDiagramElement(STAMPDiagram diagram, STAMPShape linkableShape) {
		// With no common container of both ends, the edge is placed directly in the diagram.
		DiagramElement connectedElement = DiagramElementUtil.findCommonContainer(diagramElement, linkableShape);
		if (connectedElement == null) {
			return diagram;
		}
		return connectedElement;
	}
	
	protected Point createConnectionPoint() {
		BoundsLocator boundsLocator = new BoundsLocator();
		Bounds bounds = boundsLocator.getBounds(diagramElement);
		if (bounds != null) {
			// For example, bounds x=100, width=120, y=50 with n=2 give the point (260, 210).
			double x = bounds.getX() + bounds.getWidth() + 40;
			double y = bounds.getY() + 80 * n;
			return DCFactory.eINSTANCE.createPoint(x, y);
		}
		// Without bounds the point is null, and null is passed on to the shape factory.
		return null;
	}
}
