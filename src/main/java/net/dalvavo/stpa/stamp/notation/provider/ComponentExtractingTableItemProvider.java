/*
 * Supplies the icon and label of a ComponentExtractingTable and leaves all other item behaviour to
 * STAMPTableItemProvider.
 */
package net.dalvavo.stpa.stamp.notation.provider;

import net.dalvavo.stpa.stamp.notation.ComponentExtractingTable;

import org.eclipse.emf.common.notify.AdapterFactory;

public class ComponentExtractingTableItemProvider
  extends STAMPTableItemProvider
{
  public ComponentExtractingTableItemProvider(AdapterFactory adapterFactory)
  {
    super(adapterFactory);
  }
  
  @Override
  public Object getImage(Object object)
  {
    // The icon is read from the resource locator and passed through overlayImage before it is
    // shown.
    return overlayImage(object, getResourceLocator().getImage("full/obj16/ComponentExtractingTable"));
  }
  
  @Override
  public String getText(Object object)
  {
    String label = ((ComponentExtractingTable)object).getName();
    return label == null || label.length() == 0 ? 
      getString("_UI_ComponentExtractingTable_type") : 
      getString("_UI_ComponentExtractingTable_type") + " " + label;
  }
}
