/*
 * Routes each adapter-creation hook of the generated notation factory to an abstract getter, so a
 * subclass chooses the adapter for every notation class by implementing all eighteen getters.
 * Every result of adapt passes through resolve, whether or not the target is a notifier.
 */
package app.stamp.command;

import net.dalvavo.stpa.stamp.notation.util.STAMPNotationAdapterFactory;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;

/**
 * Base of the notation adapter factory: gives each STAMP notation object the item provider of its
 * most specific class that has one, made by the subclass's getter for that class, and passes the
 * adapter of a notifier through {@link #resolve} like any other object.
 */
public abstract class ItemProviderAdapterFactory extends STAMPNotationAdapterFactory {

	@Override
	public Object adapt(Object target, Object type) {
		// The cast selects the inherited adapt(Notifier, Object) overload rather than this method,
		// so there is no recursion. That overload finds or creates the adapter on the notifier
		// through the create hooks below. A target that is not a notifier goes to resolve as it
		// is.
		return target instanceof Notifier ? resolve(adapt((Notifier) target, type), type) : resolve(target, type);
	}

	@Override
	public Adapter createSTAMPEdgeAdapter() {
		return getEdgeAdapter();
	}

	@Override
	public Adapter createSTAMPDiagramAdapter() {
		return getDiagramAdapter();
	}

	@Override
	public Adapter createSTAMPShapeAdapter() {
		return getShapeAdapter();
	}

	@Override
	public Adapter createSTAMPLabelAdapter() {
		return getLabelAdapter();
	}

	@Override
	public Adapter createSTAMPCompartmentAdapter() {
		return getCompartmentAdapter();
	}

	@Override
	public Adapter createSTAMPCompartmentableShapeAdapter() {
		return getCompartmentableShapeAdapter();
	}

	@Override
	public Adapter createSTAMPComponentShapeAdapter() {
		return getComponentShapeAdapter();
	}

	@Override
	public Adapter createSTAMPGraphicalShapeAdapter() {
		return getGraphicalShapeAdapter();
	}

	@Override
	public Adapter createSTAMPControlStructureDiagramAdapter() {
		return getControlStructureDiagramAdapter();
	}

	@Override
	public Adapter createSTAMPControlLoopDiagramAdapter() {
		return getControlLoopDiagramAdapter();
	}

	@Override
	public Adapter createSTAMPTableAdapter() {
		return getTableAdapter();
	}

	@Override
	public Adapter createPreconditionTableAdapter() {
		return getPreconditionTableAdapter();
	}

	@Override
	public Adapter createComponentExtractingTableAdapter() {
		return getComponentExtractingTableAdapter();
	}

	@Override
	public Adapter createAccidentHazardSafetyConstraintTableAdapter() {
		// The hook for the accident, hazard and safety-constraint table is served by the
		// accident-hazard table getter.
		return getAccidentHazardTableAdapter();
	}

	@Override
	public Adapter createUCATableAdapter() {
		return getUcaTableAdapter();
	}

	@Override
	public Adapter createHcfSummeryTableAdapter() {
		return getHcfSummeryAdapter();
	}

	@Override
	public Adapter createHcfTableAdapter() {
		return getHcfTableAdapter();
	}

	@Override
	public Adapter createCountermeasureTableAdapter() {
		return getCountermeasureAdapter();
	}

	/**
	 * The generated switch calls these getters whenever it needs a new adapter for an object of
	 * the matching class. Whether each call returns a shared instance or a new one is up to the
	 * subclass.
	 */
	public abstract Adapter getEdgeAdapter();

	public abstract Adapter getDiagramAdapter();

	public abstract Adapter getShapeAdapter();

	public abstract Adapter getLabelAdapter();

	public abstract Adapter getCompartmentAdapter();

	public abstract Adapter getCompartmentableShapeAdapter();

	public abstract Adapter getComponentShapeAdapter();

	public abstract Adapter getGraphicalShapeAdapter();

	public abstract Adapter getControlStructureDiagramAdapter();

	public abstract Adapter getControlLoopDiagramAdapter();

	public abstract Adapter getTableAdapter();

	public abstract Adapter getPreconditionTableAdapter();

	public abstract Adapter getComponentExtractingTableAdapter();

	public abstract Adapter getAccidentHazardTableAdapter();

	public abstract Adapter getUcaTableAdapter();

	public abstract Adapter getHcfSummeryAdapter();

	public abstract Adapter getHcfTableAdapter();

	public abstract Adapter getCountermeasureAdapter();
}
