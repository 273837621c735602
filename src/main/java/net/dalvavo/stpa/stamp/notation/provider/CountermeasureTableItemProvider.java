/*
 * Supplies the icon and label of a CountermeasureTable; all other item behaviour is inherited from
 * STAMPTableItemProvider.
 */
package net.dalvavo.stpa.stamp.notation.provider;

import net.dalvavo.stpa.stamp.notation.CountermeasureTable;

import org.eclipse.emf.common.notify.AdapterFactory;

public class CountermeasureTableItemProvider
  extends STAMPTableItemProvider
{
  public CountermeasureTableItemProvider(AdapterFactory adapterFactory)
  {
    super(adapterFactory);
  }
  
  @Override
  public Object getImage(Object object)
  {
    return overlayImage(object, getResourceLocator().getImage("full/obj16/CountermeasureTable"));
  }
  
  @Override
  public String getText(Object object)
  {
    String label = ((CountermeasureTable)object).getName();
    // A table with no name, null or empty, is labelled with its type string alone.
    return label == null || label.length() == 0 ? 
      getString("_UI_CountermeasureTable_type") : 
      getString("_UI_CountermeasureTable_type") + " " + label;
  }
}
