package net.dalvavo.notation.provider;

import app.stamp.command.BoundsLocator;

import common.DropCommands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.dalvavo.dd.dc.Dimension;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.dd.di.Diagram;
import net.dalvavo.notation.Edge;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CommandWrapper;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.common.command.IdentityCommand;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.edit.command.AddCommand;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.command.CopyCommand;
import org.eclipse.emf.edit.command.DeleteCommand;
import org.eclipse.emf.edit.command.RemoveCommand;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemColorProvider;
import org.eclipse.emf.edit.provider.IItemFontProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;
import org.eclipse.emf.edit.provider.ViewerNotification;

/**
 * Small replacement of the maker's notation framework (net.dalvavo.notation.provider), which can't
 * be had here: the base item provider of diagram elements, with the hooks its subclasses share.
 */
public class NotationItemProvider extends ItemProviderAdapter implements IEditingDomainItemProvider,
		IStructuredItemContentProvider, ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource,
		IItemColorProvider, IItemFontProvider {

	public NotationItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * Returns the children shown under the object, as {@link #collectChildren} collects them, each
	 * once in the place it is first collected.
	 */
	@Override
	public Collection<?> getChildren(Object object) {
		Collection<Object> children = new LinkedHashSet<>();
		collectChildren(AdapterFactoryEditingDomain.getEditingDomainFor(object), object, children);
		return new ArrayList<>(children);
	}

	/**
	 * Adds the children shown under the object to the collection: those of its children features.
	 */
	public void collectChildren(EditingDomain domain, Object object, Collection<Object> children) {
		children.addAll(super.getChildren(object));
	}

	/**
	 * Tells the viewers of a change of a feature that no subclass told of, as generated providers
	 * do: a containment feature's change refreshes the content, any other updates the label.
	 */
	@Override
	public void notifyChanged(Notification notification) {
		if (notification.getFeature() instanceof EStructuralFeature feature) {
			boolean contents = feature instanceof EReference reference && reference.isContainment();
			fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), contents, !contents));
		}
	}

	/**
	 * Takes out of the set what goes with the object; returns whether the set changed.
	 */
	protected boolean removeFromSet(EditingDomain domain, Object object, Set<Object> set) {
		return false;
	}

	/**
	 * Returns the value of a feature key; a model feature is read from the object, other keys have
	 * no value here.
	 */
	public Object getFeatureValue(Object object, Object feature) {
		return feature instanceof EStructuralFeature ? ((EObject) object).eGet((EStructuralFeature) feature) : null;
	}

	/**
	 * Returns the size of the label's text, wrapped at the width of its owner: the layout's text
	 * metric. The {@link app.stamp.command.LabelSizer} of shape and edge providers.
	 */
	public Dimension computeSize(Object label, BoundsLocator locator) {
		return locator.computeSize(locator.getBounds(locator.getElement(label)), label);
	}

	/**
	 * Returns where the edge's labels are anchored: halfway along its route.
	 */
	public Point getLabelPosition(Object edge, Object label, BoundsLocator locator) {
		return locator.getMidpoint((Edge) edge);
	}

	/**
	 * Whether the value may go into the feature of the owner: while the feature has room for it.
	 */
	protected boolean canCreateChild(EditingDomain domain, EObject owner, EStructuralFeature feature, Object value,
			Collection<?> collection) {
		return canAddValue(owner, feature, value, feature.getUpperBound());
	}

	/**
	 * Whether adding the value keeps the feature within the upper bound (-1: unbounded).
	 */
	protected boolean canAddValue(EObject owner, EStructuralFeature feature, Object value, int upperBound) {
		if (!feature.isMany() || upperBound < 0) {
			return true;
		}
		Collection<?> values = (Collection<?>) owner.eGet(feature);
		return values.contains(value) || values.size() < upperBound;
	}

	/**
	 * Whether the value may be set into the feature of the target.
	 */
	protected boolean isFeatureSettable(EObject target, EStructuralFeature feature, Object value) {
		return feature.isChangeable() && isValidValue(target, value, feature);
	}

	/**
	 * Returns the command that moves the value into the feature of the object at the index, out of
	 * the container it is in.
	 */
	protected Command createFeatureCommand(EditingDomain domain, Object owner, EObject object, EStructuralFeature feature,
			Object value, int index) {
		return DropCommands.createMoveCommand(domain, object, feature, Collections.singleton(value), index);
	}

	/**
	 * Returns the command that copies the object; the owner is the object the command was asked of.
	 */
	protected Command createCopyCommand(EditingDomain domain, Object owner, EObject object, CopyCommand.Helper helper) {
		return super.createCopyCommand(domain, object, helper);
	}

	/**
	 * EMF's copy of the owner goes through the copy hook of four arguments.
	 */
	@Override
	protected Command createCopyCommand(EditingDomain domain, EObject owner, CopyCommand.Helper helper) {
		return createCopyCommand(domain, owner, owner, helper);
	}

	/**
	 * Removes the parameter's objects with what goes with them. First each selected object's
	 * provider adjusts the set: a shape's adds the link ends only it shows and the shape of a selected
	 * label (while the label is still in the set), then takes out labels, which go with their shape;
	 * removeFromSet takes out what goes with another object. Then each object leaves the feature that
	 * contains it. A set left empty removes nothing.
	 */
	@Override
	protected Command factorRemoveCommand(EditingDomain domain, CommandParameter parameter) {
		Set<Object> set = new LinkedHashSet<>(parameter.getCollection());
		for (Object object : parameter.getCollection()) {
			Object provider = getRootAdapterFactory().adapt(object, IEditingDomainItemProvider.class);
			if (provider instanceof ShapeItemProvider shapes && set.contains(object)) {
				shapes.removeLinkEnds(domain, object, set);
				shapes.addLinkedShape(domain, object, set);
				shapes.removeLabels(domain, object, set);
			}
			if (provider instanceof NotationItemProvider notation && set.contains(object)) {
				notation.removeFromSet(domain, object, set);
			}
		}
		CompoundCommand command = new CompoundCommand();
		for (Object object : set) {
			if (object instanceof EObject eObject && eObject.eContainer() != null) {
				command.append(createRemoveFromContainerCommand(domain, eObject));
			}
		}
		return command.isEmpty() ? IdentityCommand.INSTANCE : command;
	}

	/**
	 * Returns the command that removes the object from the feature that contains it, a shape after
	 * its own work; it does nothing when the removal of another part of the same selection (EMF
	 * removes a selection parent by parent) took the object out first.
	 */
	private Command createRemoveFromContainerCommand(EditingDomain domain, EObject object) {
		EObject container = object.eContainer();
		CompoundCommand removal = new CompoundCommand();
		if (getRootAdapterFactory().adapt(object, IEditingDomainItemProvider.class) instanceof ShapeItemProvider shapes) {
			Command before = shapes.createRemoveCommand(domain, object);
			if (before.canExecute()) {
				removal.append(before);
			}
		}
		removal.append(RemoveCommand.create(domain, container, object.eContainmentFeature(), object));
		return new CommandWrapper(removal) {
			private boolean removes;

			@Override
			public void execute() {
				removes = object.eContainer() == container;
				if (removes) {
					super.execute();
				}
			}

			@Override
			public void undo() {
				if (removes) {
					super.undo();
				}
			}

			@Override
			public void redo() {
				if (removes) {
					super.redo();
				}
			}
		};
	}

	/**
	 * Returns the command that deletes the diagram elements from the model with what their providers
	 * collect (a shape's children for removal, notes and link ends; an edge's model elements), all
	 * removed as one selection.
	 */
	public Command createDeleteCommand(EditingDomain domain, Collection<?> elements) {
		Set<Object> objects = new LinkedHashSet<>(elements);
		for (Object element : elements) {
			Object provider = getRootAdapterFactory().adapt(element, IEditingDomainItemProvider.class);
			if (provider instanceof ShapeItemProvider shapes) {
				objects.addAll(shapes.getChildrenForRemoval(element));
				shapes.collectNotes(domain, element, objects);
				shapes.collectLinkEnds(domain, element, objects);
			} else if (provider instanceof EdgeItemProvider edges) {
				edges.collectModelElements(domain, element, objects);
			}
		}
		return new DeleteCommand(domain, objects) {
			@Override
			protected void prepareCommand() {
				append(factorRemoveCommand(domain, new CommandParameter(null, null, objects)));
			}
		};
	}

	/**
	 * Returns the command that stores the new diagram of the owner where the object's kind keeps it.
	 */
	public Command getCreateDiagramCommand(EditingDomain domain, EObject owner, Diagram diagram) {
		return createDiagramCommand(domain, owner, diagram);
	}

	/**
	 * Returns the command that stores a new diagram of the owner: in the owner's resource.
	 */
	protected Command createDiagramCommand(EditingDomain domain, EObject owner, Diagram diagram) {
		Resource resource = owner.eResource();
		return resource == null ? UnexecutableCommand.INSTANCE : new AddCommand(domain, resource.getContents(), diagram);
	}
}
