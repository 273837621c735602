/*
 * Supplies editing support for shapes that carry compartments: a compartment property, compartment
 * child creation, commands that pair the compartment feature with the label feature, and tree
 * children from the shape's owned elements. Removing the shape from a set also removes its nested
 * compartmentable shapes, recursively. When a diagram element is added through a feature command,
 * the model component behind it is linked under the component behind this shape, chained onto the
 * same command. Layout bounds come from ShapeLayoutUtil.DEFAULT_STYLE.
 */
package net.dalvavo.stpa.stamp.notation.provider;

import app.stamp.command.BoundsCalculator;
import app.ReferenceCommandUtil;
import app.stamp.command.ShapeLayoutUtil;
import app.stamp.command.DiagramElementUtil;

import com.google.common.collect.Iterables;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.stpa.stamp.Component;
import net.dalvavo.stpa.stamp.STAMPPackage;
import net.dalvavo.stpa.stamp.notation.STAMPCompartmentableShape;
import net.dalvavo.stpa.stamp.notation.STAMPNotationFactory;
import net.dalvavo.stpa.stamp.notation.STAMPNotationPackage;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ViewerNotification;
import org.eclipse.uml2.common.edit.command.SubsetAddCommand;
import org.eclipse.uml2.common.edit.command.SubsetSupersetReplaceCommand;
import org.eclipse.uml2.common.edit.command.SubsetSupersetSetCommand;
import org.eclipse.uml2.common.edit.command.SupersetRemoveCommand;

public class STAMPCompartmentableShapeItemProvider extends STAMPShapeItemProvider {
    public STAMPCompartmentableShapeItemProvider(AdapterFactory adapterFactory) {
        super(adapterFactory);
    }

    @Override
    public List<IItemPropertyDescriptor> getPropertyDescriptors(Object object) {
        // The list is built once: the compartment entry is appended after the inherited
        // descriptors, and the cached list is returned on later calls.
        if (this.itemPropertyDescriptors == null) {
            super.getPropertyDescriptors(object);

            addCompartmentableShapePropertyDescriptor(object);
        }
        return this.itemPropertyDescriptors;
    }

    protected void addCompartmentableShapePropertyDescriptor(Object object) {
        // The entry is settable and single-line, with sorted choices; no static image, category or
        // filter flags are given.
        this.itemPropertyDescriptors
                .add(createItemPropertyDescriptor(((ComposeableAdapterFactory) this.adapterFactory)
                                .getRootAdapterFactory(),
                        getResourceLocator(),
                        getString("_UI_STAMPCompartmentableShape_compartment_feature"),
                        getString("_UI_PropertyDescriptor_description",
                                "_UI_STAMPCompartmentableShape_compartment_feature",
                                "_UI_STAMPCompartmentableShape_type"),
                        STAMPNotationPackage.Literals.STAMP_COMPARTMENTABLE_SHAPE__COMPARTMENT, true, false, true, null,
                        null, null));
    }

    @Override
    public Object getImage(Object object) {
        return overlayImage(object, getResourceLocator().getImage("full/obj16/STAMPCompartmentableShape"));
    }

    @Override
    protected boolean shouldComposeCreationImage() {
        return true;
    }

    @Override
    public String getText(Object object) {
        // The label is the type text, a space and the visible flag, so a visible shape reads as
        // the type text followed by true.
        return getString("_UI_STAMPCompartmentableShape_type") + " " + ((STAMPCompartmentableShape) object)
                .isVisible();
    }

    @Override
    public void notifyChanged(Notification notification) {
        // This runs before the switch, so the cached children are updated even on the early-return
        // path.
        updateChildren(notification);
        // A change to the compartment updates labels only, with no content refresh. It returns
        // early so super does not notify a second time.
        switch (notification.getFeatureID(STAMPCompartmentableShape.class)) {
            case STAMPNotationPackage.STAMP_COMPARTMENTABLE_SHAPE__COMPARTMENT:
                fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
                return;
        }
        super.notifyChanged(notification);
    }

    @Override
    protected void collectNewChildDescriptors(Collection<Object> newChildDescriptors, Object object) {
        super.collectNewChildDescriptors(newChildDescriptors, object);

        // Only a compartment is offered as a new child under the compartment feature, after the
        // inherited descriptors.
        newChildDescriptors.add(
                createChildParameter(STAMPNotationPackage.Literals.STAMP_COMPARTMENTABLE_SHAPE__COMPARTMENT,
                        STAMPNotationFactory.eINSTANCE.createSTAMPCompartment()));
    }

    @Override
    public String getCreateChildText(Object owner, Object feature, Object child, Collection<?> selection) {
        Object childFeature = feature;
        Object childObject = child;

        // For these two features the menu text names the child type, the feature and the owner
        // type. Other features use the inherited text.
        boolean qualify = (childFeature == STAMPNotationPackage.Literals.DIAGRAM_ELEMENT__LABEL) ||
                (childFeature == STAMPNotationPackage.Literals.STAMP_COMPARTMENTABLE_SHAPE__COMPARTMENT);

        if (qualify) {
            return getString("_UI_CreateChild_text2",
                    new Object[]{getTypeText(childObject), getFeatureText(childFeature), getTypeText(owner)});
        }

        return super.getCreateChildText(owner, feature, child, selection);
    }

    @Override
    protected Command createAddCommand(EditingDomain domain, EObject owner, EStructuralFeature feature,
                                       Collection<?> collection, int index) {
        // Adding to compartment passes label as the superset feature of the UML2 add command.
        // Adding straight to label falls through to super.
        if (feature == STAMPNotationPackage.Literals.STAMP_COMPARTMENTABLE_SHAPE__COMPARTMENT) {
            return new SubsetAddCommand(domain, owner, feature,
                    new EStructuralFeature[]{STAMPNotationPackage.Literals.DIAGRAM_ELEMENT__LABEL},
                    collection, index);
        }

        return super.createAddCommand(domain, owner, feature, collection, index);
    }

