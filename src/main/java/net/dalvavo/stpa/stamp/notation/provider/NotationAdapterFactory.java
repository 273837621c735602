/*
 * Supplies the edit-time adapters for notation elements. Each getXxxAdapter method creates its
 * item provider on the first call, passing this factory, and returns that same instance on every
 * later call, so one provider object serves every element of its kind. Requests are filtered by
 * isFactoryForType, which accepts the types listed in the constructor plus whatever the superclass
 * accepts; adapt then drops any result that does not implement the requested class. Change
 * notifications go to this factory's own listeners and then to the parent composed factory, if one
 * was set. dispose releases only the providers that were actually created.
 */
package net.dalvavo.stpa.stamp.notation.provider;

import app.stamp.command.DiagramElementComparator;
import app.stamp.command.ItemProviderAdapterFactory;
import app.stamp.command.LabelFeatures;
import app.stamp.command.LabelSizer;
import app.stamp.command.EndpointRole;
import app.stamp.command.LinkItemProvider;
import app.stamp.command.ProcessVariableItemProvider;
import app.stamp.command.ProcessValueItemProvider;
import app.stamp.command.ControlActionItemProvider;
import app.stamp.command.SignalItemProvider;
import app.stamp.command.UcaResultItemProvider;
import app.stamp.command.ConstraintItemProvider;
import app.stamp.command.HazardItemProvider;
import app.stamp.command.AccidentItemProvider;
import app.stamp.command.SafetyConstraintItemProvider;
import app.stamp.command.ReferenceItemProvider;
import app.stamp.command.StructuralProviderKey;
import app.stamp.command.DiagramNotationItemProvider;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.edit.provider.ChangeNotifier;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.IChangeNotifier;
import org.eclipse.emf.edit.provider.IDisposable;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemColorProvider;
import org.eclipse.emf.edit.provider.IItemFontProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.INotifyChangedListener;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;

