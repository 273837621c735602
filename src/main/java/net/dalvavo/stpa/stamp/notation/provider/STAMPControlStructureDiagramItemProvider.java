/*
 * Provides the icon, label, property sheet entry and editing commands for a control structure
 * diagram. Property descriptors are built once and cached in the inherited list. Removing
 * component shapes also sets a component's in-diagram flag to false, in the same compound command,
 * when the removed shape is the only component shape that references it. Adding or setting a
 * diagram element whose model element is a Component appends that component to the diagram's
 * control structure if it is not already listed.
 */
package net.dalvavo.stpa.stamp.notation.provider;

import app.CommandFactory;
import app.stamp.command.DiagramElementUtil;
import app.stamp.command.FeatureQuery;

import com.google.common.collect.Iterables;

import java.util.Collection;
import java.util.List;

import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.stpa.stamp.Component;
import net.dalvavo.stpa.stamp.ControlStructure;
import net.dalvavo.stpa.stamp.STAMPPackage;
import net.dalvavo.stpa.stamp.STPAAnalysis;
import net.dalvavo.stpa.stamp.notation.STAMPComponentShape;
import net.dalvavo.stpa.stamp.notation.STAMPControlStructureDiagram;
import net.dalvavo.stpa.stamp.notation.STAMPNotationPackage;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;

/**
 * This is the item provider adapter for a {@link net.dalvavo.stpa.stamp.notation.STAMPControlStructureDiagram} object.
 * <!-- begin-user-doc -->
 * <!-- end-user-doc -->
 */
public class STAMPControlStructureDiagramItemProvider
	extends STAMPDiagramItemProvider {
	/**
	 * This constructs an instance from a factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	public STAMPControlStructureDiagramItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * This returns the property descriptors for the adapted class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	@Override
	public List<IItemPropertyDescriptor> getPropertyDescriptors(Object object) {
		// The list is built on the first call only, so the superclass descriptors come first and
		// this feature's descriptor is appended after them; later calls return the cached list.
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);

			addComponentExtractingTablePropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	/**
	 * This adds a property descriptor for the Component Extracting Table feature.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	protected void addComponentExtractingTablePropertyDescriptor(Object object) {
		// The flags mark the reference as settable, not multi-line, and with its choices sorted;
		// no image, category or filter flags are given.
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_STAMPControlStructureDiagram_componentExtractingTable_feature"),
				 getString("_UI_PropertyDescriptor_description", "_UI_STAMPControlStructureDiagram_componentExtractingTable_feature", "_UI_STAMPControlStructureDiagram_type"),
				 STAMPNotationPackage.Literals.STAMP_CONTROL_STRUCTURE_DIAGRAM__COMPONENT_EXTRACTING_TABLE,
				 true,
				 false,
				 true,
				 null,
				 null,
				 null));
	}

	/**
	 * This returns STAMPControlStructureDiagram.gif.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	@Override
	public Object getImage(Object object) {
		return overlayImage(object, getResourceLocator().getImage("full/obj16/STAMPControlStructureDiagram"));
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
		String label = ((STAMPControlStructureDiagram)object).getName();
		// A null or empty name gives the bare type label; a name such as "Main" gives the type
		// label, a space, then "Main".
		return label == null || label.length() == 0 ?
			getString("_UI_STAMPControlStructureDiagram_type") :
			getString("_UI_STAMPControlStructureDiagram_type") + " " + label;
	}

	/**
	 * This handles model notifications by calling {@link #updateChildren} to update any cached
	 * children and by creating a viewer notification, which it passes to {@link #fireNotifyChanged}.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	@Override
	public void notifyChanged(Notification notification) {
		// Cached children are updated before the superclass handles the notification.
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

	// Clears the component's flag when its only shape is removed.
	@Override
	protected Command createRemoveCommand(Object owner, EditingDomain domain, CommandParameter commandParameter) {
		// A CompoundCommand runs its parts in the order they were appended, so the flag changes
		// are placed before the actual removal.
		final CompoundCommand command = new CompoundCommand();
		// Only component shapes in the removed collection are checked; other elements go through
		// the superclass removal alone.
		final Iterable<STAMPComponentShape> shapes = Iterables.filter(commandParameter.getCollection(), STAMPComponentShape.class);
		for (final STAMPComponentShape shape : shapes) {
			final EObject component = DiagramElementUtil.getFirstModelElement(shape);
			// The check runs when the command is built, before anything is removed. For example,
			// if a component is referenced by shapes A and B and only A is removed, the check
			// returns false and the flag is left unchanged.
			if (isOnlyShapeReference(component, shape)) {
				command.append(SetCommand.create(domain, component, STAMPPackage.Literals.COMPONENT__IN_DIAGRAM, false));
			}
		}
		command.append(super.createRemoveCommand(owner, domain, commandParameter));
		return command;
	}

	private boolean isOnlyShapeReference(final EObject component, final STAMPComponentShape shape) {
		// Finds every object that refers to the component through the STAMP model element feature,
		// then keeps only the component shapes among them.
		final Iterable<STAMPComponentShape> shapes = Iterables.filter(FeatureQuery.forFeature(STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__STAMP_MODEL_ELEMENT).getReferencingObjects(component), STAMPComponentShape.class);
		for (final STAMPComponentShape componentShape : shapes) {
			if (shape != componentShape) {
				return false;
			}
		}
		// This is also reached when no component shape references the component at all.
		return true;
	}

	@Override
	protected Command createFeatureCommand(EditingDomain domain, Object owner,
			EObject object, EStructuralFeature feature, Object value, int index) {
		// The base command is built first; chaining keeps it ahead of the extra add command.
		final Command command = super.createFeatureCommand(domain, owner, object, feature, value, index);
		final STAMPControlStructureDiagram diagram = (STAMPControlStructureDiagram) object;
		if (value instanceof DiagramElement) {
			final Component component = DiagramElementUtil.findModelElement((DiagramElement) value, Component.class);
			// The control structure is looked up from the diagram itself. If the component or the
			// control structure is null, or the component is already listed, the base command is
			// returned unchanged, so no duplicate entry is added.
			final ControlStructure cs = DiagramElementUtil.findModelElement(diagram, ControlStructure.class);
			if (component != null && cs != null && !cs.getComponents().contains(component)) {
				return command.chain(CommandFactory.createAddCommand(domain, cs, STAMPPackage.Literals.CONTROL_STRUCTURE__COMPONENTS, component));
			}
		}
		return command;
	}

	@Override
	protected boolean isFeatureSettable(EObject target, EStructuralFeature feature, Object value) {
		// A value must be an STPAAnalysis or a Component before the superclass is asked; any other
		// value, including null, is rejected.
		return (value instanceof STPAAnalysis || value instanceof Component) && super.isFeatureSettable(target, feature, value);
	}

}
