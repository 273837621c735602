/*
 * Adapts STAMPShape diagram elements to the EMF editing framework by supplying property
 * descriptors, child features and new-child choices, plus icon, label and type text chosen from
 * the shape's Note or LinkEnd model element. It builds the create, copy and remove commands for
 * shapes. Location, size and label-placement queries each recompute the shape's bounds from the
 * locator's child elements, using a BoundsCalculator picked from the shape's first model element
 * by getBoundsCalculator. Removal helpers add Note and LinkEnd model elements to the caller's
 * shared removal collections before deferring to the superclass. Note search, replace and type
 * text read or rewrite the body of the shape's Note model element.
 */
package net.dalvavo.stpa.stamp.notation.provider;

import app.stamp.command.BoundsCalculator;
import app.stamp.command.InitializeStampElementCommand;
import app.stamp.command.StampCopyCommand;
import app.stamp.command.ShapeRemoveCommand;
import app.stamp.command.ShapeLayoutUtil;
import app.stamp.command.SettingValueResolver;
import app.stamp.command.EObjectSwitch;
import app.stamp.command.FeatureQuery;
import app.stamp.command.BoundsLocator;
import app.stamp.command.DiagramElementUtil;
import app.stamp.command.LabelUtil;
import app.stamp.command.LabelFeatures;

import com.google.common.collect.Iterables;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dc.Dimension;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.dd.di.DIPackage;
import net.dalvavo.dd.di.Diagram;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.emf.common.ecore.EObjectUtil;
import net.dalvavo.notation.provider.ShapeItemProvider;
import net.dalvavo.stpa.stamp.Element;
import net.dalvavo.stpa.stamp.LinkEnd;
import net.dalvavo.stpa.stamp.Note;
import net.dalvavo.stpa.stamp.notation.STAMPDiagramElement;
import net.dalvavo.stpa.stamp.notation.STAMPLabel;
import net.dalvavo.stpa.stamp.notation.STAMPNotationFactory;
import net.dalvavo.stpa.stamp.notation.STAMPNotationPackage;
import net.dalvavo.stpa.stamp.notation.STAMPShape;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.command.CopyCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ViewerNotification;

/**
 * This is the item provider adapter for a {@link net.dalvavo.stpa.stamp.notation.STAMPShape} object.
 */
public class STAMPShapeItemProvider extends ShapeItemProvider {

    /**
     * This constructs an instance from a factory and a notifier.
     */
    public STAMPShapeItemProvider(AdapterFactory adapterFactory) {
        super(adapterFactory);
    }

    @Override
    public List<IItemPropertyDescriptor> getPropertyDescriptors(Object object) {
        // The descriptor list is cached in the inherited field and built only on the first call;
        // the superclass call must come first because it creates the list that the model element
        // descriptor is then added to.
        if (itemPropertyDescriptors == null) {
            super.getPropertyDescriptors(object);

            addModelElementDescriptor(object);
        }
        return itemPropertyDescriptors;
    }

