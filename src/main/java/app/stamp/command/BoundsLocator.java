package app.stamp.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dc.Dimension;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.dd.di.DIPackage;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.notation.Edge;
import net.dalvavo.notation.Location;
import net.dalvavo.notation.NotationPackage;
import net.dalvavo.notation.Shape;
import net.dalvavo.notation.Size;
import net.dalvavo.stpa.stamp.notation.STAMPLabel;
import net.dalvavo.stpa.stamp.notation.STAMPNotationPackage;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The layout context: reads the geometry of diagram elements, with feature overrides read before
 * the model's own values. Locations are diagram coordinates.
 */
public class BoundsLocator {
	/**
	 * One set of overrides per locator; they last as long as the locator, and nothing here clears
	 * them.
	 */
	private final FeatureOverrides featureOverrides = new FeatureOverrides();

	public FeatureOverrides getFeatureOverrides() {
		return featureOverrides;
	}

	/**
	 * Returns the value of the feature, the override first.
	 */
	public Object getValue(EObject object, EStructuralFeature feature) {
		// isSet is used rather than a null check, so an override can set a feature to null.
		return featureOverrides.isSet(object, feature) ? featureOverrides.get(object, feature) : object.eGet(feature);
	}

	/**
	 * Returns the bounds of a shape placed at a location, or null when it has none.
	 */
	public Bounds getBounds(Object element) {
		// A shape without a location has no bounds, even when it has a size; a missing size counts
		// as 0 by 0.
		if (!(element instanceof Shape) || !(getValue((Shape) element, NotationPackage.Literals.SHAPE__LOCATION) instanceof Location location)) {
			return null;
		}
		Size size = (Size) getValue((Shape) element, NotationPackage.Literals.SHAPE__SIZE);
		return DCFactory.eINSTANCE.createBounds(location.getX(), location.getY(), size == null ? 0d : size.getWidth(),
			size == null ? 0d : size.getHeight());
	}

	/**
	 * Returns the union of the elements' bounds, or null when none has bounds.
	 */
	public Bounds computeBounds(Collection<?> elements) {
		// The first bounds found becomes the union and is widened in place. getBounds makes new
		// bounds, so no shape is changed.
		Bounds union = null;
		for (Object element : elements) {
			Bounds bounds = getBounds(element);
			if (bounds == null) {
				continue;
			}
			if (union == null) {
				union = bounds;
			} else {
				// Right and bottom are taken before x and y move, since width and height are
				// measured from the new corner. Example: (0,0,10,10) and (5,-5,10,10) give
				// (0,-5,15,15).
				double right = Math.max(union.getX() + union.getWidth(), bounds.getX() + bounds.getWidth());
				double bottom = Math.max(union.getY() + union.getHeight(), bounds.getY() + bounds.getHeight());
				union.setX(Math.min(union.getX(), bounds.getX()));
				union.setY(Math.min(union.getY(), bounds.getY()));
				union.setWidth(right - union.getX());
				union.setHeight(bottom - union.getY());
			}
		}
		return union;
	}

	/**
	 * Returns the element's children: the diagram elements it owns, then those whose owner is
	 * overridden to be it, leaving out those whose owner is overridden to another.
	 */
	public List<DiagramElement> getChildElements(Object element) {
		// The linked set keeps owned elements first, in their order, and holds an element only
		// once when it is both owned and overridden.
		Set<Object> candidates = new LinkedHashSet<>();
		if (element instanceof DiagramElement owner) {
			candidates.addAll(owner.getOwnedElement());
		}
		// Every overridden object is a candidate, whatever feature was overridden; the owner test
		// below decides which are children.
		candidates.addAll(featureOverrides.values.keySet());
		List<DiagramElement> children = new ArrayList<>();
		for (Object candidate : candidates) {
			// The owner is compared by identity through getElement, so an owner override wins over
			// the owned list.
			if (candidate instanceof DiagramElement child && getElement(child) == element) {
				children.add(child);
			}
		}
		return children;
	}

	/**
	 * Returns the diagram element that owns the element, or null.
	 */
	public Object getElement(Object element) {
		return element instanceof DiagramElement de ? getValue(de, DIPackage.Literals.DIAGRAM_ELEMENT__OWNING_ELEMENT) : null;
	}

	/**
	 * Returns the size of a label's text, wrapped at the width of the parent's bounds when there are
	 * any.
	 */
	public Dimension computeSize(Bounds parentBounds, Object label) {
		Object text = label instanceof STAMPLabel l ? getValue(l, STAMPNotationPackage.Literals.STAMP_LABEL__TEXT) : null;
		// A missing text measures as the empty string; without parent bounds the width passed is
		// 0.
		return TextAreaBlock.measureText(text == null ? "" : text.toString(), parentBounds == null ? 0d : parentBounds.getWidth());
	}

	/**
	 * Returns the size of a compartment at its location in its owner: as high as the labeled style
	 * lays out its children, and as wide as they need or the owner is from that location on.
	 */
	public Dimension resolveSize(Point location, Object compartment) {
		Bounds laid = DCFactory.eINSTANCE.createBounds();
		// Laid out without a shape, so these bounds start at (0, 0).
		ShapeLayoutUtil.LABELED_STYLE.calculateBounds(compartment, null, ShapeLayoutUtil.groupByKind(getChildElements(compartment)), this, laid);
		Bounds owner = getBounds(getElement(compartment));
		// Example: an owner 200 wide, a compartment at x 20, and children needing 150 give a width
		// of 180.
		return DCFactory.eINSTANCE.createDimension(owner == null ? laid.getWidth() : Math.max(laid.getWidth(), owner.getWidth() - location.getX()),
			laid.getHeight());
	}

