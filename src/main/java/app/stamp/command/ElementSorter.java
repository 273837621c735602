package app.stamp.command;

import java.util.Comparator;

import org.eclipse.emf.common.notify.AdapterFactory;

/**
 * Gives the order of the objects shown under a context, asking the providers of its adapter
 * factory where it needs them.
 */
public abstract class ElementSorter {
	private final AdapterFactory factory;

	public ElementSorter(AdapterFactory factory) {
		this.factory = factory;
	}

	public AdapterFactory getFactory() {
		return factory;
	}

	/**
	 * The order may differ by context, so callers fetch a comparator for each context.
	 */
	public abstract Comparator<Object> getComparator(Object context);
}