    /**
     * This adds a property descriptor for the Model Element feature.
     */
    protected void addModelElementDescriptor(Object object) {
        // The flags make the model element reference settable, single-line and sorted in the
        // choice list, with no static image, category or filter flags.
        itemPropertyDescriptors.add
            (createItemPropertyDescriptor
                 (((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
                  getResourceLocator(),
                  getString("_UI_STAMPDiagramElement_STAMPModelElement_feature"),
                  getString("_UI_PropertyDescriptor_description", "_UI_STAMPDiagramElement_STAMPModelElement_feature", "_UI_STAMPDiagramElement_type"),
                  STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__STAMP_MODEL_ELEMENT,
                  true,
                  false,
                  true,
                  null,
                  null,
                  null));
    }

    /**
     * This specifies how to implement {@link #getChildren} and is used to deduce an appropriate feature for an
     * {@link org.eclipse.emf.edit.command.AddCommand}, {@link org.eclipse.emf.edit.command.RemoveCommand} or
     * {@link org.eclipse.emf.edit.command.MoveCommand} in {@link #createCommand}.
     */
    @Override
    public Collection<? extends EStructuralFeature> getChildrenFeatures(Object object) {
        // Cached like the descriptors; adding the visual elements feature after the superclass
        // ones makes those elements appear in getChildren and lets add, remove and move commands
        // target that feature.
        if (childrenFeatures == null) {
            super.getChildrenFeatures(object);
            childrenFeatures.add(STAMPNotationPackage.Literals.STAMP_SHAPE__STAMP_VISUAL_ELEMENTS);
        }
        return childrenFeatures;
    }

    @Override
    protected EStructuralFeature getChildFeature(Object object, Object child) {
        return super.getChildFeature(object, child);
    }

    /**
     * This returns the image for the adapted class, chosen by its model element.
     */
    public Object getImage(Object object) {
        // Note is tested before LinkEnd, so a shape whose model elements include both shows the
        // Note icon; a shape with neither keeps the generic shape icon.
        String imageKey = "full/obj16/STAMPShape";
        if (DiagramElementUtil.findModelElement((DiagramElement) object, Note.class) != null) {
            imageKey = "full/obj16/Note";
        } else if (DiagramElementUtil.findModelElement((DiagramElement) object, LinkEnd.class) != null) {
            imageKey = "full/obj16/LinkEnd";
        }
        return overlayImage(object, getResourceLocator().getImage(imageKey));
    }

    @Override
    protected boolean shouldComposeCreationImage() {
        // Returning true lets the framework combine a child's own image with a creation overlay
        // when it shows new-child actions.
        return true;
    }

    /**
     * This returns the label text for the adapted class.
     */
    public String getText(Object object) {
        // The label is the localized type name followed by the shape's visibility flag, so it ends
        // in "true" or "false" rather than in a name.
        return getString("_UI_STAMPShape_type") + " " + ((STAMPShape)object).isVisible();
    }
    

    /**
     * This handles model notifications by calling {@link #updateChildren} to update any cached
     * children and by creating a viewer notification, which it passes to {@link #fireNotifyChanged}.
     */
    @Override
    public void notifyChanged(Notification notification) {
        // Cached children are updated before any viewer notification goes out, so viewers
        // refreshed by that notification see the current child list.
        updateChildren(notification);

        // Only the visual elements feature is handled here; every other feature falls through to
        // the superclass handler below.
        switch (notification.getFeatureID(STAMPShape.class)) {
            // The visual elements refresh content only, without a label update, and return early
            // so the superclass handler is skipped for this feature.
            case STAMPNotationPackage.STAMP_SHAPE__STAMP_VISUAL_ELEMENTS:
                fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), true, false));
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
        // Superclass choices come first; the ten calls below each offer a fresh instance from the
        // notation factory under the visual elements feature.
        super.collectNewChildDescriptors(newChildDescriptors, object);

        newChildDescriptors.add
            (createChildParameter
                 (STAMPNotationPackage.Literals.STAMP_SHAPE__STAMP_VISUAL_ELEMENTS,
                  STAMPNotationFactory.eINSTANCE.createExternalSystemShape()));

        newChildDescriptors.add
            (createChildParameter
                 (STAMPNotationPackage.Literals.STAMP_SHAPE__STAMP_VISUAL_ELEMENTS,
                  STAMPNotationFactory.eINSTANCE.createToBeControlledProcessShape()));

        newChildDescriptors.add
            (createChildParameter
                 (STAMPNotationPackage.Literals.STAMP_SHAPE__STAMP_VISUAL_ELEMENTS,
                  STAMPNotationFactory.eINSTANCE.createResponsibilityShape()));

        newChildDescriptors.add
            (createChildParameter
                 (STAMPNotationPackage.Literals.STAMP_SHAPE__STAMP_VISUAL_ELEMENTS,
                  STAMPNotationFactory.eINSTANCE.createRoleShape()));

        newChildDescriptors.add
            (createChildParameter
                 (STAMPNotationPackage.Literals.STAMP_SHAPE__STAMP_VISUAL_ELEMENTS,
                  STAMPNotationFactory.eINSTANCE.createPositionShape()));

        newChildDescriptors.add
            (createChildParameter
                 (STAMPNotationPackage.Literals.STAMP_SHAPE__STAMP_VISUAL_ELEMENTS,
                  STAMPNotationFactory.eINSTANCE.createShape()));

        newChildDescriptors.add
            (createChildParameter
                 (STAMPNotationPackage.Literals.STAMP_SHAPE__STAMP_VISUAL_ELEMENTS,
                  STAMPNotationFactory.eINSTANCE.createAssociationConnection()));

        newChildDescriptors.add
            (createChildParameter
                 (STAMPNotationPackage.Literals.STAMP_SHAPE__STAMP_VISUAL_ELEMENTS,
                  STAMPNotationFactory.eINSTANCE.createAssociationLinkConnection()));

        newChildDescriptors.add
            (createChildParameter
                 (STAMPNotationPackage.Literals.STAMP_SHAPE__STAMP_VISUAL_ELEMENTS,
                  STAMPNotationFactory.eINSTANCE.createMessageConnection()));

        newChildDescriptors.add
            (createChildParameter
                 (STAMPNotationPackage.Literals.STAMP_SHAPE__STAMP_VISUAL_ELEMENTS,
                  STAMPNotationFactory.eINSTANCE.createMessageInformationConnection()));
    }

