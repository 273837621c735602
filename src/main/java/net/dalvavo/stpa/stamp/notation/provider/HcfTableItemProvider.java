/*
 * Supplies the icon and label of a HcfTable; all other item behaviour is inherited from
 * STAMPTableItemProvider.
 */
package net.dalvavo.stpa.stamp.notation.provider;

import net.dalvavo.stpa.stamp.notation.HcfTable;

import org.eclipse.emf.common.notify.AdapterFactory;

public class HcfTableItemProvider
  extends STAMPTableItemProvider
{
  public HcfTableItemProvider(AdapterFactory adapterFactory)
  {
    super(adapterFactory);
  }
  
  @Override
  public Object getImage(Object object)
  {
    return overlayImage(object, getResourceLocator().getImage("full/obj16/HcfTable"));
  }
  
  @Override
  public String getText(Object object)
  {
    String label = ((HcfTable)object).getName();
    // An empty or null name leaves the label as just the type string.
    return label == null || label.length() == 0 ? 
      getString("_UI_HcfTable_type") : 
      getString("_UI_HcfTable_type") + " " + label;
  }
}