public class NotationAdapterFactory extends ItemProviderAdapterFactory implements ComposeableAdapterFactory,
		IChangeNotifier, IDisposable {

	/**
	 * Composed factory that holds this one. It stays null until setParentAdapterFactory is called;
	 * while it is null this factory is its own root and notifications stop here.
	 */
	protected ComposedAdapterFactory parentAdapterFactory;

	/**
	 * Holds the listeners registered through addListener. fireNotifyChanged tells them before it
	 * forwards the notification to the parent.
	 */
	protected IChangeNotifier changeNotifier = new ChangeNotifier();

	/**
	 * Types that isFactoryForType accepts on top of the superclass's types. The list is filled
	 * once in the constructor and searched with contains, so matching uses equals.
	 */
	protected Collection<Object> supportedTypes = new ArrayList<Object>();

	/**
	 * Created on the first call to getStructuralProvider and then shared by every resolve call
	 * that asks for it.
	 */
	protected DiagramElementComparator structuralProvider;

	/**
	 * A type must be registered here, or accepted by the superclass, for adapt to return anything
	 * for it. A request for any other type gets null.
	 */
	public NotationAdapterFactory() {
		supportedTypes.add(IEditingDomainItemProvider.class);
		supportedTypes.add(IStructuredItemContentProvider.class);
		supportedTypes.add(ITreeItemContentProvider.class);
		supportedTypes.add(IItemLabelProvider.class);
		supportedTypes.add(IItemPropertySource.class);
		supportedTypes.add(IItemColorProvider.class);
		supportedTypes.add(IItemFontProvider.class);
		supportedTypes.add(LabelSizer.class);
		supportedTypes.add(LinkItemProvider.class);
		supportedTypes.add(ControlActionItemProvider.class);
		supportedTypes.add(SignalItemProvider.class);
		supportedTypes.add(ProcessValueItemProvider.class);
		supportedTypes.add(ProcessVariableItemProvider.class);
		supportedTypes.add(ConstraintItemProvider.class);
		supportedTypes.add(UcaResultItemProvider.class);
		supportedTypes.add(HazardItemProvider.class);
		supportedTypes.add(AccidentItemProvider.class);
		supportedTypes.add(SafetyConstraintItemProvider.class);
		supportedTypes.add(ReferenceItemProvider.class);
		supportedTypes.add(StructuralProviderKey.class);
		supportedTypes.add(LabelFeatures.class);
		supportedTypes.add(EndpointRole.class);
		supportedTypes.add(DiagramNotationItemProvider.class);
	}

	/**
	 * The comparator receives the root factory as it is at the moment of the first call, and the
	 * field is never rebuilt. For it to be built with the composed root, setParentAdapterFactory
	 * must run before this first call.
	 */
	protected Object getStructuralProvider() {
		if (structuralProvider == null) {
			structuralProvider = new DiagramElementComparator(getRootAdapterFactory());
		}
		return structuralProvider;
	}

	@Override
	protected Object resolve(Object object, Object type) {
		// A request for UcaResultItemProvider is answered with the shared structural comparator
		// instead of the superclass result. Every other type goes to super.resolve.
		return type == UcaResultItemProvider.class ? getStructuralProvider() : super.resolve(object, type);
	}

	protected STAMPEdgeItemProvider edgeAdapter;

	/**
	 * The getters from here to getComponentShapeAdapter share one pattern: build the provider on
	 * the first call, keep it in its field, and return that instance afterwards. Any state kept in
	 * a provider is therefore shared by all elements it adapts.
	 */
	public Adapter getEdgeAdapter() {
		if (edgeAdapter == null) {
			edgeAdapter = new STAMPEdgeItemProvider(this);
		}
		return edgeAdapter;
	}

	protected STAMPDiagramItemProvider diagramAdapter;

	public Adapter getDiagramAdapter() {
		if (diagramAdapter == null) {
			diagramAdapter = new STAMPDiagramItemProvider(this);
		}
		return diagramAdapter;
	}

	protected STAMPShapeItemProvider shapeAdapter;

	public Adapter getShapeAdapter() {
		if (shapeAdapter == null) {
			shapeAdapter = new STAMPShapeItemProvider(this);
		}
		return shapeAdapter;
	}

	protected StampLabelItemProvider labelAdapter;

	public Adapter getLabelAdapter() {
		if (labelAdapter == null) {
			labelAdapter = new StampLabelItemProvider(this);
		}
		return labelAdapter;
	}

	protected STAMPCompartmentItemProvider compartmentAdapter;

	public Adapter getCompartmentAdapter() {
		if (compartmentAdapter == null) {
			compartmentAdapter = new STAMPCompartmentItemProvider(this);
		}
		return compartmentAdapter;
	}

	protected STAMPCompartmentableShapeItemProvider compartmentableShapeAdapter;

	public Adapter getCompartmentableShapeAdapter() {
		if (compartmentableShapeAdapter == null) {
			compartmentableShapeAdapter = new STAMPCompartmentableShapeItemProvider(this);
		}
		return compartmentableShapeAdapter;
	}

	protected STAMPControlStructureDiagramItemProvider controlStructureDiagramAdapter;

	public Adapter getControlStructureDiagramAdapter() {
		if (controlStructureDiagramAdapter == null) {
			controlStructureDiagramAdapter = new STAMPControlStructureDiagramItemProvider(this);
		}
		return controlStructureDiagramAdapter;
	}

	protected ComponentExtractingTableItemProvider componentExtractingTableAdapter;

	public Adapter getComponentExtractingTableAdapter() {
		if (componentExtractingTableAdapter == null) {
			componentExtractingTableAdapter = new ComponentExtractingTableItemProvider(this);
		}
		return componentExtractingTableAdapter;
	}

	protected STAMPGraphicalShapeItemProvider graphicalShapeAdapter;

	public Adapter getGraphicalShapeAdapter() {
		if (graphicalShapeAdapter == null) {
			graphicalShapeAdapter = new STAMPGraphicalShapeItemProvider(this);
		}
		return graphicalShapeAdapter;
	}

	protected PreconditionTableItemProvider preconditionTableAdapter;

	public Adapter getPreconditionTableAdapter() {
		if (preconditionTableAdapter == null) {
			preconditionTableAdapter = new PreconditionTableItemProvider(this);
		}
		return preconditionTableAdapter;
	}

	protected STAMPTableItemProvider tableAdapter;

	public Adapter getTableAdapter() {
		if (tableAdapter == null) {
			tableAdapter = new STAMPTableItemProvider(this);
		}
		return tableAdapter;
	}

	protected AccidentHazardSafetyConstraintTableItemProvider accidentHazardTableAdapter;

	public Adapter getAccidentHazardTableAdapter() {
		if (accidentHazardTableAdapter == null) {
			accidentHazardTableAdapter = new AccidentHazardSafetyConstraintTableItemProvider(this);
		}
		return accidentHazardTableAdapter;
	}

	protected UcaTableItemProvider ucaTableAdapter;

	public Adapter getUcaTableAdapter() {
		if (ucaTableAdapter == null) {
			ucaTableAdapter = new UcaTableItemProvider(this);
		}
		return ucaTableAdapter;
	}

	protected STAMPControlLoopDiagramItemProvider controlLoopDiagramAdapter;

	public Adapter getControlLoopDiagramAdapter() {
		if (controlLoopDiagramAdapter == null) {
			controlLoopDiagramAdapter = new STAMPControlLoopDiagramItemProvider(this);
		}
		return controlLoopDiagramAdapter;
	}

	protected HcfSummeryTableItemProvider hcfSummeryAdapter;

	public Adapter getHcfSummeryAdapter() {
		if (hcfSummeryAdapter == null) {
			hcfSummeryAdapter = new HcfSummeryTableItemProvider(this);
		}
		return hcfSummeryAdapter;
	}

	protected HcfTableItemProvider hcfTableAdapter;

	public Adapter getHcfTableAdapter() {
		if (hcfTableAdapter == null) {
			hcfTableAdapter = new HcfTableItemProvider(this);
		}
		return hcfTableAdapter;
	}

	protected CountermeasureTableItemProvider countermeasureAdapter;

	public Adapter getCountermeasureAdapter() {
		if (countermeasureAdapter == null) {
			countermeasureAdapter = new CountermeasureTableItemProvider(this);
		}
		return countermeasureAdapter;
	}

	protected STAMPComponentShapeItemProvider componentShapeAdapter;

	public Adapter getComponentShapeAdapter() {
		if (componentShapeAdapter == null) {
			componentShapeAdapter = new STAMPComponentShapeItemProvider(this);
		}
		return componentShapeAdapter;
	}

	/**
	 * This returns the root adapter factory that contains this factory.
	 */
	@Override
	public ComposeableAdapterFactory getRootAdapterFactory() {
		// Walks up the chain of parents. With no parent, this factory is the root; otherwise the
		// parent's root is returned, which may be several levels up.
		return parentAdapterFactory == null ? this : parentAdapterFactory.getRootAdapterFactory();
	}

	/**
	 * This sets the composed adapter factory that contains this factory.
	 */
	public void setParentAdapterFactory(ComposedAdapterFactory parentAdapterFactory) {
		this.parentAdapterFactory = parentAdapterFactory;
	}

	@Override
	public boolean isFactoryForType(Object type) {
		// The listed types are checked first; any other type falls back to the superclass's own
		// rule.
		return supportedTypes.contains(type) || super.isFactoryForType(type);
	}

	/**
	 * This implementation substitutes the factory itself as the key for the adapter.
	 */
	@Override
	public Adapter adapt(Notifier notifier, Object type) {
		// Passing this in place of type means that requests for different types on the same
		// notifier all use one and the same key.
		return super.adapt(notifier, this);
	}

	@Override
	public Object adapt(Object object, Object type) {
		// A type this factory does not support returns null without calling the superclass.
		if (isFactoryForType(type)) {
			Object adapter = super.adapt(object, type);
			// A key that is not a Class, such as an enum value, is returned as it is. A Class key
			// must be implemented by the adapter, or the result is dropped; for example, asking
			// for IItemFontProvider from a provider that does not implement it yields null.
			if (!(type instanceof Class<?>) || (((Class<?>)type).isInstance(adapter))) {
				return adapter;
			}
		}

		return null;
	}

	@Override
	public void addListener(INotifyChangedListener notifyChangedListener) {
		changeNotifier.addListener(notifyChangedListener);
	}

	@Override
	public void removeListener(INotifyChangedListener notifyChangedListener) {
		changeNotifier.removeListener(notifyChangedListener);
	}

	@Override
	public void fireNotifyChanged(Notification notification) {
		// Local listeners hear first. The same notification is then forwarded to the parent, which
		// passes it on to its own listeners.
		changeNotifier.fireNotifyChanged(notification);

		if (parentAdapterFactory != null) {
			parentAdapterFactory.fireNotifyChanged(notification);
		}
	}

	/**
	 * Only providers that some getter created are non-null, so only those are disposed. The fields
	 * keep their references afterwards, so a getter called later returns the same instance.
	 */
	public void dispose() {
		if (edgeAdapter != null) edgeAdapter.dispose();
		if (diagramAdapter != null) diagramAdapter.dispose();
		if (shapeAdapter != null) shapeAdapter.dispose();
		if (labelAdapter != null) labelAdapter.dispose();
		if (compartmentAdapter != null) compartmentAdapter.dispose();
		if (compartmentableShapeAdapter != null) compartmentableShapeAdapter.dispose();
		if (componentShapeAdapter != null) componentShapeAdapter.dispose();
		if (graphicalShapeAdapter != null) graphicalShapeAdapter.dispose();
		if (controlStructureDiagramAdapter != null) controlStructureDiagramAdapter.dispose();
		if (componentExtractingTableAdapter != null) componentExtractingTableAdapter.dispose();
		if (tableAdapter != null) tableAdapter.dispose();
		if (controlLoopDiagramAdapter != null) controlLoopDiagramAdapter.dispose();
		if (preconditionTableAdapter != null) preconditionTableAdapter.dispose();
		if (accidentHazardTableAdapter != null) accidentHazardTableAdapter.dispose();
		if (ucaTableAdapter != null) ucaTableAdapter.dispose();
		if (hcfTableAdapter != null) hcfTableAdapter.dispose();
		if (hcfSummeryAdapter != null) hcfSummeryAdapter.dispose();
		if (countermeasureAdapter != null) countermeasureAdapter.dispose();
	}

}
