package net.dalvavo.notation.provider;

import app.EdgeEnd;
import app.stamp.command.BoundsLocator;
import app.stamp.command.LabelSizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.dalvavo.dd.dc.Point;
import net.dalvavo.dd.di.DIPackage;
import net.dalvavo.notation.Edge;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Small replacement of the maker's notation framework (net.dalvavo.notation.provider), which can't
 * be had here: the base item provider of edges.
 */
public class EdgeItemProvider extends NotationItemProvider implements LabelSizer {

	public EdgeItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * Returns the command that sets the feature of the edge: setting its source or target moves that
	 * end, a reconnect.
	 */
	@Override
	protected Command createSetCommand(EditingDomain domain, EObject owner, EStructuralFeature feature, Object value) {
		return feature == DIPackage.Literals.EDGE__SOURCE || feature == DIPackage.Literals.EDGE__TARGET
			? createReconnectCommand(owner, domain, new CommandParameter(owner, feature, value))
			: super.createSetCommand(domain, owner, feature, value);
	}

	/**
	 * Returns the command that moves the end of the edge named by the parameter's feature (the
	 * source or the target) to the parameter's value.
	 */
	protected Command createReconnectCommand(Object owner, EditingDomain domain, CommandParameter parameter) {
		Object end = parameter.getFeature() == DIPackage.Literals.EDGE__SOURCE ? EdgeEnd.SOURCE : EdgeEnd.TARGET;
		return createReconnectEndCommand(domain, owner, parameter.getEOwner(), end, parameter.getValue());
	}

	/**
	 * Returns the command that moves the given end (an {@link EdgeEnd}) of the edge to the value.
	 */
	protected Command createReconnectEndCommand(EditingDomain domain, Object owner, EObject edge, Object end,
			Object value) {
		return new SetCommand(domain, edge, end == EdgeEnd.SOURCE ? DIPackage.Literals.EDGE__SOURCE
			: DIPackage.Literals.EDGE__TARGET, value);
	}

	/**
	 * Returns the point of the edge for the descriptor: its first or last routing point.
	 */
	public Point getPoint(Object object, Object descriptor, boolean source, BoundsLocator locator) {
		List<Point> points = getRoutingPoints(object, locator);
		return points.isEmpty() ? null : points.get(source ? 0 : points.size() - 1);
	}

	/**
	 * Adds the model elements to delete with the edge.
	 */
	public void collectModelElements(EditingDomain domain, Object object, Collection<Object> collection) {
	}

	/**
	 * Returns the points where the edge bends: its routing points between the ends.
	 */
	public List<Point> getBendPoints(Object object, BoundsLocator locator) {
		List<Point> points = getRoutingPoints(object, locator);
		return points.size() < 2 ? new ArrayList<>() : new ArrayList<>(points.subList(1, points.size() - 1));
	}

	/**
	 * Returns the route of the edge, ends included, as the line router draws it under the edge's
	 * line constraint.
	 */
	public List<Point> getRoutingPoints(Object object, BoundsLocator locator) {
		Edge edge = (Edge) object;
		return new LineRouter().getRoutingPoints(NotationUtil.getLineConstraint(edge, locator), edge, locator);
	}
}