    /**
     * Return the resource locator for this item provider's resources.
     */
    @Override
    public ResourceLocator getResourceLocator() {
        // All strings and images for this provider are resolved through the edit plugin singleton,
        // including the keys used by getImage and getText.
        return STAMPNotationEditPlugin.INSTANCE;
    }
    

    @Override
    protected Command createCreateChildCommand(EditingDomain domain, EObject owner, EStructuralFeature feature, Object childElement, int index, Collection<?> selection) {
        // avoid moving an element on itself or its child element
        if (owner instanceof STAMPDiagramElement && childElement instanceof STAMPDiagramElement) {
            // The check runs on the first model elements of the owner and the child, not on the
            // diagram elements themselves; if either has none, the move is allowed.
            EObject elementOfOwner = DiagramElementUtil.getFirstModelElement((STAMPDiagramElement)owner);
            EObject elementOfChild = DiagramElementUtil.getFirstModelElement((STAMPDiagramElement)childElement);
            EObject nearestCommonOwner = EObjectUtil.getCommonContainer(elementOfOwner, elementOfChild);
            // A child is rejected when it shows the same model element as the owner, or when its
            // element is the nearest common container, meaning it contains the owner's element;
            // for example, with owner element A nested inside B, moving a shape of B under A gives
            // common container B and is refused.
            if (elementOfOwner != null && elementOfChild != null && (elementOfChild == elementOfOwner || elementOfChild == nearestCommonOwner)) {
                return UnexecutableCommand.INSTANCE;
            }
        }

        Command parentCommand = super.createCreateChildCommand(domain, owner, feature, childElement, index, selection);
        // Only children added as owned elements get the STAMP initialization, and it is
        // chained before the parent command so the element is prepared before the add runs.
        if (feature == DIPackage.Literals.DIAGRAM_ELEMENT__OWNED_ELEMENT) {
            return new InitializeStampElementCommand(domain, owner, childElement, index).chain(parentCommand);
        }
        return parentCommand;
    }

    protected Command createCopyCommand(EditingDomain domain, Object owner, EObject object, CopyCommand.Helper helper) {
        // Copying is handled by StampCopyCommand, which also receives the editing domain's
        // optimize-copy setting.
        return new StampCopyCommand(domain, owner, object, helper, domain.getOptimizeCopy());
    }

    protected Command createRemoveCommand(EditingDomain domain, EObject object) {
        // The object is cast to STAMPShape, so this provider only builds remove commands for
        // shapes.
        return new ShapeRemoveCommand(domain, (STAMPShape) object);
    }
    

    /**
     * Returns note text of a specified visual element.
     */
    public String getNoteText(Object object) {
        // The note body label value is read from the shape's model element, and the empty string
        // is passed as the fallback result.
        return DiagramElementUtil.applyToModelElement((STAMPShape) object, e -> LabelUtil.getStringValue(e, LabelFeatures.NOTE_BODY), "");
    }

    @Override
    public Point getShapeLocation(Object object, BoundsLocator locator) {
        STAMPShape shape = (STAMPShape) object;
        // The bounds object starts empty and is filled in place by the calculator from the
        // locator's child elements, grouped by kind.
        List boundsObjects = locator.getChildElements(shape);
        Bounds calculatedBounds = DCFactory.eINSTANCE.createBounds();
        getBoundsCalculator(shape).calculateBounds(shape, shape, ShapeLayoutUtil.groupByKind(boundsObjects), locator, calculatedBounds);
        // Only x and y of the computed bounds are returned; getShapeSize runs the same full
        // calculation and keeps width and height, so asking for both computes the bounds twice.
        return DCFactory.eINSTANCE.createPoint(calculatedBounds.getX(), calculatedBounds.getY());
    }

    public Dimension getShapeSize(Object object, BoundsLocator locator) {
        STAMPShape shape = (STAMPShape) object;
        List boundsObjects = locator.getChildElements(shape);
        Bounds calculatedBounds = DCFactory.eINSTANCE.createBounds();
        getBoundsCalculator(shape).calculateBounds(shape, shape, ShapeLayoutUtil.groupByKind(boundsObjects), locator, calculatedBounds);
        // Width and height come from the same calculation that getShapeLocation performs.
        return DCFactory.eINSTANCE.createDimension(calculatedBounds.getWidth(), calculatedBounds.getHeight());
    }

