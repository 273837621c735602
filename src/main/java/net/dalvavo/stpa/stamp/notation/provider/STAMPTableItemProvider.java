package net.dalvavo.stpa.stamp.notation.provider;

import app.stamp.command.StampNotationCommand;

import java.util.Collection;
import java.util.List;

import net.dalvavo.dd.di.Diagram;
import net.dalvavo.notation.provider.TableItemProvider;
import net.dalvavo.stpa.stamp.notation.STAMPNotationPackage;
import net.dalvavo.stpa.stamp.notation.STAMPTable;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.command.CopyCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;

/**
 * This is the item provider adapter for a {@link net.dalvavo.stpa.stamp.notation.STAMPTable} object.
 */
public class STAMPTableItemProvider extends TableItemProvider {

    /**
     * This constructs an instance from a factory and a notifier.
     */
    public STAMPTableItemProvider(AdapterFactory adapterFactory) {
        super(adapterFactory);
    }

    @Override
    public List<IItemPropertyDescriptor> getPropertyDescriptors(Object object) {
        // The descriptors are cached after the first call; the owner descriptor is appended after
        // the inherited ones.
        if (itemPropertyDescriptors == null) {
            super.getPropertyDescriptors(object);

            addOwnerDescriptor(object);
        }
        return itemPropertyDescriptors;
    }

    /**
     * This adds a property descriptor for the Owner feature.
     */
    protected void addOwnerDescriptor(Object object) {
        itemPropertyDescriptors.add
            (createItemPropertyDescriptor
                 (((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
                  getResourceLocator(),
                  getString("_UI_STAMPTable_owner_feature"),
                  getString("_UI_PropertyDescriptor_description", "_UI_STAMPTable_owner_feature", "_UI_STAMPTable_type"),
                  STAMPNotationPackage.Literals.STAMP_TABLE__OWNER,
                  true,
                  false,
                  true,
                  null,
                  null,
                  null));
    }

    /**
     * This returns the STAMPTable image.
     */
    public Object getImage(Object object) {
        return overlayImage(object, getResourceLocator().getImage("full/obj16/STAMPTable"));
    }

    @Override
    protected boolean shouldComposeCreationImage() {
        return true;
    }

    /**
     * This returns the label text for the adapted class.
     */
    public String getText(Object object) {
        String labelValue = ((STAMPTable)object).getName();
        // A null or empty name shows only the type name; otherwise the name follows it after a
        // space.
        return  labelValue == null || labelValue.length() == 0 ?
            getString("_UI_STAMPTable_type") :
			getString("_UI_STAMPTable_type") + " " + labelValue;
		}
    

    /**
     * This returns the label value for the adapted class.
     */
    public String getNameText(Object object) {
        // This may return null when the table has no name.
        return ((STAMPTable)object).getName();
    }

    /**
     * This handles model notifications by calling {@link #updateChildren} to update any cached
     * children and by creating a viewer notification, which it passes to {@link #fireNotifyChanged}.
     */
    @Override
    public void notifyChanged(Notification notification) {
        updateChildren(notification);
        // Child updates happen before the superclass handles the notification, so cached children
        // are current when viewers are notified.
        super.notifyChanged(notification);
    }

    /**
     * This adds {@link org.eclipse.emf.edit.command.CommandParameter}s describing the children
     * that can be created under this object.
     */
    @Override
    protected void collectNewChildDescriptors(Collection<Object> newChildDescriptors, Object object) {
        super.collectNewChildDescriptors(newChildDescriptors, object);
    }

    /**
     * Return the resource locator for this item provider's resources.
     */
    @Override
    public ResourceLocator getResourceLocator() {
        return STAMPNotationEditPlugin.INSTANCE;
    }
    

    protected Command createDiagramCommand(EditingDomain domain, EObject owner, net.dalvavo.dd.di.Diagram diagram) {
        // Adding a table to a diagram is delegated entirely to StampNotationCommand.
        return new StampNotationCommand(domain, owner, diagram);
    }

    protected Command createCopyCommand(EditingDomain domain, EObject owner, CopyCommand.Helper helper) {
        // A table can never be copied: this always returns the unexecutable command, whatever the
        // owner or helper.
        return UnexecutableCommand.INSTANCE;
    }

}
