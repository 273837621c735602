package net.dalvavo.notation.provider;

import app.stamp.command.BoundsLocator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.di.DIPackage;
import net.dalvavo.dd.di.Diagram;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.emf.edit.ClippedFragment;
import net.dalvavo.golf.geom2D.Point2D;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.common.command.IdentityCommand;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.command.AddCommand;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;

/**
 * Small replacement of the maker's notation framework (net.dalvavo.notation.provider), which can't
 * be had here: the base item provider of diagrams.
 */
public class DiagramItemProvider extends NotationItemProvider {

	public DiagramItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * Returns the features of the diagram's children: its owned diagram elements first.
	 */
	@Override
	public Collection<? extends EStructuralFeature> getChildrenFeatures(Object object) {
		if (childrenFeatures == null) {
			super.getChildrenFeatures(object);
			childrenFeatures.add(DIPackage.Literals.DIAGRAM_ELEMENT__OWNED_ELEMENT);
		}
		return childrenFeatures;
	}

	/**
	 * Returns the drop of the collection onto the diagram, wherever on it.
	 */
	@Override
	protected Command createDragAndDropCommand(EditingDomain domain, Object owner, float location, int operations,
			int operation, Collection<?> collection) {
		return createDropCommand(owner, domain, new CommandParameter(owner, null, collection));
	}

	/**
	 * Returns the command that drops the parameter's collection onto the diagram: adds what is no
	 * diagram element (a clipped fragment's elements in its place) where the diagram holds such
	 * objects. Diagram elements are left to {@link #createDropElementsCommand}, which the provider
	 * chains ahead, so that none is added twice.
	 */
	protected Command createDropCommand(Object diagram, EditingDomain domain, CommandParameter parameter) {
		List<Object> objects = new ArrayList<>();
		for (Object object : parameter.getCollection()) {
			if (object instanceof ClippedFragment fragment) {
				objects.addAll(fragment.getElements());
			} else if (!(object instanceof DiagramElement)) {
				objects.add(object);
			}
		}
		return objects.isEmpty() ? IdentityCommand.INSTANCE : AddCommand.create(domain, diagram, null, objects);
	}

	protected Object getDropOwner(CommandParameter parameter) {
		return parameter.getOwner();
	}

	/**
	 * Whether the diagram can hold every element of the fragment.
	 */
	protected boolean canDropFragment(ClippedFragment fragment, Diagram diagram) {
		return fragment.getElements().stream().allMatch(element -> diagram.eClass().getEAllContainments().stream()
			.anyMatch(reference -> reference.getEReferenceType().isInstance(element)));
	}

	/**
	 * Returns the command that puts the dropped elements into the feature of the diagram, or each
	 * into its own child feature when the feature is null.
	 */
	protected Command createDropElementsCommand(EditingDomain domain, Object owner, Diagram diagram,
			EStructuralFeature feature, List<?> elements) {
		CompoundCommand command = new CompoundCommand();
		for (Object element : elements) {
			command.append(createFeatureCommand(domain, owner, diagram,
				feature == null ? getChildFeature(diagram, element) : feature, element, CommandParameter.NO_INDEX));
		}
		return command;
	}

	/**
	 * Returns the remove command for the parameter.
	 */
	protected Command createRemoveCommand(Object owner, EditingDomain domain, CommandParameter parameter) {
		return super.factorRemoveCommand(domain, parameter);
	}

	/**
	 * EMF's removal from the diagram goes through {@link #createRemoveCommand(Object, EditingDomain, CommandParameter)}.
	 */
	@Override
	protected Command factorRemoveCommand(EditingDomain domain, CommandParameter parameter) {
		return createRemoveCommand(parameter.getOwner(), domain, parameter);
	}

	/**
	 * Returns the item that shows the child under the parent for the feature: the child itself.
	 */
	public Object createCompositeItem(Object parent, Object feature, Object child) {
		return child;
	}

	/**
	 * Returns where dropped or pasted items go, or null for no particular place.
	 */
	public Object createLocationPoint(EditingDomain domain, Object owner, Object targetObject, Collection<?> collection) {
		return null;
	}

	/**
	 * Returns a free location in the owner for the items: below what it holds, or its origin when
	 * it holds nothing placed; null when the owner is no diagram element.
	 */
	protected Point2D getReasonableLocation(Object owner, Collection<?> collection) {
		if (!(owner instanceof DiagramElement element)) {
			return null;
		}
		Bounds used = new BoundsLocator().computeBounds(element.eContents());
		return used == null ? new Point2D(0, 0) : new Point2D(used.getX(), used.getY() + used.getHeight());
	}

	public String getDiagramName(Object object) {
		return ((Diagram) object).getName();
	}

	/**
	 * Adds the new-child descriptors of the diagram.
	 */
	public void collectChildDescriptors(EditingDomain domain, Object object, Collection<Object> descriptors) {
		collectNewChildDescriptors(descriptors, object);
	}

	/**
	 * Adds the new-child descriptors of a model element, as its own item provider offers them.
	 */
	protected void collectElementChildDescriptors(Collection<Object> descriptors, EObject element) {
		Object provider = getRootAdapterFactory().adapt(element, IEditingDomainItemProvider.class);
		if (provider instanceof IEditingDomainItemProvider) {
			descriptors.addAll(((IEditingDomainItemProvider) provider).getNewChildDescriptors(element, null, null));
		}
	}
}