    public Point getLabelLocation(Object object, Object label, BoundsLocator locator) {
        STAMPShape shape = (STAMPShape) object;
        Map boundsObjects = ShapeLayoutUtil.groupByKind(locator.getChildElements(shape));
        Bounds calculatedBounds = DCFactory.eINSTANCE.createBounds();
        getBoundsCalculator(shape).calculateBounds(shape, shape, boundsObjects, locator, calculatedBounds);
        // Label values are computed relative to the shape bounds worked out just above and are
        // then looked up with the label object as the key.
        return (Point) getBoundsCalculator(shape).calculateLabelValues(boundsObjects, calculatedBounds, locator, Point.class).get(label);
    }

    public Dimension getLabelSize(Object object, Object label, BoundsLocator locator) {
        STAMPShape shape = (STAMPShape) object;
        Map boundsObjects = ShapeLayoutUtil.groupByKind(locator.getChildElements(shape));
        Bounds calculatedBounds = DCFactory.eINSTANCE.createBounds();
        getBoundsCalculator(shape).calculateBounds(shape, shape, boundsObjects, locator, calculatedBounds);
        // Same two-step calculation as getLabelLocation, but asking the calculator for Dimension
        // values instead of Point values.
        return (Dimension) getBoundsCalculator(shape).calculateLabelValues(boundsObjects, calculatedBounds, locator, Dimension.class).get(label);
    }

    /** Returns the label location when a label is edited, otherwise the shape location. */
    public Point getEditLocation(Object object, Object editElement, boolean isLabelEdit, BoundsLocator locator) {
        // Both conditions are required: a STAMPLabel edited with isLabelEdit false still gets the
        // shape's location.
        if (editElement instanceof STAMPLabel && isLabelEdit) {
            return getLabelLocation(object, editElement, locator);
        }
        return getShapeLocation(object, locator);
    }

    @Override
    protected boolean removeLabels(EditingDomain domain, Object owner, Set<Object> toRemove) {
        STAMPShape shape = (STAMPShape) owner;
        boolean changed = false;
        // Labels owned by this shape are taken out of the removal set so they are not removed
        // separately; the |= keeps the loop going for every label and records whether any was
        // present.
        for (STAMPLabel label : Iterables.filter(shape.getOwnedElements(), STAMPLabel.class)) {
            changed |= toRemove.remove(label);
        }
        // The superclass call is the left operand, so it always runs, and the result is true if it
        // or this loop changed the set.
        return super.removeLabels(domain, owner, toRemove) || changed;
    }

    @Override
    protected boolean canCreateChild(EditingDomain domain, EObject owner, EStructuralFeature feature, Object value, Collection<?> collection) {
        if (feature == STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__STAMP_MODEL_ELEMENT) {
            // The model element feature is checked with canAddValue and a count of 1 instead of
            // the superclass rules.
            return canAddValue(owner, feature, value, 1);
        }
        return super.canCreateChild(domain, owner, feature, value, collection);
    }

    @Override
    public void collectNotes(EditingDomain domain, Object owner, Collection<Object> toRemove) {
        // Every model element of the shape is cast to Element, so the model element list must hold
        // only Element instances.
        for (Iterator iterator = ((STAMPShape)owner).getModelElements().iterator(); iterator.hasNext();) {
            Element child = (Element) iterator.next();
            // A Note is added only when it is not yet in the collection, so repeated collection
            // passes do not add it twice.
            if ((child instanceof Note) && !toRemove.contains(child)) {
                toRemove.add(child);
            }
        }
        super.collectNotes(domain, owner, toRemove);
    }

    @Override
    public void collectLinkEnds(EditingDomain domain, Object owner, Collection<Object> toRemove) {
        for (Iterator iterator = ((STAMPShape)owner).getModelElements().iterator(); iterator.hasNext();) {
            Element child = (Element) iterator.next();
            // Every LinkEnd model element is added, without the presence check used for notes.
            if ((child instanceof LinkEnd)) {
                toRemove.add(child);
            }
        }
        super.collectLinkEnds(domain, owner, toRemove);
    }
    

    /** Delegates the value of a setting to {@link SettingValueResolver}. */
    protected Object getSettingValue(EObject object, EObject proxy, EObject resolved, EStructuralFeature.Setting setting, boolean property) {
        return SettingValueResolver.create(this, (STAMPShape) object, proxy, resolved, setting, property);
    }

