/*
 * Supplies editing support for compartments inside diagram shapes: a property sheet entry, icon
 * and label, tree children, child creation, and commands that pair elementInCompartment with the
 * label feature. It also computes layout. A compartment sits below its owning shape's label and
 * below every compartment listed before it among that shape's children. The BoundsLocator resolves
 * the compartment's size from that position, and ShapeLayoutUtil.LABELED_STYLE places the elements
 * inside it. The layout methods take element mapping and child order from the locator and store
 * nothing between calls.
 */
package net.dalvavo.stpa.stamp.notation.provider;

import app.stamp.command.BoundsCalculator;
import app.ProviderFeature;
import app.stamp.command.ShapeConnectivity;
import app.stamp.command.ShapeLayoutUtil;
import app.stamp.command.StampCopyCommand;
import app.stamp.command.BoundsLocator;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dc.Dimension;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.stpa.stamp.notation.STAMPCompartment;
import net.dalvavo.stpa.stamp.notation.STAMPDiagramElement;
import net.dalvavo.stpa.stamp.notation.STAMPLabel;
import net.dalvavo.stpa.stamp.notation.STAMPNotationFactory;
import net.dalvavo.stpa.stamp.notation.STAMPNotationPackage;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.command.CopyCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ViewerNotification;
import org.eclipse.uml2.common.edit.command.SubsetAddCommand;
import org.eclipse.uml2.common.edit.command.SubsetSupersetReplaceCommand;
import org.eclipse.uml2.common.edit.command.SubsetSupersetSetCommand;
import org.eclipse.uml2.common.edit.command.SupersetRemoveCommand;

