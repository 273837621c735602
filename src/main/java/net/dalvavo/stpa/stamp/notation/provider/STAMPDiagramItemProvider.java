/*
 * Adapts STAMP diagrams for the editing UI: it supplies property sheet entries, tree children,
 * icons, labels and the commands that edit, drop and create diagram content. Property and
 * child-feature lists are built lazily on first request and cached in inherited fields, with the
 * superclass entries always added first. Set, replace and remove commands treat the reference
 * style feature as a subset of the general style feature, so changing either keeps the other
 * consistent. Dropping first checks any clipped fragment, then tries the inherited drop and falls
 * back to a single resolved target, and finally puts a drop of any STAMP diagram elements in
 * front.
 */
package net.dalvavo.stpa.stamp.notation.provider;

import app.stamp.command.BoundsLocator;
import common.ClippedFragmentUtil;
import common.DropCommands;
import app.stamp.command.InitializeStampElementCommand;
import common.StampCompositeItem;
import app.stamp.command.StampNotationCommand;
import common.TargetResolver;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.di.DIPackage;
import net.dalvavo.dd.di.Diagram;
import net.dalvavo.emf.edit.ClippedFragment;
import net.dalvavo.notation.NotationFactory;
import net.dalvavo.notation.NotationPackage;
import net.dalvavo.stpa.stamp.notation.STAMPDiagram;
import net.dalvavo.stpa.stamp.notation.STAMPDiagramElement;
import net.dalvavo.stpa.stamp.notation.STAMPNotationFactory;
import net.dalvavo.stpa.stamp.notation.STAMPNotationPackage;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ViewerNotification;
import org.eclipse.uml2.common.edit.command.SubsetSupersetReplaceCommand;
import org.eclipse.uml2.common.edit.command.SubsetSupersetSetCommand;
import org.eclipse.uml2.common.edit.command.SupersetRemoveCommand;

public class STAMPDiagramItemProvider extends net.dalvavo.notation.provider.DiagramItemProvider {
	/**
	 * The factory must be a ComposeableAdapterFactory, because each property descriptor casts it
	 * to reach the root adapter factory; any other factory fails with a ClassCastException when
	 * descriptors are first built.
	 */
	public STAMPDiagramItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	@Override
	public List<IItemPropertyDescriptor> getPropertyDescriptors(Object object) {
		// The null check makes the list build only once per provider instance. The superclass call
		// must run first because it creates the list that the three add methods then append to.
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);

			addReferenceStylePropertyDescriptor(object);
			addSTAMPModelElementPropertyDescriptor(object);
			addOwnerPropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	/**
	 * This adds a property descriptor for the Reference Style feature.
	 */
	protected void addReferenceStylePropertyDescriptor(Object object) {
		// The flags make the property editable and single-line, with sorted choices. It has no
		// static image, category or filter flags. The other two descriptors below use the same
		// settings.
		itemPropertyDescriptors.add(createItemPropertyDescriptor(
				((ComposeableAdapterFactory) adapterFactory)
						.getRootAdapterFactory(), getResourceLocator(),
				getString("_UI_DiagramElement_referenceStyle_feature"),
				getString("_UI_PropertyDescriptor_description", "_UI_DiagramElement_referenceStyle_feature",
						"_UI_DiagramElement_type"), NotationPackage.Literals.DIAGRAM_ELEMENT__REFERENCE_STYLE,
				true, false, true, null, null, null));
	}

