package app.stamp.command;

import java.util.Collection;
import java.util.List;

import net.dalvavo.stpa.stamp.notation.STAMPShape;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.provider.AdapterFactoryItemDelegator;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ItemPropertyDescriptorDecorator;

/**
 * A property of an object whose values are shapes. It answers through the descriptor that
 * {@link #createDescriptor} makes, by default the object's own descriptor of the property.
 */
public class ShapePropertyDescriptor extends ItemPropertyDescriptorDecorator {
	public ShapePropertyDescriptor(AdapterFactory adapterFactory, Object object, Object propertyId, Object feature) {
		super(object, new AdapterFactoryItemDelegator(adapterFactory).getPropertyDescriptor(object, propertyId));
		// Set after super, so an override can read and wrap the object's own descriptor. The
		// override runs during construction, before subclass fields are set.
		itemPropertyDescriptor = createDescriptor(adapterFactory);
	}

	protected IItemPropertyDescriptor createDescriptor(AdapterFactory adapterFactory) {
		return itemPropertyDescriptor;
	}

	/**
	 * Offers exactly the given shapes as the choices; everything else is the owner's own descriptor.
	 */
	public static class ChoiceDescriptor extends ItemPropertyDescriptorDecorator {
		private final List<STAMPShape> shapes;

		public ChoiceDescriptor(ShapePropertyDescriptor owner, AdapterFactory adapterFactory, List<STAMPShape> shapes) {
			// Wraps the owner's descriptor at the time of the call.
			super(owner.object, owner.itemPropertyDescriptor);
			this.shapes = shapes;
		}

		@Override
		public Collection<?> getChoiceOfValues(Object object) {
			// The list is kept as given, not copied; later changes to it show in the choices.
			return shapes;
		}
	}
}