	public DiagramElement getSource(Edge edge) {
		// The end must be a diagram element or null; an override of any other type fails the cast.
		return (DiagramElement) getValue(edge, DIPackage.Literals.EDGE__SOURCE);
	}

	public DiagramElement getTarget(Edge edge) {
		return (DiagramElement) getValue(edge, DIPackage.Literals.EDGE__TARGET);
	}

	/**
	 * Returns the bounds of the edge's source. The point is not used: every caller passes null.
	 */
	public Bounds getSourceBounds(Edge edge, Point point) {
		return getBounds(getSource(edge));
	}

	public Bounds getTargetBounds(Edge edge, Point point) {
		return getBounds(getTarget(edge));
	}

	/**
	 * Returns a new point where the line between the centres of the edge's ends leaves the source's
	 * bounds, or null when the source has none. The point is not used: every caller passes null.
	 */
	public Point getSourcePoint(Edge edge, Point point) {
		return endPoint(getSourceBounds(edge, point), getTargetBounds(edge, point));
	}

	public Point getTargetPoint(Edge edge, Point point) {
		return endPoint(getTargetBounds(edge, point), getSourceBounds(edge, point));
	}

	/**
	 * The centre of the end's bounds, moved towards the other's centre to the nearer side; the
	 * centre itself when there is no other or both centres are the same.
	 */
	private static Point endPoint(Bounds end, Bounds other) {
		if (end == null) {
			return null;
		}
		double x = end.getX() + end.getWidth() / 2;
		double y = end.getY() + end.getHeight() / 2;
		double dx = other == null ? 0d : other.getX() + other.getWidth() / 2 - x;
		double dy = other == null ? 0d : other.getY() + other.getHeight() / 2 - y;
		// The smaller scale reaches the nearer side. Example: end (0,0,100,50) with the other
		// centre at (250,25) gives dx 200, dy 0, scale 0.25 and the point (100,25). With dx and dy
		// both 0, MAX_VALUE times 0 leaves the centre.
		double scale = Math.min(dx == 0d ? Double.MAX_VALUE : end.getWidth() / 2 / Math.abs(dx),
			dy == 0d ? Double.MAX_VALUE : end.getHeight() / 2 / Math.abs(dy));
		return DCFactory.eINSTANCE.createPoint(x + scale * dx, y + scale * dy);
	}

	/**
	 * Returns new points for the edge's whole route: the source point, the edge's own waypoints
	 * between its first and last, and the target point. Empty when an end has no bounds.
	 */
	public List<Point> getWaypoints(Edge edge, Point point) {
		List<Point> points = new ArrayList<>();
		Point source = getSourcePoint(edge, point);
		Point target = getTargetPoint(edge, point);
		if (source == null || target == null) {
			return points;
		}
		points.add(source);
		List<?> own = (List<?>) getValue(edge, DIPackage.Literals.EDGE__WAYPOINTS);
		// The edge's first and last waypoints are skipped in favour of the computed end points.
		// Copies are made, so the edge's own points never move; fewer than three waypoints add no
		// bends.
		for (int i = 1; i < own.size() - 1; i++) {
			Point bend = (Point) own.get(i);
			points.add(DCFactory.eINSTANCE.createPoint(bend.getX(), bend.getY()));
		}
		points.add(target);
		return points;
	}

	/**
	 * Returns the point halfway along the edge's route, or null when it has none: where the edge's
	 * labels are anchored.
	 */
	public Point getMidpoint(Edge edge) {
		List<Point> points = getWaypoints(edge, null);
		// Summed segment by segment, this ends as half the route's length.
		double half = 0d;
		for (int i = 1; i < points.size(); i++) {
			half += distance(points.get(i - 1), points.get(i)) / 2;
		}
		for (int i = 1; i < points.size(); i++) {
			Point a = points.get(i - 1);
			Point b = points.get(i);
			double d = distance(a, b);
			// Zero-length segments are passed over, so there is no division by zero. Example:
			// segments of 30 and 10 give a half of 20, the point 20 along the first.
			if (d > 0d && d >= half) {
				return DCFactory.eINSTANCE.createPoint(a.getX() + (b.getX() - a.getX()) * half / d, a.getY() + (b.getY() - a.getY()) * half / d);
			}
			half -= d;
		}
		// Reached when every segment has length 0, so the route's first point is returned.
		return points.isEmpty() ? null : points.get(0);
	}

	private static double distance(Point a, Point b) {
		return Math.hypot(b.getX() - a.getX(), b.getY() - a.getY());
	}

	/**
	 * Feature values that replace the model's own while a layout is computed, e.g. the owner of a
	 * label that is not attached yet.
	 */
	public static class FeatureOverrides {
		private final Map<EObject, Map<EStructuralFeature, Object>> values = new LinkedHashMap<>();

		public void set(EObject object, EStructuralFeature feature, Object value) {
			// The outer map keeps objects in insertion order, which getChildElements follows; the
			// features of one object are only looked up.
			values.computeIfAbsent(object, o -> new HashMap<>()).put(feature, value);
		}

		public boolean isSet(EObject object, EStructuralFeature feature) {
			return values.containsKey(object) && values.get(object).containsKey(feature);
		}

		public Object get(EObject object, EStructuralFeature feature) {
			return isSet(object, feature) ? values.get(object).get(feature) : null;
		}
	}
}
