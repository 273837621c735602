package app.stamp.command;

import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Finds a service of an object: the adapter of the type that the domain's adapter factory gives
 * it, e.g. the {@link LabelSizer} of a label.
 */
public class ServiceLookup {
	/**
	 * Returns the object's adapter of the type, or null when there is none or the domain has no
	 * adapter factory.
	 */
	public static <T> T lookup(EditingDomain domain, Object object, Class<T> type) {
		if (domain instanceof AdapterFactoryEditingDomain) {
			Object adapter = ((AdapterFactoryEditingDomain) domain).getAdapterFactory().adapt(object, type);
			// isInstance also rejects null, and an adapter of another type the factory may answer
			// with.
			if (type.isInstance(adapter)) {
				return type.cast(adapter);
			}
		}
		return null;
	}

	/**
	 * Looks up the service in the editing domain of the object.
	 */
	public static <T> T lookup(Object object, Class<T> type) {
		// With no domain found for the object, the lookup returns null.
		return lookup(AdapterFactoryEditingDomain.getEditingDomainFor(object), object, type);
	}
}
