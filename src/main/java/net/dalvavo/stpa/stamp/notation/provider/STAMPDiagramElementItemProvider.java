package net.dalvavo.stpa.stamp.notation.provider;

import java.util.Collection;
import java.util.List;

import net.dalvavo.notation.provider.NotationItemProvider;
import net.dalvavo.stpa.stamp.notation.STAMPDiagramElement;
import net.dalvavo.stpa.stamp.notation.STAMPNotationFactory;
import net.dalvavo.stpa.stamp.notation.STAMPNotationPackage;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ViewerNotification;

/**
 * This is the item provider adapter for a {@link net.dalvavo.stpa.stamp.notation.STAMPDiagramElement} object.
 * <!-- begin-user-doc -->
 * <!-- end-user-doc -->
 */
public class STAMPDiagramElementItemProvider
	extends NotationItemProvider {
	/**
	 * This constructs an instance from a factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	public STAMPDiagramElementItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * This returns the property descriptors for the adapted class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	@Override
	public List<IItemPropertyDescriptor> getPropertyDescriptors(Object object) {
		// Descriptors are built once per provider and then cached. The inherited entries come
		// first and STAMP Model Element is appended last, so subclass entries follow it.
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);

			addSTAMPModelElementPropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	/**
	 * This adds a property descriptor for the STAMP Model Element feature.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	protected void addSTAMPModelElementPropertyDescriptor(Object object) {
		// STAMP Model Element is editable and single-line, with sorted choices and no image,
		// category or filter flags.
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
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	@Override
	public Collection<? extends EStructuralFeature> getChildrenFeatures(Object object) {
		// This list is built once per provider, with owned elements appended after the inherited
		// features. It drives getChildren and the choice of feature for add, remove and move
		// commands.
		if (childrenFeatures == null) {
			super.getChildrenFeatures(object);
			childrenFeatures.add(STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__OWNED_ELEMENTS);
		}
		return childrenFeatures;
	}

	@Override
	protected EStructuralFeature getChildFeature(Object object, Object child) {
		// The feature for a child is whatever the superclass picks.
		return super.getChildFeature(object, child);
	}

	protected boolean shouldComposeCreationImage() {
		return true;
	}

	/**
	 * This returns the label text for the adapted class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	public String getText(Object object) {
		// The label is the type name alone; no data from the object is used.
		return getString("_UI_STAMPDiagramElement_type");
	}

	/**
	 * This handles model notifications by calling {@link #updateChildren} to update any cached
	 * children and by creating a viewer notification, which it passes to {@link #fireNotifyChanged}.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	@Override
	public void notifyChanged(Notification notification) {
		updateChildren(notification);

		// A change to the owned elements refreshes content only, without a label update. The
		// superclass is not called for it.
		switch (notification.getFeatureID(STAMPDiagramElement.class)) {
			case STAMPNotationPackage.STAMP_DIAGRAM_ELEMENT__OWNED_ELEMENTS:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), true, false));
				return;
		}
		super.notifyChanged(notification);
	}

	/**
	 * This adds {@link org.eclipse.emf.edit.command.CommandParameter}s describing the children
	 * that can be created under this object.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	@Override
	protected void collectNewChildDescriptors(Collection<Object> newChildDescriptors, Object object) {
		super.collectNewChildDescriptors(newChildDescriptors, object);

		// Ten child kinds are offered, all under owned elements, and the list keeps this order.
		// Subclasses that call super inherit every one of them.
		newChildDescriptors.add
			(createChildParameter
				(STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__OWNED_ELEMENTS,
				 STAMPNotationFactory.eINSTANCE.createSTAMPControllerShape()));

		newChildDescriptors.add
			(createChildParameter
				(STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__OWNED_ELEMENTS,
				 STAMPNotationFactory.eINSTANCE.createSTAMPControlledProcessShape()));

		newChildDescriptors.add
			(createChildParameter
				(STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__OWNED_ELEMENTS,
				 STAMPNotationFactory.eINSTANCE.createSTAMPActuatorShape()));

		newChildDescriptors.add
			(createChildParameter
				(STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__OWNED_ELEMENTS,
				 STAMPNotationFactory.eINSTANCE.createSTAMPSensorShape()));

		newChildDescriptors.add
			(createChildParameter
				(STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__OWNED_ELEMENTS,
				 STAMPNotationFactory.eINSTANCE.createSTAMPControlActionEdge()));

		newChildDescriptors.add
			(createChildParameter
				(STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__OWNED_ELEMENTS,
				 STAMPNotationFactory.eINSTANCE.createSTAMPFeedbackEdge()));

		newChildDescriptors.add
			(createChildParameter
				(STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__OWNED_ELEMENTS,
				 STAMPNotationFactory.eINSTANCE.createSTAMPLineEdge()));

		newChildDescriptors.add
			(createChildParameter
				(STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__OWNED_ELEMENTS,
				 STAMPNotationFactory.eINSTANCE.createSTAMPTextShape()));

		newChildDescriptors.add
			(createChildParameter
				(STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__OWNED_ELEMENTS,
				 STAMPNotationFactory.eINSTANCE.createSTAMPNoteShape()));

		newChildDescriptors.add
			(createChildParameter
				(STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__OWNED_ELEMENTS,
				 STAMPNotationFactory.eINSTANCE.createSTAMPBoundaryShape()));
	}

	/**
	 * Return the resource locator for this item provider's resources.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	public ResourceLocator getResourceLocator() {
		// Strings and images for this provider, and for subclasses that do not override this,
		// resolve through STAMPNotationEditPlugin.INSTANCE.
		return STAMPNotationEditPlugin.INSTANCE;
	}

}
