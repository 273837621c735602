package net.dalvavo.notation.provider;

import app.EdgeEnd;
import app.stamp.command.BoundsLocator;
import app.stamp.command.LabelSizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dc.Dimension;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.notation.NotationFactory;
import net.dalvavo.notation.NotationPackage;
import net.dalvavo.notation.Shape;
import net.dalvavo.notation.Size;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.common.command.IdentityCommand;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ItemPropertyDescriptorDecorator;

/**
 * Small replacement of the maker's notation framework (net.dalvavo.notation.provider), which can't
 * be had here: the base item provider of shapes.
 */
public class ShapeItemProvider extends NotationItemProvider implements LabelSizer {

	public ShapeItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * Returns the location of the shape, or null when it has none.
	 */
	public Point getShapeLocation(Object object, BoundsLocator locator) {
		return NotationUtil.getLocation((Shape) object, locator);
	}

	/**
	 * Returns the bounds of the element that owns the object, or null.
	 */
	protected Bounds getParentBounds(Object object, BoundsLocator locator) {
		return locator.getBounds(((DiagramElement) object).getOwningElement());
	}

	/**
	 * Takes out of the set the labels that go with the object; returns whether the set changed.
	 */
	protected boolean removeLabels(EditingDomain domain, Object object, Set<Object> set) {
		return false;
	}

	/**
	 * Adds to the set the shape linked to the object; returns whether the set changed.
	 */
	protected boolean addLinkedShape(EditingDomain domain, Object object, Set<Object> set) {
		return false;
	}

	/**
	 * Adjusts the link ends in the set for the object; returns whether the set changed.
	 */
	protected boolean removeLinkEnds(EditingDomain domain, Object object, Set<Object> set) {
		return false;
	}

	/**
	 * Adds the notes to delete with the shape.
	 */
	public void collectNotes(EditingDomain domain, Object object, Collection<Object> collection) {
	}

	/**
	 * Adds the link ends to delete with the shape.
	 */
	public void collectLinkEnds(EditingDomain domain, Object object, Collection<Object> collection) {
	}

	/**
	 * Returns the children to delete with the object.
	 */
	public Collection<?> getChildrenForRemoval(Object object) {
		Collection<Object> children = new LinkedHashSet<>();
		collectChildren(AdapterFactoryEditingDomain.getEditingDomainFor(object), object, children);
		return children;
	}

	/**
	 * Returns the work to do before the shape is removed: none here.
	 */
	protected Command createRemoveCommand(EditingDomain domain, EObject object) {
		return IdentityCommand.INSTANCE;
	}

	/**
	 * Returns the children searched for notes, in a collection the caller may add to.
	 */
	protected Collection<Object> getNoteAwareChildren(EditingDomain domain, EObject object) {
		return new ArrayList<>(getChildren(object));
	}

	/**
	 * Whether the note of the shape matches the pattern; a plain shape has no note.
	 */
	public boolean matchesNote(Object object, Pattern pattern) {
		return false;
	}

	/**
	 * Replaces the matches of the pattern in the note of the shape; a plain shape has no note.
	 */
	public void replaceInNote(Object object, Pattern pattern, String replacement) {
	}

	/**
	 * Finds the shapes, from the object down through the note-aware children, whose note matches the
	 * pattern; with a replacement, replaces the matches in their notes. Returns the shapes found.
	 */
	public List<Object> findInNotes(EditingDomain domain, EObject object, Pattern pattern, String replacement) {
		List<Object> found = new ArrayList<>();
		if (matchesNote(object, pattern)) {
			found.add(object);
			if (replacement != null) {
				replaceInNote(object, pattern, replacement);
			}
		}
		for (Object child : getNoteAwareChildren(domain, object)) {
			if (getRootAdapterFactory().adapt(child, IEditingDomainItemProvider.class) instanceof ShapeItemProvider shapes) {
				found.addAll(shapes.findInNotes(domain, (EObject) child, pattern, replacement));
			}
		}
		return found;
	}

	/**
	 * Adds the element when there is one.
	 */
	protected boolean addElement(Collection<Object> collection, Object element) {
		return element != null && collection.add(element);
	}

	/**
	 * Returns the values the shape gives the settings that refer to what it refers to, such as the
	 * links that start or end at its model element: the non-null results of getSettingValue.
	 */
	public Collection<Object> getSettingValues(Object object, boolean property) {
		EObject shape = (EObject) object;
		Collection<Object> values = new ArrayList<>();
		for (Collection<EStructuralFeature.Setting> settings : EcoreUtil.UsageCrossReferencer
			.findAll(shape.eCrossReferences(), shape.eResource().getResourceSet()).values()) {
			for (EStructuralFeature.Setting setting : settings) {
				EObject referrer = setting.getEObject();
				addElement(values, getSettingValue(shape, referrer, EcoreUtil.resolve(referrer, shape), setting, property));
			}
		}
		return values;
	}