	/**
	 * This adds a property descriptor for the STAMP Model Element feature.
	 */
	protected void addSTAMPModelElementPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add(createItemPropertyDescriptor(
				((ComposeableAdapterFactory) adapterFactory)
						.getRootAdapterFactory(),
				getResourceLocator(),
				getString("_UI_STAMPDiagramElement_STAMPModelElement_feature"),
				getString("_UI_PropertyDescriptor_description", "_UI_STAMPDiagramElement_STAMPModelElement_feature",
						"_UI_STAMPDiagramElement_type"),
				STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__STAMP_MODEL_ELEMENT, true, false, true, null, null, null));
	}

	/**
	 * This adds a property descriptor for the Owner feature.
	 */
	protected void addOwnerPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add(createItemPropertyDescriptor(
				((ComposeableAdapterFactory) adapterFactory)
						.getRootAdapterFactory(), getResourceLocator(),
				getString("_UI_STAMPDiagram_owner_feature"),
				getString("_UI_PropertyDescriptor_description", "_UI_STAMPDiagram_owner_feature",
						"_UI_STAMPDiagram_type"), STAMPNotationPackage.Literals.STAMP_DIAGRAM__OWNER,
				true, false, true, null, null, null));
	}

	/**
	 * This specifies how to implement {@link #getChildren} and is used to
	 * deduce an appropriate feature for an
	 * {@link org.eclipse.emf.edit.command.AddCommand},
	 * {@link org.eclipse.emf.edit.command.RemoveCommand} or
	 * {@link org.eclipse.emf.edit.command.MoveCommand} in
	 * {@link #createCommand}.
	 */
	@Override
	public Collection<? extends EStructuralFeature> getChildrenFeatures(
			Object object) {
		// Also lazily cached: the superclass fills the inherited list, and the STAMP elements
		// containment is appended once, after the inherited child features.
		if (childrenFeatures == null) {
			super.getChildrenFeatures(object);
			childrenFeatures.add(STAMPNotationPackage.Literals.STAMP_DIAGRAM__STAMP_ELEMENTS);
		}
		return childrenFeatures;
	}

	/**
	 * Delegates unchanged, so the child feature is chosen exactly as the superclass does,
	 * including for STAMP elements.
	 */
	@Override
	protected EStructuralFeature getChildFeature(Object object, Object child) {
		return super.getChildFeature(object, child);
	}

	/**
	 * This returns the STAMPDiagram image.
	 */
	@Override
	public Object getImage(Object object) {
		// The base icon passes through overlayImage, so any overlay the framework applies still
		// shows on top of it.
		return overlayImage(object, getResourceLocator().getImage("full/obj16/STAMPDiagram"));
	}

	@Override
	protected boolean shouldComposeCreationImage() {
		// Returning true makes create-child actions use a composed creation image.
		return true;
	}

	/**
	 * This returns the label text for the adapted class.
	 */
	@Override
	public String getText(Object object) {
		// A diagram named "Main" is shown as the type label, a space, then "Main". A null or empty
		// name shows only the type label, with no trailing space.
		String label = ((STAMPDiagram) object).getName();
		return label == null || label.length() == 0 ? getString("_UI_STAMPDiagram_type") : getString("_UI_STAMPDiagram_type")
				+ " " + label;
	}

	@Override
	public void notifyChanged(Notification notification) {
		// Children are updated before any viewer notification fires, so a refreshed viewer sees
		// the current child list.
		updateChildren(notification);

		// A change to the STAMP elements fires a content refresh without a label update and
		// returns early, so the superclass handling is skipped for it. Every other feature goes to
		// the superclass.
		switch (notification.getFeatureID(STAMPDiagram.class)) {
		// The STAMP elements only need a content refresh of the viewer.
		case STAMPNotationPackage.STAMP_DIAGRAM__STAMP_ELEMENTS:
			fireNotifyChanged(new ViewerNotification(notification,
					notification.getNotifier(), true, false));
			return;
		default:
			super.notifyChanged(notification);
			return;
		}
	}

	/**
	 * This adds {@link org.eclipse.emf.edit.command.CommandParameter}s describing the
	 * children that can be created under this object.
	 */
	@Override
	protected void collectNewChildDescriptors(Collection<Object> newChildDescriptors, Object object) {
		// The inherited descriptors come first, then one descriptor per STAMP element kind, ten in
		// all. Each uses a fresh instance from the factory and targets the STAMP elements
		// containment.
		super.collectNewChildDescriptors(newChildDescriptors, object);

		newChildDescriptors.add(createChildParameter(STAMPNotationPackage.Literals.STAMP_DIAGRAM__STAMP_ELEMENTS,
				STAMPNotationFactory.eINSTANCE.createController()));

		newChildDescriptors.add(createChildParameter(STAMPNotationPackage.Literals.STAMP_DIAGRAM__STAMP_ELEMENTS,
				STAMPNotationFactory.eINSTANCE.createControlledProcess()));

		newChildDescriptors.add(createChildParameter(STAMPNotationPackage.Literals.STAMP_DIAGRAM__STAMP_ELEMENTS,
				STAMPNotationFactory.eINSTANCE.createActuator()));

		newChildDescriptors.add(createChildParameter(STAMPNotationPackage.Literals.STAMP_DIAGRAM__STAMP_ELEMENTS,
				STAMPNotationFactory.eINSTANCE.createSensor()));
		
		newChildDescriptors.add(createChildParameter(STAMPNotationPackage.Literals.STAMP_DIAGRAM__STAMP_ELEMENTS,
				STAMPNotationFactory.eINSTANCE.createControlAction()));
		
		newChildDescriptors.add(createChildParameter(STAMPNotationPackage.Literals.STAMP_DIAGRAM__STAMP_ELEMENTS,
				STAMPNotationFactory.eINSTANCE.createFeedback()));
				
		newChildDescriptors.add(createChildParameter(STAMPNotationPackage.Literals.STAMP_DIAGRAM__STAMP_ELEMENTS,
				STAMPNotationFactory.eINSTANCE.createComment()));
		
		newChildDescriptors.add(createChildParameter(STAMPNotationPackage.Literals.STAMP_DIAGRAM__STAMP_ELEMENTS,
				STAMPNotationFactory.eINSTANCE.createProcessModel()));
		
		newChildDescriptors.add(createChildParameter(STAMPNotationPackage.Literals.STAMP_DIAGRAM__STAMP_ELEMENTS,
				STAMPNotationFactory.eINSTANCE.createDisturbance()));
		
		newChildDescriptors.add(createChildParameter(STAMPNotationPackage.Literals.STAMP_DIAGRAM__STAMP_ELEMENTS,
				STAMPNotationFactory.eINSTANCE.createControlAlgorithm()));
	}

	/**
	 * Return the resource locator for this item provider's resources.
	 */
	@Override
	public ResourceLocator getResourceLocator() {
		// All getString lookups and the icon path in getImage resolve through this plugin
		// instance.
		return STAMPNotationEditPlugin.INSTANCE;
	}

	@Override
	protected Command createRemoveCommand(EditingDomain domain, EObject owner, EStructuralFeature feature,
			Collection<?> collection) {
		// Removing values from the reference style also removes them from the style feature, which
		// is given as its superset. Other features use the inherited remove.
		if (feature == NotationPackage.Literals.DIAGRAM_ELEMENT__REFERENCE_STYLE) {
			return new SupersetRemoveCommand(domain, owner, feature,
					new EStructuralFeature[] { DIPackage.Literals.DIAGRAM_ELEMENT__STYLE },
					collection);
		}
		return super.createRemoveCommand(domain, owner, feature, collection);
	}

	@Override
	protected Command createReplaceCommand(EditingDomain domain, EObject owner, EStructuralFeature feature, Object value,
			Collection<?> collection) {
		// A replace in the reference style is mirrored in the style superset, so the replaced
		// value does not stay behind in style.
		if (feature == NotationPackage.Literals.DIAGRAM_ELEMENT__REFERENCE_STYLE) {
			return new SubsetSupersetReplaceCommand(domain, owner, feature,
					new EStructuralFeature[] { DIPackage.Literals.DIAGRAM_ELEMENT__STYLE },
					null,
					value, collection);
		}
		return super.createReplaceCommand(domain, owner, feature, value, collection);
	}

	@Override
	protected Command createSetCommand(EditingDomain domain, EObject owner, EStructuralFeature feature, Object value) {
		// Setting style passes reference style as its subset, and setting reference style passes
		// style as its superset. This way a set on either side updates both, and the two never
		// disagree.
		if (feature == DIPackage.Literals.DIAGRAM_ELEMENT__STYLE) {
			return new SubsetSupersetSetCommand(domain, owner, feature,
					null,
					new EStructuralFeature[] { NotationPackage.Literals.DIAGRAM_ELEMENT__REFERENCE_STYLE },
					value);
		} else if (feature == NotationPackage.Literals.DIAGRAM_ELEMENT__REFERENCE_STYLE) {
			return new SubsetSupersetSetCommand(domain, owner, feature,
					new EStructuralFeature[] { DIPackage.Literals.DIAGRAM_ELEMENT__STYLE },
					null,
					value);
		}
		return super.createSetCommand(domain, owner, feature, value);
	}

	@Override
	protected Command createCreateChildCommand(EditingDomain domain, EObject owner, EStructuralFeature feature,
			Object value, int index, Collection<?> collection) {
		// The superclass builds the child command first. Only children created under the owned
		// element feature get an initialization command chained in front of it. The STAMP elements'
		// new children are bare diagram elements with no model element to initialize from.
		Command result = super.createCreateChildCommand(domain, owner, feature,
				value, index, collection);
		if (feature == DIPackage.Literals.DIAGRAM_ELEMENT__OWNED_ELEMENT) {
			result = new InitializeStampElementCommand(domain, owner, value, index).chain(result);
		}
		return result;
	}

	@Override
	protected Command createDropCommand(Object o, EditingDomain domain, CommandParameter commandParameter) {
		// The drop target must be a Diagram, or the cast fails. The owner is read from the
		// parameter before any command is built, because the fallback path needs it.
		Diagram diagram = (Diagram) o;
		Object owner = getDropOwner(commandParameter);
		Collection<?> collection = commandParameter.getCollection();
		ClippedFragment clippedFragment = ClippedFragmentUtil.getClippedFragment(collection);
		// A null fragment means the dropped collection is not a clipped fragment, so the fragment
		// check is skipped. A fragment that fails the check stops the drop outright.
		if (clippedFragment != null && !canDropFragment(clippedFragment, diagram)) {
			return UnexecutableCommand.INSTANCE;
		}
		Command command = super.createDropCommand(o, domain, commandParameter);
		if (!command.canExecute()) {
			// The failed command is disposed before it is replaced, so it is not left holding its
			// state.
			command.dispose();

			// Retry against the single target resolved from the owner.
			Collection<?> targets = TargetResolver.resolveTargets(owner);
			// Exactly one target is required. Zero targets, or two or more ambiguous ones, make
			// the drop unexecutable.
			if (targets.size() != 1) {
				return UnexecutableCommand.INSTANCE;
			}

			command = DropCommands.createDropCommand(domain, owner, (EObject) targets.iterator().next(), null, collection);
		}

		// Only dropped items that are STAMP diagram elements are kept, in their original order. If
		// there are none, the command from above is returned as it is.
		List<?> stampElements = collection.stream().filter(STAMPDiagramElement.class::isInstance)
				.collect(Collectors.toList());
		if (!stampElements.isEmpty()) {
			// Chaining puts the STAMP element drop first, so it executes before the main drop
			// command.
			return createDropElementsCommand(domain, owner, diagram, null, stampElements).chain(command);
		}

		return command;
	}

	@Override
	public Object createCompositeItem(Object parent, Object feature, Object child) {
		// The composite item receives feature, child, then parent, which is not the order of this
		// method's own parameters.
		return new StampCompositeItem(
				getRootAdapterFactory(),
				feature,
				child,
				parent);
	}

	@Override
	public Object createLocationPoint(EditingDomain domain, Object owner, Object targetObject,
			Collection<?> collection) {
		// A null location means no point can be offered, so the method returns null.
		net.dalvavo.golf.geom2D.Point2D reasonableLocation = getReasonableLocation(owner, collection);

		if (reasonableLocation != null) {
			final Bounds bounds = new BoundsLocator().computeBounds(collection);
			if (bounds == null) {
				return NotationFactory.eINSTANCE.createPoint(reasonableLocation.x,
						reasonableLocation.y);
			}

			// The point is the location minus the top-left corner of the dropped items' bounds.
			// For example, location (100, 80) with bounds at (20, 30) gives (80, 50). With no
			// bounds, the location is used unchanged.
			return NotationFactory.eINSTANCE.createPoint(reasonableLocation.x - bounds.getX(),
					reasonableLocation.y - bounds.getY());
		}

		return null;
	}

	@Override
	public String getDiagramName(Object object) {
		// Returns the raw name, which may be null or empty. Unlike getText, there is no type-label
		// fallback.
		return ((STAMPDiagram) object).getName();
	}

	@Override
	protected Command createDiagramCommand(EditingDomain domain, EObject owner, Diagram targetDiagram) {
		// Diagram creation for an owner is handed to a StampNotationCommand built from the domain,
		// the owner and the target diagram.
		return new StampNotationCommand(domain, owner, targetDiagram);
	}
}