    /** Return BoundsCalculator for a specified object. */
    public BoundsCalculator getBoundsCalculator(Object owner) {
        // A shape is replaced by its first model element, so the calculator depends on that
        // element's type; any other owner is switched on directly and must be an EObject.
        if (owner instanceof STAMPShape) {
            owner = DiagramElementUtil.getFirstModelElement((STAMPShape)owner);
        }
        // A new switch is created on each call; LinkEnd and Note map to the shared calculators in
        // ShapeLayoutUtil.
        return new EObjectSwitch<BoundsCalculator>() {
            @Override
            public BoundsCalculator caseLinkEnd(LinkEnd target) {
                return linkEndBounds(target);
            }

            public BoundsCalculator linkEndBounds(LinkEnd target) {
                return ShapeLayoutUtil.LINK_END_BOUNDS;
            }

            @Override
            public BoundsCalculator caseNote(Note target) {
                return noteBounds(target);
            }

            public BoundsCalculator noteBounds(Note target) {
                return ShapeLayoutUtil.NOTE_BOUNDS;
            }

            public BoundsCalculator unsupportedBounds(EObject target) {
                throw new UnsupportedOperationException();
            }

            @Override
            public BoundsCalculator defaultCase(EObject object) {
                // Any model element that is neither a LinkEnd nor a Note ends here, so layout
                // queries on such shapes throw UnsupportedOperationException.
                return unsupportedBounds(object);
            }
        }.doSwitch((EObject)owner);
    }

    @Override
    protected boolean removeLinkEnds(EditingDomain domain, Object owner, Set<Object> toRemove) {
        STAMPShape shape = (STAMPShape) owner;
        // The non-short-circuit | makes the link end check run even when the superclass already
        // changed the set; false is passed to the helper along with the callback.
        return super.removeLinkEnds(domain, owner, toRemove) | DiagramElementUtil.applyToModelElementOf(shape, LinkEnd.class, linkEnd -> {
            // A link end is scheduled only when its own shape is being removed and no diagram
            // other than the shape's diagram shows it.
            if (toRemove.contains(shape)) {
                Diagram diagram = EObjectUtil.getContainerOfType(Diagram.class, shape);
                if (isOnlyInDiagram(linkEnd, diagram)) {
                    return toRemove.add(linkEnd);
                }
            }
            return false;
        }, false);
    }

    private boolean isOnlyInDiagram(EObject modelElement, Diagram diagram) {
        // Each diagram element that refers to the model element through the model element feature
        // is checked for its containing diagram.
        for (DiagramElement referrer : Iterables.filter(FeatureQuery.forFeature(STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__STAMP_MODEL_ELEMENT).getReferencingObjects(modelElement), DiagramElement.class)) {
            Object referrerDiagram = EObjectUtil.getContainerOfType(Diagram.class, referrer);
            // One referrer in another diagram is enough to return false; for example, a link end
            // shown in two diagrams is kept when only one of its shapes is removed.
            if (referrerDiagram != diagram) {
                return false;
            }
        }
        // Also returns true when nothing refers to the element.
        return true;
    }

    @Override
    protected Collection<Object> getNoteAwareChildren(EditingDomain domain, EObject object) {
        Collection<Object> result = super.getNoteAwareChildren(domain, object);
        // The shape's Note model element, if found, is added to the children that note-aware
        // operations consider.
        addElement(result, DiagramElementUtil.findModelElement((DiagramElement) object, Note.class));
        return result;
    }

    @Override
    public boolean matchesNote(Object object, Pattern pattern) {
        Note note = DiagramElementUtil.findModelElement((STAMPShape) object, Note.class);
        if (note != null) {
            // A null body is matched as an empty string, and find() accepts a match anywhere, so
            // the pattern "risk" matches the body "high risk area".
            return pattern.matcher(Objects.toString(note.getBody(), "")).find();
        }
        return super.matchesNote(object, pattern);
    }

    @Override
    public void replaceInNote(Object object, Pattern pattern, String replacement) {
        Note note = DiagramElementUtil.findModelElement((STAMPShape) object, Note.class);
        if (note != null) {
            // A null body is first turned into an empty string and the replaced text is always
            // written back, so a null body becomes an empty string even when nothing matches.
            note.setBody(pattern.matcher(Objects.toString(note.getBody(), "")).replaceAll(replacement));
        } else {
            super.replaceInNote(object, pattern, replacement);
        }
    }

    @Override
    public String getTypeText(Object object) {
        // Objects that are not shapes, and shapes with no Note, use the superclass type text.
        if (!(object instanceof STAMPShape)) {
            return super.getTypeText(object);
        }
        Note note = DiagramElementUtil.findModelElement((STAMPShape)object, Note.class);
        if (note != null) {
            // Shapes that show a Note take their type text from the Note through the root adapter
            // factory, so they are labeled as notes.
            return LabelUtil.getTypeText(getRootAdapterFactory(), note);
        }
        return super.getTypeText(object);
    }

}
