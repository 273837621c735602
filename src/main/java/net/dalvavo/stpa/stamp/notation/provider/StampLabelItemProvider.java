/*
 * Item provider for diagram labels. It adds an editable text property and shows the label type
 * followed by its text. Text edits go to the first model element the label refers to, when that
 * element is a named element or a note. The selection helpers used by editing commands swap a
 * label for the shape or model elements it stands for. collectNotes gathers the owning shape and
 * the UCA analysis results tied to the label's control action. Bounds, source and target commands
 * are routed through the label's owning element.
 */
package net.dalvavo.stpa.stamp.notation.provider;

import app.stamp.command.CommandFactory;
import app.stamp.command.DiagramElementUtil;
import app.stamp.command.DiagramLookup;
import app.stamp.command.EObjectSwitch;
import app.stamp.command.EndpointRole;
import app.stamp.command.BoundsLocator;
import app.stamp.command.FeatureQuery;
import app.stamp.command.LabelFeatures;
import app.stamp.command.ShapeConnectivity;
import app.stamp.command.ElementSearch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dc.Dimension;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.dd.di.Diagram;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.notation.Shape;
import net.dalvavo.notation.provider.NotationUtil;
import net.dalvavo.stpa.stamp.ControlAction;
import net.dalvavo.stpa.stamp.Element;
import net.dalvavo.stpa.stamp.NamedElement;
import net.dalvavo.stpa.stamp.Note;
import net.dalvavo.stpa.stamp.ProcessValue;
import net.dalvavo.stpa.stamp.ProcessVariable;
import net.dalvavo.stpa.stamp.Signal;
import net.dalvavo.stpa.stamp.UCAAnalysisResult;
import net.dalvavo.stpa.stamp.notation.STAMPComponentShape;
import net.dalvavo.stpa.stamp.notation.STAMPControlStructureDiagram;
import net.dalvavo.stpa.stamp.notation.STAMPEdge;
import net.dalvavo.stpa.stamp.notation.STAMPLabel;
import net.dalvavo.stpa.stamp.notation.STAMPNotationPackage;
import net.dalvavo.stpa.stamp.notation.STAMPShape;
import net.dalvavo.stpa.stamp.notation.UCATable;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ViewerNotification;

public class StampLabelItemProvider extends STAMPShapeItemProvider {

	public StampLabelItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	@Override
	public List<IItemPropertyDescriptor> getPropertyDescriptors(Object object) {
		// Descriptors are built once, on the first call, and the list is reused for every later
		// object. The superclass fills the list first, so the text descriptor comes last.
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);

			addTextPropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	/**
	 * This adds a property descriptor for the Text feature.
	 */
	protected void addTextPropertyDescriptor(Object object) {
		// The text descriptor is settable, single-line and unsorted, and has no category or filter
		// flags.
		itemPropertyDescriptors.add(createItemPropertyDescriptor(
				((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				getResourceLocator(),
				getString("_UI_STAMPLabel_text_feature"),
				getString("_UI_PropertyDescriptor_description", "_UI_STAMPLabel_text_feature", "_UI_STAMPLabel_type"),
				STAMPNotationPackage.Literals.STAMP_LABEL__TEXT,
				true,
				false,
				false,
				ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				null,
				null));
	}

	/**
	 * This returns the STAMPLabel icon.
	 */
	@Override
	public Object getImage(Object object) {
		return overlayImage(object, getResourceLocator().getImage("full/obj16/STAMPLabel"));
	}

	@Override
	protected boolean shouldComposeCreationImage() {
		return true;
	}

	/**
	 * This returns the label text for the adapted class.
	 */
	@Override
	public String getText(Object object) {
		STAMPLabel label = (STAMPLabel)object;
		String text = label.getText();
		// Null or empty text shows only the type name. Otherwise the type name and the text are
		// joined by one space, so the text "Pump" appears after the type name as " Pump".
		return text == null || text.length() == 0 ?
			getString("_UI_STAMPLabel_type") :
			getString("_UI_STAMPLabel_type") + " " + text;
	}

	/**
	 * This handles model notifications by calling updateChildren to update any cached
	 * children and by creating a viewer notification, which it passes to {@link #fireNotifyChanged}.
	 */
	@Override
	public void notifyChanged(Notification notification) {
		updateChildren(notification);

		// A text change fires a viewer notification that updates the label only, with no content
		// refresh, and returns without handing the change to the superclass. Every other feature
		// goes to the superclass.
		switch (notification.getFeatureID(STAMPLabel.class)) {
			case STAMPNotationPackage.STAMP_LABEL__TEXT:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
				return;
		}
		super.notifyChanged(notification);
	}

	/**
	 * This adds {@link org.eclipse.emf.edit.command.CommandParameter}s describing the children
	 * that can be created under this object.
	 */
	@Override
	protected void collectNewChildDescriptors(Collection<Object> newChildDescriptors, Object object) {
		super.collectNewChildDescriptors(newChildDescriptors, object);
	}

	public Collection<?> getConnectableTypes(Object object) {
		return ShapeConnectivity.DEFAULT_TYPES;
	}

	@Override
	public Object getFeatureValue(Object object, Object feature) {
		if (feature instanceof LabelFeatures.Feature) {
			switch ((LabelFeatures.Feature)feature) {
			case TEXT:
				return ((STAMPLabel) object).getText();
			case MULTI_LINE:
				// The multi-line flag comes from the descriptor that getPropertyDescriptor gives
				// for the text feature. It therefore reflects the referenced element's descriptor
				// whenever there is one.
				return getPropertyDescriptor(object, getTextFeature()).isMultiLine(object);
			}
		}
		return super.getFeatureValue(object, feature);
	}

	protected EStructuralFeature getTextFeature() {
		return STAMPNotationPackage.Literals.STAMP_LABEL__TEXT;
	}

	@Override
	public IItemPropertyDescriptor getPropertyDescriptor(Object object, Object propertyID) {

		EStructuralFeature textFeature = getTextFeature();
		// The text feature matches either by identity or by its name, so callers may pass either
		// the feature or its name as a string.
		if (textFeature == propertyID || Objects.equals(textFeature.getName(), propertyID)) {
			// the text is edited through the first referenced element
			for (Element element : ((STAMPLabel) object).getStampElements()) {
				return new EObjectSwitch<IItemPropertyDescriptor>() {

					@Override
					public IItemPropertyDescriptor caseNamedElement(NamedElement namedElement) {
						return createPropertyDescriptor(namedElement, null);
					}

					@Override
					public IItemPropertyDescriptor caseNote(Note note) {
						return createPropertyDescriptor(note, null);
					}

				}.doSwitch(element);
			}
		}

		return super.getPropertyDescriptor(object, propertyID);
	}

	@Override
	public Point getShapeLocation(Object object, BoundsLocator bl) {
		return NotationUtil.getLocation((Shape) object, bl);
	}

	@Override
	public Dimension getShapeSize(Object object, BoundsLocator bl) {
		Bounds parentBounds = getParentBounds(object, bl);
		return bl.computeSize(parentBounds, object);
	}

	@Override
	protected boolean removeLabels(EditingDomain domain, Object selectedObject, Set<Object> toRemove) {
		// The label always leaves the set. The result is true if either this removal or the
		// superclass changed the set.
		boolean removed = toRemove.remove((STAMPLabel) selectedObject);
		boolean superChanged = super.removeLabels(domain, selectedObject, toRemove);
		return superChanged || removed;
	}

	/**
	 * Replaces a selected label with its owning shape. It returns false and leaves the set
	 * untouched when the object is not a label or its owner is not a STAMPShape.
	 */
	protected boolean mapLabelToShape(EditingDomain domain, Object selectedObject, Set<Object> shapes) {
		if (selectedObject instanceof STAMPLabel) {
			DiagramElement diagramElement = ((STAMPLabel) selectedObject).getOwningElement();
			if (diagramElement instanceof STAMPShape) {
				shapes.remove(selectedObject);
				shapes.add(diagramElement);
				return true;
			}
		}
		return false;
	}

	@Override
	public void collectNotes(EditingDomain domain, Object o, Collection<Object> objects) {
		STAMPLabel label = (STAMPLabel)o;
		DiagramElement shape = label.getOwningElement();
		// The owning shape is added only when it and the label list equal model elements.
		if (Objects.equals(shape.getModelElements(), label.getModelElements())) {
			objects.add(shape);
		}

		ControlAction action = findControlAction(label);
		if (action != null) {
			List<UCAAnalysisResult> results = getUcaResults(label);
			// Results that other labels of the same action also reach are subtracted. For example,
			// if this label reaches R1 and R2 and another label not in objects reaches R2, only R1
			// is added.
			results.removeAll(collectOtherUcaResults(objects, action, label));
			objects.addAll(results);
		}

		super.collectNotes(domain, o, objects);
	}

	private List<UCAAnalysisResult> getUcaResults(STAMPLabel label) {
		List<UCAAnalysisResult> results = new ArrayList<UCAAnalysisResult>();
		for (UCATable table : findUcaTables(label)) {
			for (UCAAnalysisResult result : table.getAnalysisResults()) {
				// Results are matched by identity against the label's first control action. A
				// label with no control action matches results whose control action is null.
				if (result.getControlAction() == findControlAction(label)) {
					results.add(result);
				}
			}
		}
		return results;
	}

	private List<UCAAnalysisResult> collectOtherUcaResults(Collection<Object> objects,
			ControlAction action, STAMPLabel label) {
		// Other labels of the action that are already in objects are skipped, so their results are
		// not subtracted.
		List<STAMPLabel> labels = ElementSearch.findAll(action, null, STAMPLabel.class);
		labels.remove(label);
		List<UCAAnalysisResult> results = new ArrayList<UCAAnalysisResult>();
		for (STAMPLabel anotherLabel : labels) {
			if (!objects.contains(anotherLabel)) {
				results.addAll(getUcaResults(anotherLabel));
			}
		}
		return results;
	}

	private ControlAction findControlAction(STAMPLabel label) {
		// The first control action among the referenced elements is used; the result is null if
		// there is none.
		for (Element e : label.getStampElements()) {
			if (e instanceof ControlAction) {
				return (ControlAction)e;
			}
		}
		return null;
	}

	private List<UCATable> findUcaTables(STAMPLabel label) {
		List<UCATable> results = new ArrayList<UCATable>();

		Diagram diagram = DiagramLookup.diagramOf(label);
		// Only control structure diagrams are searched. A label in any other kind of diagram, or
		// one where no diagram is found, gets an empty list.
		if (diagram instanceof STAMPControlStructureDiagram) {
			for (Object element : FeatureQuery.of(STAMPNotationPackage.Literals.DIAGRAM__DIAGRAM_ELEMENTS).collect(diagram)) {
				if (element instanceof UCATable) {
					results.add((UCATable) element);
				}
			}
		}
		return results;
	}

	@Override
	public Collection<?> getChildrenForRemoval(Object o) {
		STAMPLabel label = (STAMPLabel)o;
		// A label that refers to a control action reports an empty set instead of the superclass's
		// children.
		if (DiagramElementUtil.findModelElement(label, ControlAction.class) != null) {
			return Collections.emptySet();
		}
		return super.getChildrenForRemoval(o);
	}

	protected Command createSetBoundsCommand(EditingDomain domain, Object owner,
			EObject element, Object value) {
		STAMPLabel label = (STAMPLabel)element;
		// Only Bounds values on labels owned by an edge are accepted; anything else gives a
		// command that cannot execute. The bounds are split into a location command followed by a
		// size command, so bounds (10, 20, 80, 30) become the point (10, 20) and the size 80 by
		// 30.
		if (!(value instanceof Bounds) || !(label.getOwningElement() instanceof STAMPEdge)) {
			return UnexecutableCommand.INSTANCE;
		}
		Bounds b = (Bounds)value;
		CompoundCommand c = new CompoundCommand();
		c.append(createSetLocationCommand(domain, owner, element, null, DCFactory.eINSTANCE.createPoint(b.getX(), b.getY())));
		c.append(createSetSizeCommand(domain, owner, element, null, DCFactory.eINSTANCE.createDimension(b.getWidth(), b.getHeight())));
		return c;
	}

	protected Command createSourceCommand(EditingDomain domain, Object owner, EObject element, Object value) {
		// Source and target changes apply to the label's owning element, not to the label itself.
		// The role tells which end is changed.
		return CommandFactory.createCommand(domain, owner, ((DiagramElement) element).getOwningElement(), EndpointRole.Role.Source, value);
	}

	protected Command createTargetCommand(EditingDomain domain, Object owner, EObject element, Object value) {
		return CommandFactory.createCommand(domain, owner, ((DiagramElement) element).getOwningElement(), EndpointRole.Role.Target, value);
	}

	@Override
	protected boolean addLinkedShape(EditingDomain domain, Object selectedObject, Set<Object> results) {
		STAMPLabel label = (STAMPLabel)selectedObject;
		boolean changed = false;
		// The label is swapped for its owner: the label is removed if present, and the owner is
		// added when it is a Shape that is not already in the set.
		if (results.contains(label)) {
			changed |= results.remove(label);
		}
		DiagramElement diagramElement = label.getOwningElement();
		if (!results.contains(diagramElement) && diagramElement instanceof Shape) {
			changed |= results.add(diagramElement);
		}
		boolean superChanged = super.addLinkedShape(domain, selectedObject, results);
		return superChanged || changed;
	}

	@Override
	protected boolean removeLinkEnds(EditingDomain domain, Object selectedObject, Set<Object> results) {
		STAMPLabel label = (STAMPLabel)selectedObject;
		boolean changed = super.removeLinkEnds(domain, selectedObject, results);
		DiagramElement diagramElement = label.getOwningElement();
		// The superclass runs first. A label owned by a component shape brings that shape into the
		// set only if the label is still in the set. Otherwise the first referenced signal,
		// process variable or process value follows the label: it is added when the label is in
		// the set and removed when it is not. The break leaves any later such elements alone.
		if (diagramElement instanceof STAMPComponentShape && results.contains(label)) {
			changed |= results.add(diagramElement);
		} else {
			for (EObject e : label.getModelElements()) {
				if ((e instanceof Signal) || (e instanceof ProcessVariable) || (e instanceof ProcessValue)) {
					if (results.contains(label)) {
						changed |= results.add(e);
					} else {
						changed |= results.remove(e);
					}
					break;
				}
			}
		}
		return changed;
	}

	@Override
	public boolean matchesNote(Object o, Pattern pattern) {
		return false;
	}

}
