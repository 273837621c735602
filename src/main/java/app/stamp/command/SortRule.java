package app.stamp.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;

/**
 * How the children of a parent class sort: those of the child types (all, when none are named) by
 * the rule's comparator, or else by the sorter the adapter factory gives for the parent.
 */
public class SortRule {
	private final EClass parent;
	private final List<EClass> childTypes;
	private final Comparator<Object> comparator;

	protected SortRule(EClass parent, List<EClass> childTypes, Comparator<Object> comparator) {
		this.parent = parent;
		this.childTypes = childTypes;
		this.comparator = comparator;
	}

	public static SortRule children(EClass parent, List<EClass> childTypes, Comparator<Object> comparator) {
		// Copied and unmodifiable. An empty list covers every child.
		return new SortRule(parent, List.copyOf(childTypes), comparator);
	}

	public static SortRule of(EClass parent) {
		// No comparator, so sort asks the factory for a sorter.
		return new SortRule(parent, Collections.emptyList(), null);
	}

	public boolean appliesTo(EClass parentClass) {
		// Applies to the parent class and to all its subclasses.
		return parent.isSuperTypeOf(parentClass);
	}

	/**
	 * The children the rule covers are sorted among the places they hold; the others stay put. The
	 * sorter is asked of the factory for the sorter key, in a composed factory the one that is factory
	 * for it; the parent is an Object so that its adapt(Object, Object), which answers the key, is the
	 * one called.
	 */
	public <T> List<T> sort(AdapterFactory factory, Object parentObject, Collection<T> children) {
		// A copy, so the caller's collection is never reordered.
		List<T> result = new ArrayList<>(children);
		Comparator<Object> order = comparator;
		if (order == null) {
			AdapterFactory sorters = factory instanceof ComposedAdapterFactory composed
				? composed.getFactoryForType(UcaResultItemProvider.class) : factory;
			// A composed factory with no factory for the key gives no sorter.
			Object sorter = sorters == null ? null : sorters.adapt(parentObject, UcaResultItemProvider.class);
			// Without an ElementSorter the children come back in their own order.
			if (!(sorter instanceof ElementSorter)) {
				return result;
			}
			order = ((ElementSorter) sorter).getComparator(parentObject);
		}
		// The sorted covered children refill the covered places in turn. E.g. [b, X, a] with a and
		// b covered becomes [a, X, b].
		List<T> covered = result.stream().filter(this::covers).sorted(order).collect(Collectors.toList());
		Iterator<T> next = covered.iterator();
		result.replaceAll(child -> covers(child) ? next.next() : child);
		return result;
	}

	protected boolean covers(Object child) {
		return childTypes.isEmpty()
			|| child instanceof EObject && childTypes.stream().anyMatch(t -> t.isSuperTypeOf(((EObject) child).eClass()));
	}
}
