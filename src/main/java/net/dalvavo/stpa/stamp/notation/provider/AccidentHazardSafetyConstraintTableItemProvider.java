/*
 * Gives views the icon and label of an AccidentHazardSafetyConstraintTable; everything else comes
 * from the STAMPTableItemProvider it extends.
 */
package net.dalvavo.stpa.stamp.notation.provider;

import net.dalvavo.stpa.stamp.notation.AccidentHazardSafetyConstraintTable;

import org.eclipse.emf.common.notify.AdapterFactory;

public class AccidentHazardSafetyConstraintTableItemProvider
  extends STAMPTableItemProvider
{
  public AccidentHazardSafetyConstraintTableItemProvider(AdapterFactory adapterFactory)
  {
    super(adapterFactory);
  }
  
  @Override
  public Object getImage(Object object)
  {
    return overlayImage(object, getResourceLocator().getImage("full/obj16/AccidentHazardSafetyConstraintTable"));
  }
  
  @Override
  public String getText(Object object)
  {
    String label = ((AccidentHazardSafetyConstraintTable)object).getName();
    // A null or empty name shows the bare type string; otherwise the name follows it after one
    // space.
    return label == null || label.length() == 0 ? 
      getString("_UI_AccidentHazardSafetyConstraintTable_type") : 
      getString("_UI_AccidentHazardSafetyConstraintTable_type") + " " + label;
  }
}
