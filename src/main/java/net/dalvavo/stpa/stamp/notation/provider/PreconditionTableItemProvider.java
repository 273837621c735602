/*
 * Provides the tree label, icon, property sheet entries, children and edit checks for precondition
 * tables, building on the inherited table provider. It appends a scope property after the
 * inherited descriptors and rejects scope values that are not analyses. It lists the scope's
 * elements after the inherited children and shows the type text in place of the diagram element
 * id.
 */
package net.dalvavo.stpa.stamp.notation.provider;

import java.util.Collection;
import java.util.List;

import net.dalvavo.dd.di.DIPackage;
import net.dalvavo.stpa.stamp.STPAAnalysis;
import net.dalvavo.stpa.stamp.notation.PreconditionTable;
import net.dalvavo.stpa.stamp.notation.STAMPNotationPackage;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;

public class PreconditionTableItemProvider
  extends STAMPTableItemProvider
{
  public PreconditionTableItemProvider(AdapterFactory adapterFactory)
  {
    super(adapterFactory);
  }
  
  @Override
  public List<IItemPropertyDescriptor> getPropertyDescriptors(Object object)
  {
    // The descriptors are built once into the inherited cached list. Super fills it first, so
    // scope comes after every inherited entry, and later calls return the same list unchanged.
    if (itemPropertyDescriptors == null)
    {
      super.getPropertyDescriptors(object);
      
      addScopePropertyDescriptor(object);
    }
    return itemPropertyDescriptors;
  }
  
  protected void addScopePropertyDescriptor(Object object)
  {
    // The flags make scope settable and single-line, with sorted choices; no static image,
    // category or filter flags are given.
    itemPropertyDescriptors.add
      (createItemPropertyDescriptor(
        ((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
        getResourceLocator(),
        getString("_UI_PreconditionTable_scope_feature"),
        getString("_UI_PropertyDescriptor_description", "_UI_PreconditionTable_scope_feature", "_UI_PreconditionTable_type"),
        STAMPNotationPackage.Literals.PRECONDITION_TABLE__SCOPE,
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
    return overlayImage(object, getResourceLocator().getImage("full/obj16/PreconditionTable"));
  }
  
  @Override
  protected boolean shouldComposeCreationImage()
  {
    return true;
  }
  
  @Override
  public String getText(Object object)
  {
    String label = ((PreconditionTable)object).getName();
    // A null or empty name yields the type text alone; a name such as T1 yields the type text, a
    // space, then T1.
    return label == null || label.length() == 0 ? 
      getString("_UI_PreconditionTable_type") : 
      getString("_UI_PreconditionTable_type") + " " + label;
  }
  
  @Override
  public void notifyChanged(Notification notification)
  {
    // The cached children are updated before super passes the notification on.
    updateChildren(notification);
    super.notifyChanged(notification);
  }
  
  @Override
  protected void collectNewChildDescriptors(Collection<Object> newChildDescriptors, Object object)
  {
    super.collectNewChildDescriptors(newChildDescriptors, object);
  }
  
  @Override
  public void collectChildren(EditingDomain domain, Object object, Collection<Object> children) {
      super.collectChildren(domain, object, children);
      // Scope elements come after the inherited children, once the table's scope is set.
      if (((PreconditionTable) object).getScope() != null) {
          children.addAll(((PreconditionTable) object).getScope().getElements());
      }
  }

  /**
   * Scope takes only analyses. A value must also pass the inherited check.
   */
  @Override
  protected boolean isFeatureSettable(EObject target, EStructuralFeature feature, Object value)
  {
    // Since && binds before ||, a value fails when it is set on scope and is not an analysis, or
    // when super rejects it. A null scope value fails the instanceof test, so scope cannot be
    // cleared through this check.
    boolean result = true;
    
    // Only analyses are accepted as the scope
    if (feature == STAMPNotationPackage.Literals.PRECONDITION_TABLE__SCOPE && !(value instanceof STPAAnalysis) || 
      (!super.isFeatureSettable(target, feature, value))) {
      result = false;
    }
    return result;
  }
  
  @Override
  public Object getFeatureDisplayText(Object object, Object feature)
  {
    // For the id feature the display text is the object's type text rather than the id value;
    // every other feature uses the inherited text.
    if (feature == DIPackage.Literals.DIAGRAM_ELEMENT__ID)
    {
      return getTypeText(object);
    }
    
    return super.getFeatureDisplayText(object, feature);
  }
}
