package net.dalvavo.stpa.stamp.notation.provider;

import app.stamp.command.BoundsCalculator;
import app.stamp.command.ShapeLayoutUtil;

import java.util.Collection;
import java.util.List;

import net.dalvavo.stpa.stamp.notation.STAMPComponentShape;
import net.dalvavo.stpa.stamp.notation.STAMPNotationPackage;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ViewerNotification;

/**
 * This is the item provider adapter for a {@link net.dalvavo.stpa.stamp.notation.STAMPComponentShape} object.
 * <!-- begin-user-doc -->
 * <!-- end-user-doc -->
 */
public class STAMPComponentShapeItemProvider
	extends STAMPCompartmentableShapeItemProvider {
	/**
	 * This constructs an instance from a factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	public STAMPComponentShapeItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * This returns the property descriptors for the adapted class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	@Override
	public List<IItemPropertyDescriptor> getPropertyDescriptors(Object object) {
		// Descriptors are built once per provider and then cached. The superclass list is filled
		// first, so Is Omitted comes after the inherited entries.
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);

			addIsOmittedPropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	/**
	 * This adds a property descriptor for the Is Omitted feature.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	protected void addIsOmittedPropertyDescriptor(Object object) {
		// Is Omitted is editable and single-line, with unsorted choices and the boolean value
		// icon. It has no category and no filter flags.
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_STAMPComponentShape_isOmitted_feature"),
				 getString("_UI_PropertyDescriptor_description", "_UI_STAMPComponentShape_isOmitted_feature", "_UI_STAMPComponentShape_type"),
				 STAMPNotationPackage.Literals.STAMP_COMPONENT_SHAPE__IS_OMITTED,
				 true,
				 false,
				 false,
				 ItemPropertyDescriptor.BOOLEAN_VALUE_IMAGE,
				 null,
				 null));
	}

	/**
	 * This returns STAMPComponentShape.gif.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	@Override
	public Object getImage(Object object) {
		return overlayImage(object, getResourceLocator().getImage("full/obj16/STAMPComponentShape"));
	}

	@Override
	protected boolean shouldComposeCreationImage() {
		// Child-creation actions get a composed icon instead of a single plain one.
		return true;
	}

	/**
	 * This returns the label text for the adapted class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	@Override
	public String getText(Object object) {
		STAMPComponentShape stampComponentShape = (STAMPComponentShape)object;
		return getString("_UI_STAMPComponentShape_type") + " " + stampComponentShape.isVisible();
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

		// A change to the omitted flag updates only this shape's label, not its children. It returns
		// without passing the notification to the superclass.
		switch (notification.getFeatureID(STAMPComponentShape.class)) {
			case STAMPNotationPackage.STAMP_COMPONENT_SHAPE__IS_OMITTED:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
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
	}

	/**
	 * This returns the label text for {@link org.eclipse.emf.edit.command.CreateChildCommand}.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	@Override
	public String getCreateChildText(Object owner, Object feature, Object child, Collection<?> selection) {
		Object childFeature = feature;
		Object childObject = child;

		// Children added through owned elements or compartments get a label naming the child type,
		// the feature and the owner type. Any other feature falls back to the superclass wording.
		boolean qualify =
			childFeature == STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__OWNED_ELEMENTS ||
			childFeature == STAMPNotationPackage.Literals.STAMP_COMPARTMENTABLE_SHAPE__COMPARTMENT;

		if (qualify) {
			return getString
				("_UI_CreateChild_text2",
				 new Object[] { getTypeText(childObject), getFeatureText(childFeature), getTypeText(owner) });
		}
		return super.getCreateChildText(owner, feature, child, selection);
	}

	// Omitted shapes use the compact style.
	@Override
	public BoundsCalculator getBoundsCalculator(Object object) {
		// Any argument that is not a STAMPComponentShape throws ClassCastException here.
		STAMPComponentShape shape = (STAMPComponentShape) object;
		if (shape.isOmitted()) {
			return ShapeLayoutUtil.COMPACT_STYLE;
		} else {
			return super.getBoundsCalculator(object);
		}
	}
}
