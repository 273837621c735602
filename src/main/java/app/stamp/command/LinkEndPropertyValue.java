package app.stamp.command;

import net.dalvavo.stpa.stamp.Link;
import net.dalvavo.stpa.stamp.LinkableElement;
import net.dalvavo.stpa.stamp.STAMPPackage;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.ItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;

/**
 * The value of a link end property of an element: the link's other end. Setting it sets that end
 * of the link.
 */
public class LinkEndPropertyValue extends ItemPropertyDescriptor.PropertyValueWrapper {
	protected Link link;

	/**
	 * The property value is the target end, the end opposite the source end.
	 */
	public LinkEndPropertyValue(AdapterFactory adapterFactory, LinkableElement sourceEnd, LinkableElement targetEnd, ItemProviderAdapter owner,
		Link link) {
		// The source end is the wrapped object; the target end is both the shown value and the
		// nested property source, so the target's own properties show under it.
		super(adapterFactory, sourceEnd, targetEnd, targetEnd);
		this.link = link;
	}

	public Command createSetCommand(int index, Object value) {
		// The feature is picked by identity: when the shown end is the link's source, the source
		// is set, otherwise the target.
		return SetCommand.create(AdapterFactoryEditingDomain.getEditingDomainFor(link), link,
			propertyValue == link.getSource() ? STAMPPackage.Literals.LINK__SOURCE : STAMPPackage.Literals.LINK__TARGET, value);
	}
}
