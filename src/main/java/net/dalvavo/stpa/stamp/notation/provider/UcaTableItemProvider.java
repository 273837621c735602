/*
 * Supplies the editor's label, icon and property sheet entries for a UCA table. It reuses the
 * parent table provider's property descriptors, appends one for the table's analysis results, and
 * builds its text from the table's name.
 */
package net.dalvavo.stpa.stamp.notation.provider;

import java.util.List;

import net.dalvavo.stpa.stamp.notation.UCATable;
import net.dalvavo.stpa.stamp.notation.STAMPNotationPackage;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;

public class UcaTableItemProvider
  extends STAMPTableItemProvider
{
  public UcaTableItemProvider(AdapterFactory adapterFactory)
  {
    super(adapterFactory);
  }
  
  @Override
  public List<IItemPropertyDescriptor> getPropertyDescriptors(Object object)
  {
    // The descriptor list is built once and cached: the parent fills it first, so the
    // analysis-results entry always comes after the inherited ones. Later calls return the cached
    // list unchanged.
    if (itemPropertyDescriptors == null)
    {
      super.getPropertyDescriptors(object);
      
      addAnalysisResultsPropertyDescriptor(object);
    }
    return itemPropertyDescriptors;
  }
  
  protected void addAnalysisResultsPropertyDescriptor(Object object)
  {
    // The flags make the entry settable, single-line and with sorted choices, with no static
    // image, category or filter flags. The root of the composed factory is used so that choice
    // labels come from every provider. The cast requires that this provider was created by a
    // ComposeableAdapterFactory.
    itemPropertyDescriptors.add
      (createItemPropertyDescriptor(
        ((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
        getResourceLocator(),
        getString("_UI_UCATable_analysisResults_feature"),
        getString("_UI_PropertyDescriptor_description", "_UI_UCATable_analysisResults_feature", "_UI_UCATable_type"),
        STAMPNotationPackage.Literals.UCA_TABLE__ANALYSIS_RESULTS,
        true,
        false,
        true,
        null,
        null,
        null));
  }
  
  @Override
  public Object getImage(Object object)
  {
    return overlayImage(object, getResourceLocator().getImage("full/obj16/UCATable"));
  }
  
  @Override
  public String getText(Object object)
  {
    // The object must be a UCATable. A null or empty name gives the type string alone; otherwise
    // the name follows the type string after one space.
    String label = ((UCATable)object).getName();
    return label == null || label.length() == 0 ? 
      getString("_UI_UCATable_type") : 
      getString("_UI_UCATable_type") + " " + label;
  }
}
