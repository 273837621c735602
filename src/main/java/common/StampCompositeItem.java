package common;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.provider.DelegatingWrapperItemProvider;

/**
 * An item that shows a child under a parent for a feature, delegating to the child's own item
 * provider.
 */
public class StampCompositeItem extends DelegatingWrapperItemProvider {
	public StampCompositeItem(AdapterFactory adapterFactory, Object feature, Object child, Object parent) {
		// The feature must be an EStructuralFeature or the cast fails; NO_INDEX leaves the child's
		// position unset.
		super(child, parent, (EStructuralFeature) feature, CommandParameter.NO_INDEX, adapterFactory);
	}
}
