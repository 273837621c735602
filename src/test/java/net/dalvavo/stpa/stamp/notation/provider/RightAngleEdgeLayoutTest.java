/*
 * Tests the right-angle edge layout against edges between 100 by 50 shapes: when the two ends
 * overlap along one axis, a right-angle edge is expected to become a single straight segment with
 * no bends. The helpers build the edge, and `route` runs the layout with one shared locator. The
 * tests also check that the edge item provider gives the same ends as the layout. Edges that are
 * not right-angle, or whose ends don't overlap, are expected to keep the router's route.
 */
package net.dalvavo.stpa.stamp.notation.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.stamp.command.BoundsLocator;

import java.util.List;

import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.notation.LineConstraint;
import net.dalvavo.notation.NotationFactory;
import net.dalvavo.notation.Size;
import net.dalvavo.stpa.stamp.notation.STAMPEdge;
import net.dalvavo.stpa.stamp.notation.STAMPNotationFactory;
import net.dalvavo.stpa.stamp.notation.STAMPShape;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.junit.jupiter.api.Test;

class RightAngleEdgeLayoutTest {
	private final BoundsLocator locator = new BoundsLocator();
	/**
	 * One right-angle constraint object is shared by every edge built with it in a test.
	 */
	private final LineConstraint rightAngle = NotationFactory.eINSTANCE.createRightAngleLine();

	/**
	 * Every shape is 100 wide and 50 high, so a shape at (0, 0) spans x 0..100 and y 0..50.
	 */
	private static STAMPShape shape(double x, double y) {
		STAMPShape shape = STAMPNotationFactory.eINSTANCE.createSTAMPShape();
		shape.setLocation(NotationFactory.eINSTANCE.createLocation(x, y));
		Size size = NotationFactory.eINSTANCE.createSize();
		size.setWidth(100);
		size.setHeight(50);
		shape.setSize(size);
		return shape;
	}

	/** An edge between shapes at the given places, with the bends given as pairs of coordinates. */
	private STAMPEdge edge(double sx, double sy, double tx, double ty, LineConstraint style, double... bends) {
		STAMPEdge edge = STAMPNotationFactory.eINSTANCE.createSTAMPEdge();
		edge.setSource(shape(sx, sy));
		edge.setTarget(shape(tx, ty));
		edge.setStyle(style);
		// With no bends the waypoint list stays empty; otherwise the bends get one (0, 0) point
		// before and one after, so the list holds the bends plus two.
		if (bends.length > 0) {
			edge.getWaypoints().add(DCFactory.eINSTANCE.createPoint(0, 0));
			// Bends are read two values at a time, so an odd count throws at bends[i + 1].
			for (int i = 0; i < bends.length; i += 2) {
				edge.getWaypoints().add(DCFactory.eINSTANCE.createPoint(bends[i], bends[i + 1]));
			}
			edge.getWaypoints().add(DCFactory.eINSTANCE.createPoint(0, 0));
		}
		return edge;
	}

	private List<Point> route(STAMPEdge edge) {
		// The edge's style is cast and passed as it is, so a null style reaches the layout as
		// null.
		return RightAngleEdgeLayout.getInstance().computePoints((LineConstraint) edge.getStyle(), edge, locator);
	}

	@Test
	void rightAngleEdgeEndsLineUp() {
		// Shapes at (0, 0) and (40, 150) overlap in x over 40..100, and the target lies below, so
		// the segment is vertical and ends at the target's top y of 150.
		STAMPEdge vertical = edge(0, 0, 40, 150, rightAngle);
		List<Point> points = route(vertical);
		assertEquals(2, points.size());
		assertEquals(points.get(1).getX(), points.get(0).getX());
		assertEquals(150d, points.get(1).getY());
		assertTrue(RightAngleEdgeLayout.getInstance().getBendPoints(rightAngle, vertical, locator).isEmpty());
		// Here y 0..50 and 20..70 overlap over 20..50, so the segment is horizontal.
		points = route(edge(0, 0, 200, 20, rightAngle));
		assertEquals(2, points.size());
		assertEquals(points.get(1).getY(), points.get(0).getY());
	}

	@Test
	void edgeProviderRoutesThroughTheLayout() {
		STAMPEdge edge = edge(0, 0, 40, 150, rightAngle);
		// The provider is reached through the domain's adapter factory, as an editor would reach
		// it; the cast holds only if the notation adapter factory adapts STAMP edges to this
		// provider.
		STAMPEdgeItemProvider provider = (STAMPEdgeItemProvider) new AdapterFactoryEditingDomain(new ComposedAdapterFactory(
			new NotationAdapterFactory()), new BasicCommandStack()).getAdapterFactory().adapt(edge, IItemLabelProvider.class);
		assertEquals(provider.getPoint(edge, edge.getTarget(), false, locator).getX(), provider.getPoint(edge, edge.getSource(), true, locator).getX());
		assertTrue(provider.getBendPoints(edge, locator).isEmpty());
	}

	@Test
	void otherEdgesFallBackToTheRouter() {
		// A straight line between the shapes' sides, as the centres lie
		List<Point> points = route(edge(0, 0, 40, 150, null));
		// The centres are at x 50 and 90, so the start lies left of the end.
		assertEquals(2, points.size());
		assertTrue(points.get(0).getX() < points.get(1).getX());
		// Ends that don't overlap in x keep the router's right-angle bends.
		assertEquals(4, route(edge(0, 0, 300, 150, rightAngle)).size());
	}

	@Test
	void ownBendsLineUpOnlyWhenNearlyStraight() {
		// The bends differ by 5 in x, so the route collapses to the two ends; in the next line
		// they differ by 70, so both bends are kept and the route has 4 points.
		assertEquals(2, route(edge(0, 0, 40, 150, rightAngle, 50, 100, 55, 100)).size());
		assertEquals(4, route(edge(0, 0, 40, 150, rightAngle, 50, 100, 120, 100)).size());
	}
}