	/**
	 * Returns the value of a setting of the shape's model element, or null when the shape has none
	 * for it.
	 */
	protected Object getSettingValue(EObject object, EObject proxy, EObject resolved, EStructuralFeature.Setting setting,
			boolean property) {
		return null;
	}

	/**
	 * Returns a descriptor that edits the feature of the element, whichever object it is asked
	 * about; with no feature, the element's text: its first string attribute.
	 */
	protected IItemPropertyDescriptor createPropertyDescriptor(EObject element, EStructuralFeature feature) {
		if (feature == null) {
			for (EAttribute attribute : element.eClass().getEAllAttributes()) {
				if (attribute.getEType() == EcorePackage.Literals.ESTRING && !attribute.isMany()) {
					feature = attribute;
					break;
				}
			}
		}
		return new ItemPropertyDescriptorDecorator(element, new ItemPropertyDescriptor(getRootAdapterFactory(),
			feature.getName(), feature.getName(), feature));
	}

	/**
	 * Returns the command that moves the element; the feature is its location when null.
	 */
	protected Command createSetLocationCommand(EditingDomain domain, Object owner, EObject element,
			EStructuralFeature feature, Point location) {
		return SetCommand.create(domain, element, feature == null ? NotationPackage.Literals.SHAPE__LOCATION : feature,
			NotationFactory.eINSTANCE.createLocation(location.getX(), location.getY()));
	}

	/**
	 * Returns the command that resizes the element; the feature is its size when null.
	 */
	protected Command createSetSizeCommand(EditingDomain domain, Object owner, EObject element,
			EStructuralFeature feature, Dimension dimension) {
		Size size = NotationFactory.eINSTANCE.createSize();
		size.setWidth(dimension.getWidth());
		size.setHeight(dimension.getHeight());
		return SetCommand.create(domain, element, feature == null ? NotationPackage.Literals.SHAPE__SIZE : feature, size);
	}

	/**
	 * Returns the drop of the collection onto the shape: each object into the shape's feature for it.
	 */
	@Override
	protected Command createDragAndDropCommand(EditingDomain domain, Object owner, float location, int operations,
			int operation, Collection<?> collection) {
		CompoundCommand command = new CompoundCommand();
		for (Object value : collection) {
			command.append(createFeatureCommand(domain, owner, (EObject) owner, getChildFeature(owner, value), value,
				CommandParameter.NO_INDEX));
		}
		return command;
	}

	/**
	 * Returns the command that gives the object the bounds.
	 */
	public Command getSetBoundsCommand(EditingDomain domain, Object object, Object bounds) {
		return createSetBoundsCommand(domain, object, (EObject) object, bounds);
	}

	/**
	 * Returns the command that connects the end (an {@link EdgeEnd}) of the object to the value.
	 */
	public Command getConnectCommand(EditingDomain domain, Object object, Object end, Object value) {
		return end == EdgeEnd.SOURCE ? createSourceCommand(domain, object, (EObject) object, value)
			: createTargetCommand(domain, object, (EObject) object, value);
	}

	/**
	 * Returns the command that gives the element new bounds: a move and a resize.
	 */
	protected Command createSetBoundsCommand(EditingDomain domain, Object owner, EObject element, Object value) {
		if (!(value instanceof Bounds bounds)) {
			return UnexecutableCommand.INSTANCE;
		}
		CompoundCommand command = new CompoundCommand();
		command.append(createSetLocationCommand(domain, owner, element, null,
			DCFactory.eINSTANCE.createPoint(bounds.getX(), bounds.getY())));
		command.append(createSetSizeCommand(domain, owner, element, null,
			DCFactory.eINSTANCE.createDimension(bounds.getWidth(), bounds.getHeight())));
		return command;
	}

	/**
	 * Returns the command that connects the source end of the element to the value; a plain shape
	 * has no end to connect.
	 */
	protected Command createSourceCommand(EditingDomain domain, Object owner, EObject element, Object value) {
		return UnexecutableCommand.INSTANCE;
	}

	/**
	 * Returns the command that connects the target end of the element to the value; a plain shape
	 * has no end to connect.
	 */
	protected Command createTargetCommand(EditingDomain domain, Object owner, EObject element, Object value) {
		return UnexecutableCommand.INSTANCE;
	}
}