public class STAMPCompartmentItemProvider
        extends STAMPDiagramElementItemProvider {

    public STAMPCompartmentItemProvider(AdapterFactory adapterFactory) {
        super(adapterFactory);
    }

    @Override
    public List<IItemPropertyDescriptor> getPropertyDescriptors(Object object) {
        // The list is built once: the elementInCompartment entry is appended after the inherited
        // descriptors, and the cached list is returned on later calls.
        if (this.itemPropertyDescriptors == null) {
            super.getPropertyDescriptors(object);

            addCompartmentPropertyDescriptor(object);
        }
        return this.itemPropertyDescriptors;
    }

    protected void addCompartmentPropertyDescriptor(Object object) {
        // The entry is settable and single-line, with sorted choices; no static image, category or
        // filter flags are given.
        this.itemPropertyDescriptors
                .add(createItemPropertyDescriptor(((ComposeableAdapterFactory) this.adapterFactory)
                                .getRootAdapterFactory(),
                        getResourceLocator(),
                        getString("_UI_STAMPCompartment_elementInCompartment_feature"),
                        getString("_UI_PropertyDescriptor_description",
                                "_UI_STAMPCompartment_elementInCompartment_feature",
                                "_UI_STAMPCompartment_type"),
                        STAMPNotationPackage.Literals.STAMP_COMPARTMENT__ELEMENT_IN_COMPARTMENT, true, false, true, null,
                        null, null));
    }

    public Object getImage(Object object) {
        return overlayImage(object, getResourceLocator().getImage("full/obj16/STAMPCompartment"));
    }

    @Override
    protected boolean shouldComposeCreationImage() {
        return true;
    }

    @Override
    public String getText(Object object) {
        return getString("_UI_STAMPCompartment_type");
    }

    @Override
    public void notifyChanged(Notification notification) {
        // This runs before the switch, so the cached children are updated even on the early-return
        // path.
        updateChildren(notification);

        // A change to the elements in the compartment updates labels only, with no content
        // refresh. It returns early so super does not notify a second time.
        switch (notification.getFeatureID(STAMPCompartment.class)) {
            case STAMPNotationPackage.STAMP_COMPARTMENT__ELEMENT_IN_COMPARTMENT:
                fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
                return;
        }
        super.notifyChanged(notification);
    }

    @Override
    protected void collectNewChildDescriptors(Collection<Object> newChildDescriptors, Object object) {
        // The ten element kinds below are offered under elementInCompartment, after the inherited
        // descriptors, so a compartment may nest another compartment, a table or a precondition
        // table.
        super.collectNewChildDescriptors(newChildDescriptors, object);

        newChildDescriptors.add(createChildParameter(STAMPNotationPackage.Literals.STAMP_COMPARTMENT__ELEMENT_IN_COMPARTMENT,
                STAMPNotationFactory.eINSTANCE.createSTAMPShape()));

        newChildDescriptors.add(createChildParameter(STAMPNotationPackage.Literals.STAMP_COMPARTMENT__ELEMENT_IN_COMPARTMENT,
                STAMPNotationFactory.eINSTANCE.createSTAMPLabel()));

        newChildDescriptors.add(createChildParameter(STAMPNotationPackage.Literals.STAMP_COMPARTMENT__ELEMENT_IN_COMPARTMENT,
                STAMPNotationFactory.eINSTANCE.createSTAMPCompartmentableShape()));

        newChildDescriptors.add(createChildParameter(STAMPNotationPackage.Literals.STAMP_COMPARTMENT__ELEMENT_IN_COMPARTMENT,
                STAMPNotationFactory.eINSTANCE.createSTAMPTable()));

        newChildDescriptors.add(createChildParameter(STAMPNotationPackage.Literals.STAMP_COMPARTMENT__ELEMENT_IN_COMPARTMENT,
                STAMPNotationFactory.eINSTANCE.createSTAMPCompartment()));

        newChildDescriptors.add(createChildParameter(STAMPNotationPackage.Literals.STAMP_COMPARTMENT__ELEMENT_IN_COMPARTMENT,
                STAMPNotationFactory.eINSTANCE.createPreconditionTable()));

        newChildDescriptors.add(createChildParameter(STAMPNotationPackage.Literals.STAMP_COMPARTMENT__ELEMENT_IN_COMPARTMENT,
                STAMPNotationFactory.eINSTANCE.createSTAMPImage()));

        newChildDescriptors.add(createChildParameter(STAMPNotationPackage.Literals.STAMP_COMPARTMENT__ELEMENT_IN_COMPARTMENT,
                STAMPNotationFactory.eINSTANCE.createSTAMPText()));

        newChildDescriptors.add(createChildParameter(STAMPNotationPackage.Literals.STAMP_COMPARTMENT__ELEMENT_IN_COMPARTMENT,
                STAMPNotationFactory.eINSTANCE.createSTAMPNote()));

        newChildDescriptors.add(createChildParameter(STAMPNotationPackage.Literals.STAMP_COMPARTMENT__ELEMENT_IN_COMPARTMENT,
                STAMPNotationFactory.eINSTANCE.createSTAMPFrame()));
    }

    @Override
    public String getCreateChildText(Object owner, Object feature, Object child, Collection<?> selection) {
        Object childFeature = feature;
        Object childObject = child;

        // For these two features the menu text names the child type, the feature and the owner
        // type, so the same child type offered under different features gets distinct entries.
        // Other features use the inherited text.
        boolean qualify = (childFeature == STAMPNotationPackage.Literals.DIAGRAM_ELEMENT__LABEL) ||
                (childFeature == STAMPNotationPackage.Literals.STAMP_COMPARTMENT__ELEMENT_IN_COMPARTMENT);

        if (qualify) {
            return getString("_UI_CreateChild_text2",
                    new Object[]{getTypeText(childObject), getFeatureText(childFeature), getTypeText(owner)});
        }

        return super.getCreateChildText(owner, feature, child, selection);
    }

    @Override
    protected Command createAddCommand(EditingDomain domain, EObject owner, EStructuralFeature feature,
                                       Collection<?> collection, int index) {
        // Adding to elementInCompartment passes label as the superset feature of the UML2 add
        // command. Adding straight to label falls through to super.
        if (feature == STAMPNotationPackage.Literals.STAMP_COMPARTMENT__ELEMENT_IN_COMPARTMENT) {
            return new SubsetAddCommand(domain, owner, feature,
                    new EStructuralFeature[]{STAMPNotationPackage.Literals.DIAGRAM_ELEMENT__LABEL},
                    collection, index);
        }

        return super.createAddCommand(domain, owner, feature, collection, index);
    }

    @Override
    protected Command createRemoveCommand(EditingDomain domain, EObject owner, EStructuralFeature feature,
                                          Collection<?> collection) {
        // Removing from label passes elementInCompartment as the subset feature of the UML2 remove
        // command. Removing only from elementInCompartment falls through to super.
        if (feature == STAMPNotationPackage.Literals.DIAGRAM_ELEMENT__LABEL) {
            return new SupersetRemoveCommand(domain, owner, feature,
                    new EStructuralFeature[]{STAMPNotationPackage.Literals.STAMP_COMPARTMENT__ELEMENT_IN_COMPARTMENT},
                    collection);
        }

        return super.createRemoveCommand(domain, owner, feature, collection);
    }

    @Override
    protected Command createReplaceCommand(EditingDomain domain, EObject owner, EStructuralFeature feature, Object value,
                                           Collection<?> collection) {
        // A replace on either feature hands the other feature to the UML2 replace command, one
        // case in the subset array and the other in the superset array. Any other feature uses the
        // inherited replace.
        if (feature == STAMPNotationPackage.Literals.STAMP_COMPARTMENT__ELEMENT_IN_COMPARTMENT) {
            return new SubsetSupersetReplaceCommand(domain, owner, feature,
                    new EStructuralFeature[]{STAMPNotationPackage.Literals.DIAGRAM_ELEMENT__LABEL},
                    null, value, collection);

        }

        if (feature == STAMPNotationPackage.Literals.DIAGRAM_ELEMENT__LABEL) {
            return new SubsetSupersetReplaceCommand(domain, owner, feature,
                    null,
                    new EStructuralFeature[]{STAMPNotationPackage.Literals.STAMP_COMPARTMENT__ELEMENT_IN_COMPARTMENT},
                    value, collection);

        }

        return super.createReplaceCommand(domain, owner, feature, value, collection);
    }

    @Override
    protected Command createSetCommand(EditingDomain domain, EObject owner, EStructuralFeature feature, Object value) {
        if (feature == STAMPNotationPackage.Literals.STAMP_COMPARTMENT__ELEMENT_IN_COMPARTMENT) {
            // A set follows the same pairing as replace: each of the two features passes the other
            // in the subset or superset array, and other features use the inherited set.
            return new SubsetSupersetSetCommand(domain, owner, feature,
                    new EStructuralFeature[]{STAMPNotationPackage.Literals.DIAGRAM_ELEMENT__LABEL}, null, value);
        }

        if (feature == STAMPNotationPackage.Literals.DIAGRAM_ELEMENT__LABEL) {
            return new SubsetSupersetSetCommand(domain, owner, feature, null,
                    new EStructuralFeature[]{STAMPNotationPackage.Literals.STAMP_COMPARTMENT__ELEMENT_IN_COMPARTMENT},
                    value);
        }

        return super.createSetCommand(domain, owner, feature, value);
    }

    @Override
    public void collectChildren(EditingDomain domain, Object object, Collection<Object> children) {
        // Compartment elements are listed first, ahead of whatever the inherited provider adds.
        children.addAll(((STAMPCompartment) object).getElementInCompartment());
        super.collectChildren(domain, object, children);
    }

    public Bounds getBounds(Object object, BoundsLocator locator) {
        // A null position means no bounds at all. A missing size gives zero width and height, so
        // position (10, 40) with no size yields bounds (10, 40, 0, 0).
        Point position = getCompartmentPosition(object, locator);

        if (position == null)
            return null;

        double w = 0;
        double h = 0;

        Dimension size = getSize(object, locator);
        if (size != null) {
            w = size.getWidth();
            h = size.getHeight();
        }

        return DCFactory.eINSTANCE.createBounds(position.getX(), position.getY(), w, h);
    }

    public Point getCompartmentPosition(Object object, BoundsLocator locator) {
        STAMPCompartment compartment = (STAMPCompartment) object;
        // The locator maps the compartment to the element whose children include it. The cast
        // requires that element to be a notation Shape, whose label bounds give the x and the
        // starting height.
        STAMPDiagramElement compartmentShape = (STAMPDiagramElement) locator.getElement(compartment);
        Bounds labelBounds = ShapeLayoutUtil.computeLabelBounds((net.dalvavo.notation.Shape) compartmentShape, locator);

        double height = labelBounds.getHeight();

        // Add the heights of the compartments that come before this one
        for (DiagramElement child : locator.getChildElements(compartmentShape)) {
            if (child.equals(compartment)) {
                break;
            } else if (child instanceof STAMPCompartment) {
                // Each earlier compartment's height comes from laying out its own grouped children
                // with LABELED_STYLE into a fresh Bounds, with no shape passed.
                Bounds compartmentBounds = DCFactory.eINSTANCE.createBounds();

                ShapeLayoutUtil.LABELED_STYLE.calculateBounds(
                        child, null,
                        ShapeLayoutUtil.groupByKind(locator.getChildElements(child)), locator, compartmentBounds);

                height += compartmentBounds.getHeight();
            }
        }

        // The y value is the summed height itself, not offset by the label's own y.
        return DCFactory.eINSTANCE.createPoint(labelBounds.getX(), height);
    }

    public Dimension getSize(Object object, BoundsLocator locator) {
        // The position is recomputed here, so each call repeats the sibling walk before the
        // locator resolves the size from it.
        return locator.resolveSize(getCompartmentPosition(object, locator), object);
    }

    public Point getElementPosition(Object object, Object diagramElement, BoundsLocator locator) {
        STAMPCompartment compartment = (STAMPCompartment) object;
        // The compartment is laid out together with the shape the locator maps it to, then
        // LABELED_STYLE is asked for per-element points. Map.get gives null for an element that
        // has no entry.
        Map children = ShapeLayoutUtil.groupByKind(locator.getChildElements(compartment));
        Bounds compartmentBounds = DCFactory.eINSTANCE.createBounds();
        ShapeLayoutUtil.LABELED_STYLE.calculateBounds(compartment,
                (net.dalvavo.notation.Shape) locator.getElement(compartment), children, locator, compartmentBounds);

        Map result = ShapeLayoutUtil.LABELED_STYLE.calculateLabelValues(children,
                compartmentBounds, locator, Point.class);

        return (Point) result.get(diagramElement);
    }

    public Dimension getElementSize(Object object, Object diagramElement, BoundsLocator locator) {
        STAMPCompartment compartment = (STAMPCompartment) object;
        Map children = ShapeLayoutUtil.groupByKind(locator.getChildElements(compartment));
        Bounds compartmentBounds = DCFactory.eINSTANCE.createBounds();
        // This is the same layout as getElementPosition, except that no shape is passed to
        // calculateBounds and the values asked for are dimensions.
        ShapeLayoutUtil.LABELED_STYLE.calculateBounds(compartment, null, children, locator, compartmentBounds);

        Map result = ShapeLayoutUtil.LABELED_STYLE.calculateLabelValues(children,
                compartmentBounds, locator, Dimension.class);

        return (Dimension) result.get(diagramElement);
    }

    public Point getChildLocation(Object object, Object diagramElement, boolean calculateFromTop,
                                  BoundsLocator locator) {
        // Only labels measured from the top get their own position inside the compartment; every
        // other case returns the compartment's position.
        return (diagramElement instanceof STAMPLabel) && (calculateFromTop) ?
                getElementPosition(object, diagramElement, locator) :
                getCompartmentPosition(object, locator);
    }

    public BoundsCalculator getBoundsCalculator(Object object) {
        return ShapeLayoutUtil.LABELED_STYLE;
    }

    protected Command createCopyCommand(EditingDomain domain, Object owner, EObject eObject, CopyCommand.Helper helper) {
        // Copies go through StampCopyCommand, which receives the domain's optimize-copy setting.
        return new StampCopyCommand(domain, owner, eObject, helper, domain.getOptimizeCopy());
    }

    protected EObject createCopyTarget(EditingDomain domain, Object owner, EObject eObject, EObject settings) {
        return null;
    }

    @Override
    protected boolean removeFromSet(EditingDomain domain, Object object, Set<Object> collection) {
        // The compartment itself is removed first. Super always runs as well, and the result is
        // true when either removal changed the set.
        boolean result = collection.remove(object);
        return super.removeFromSet(domain, object, collection) || (result);
    }

    public Collection<?> getCompartmentChildren(Object object) {
        // Returns ShapeConnectivity.DEFAULT_TYPES whatever compartment is passed.
        return ShapeConnectivity.DEFAULT_TYPES;
    }

    @Override
    public Object getFeatureValue(Object object, Object feature) {
        // The OWNED_ELEMENTS provider kind is answered with the compartment's owned elements.
        // Other kinds and all other features go to super.
        if (feature instanceof ProviderFeature.Kind) {
            switch ((ProviderFeature.Kind) feature) {
                case OWNED_ELEMENTS:
                    return ((STAMPCompartment) object).getOwnedElements();
            }
        }

        return super.getFeatureValue(object, feature);
    }
}
