package app.stamp.command;

import java.util.Comparator;

import net.dalvavo.stpa.stamp.NamedElement;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.provider.IItemLabelProvider;

/**
 * Orders model elements by the text their label providers give, else by name; elements with
 * neither come last.
 */
public class ModelElementSorter extends ElementSorter {

	public ModelElementSorter(AdapterFactory factory) {
		super(factory);
	}

	@Override
	public Comparator<Object> getComparator(Object context) {
		// Texts compare case-insensitively; a null text, from an element with neither label
		// provider nor name, sorts after all others.
		return Comparator.comparing(this::getText, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER));
	}

	protected String getText(Object element) {
		// A label provider, when the factory gives one, wins over the name.
		Object provider = getFactory().adapt(element, IItemLabelProvider.class);
		if (provider instanceof IItemLabelProvider) {
			return ((IItemLabelProvider) provider).getText(element);
		}
		return element instanceof NamedElement ? ((NamedElement) element).getName() : null;
	}
}
