package app.stamp.command;

import java.util.List;
import java.util.Map;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.notation.Shape;

/**
 * Lays out the children of an element, grouped as {@link ShapeLayoutUtil#groupByKind} does.
 */
public interface BoundsCalculator {

	/**
	 * Writes the element's bounds into the given bounds. With a shape, they start at its location, or
	 * left of it where child shapes reach there, and cover at least its size; without, at (0, 0).
	 */
	void calculateBounds(Object element, Shape shape, Map<String, List<DiagramElement>> groups, BoundsLocator locator, Bounds bounds);

	/**
	 * Lays the children out in bounds found by calculateBounds, and maps each to its Point, or to
	 * its Dimension when that is the value type asked for.
	 */
	Map<Object, Object> calculateLabelValues(Map<String, List<DiagramElement>> groups, Bounds bounds, BoundsLocator locator, Class<?> valueType);
}
