/*
 * Supplies the icon and label of a HcfSummeryTable and leaves all other item behaviour to
 * STAMPTableItemProvider.
 */
package net.dalvavo.stpa.stamp.notation.provider;

import net.dalvavo.stpa.stamp.notation.HcfSummeryTable;

import org.eclipse.emf.common.notify.AdapterFactory;

public class HcfSummeryTableItemProvider
  extends STAMPTableItemProvider
{
  public HcfSummeryTableItemProvider(AdapterFactory adapterFactory)
  {
    super(adapterFactory);
  }
  
  @Override
  public Object getImage(Object object)
  {
    return overlayImage(object, getResourceLocator().getImage("full/obj16/HcfSummeryTable"));
  }
  
  @Override
  public String getText(Object object)
  {
    String label = ((HcfSummeryTable)object).getName();
    // The type string always comes first, and a non-empty name is appended after a space.
    return label == null || label.length() == 0 ? 
      getString("_UI_HcfSummeryTable_type") : 
      getString("_UI_HcfSummeryTable_type") + " " + label;
  }
}
