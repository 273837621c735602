package net.dalvavo.stpa.stamp.notation.provider;

import app.CommandFactory;
import app.stamp.command.DiagramElementUtil;
import app.ReferenceHolder;

import java.util.Collection;
import java.util.List;

import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.stpa.stamp.Component;
import net.dalvavo.stpa.stamp.ControlStructure;
import net.dalvavo.stpa.stamp.STAMPPackage;
import net.dalvavo.stpa.stamp.STPAAnalysis;
import net.dalvavo.stpa.stamp.notation.STAMPControlLoopDiagram;
import net.dalvavo.stpa.stamp.notation.STAMPNotationPackage;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;

/**
 * This is the item provider adapter for a {@link net.dalvavo.stpa.stamp.notation.STAMPControlLoopDiagram} object.
 * <!-- begin-user-doc -->
 * <!-- end-user-doc -->
 */
public class STAMPControlLoopDiagramItemProvider
	extends STAMPDiagramItemProvider {
	/**
	 * This constructs an instance from a factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	public STAMPControlLoopDiagramItemProvider(AdapterFactory adapterFactory) {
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
		// first and Control Loop is appended last.
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);

			addControlLoopPropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	/**
	 * This adds a property descriptor for the Control Loop feature.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	protected void addControlLoopPropertyDescriptor(Object object) {
		// Control Loop is editable and single-line, with its choices sorted.
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_STAMPControlLoopDiagram_controlLoop_feature"),
				 getString("_UI_PropertyDescriptor_description", "_UI_STAMPControlLoopDiagram_controlLoop_feature", "_UI_STAMPControlLoopDiagram_type"),
				 STAMPNotationPackage.Literals.STAMP_CONTROL_LOOP_DIAGRAM__CONTROL_LOOP,
				 true,
				 false,
				 true,
				 null,
				 null,
				 null));
	}

	/**
	 * This returns STAMPControlLoopDiagram.gif.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	@Override
	public Object getImage(Object object) {
		return overlayImage(object, getResourceLocator().getImage("full/obj16/STAMPControlLoopDiagram"));
	}

	@Override
	protected boolean shouldComposeCreationImage() {
		return true;
	}

	/**
	 * This returns the label text for the adapted class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	@Override
	public String getText(Object object) {
		String label = ((STAMPControlLoopDiagram)object).getName();
		// A null or empty name gives the bare type label. A name such as "Loop A" gives the type
		// label, a space, then "Loop A".
		return label == null || label.length() == 0 ?
			getString("_UI_STAMPControlLoopDiagram_type") :
			getString("_UI_STAMPControlLoopDiagram_type") + " " + label;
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
	 * A {@link ReferenceHolder} supplies its own reference element and related diagram elements.
	 */
	@Override
	public Object createLocationPoint(EditingDomain viewerDomain, final Object element, final Object referenceNotationElement, final Collection<?> relatedDiagramElements) {
		// The holder's own reference element and related elements are used only when its reference
		// differs from the one passed and its related elements are non-null. Otherwise the given
		// arguments pass through unchanged.
		if (element instanceof ReferenceHolder && ((ReferenceHolder) element).getReferenceNotationElement() != referenceNotationElement) {
			if (((ReferenceHolder) element).getRelatedDiagramElements() != null) {
				return super.createLocationPoint(viewerDomain, element, ((ReferenceHolder) element).getReferenceNotationElement(), ((ReferenceHolder) element).getRelatedDiagramElements());
			}
		}
		return super.createLocationPoint(viewerDomain, element, referenceNotationElement, relatedDiagramElements);
	}

	/**
	 * Collects the child descriptors of the diagram's control loop.
	 */
	public void collectChildDescriptors(EditingDomain editingDomain, Object object, Collection<Object> newChildDescriptors) {
		// Descriptors are taken from the diagram's control loop, not from the diagram itself.
		collectElementChildDescriptors(newChildDescriptors, ((STAMPControlLoopDiagram) object).getControlLoop());
	}

	@Override
	protected org.eclipse.emf.common.command.Command createFeatureCommand(EditingDomain domain, Object owner,
			EObject object, EStructuralFeature feature, Object value, int index) {
		// The base command is built first, so every return path yields at least that command.
		final org.eclipse.emf.common.command.Command command = super.createFeatureCommand(domain, owner, object, feature, value, index);
		// The analysis is reached through the diagram's control loop, then the loop's owner.
		final STPAAnalysis analysis = ((STAMPControlLoopDiagram) object).getControlLoop().getOwner().getAnalysis();
		// When there are no control structures, the base command is returned unchanged.
		if (analysis.getControlStructures().isEmpty()) {
			return command;
		}
		// Only the first control structure receives components placed on this diagram.
		final ControlStructure cs = analysis.getControlStructures().get(0);
		if (value instanceof DiagramElement) {
			final Component component = DiagramElementUtil.findModelElement((DiagramElement) value, Component.class);
			// Chaining the add puts a newly placed component into the control structure. The
			// contains check prevents a second add of a component already there.
			if (component != null && !cs.getComponents().contains(component)) {
				return command.chain(CommandFactory.createAddCommand(domain, cs, STAMPPackage.Literals.CONTROL_STRUCTURE__COMPONENTS, component));
			}
		}
		return command;
	}

	@Override
	protected boolean isFeatureSettable(EObject target, EStructuralFeature feature, Object value) {
		// Only STPAAnalysis or Component objects qualify, and the superclass must also allow the
		// change.
		return (value instanceof STPAAnalysis || value instanceof Component) && super.isFeatureSettable(target, feature, value);
	}

}