    @Override
    protected Command createRemoveCommand(EditingDomain domain, EObject owner, EStructuralFeature feature,
                                          Collection<?> collection) {
        // Removing from label passes compartment as the subset feature of the UML2 remove command.
        // Removing only from compartment falls through to super.
        if (feature == STAMPNotationPackage.Literals.DIAGRAM_ELEMENT__LABEL) {
            return new SupersetRemoveCommand(domain, owner, feature,
                    new EStructuralFeature[]{STAMPNotationPackage.Literals.STAMP_COMPARTMENTABLE_SHAPE__COMPARTMENT},
                    collection);
        }

        return super.createRemoveCommand(domain, owner, feature, collection);
    }

    @Override
    protected Command createReplaceCommand(EditingDomain domain, EObject owner, EStructuralFeature feature, Object value,
                                           Collection<?> collection) {
        // A replace on either feature hands the other feature to the UML2 replace command, one
        // case in the subset array and the other in the superset array. Other features use the
        // inherited replace.
        if (feature == STAMPNotationPackage.Literals.STAMP_COMPARTMENTABLE_SHAPE__COMPARTMENT) {
            return new SubsetSupersetReplaceCommand(domain, owner, feature,
                    new EStructuralFeature[]{STAMPNotationPackage.Literals.DIAGRAM_ELEMENT__LABEL},
                    null, value, collection);

        }

        if (feature == STAMPNotationPackage.Literals.DIAGRAM_ELEMENT__LABEL) {
            return new SubsetSupersetReplaceCommand(domain, owner, feature,
                    null,
                    new EStructuralFeature[]{STAMPNotationPackage.Literals.STAMP_COMPARTMENTABLE_SHAPE__COMPARTMENT},
                    value, collection);

        }

        return super.createReplaceCommand(domain, owner, feature, value, collection);
    }

    @Override
    protected Command createSetCommand(EditingDomain domain, EObject owner, EStructuralFeature feature, Object value) {
        // A set pairs the two features the same way replace does; other features use the inherited
        // set.
        if (feature == STAMPNotationPackage.Literals.STAMP_COMPARTMENTABLE_SHAPE__COMPARTMENT) {
            return new SubsetSupersetSetCommand(domain, owner, feature,
                    new EStructuralFeature[]{STAMPNotationPackage.Literals.DIAGRAM_ELEMENT__LABEL}, null, value);
        }

        if (feature == STAMPNotationPackage.Literals.DIAGRAM_ELEMENT__LABEL) {
            return new SubsetSupersetSetCommand(domain, owner, feature, null,
                    new EStructuralFeature[]{STAMPNotationPackage.Literals.STAMP_COMPARTMENTABLE_SHAPE__COMPARTMENT},
                    value);
        }

        return super.createSetCommand(domain, owner, feature, value);
    }

    @Override
    public void collectChildren(EditingDomain domain, Object object, Collection<Object> collection) {
        // Owned elements are listed first, ahead of whatever the inherited provider adds.
        collection.addAll(((STAMPCompartmentableShape) object).getOwnedElements());
        super.collectChildren(domain, object, collection);
    }

    @Override
    protected boolean removeFromSet(EditingDomain domain, Object owner, Set<Object> collection) {
        boolean result = false;

        STAMPCompartmentableShape shape = (STAMPCompartmentableShape) owner;

        // Nested shapes are removed recursively
        for (STAMPCompartmentableShape nestedShape : Iterables
                .filter(shape.getOwnedElements(), STAMPCompartmentableShape.class)) {
            // The non-short-circuit | makes every nested shape be recursed into and removed even
            // after result is already true. Recursion runs before the nested shape itself is
            // removed: if A owns B and B owns C, C leaves the set during B's recursion, then B
            // leaves it.
            result = (result) | removeFromSet(domain, nestedShape, collection) | collection.remove(nestedShape);
        }

        // Super always runs, and the result is true if it or any nested removal changed the set.
        return super.removeFromSet(domain, owner, collection) || (result);
    }

    @Override
    protected Command createFeatureCommand(EditingDomain domain, Object owner, EObject eObject,
                                               EStructuralFeature feature, Object value, int index) {
        // The base command is built first. eObject must be a compartmentable shape, since it is
        // cast without a check.
        Command command = super.createFeatureCommand(domain, owner, eObject, feature, value, index);

        STAMPCompartmentableShape shape = (STAMPCompartmentableShape) eObject;

        // Also link the added element's component to this shape's component
        if (value instanceof DiagramElement) {
            // Both components are looked up from their diagram elements. The link is added only
            // when both exist and the added one is not yet among the target's components, so no
            // duplicate link is chained.
            Component addedComponent = DiagramElementUtil
                    .findModelElement((DiagramElement) value, Component.class);

            Component target = DiagramElementUtil.findModelElement(shape, Component.class);

            if ((addedComponent != null) && (target != null) && (!target.getComponent().contains(addedComponent))) {
                // chain makes the link run after the base command, so both execute and undo as one
                // command.
                command = command.chain(
                        ReferenceCommandUtil.createLinkCommand(domain, target, STAMPPackage.Literals.COMPONENT__COMPONENT, addedComponent)
                );
            }
        }

        return command;
    }

    @Override
    public BoundsCalculator getBoundsCalculator(Object shape) {
        // Layout uses DEFAULT_STYLE whatever shape is passed, unlike compartments, which use
        // LABELED_STYLE.
        return ShapeLayoutUtil.DEFAULT_STYLE;
    }
}
