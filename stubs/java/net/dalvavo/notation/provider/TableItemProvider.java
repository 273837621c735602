package net.dalvavo.notation.provider;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.AdapterFactoryItemDelegator;

/**
 * Small replacement of the maker's notation framework (net.dalvavo.notation.provider), which can't
 * be had here: the base item provider of tables.
 */
public class TableItemProvider extends NotationItemProvider {

	public TableItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * A table takes only the values its provider finds settable.
	 */
	@Override
	protected Command createSetCommand(EditingDomain domain, EObject owner, EStructuralFeature feature, Object value) {
		return isFeatureSettable(owner, feature, value) ? super.createSetCommand(domain, owner, feature, value)
			: UnexecutableCommand.INSTANCE;
	}

	/**
	 * Returns the text the table shows for a feature of the object: the text of its value.
	 */
	public Object getFeatureDisplayText(Object object, Object feature) {
		Object value = getFeatureValue(object, feature);
		return value == null ? "" : new AdapterFactoryItemDelegator(getRootAdapterFactory()).getText(value);
	}
}
