/*
 * Finds or creates one label per signal of the edge's link, in signal order. Each label without a
 * location is stacked below the one before it. Its offset is the previous label's computed height
 * plus 5. All labels are then added to the edge's owned elements. Sizing uses the shared
 * BoundsLocator, with an override that makes each measured label count as owned by the edge.
 */
package app.stamp.command;

import com.google.common.collect.FluentIterable;

import java.util.List;

import net.dalvavo.dd.dc.Dimension;
import net.dalvavo.dd.di.DIPackage;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.notation.Location;
import net.dalvavo.notation.LocationConstraint;
import net.dalvavo.notation.NotationFactory;
import net.dalvavo.notation.NotationPackage;
import net.dalvavo.stpa.stamp.Link;
import net.dalvavo.stpa.stamp.Signal;
import net.dalvavo.stpa.stamp.notation.STAMPEdge;
import net.dalvavo.stpa.stamp.notation.STAMPLabel;
import net.dalvavo.stpa.stamp.notation.STAMPNotationFactory;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Lays out the signal labels of a {@link STAMPEdge} one below the other.
 */
public class LayoutEdgeLabelsCommand extends CompoundCommand {
	private EditingDomain editingDomain;
	private STAMPEdge edge;
	private BoundsLocator diagramLayout;

	public LayoutEdgeLabelsCommand(EditingDomain editingDomain, STAMPEdge edge, BoundsLocator diagramLayout) {
		this.editingDomain = editingDomain;
		this.edge = edge;
		this.diagramLayout = diagramLayout;
	}

	@Override
	protected boolean prepare() {
		prepareCommand();
		return super.prepare();
	}
	
	private void prepareCommand() {
		if (editingDomain == null || edge == null) {
			return;
		}
		
		layoutEdgeLabels(edge);
	}

	private void layoutEdgeLabels(STAMPEdge edge) {
		Link link = DiagramElementUtil.findModelElement(edge, Link.class);
		if (link == null) {
			return;
		}
		
		List<STAMPLabel> labels = FluentIterable.from(link.getSignals()).transform(signal -> findOrCreateLabel(signal, edge)).toList();
		Location prevFigureLocation = null;
		STAMPLabel prevLabel = null;
		for (STAMPLabel label : labels) {
			// The first label is never moved, and labels that already have a location keep it and
			// act as the anchor for the next one.
			if (prevLabel != null && label.getLocation() == null) {
				LabelSizer sizer = ServiceLookup.lookup(editingDomain, prevLabel, LabelSizer.class);
				if (sizer == null) {
					// The continue skips the prevLabel update, so later labels are still measured
					// against the same earlier label.
					continue;
				}
				
				// The label may not be in the edge yet, so the override lets the sizer treat the
				// edge as its owner.
				diagramLayout.getFeatureOverrides().set(prevLabel, DIPackage.Literals.DIAGRAM_ELEMENT__OWNING_ELEMENT, edge);
				Dimension size = sizer.computeSize(prevLabel, diagramLayout);
				LocationConstraint labelLocation = prevLabel.getLocation();
				// The previous label's own location, when set, restarts the stack from there;
				// otherwise the chain starts at (0, 0).
				if (labelLocation != null) {
					prevFigureLocation = (Location) labelLocation;
				} else if (prevFigureLocation == null) {
					prevFigureLocation = NotationFactory.eINSTANCE.createLocation(0, 0);
				}
				// For example, a previous location of (10, 20) and a height of 15 give (10, 40).
				Location figureLocation = NotationFactory.eINSTANCE.createLocation(prevFigureLocation.getX(), prevFigureLocation.getY() + size.getHeight() + 5);

				Command setBodyLocation = SetCommand.create(editingDomain, label, NotationPackage.Literals.SHAPE__LOCATION, figureLocation);
				append(setBodyLocation);
				
				// The new location is only set when the command executes, so it is carried here
				// for the next label.
				prevFigureLocation = figureLocation;
			}
			
			prevLabel = label;
		}
		
		Command addLabels = new AddElementsCommand(editingDomain, edge.getOwnedElements(), labels);
		append(addLabels);
	}
	
	private STAMPLabel findOrCreateLabel(Signal signal, STAMPEdge edge) {
		for (DiagramElement diagramElement : edge.getOwnedElements()) {
			// An owned label that already shows this signal is reused instead of creating a
			// duplicate.
			if (diagramElement instanceof STAMPLabel && diagramElement.getModelElements().contains(signal)) {
				return (STAMPLabel) diagramElement;
			}
		}
		STAMPLabel label = STAMPNotationFactory.eINSTANCE.createSTAMPLabel();
		DiagramElementUtil.addModelElement(label, signal);
		label.setText(signal.getName());
		return label;
	}
}
