package net.dalvavo.stpa.stamp.notation.provider;

import java.util.Collection;
import java.util.List;

import net.dalvavo.stpa.stamp.notation.STAMPGraphicalShape;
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
 * This is the item provider adapter for a {@link net.dalvavo.stpa.stamp.notation.STAMPGraphicalShape} object.
 * <!-- begin-user-doc -->
 * <!-- end-user-doc -->
 * @generated
 */
public class STAMPGraphicalShapeItemProvider
	extends net.dalvavo.notation.provider.GraphicalShapeItemProvider
{
	/**
	 * This constructs an instance from a factory and a notifier.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public STAMPGraphicalShapeItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * This returns the property descriptors for the adapted class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public List<IItemPropertyDescriptor> getPropertyDescriptors(Object object) {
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
	 * @generated
	 */
	protected void addSTAMPModelElementPropertyDescriptor(Object object) {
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
	 * @generated
	 */
	@Override
	public Collection<? extends EStructuralFeature> getChildrenFeatures(Object object) {
		if (childrenFeatures == null) {
			super.getChildrenFeatures(object);
			childrenFeatures.add(STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__CHILDREN);
		}
		return childrenFeatures;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EStructuralFeature getChildFeature(Object object, Object child) {
		return super.getChildFeature(object, child);
	}

	/**
	 * This returns the image of the superclass.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object getImage(Object object) {
		return super.getImage(object);
	}

	/**
	 * <!-- begin-user-doc -->
	 * Composes the creation image on the type's image.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected boolean shouldComposeCreationImage() {
		return true;
	}

	/**
	 * This returns the label text for the adapted class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String getText(Object object) {
		STAMPGraphicalShape stampGraphicalShape = (STAMPGraphicalShape)object;
		return getString("_UI_STAMPGraphicalShape_type") + " " + stampGraphicalShape.isVisible();
	}

	/**
	 * This handles model notifications by calling {@link #updateChildren} to update any cached
	 * children and by creating a viewer notification, which it passes to {@link #fireNotifyChanged}.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void notifyChanged(Notification notification) {
		updateChildren(notification);

		switch (notification.getFeatureID(STAMPGraphicalShape.class)) {
			case STAMPNotationPackage.STAMP_GRAPHICAL_SHAPE__OWNED_ELEMENTS:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), true, false));
				return;
		}
		super.notifyChanged(notification);
	}

	/**
	 * This adds to the collection of {@link org.eclipse.emf.edit.command.CommandParameter}s describing all of the children
	 * that can be created under this object.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	protected void collectNewChildDescriptors(Collection<Object> newChildDescriptors, Object object) {
		super.collectNewChildDescriptors(newChildDescriptors, object);

		newChildDescriptors.add
			(createChildParameter
				(STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__CHILDREN,
				 STAMPNotationFactory.eINSTANCE.createSTAMPShape()));

		newChildDescriptors.add
			(createChildParameter
				(STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__CHILDREN,
				 STAMPNotationFactory.eINSTANCE.createSTAMPEdge()));

		newChildDescriptors.add
			(createChildParameter
				(STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__CHILDREN,
				 STAMPNotationFactory.eINSTANCE.createSTAMPLabel()));

		newChildDescriptors.add
			(createChildParameter
				(STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__CHILDREN,
				STAMPNotationFactory.eINSTANCE.createSTAMPCompartment()));

		newChildDescriptors.add
			(createChildParameter
				(STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__CHILDREN,
				STAMPNotationFactory.eINSTANCE.createSTAMPCompartmentableShape()));

		newChildDescriptors.add
			(createChildParameter
				(STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__CHILDREN,
				STAMPNotationFactory.eINSTANCE.createSTAMPGraphicalShape()));

		newChildDescriptors.add
			(createChildParameter(
				STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__CHILDREN,
				STAMPNotationFactory.eINSTANCE.createSTAMPImageShape()));
		newChildDescriptors.add
		(createChildParameter(
			STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__CHILDREN,
			STAMPNotationFactory.eINSTANCE.createSTAMPTextShape()));
		newChildDescriptors.add
		(createChildParameter(
			STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__CHILDREN,
			STAMPNotationFactory.eINSTANCE.createSTAMPNoteShape()));
		newChildDescriptors.add
		(createChildParameter(
			STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__CHILDREN,
			STAMPNotationFactory.eINSTANCE.createSTAMPFrameShape()));
	}

	/**
	 * Return the resource locator for this item provider's resources.
	 * 
	 */
	@Override
	public ResourceLocator getResourceLocator() {
		return STAMPNotationEditPlugin.INSTANCE;
	}
}
