/*
 * Stacks the compartments of its named group downward in the area, each sized by a labeled-style
 * layout of its own children; a missing group gives zero height.
 */
package app.stamp.command;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.di.DiagramElement;

/**
 * Stacks the compartments of its group, each as high as the labeled style lays out its children.
 */
public class CompartmentBlock extends LayoutBlock {

	protected CompartmentBlock(String name) {
		super(name);
	}

	@Override
	protected Bounds place(Map<String, List<DiagramElement>> groups, BoundsLocator locator, Bounds area, Map<Object, Bounds> values) {
		double y = area.getY();
		double width = 0d;
		for (DiagramElement compartment : groups.getOrDefault(name, Collections.emptyList())) {
			// Each compartment starts at the running y with zero height, and the labeled style
			// fills in its size.
			Bounds b = ShapeLayoutUtil.LABELED_STYLE.place(ShapeLayoutUtil.groupByKind(locator.getChildElements(compartment)), locator,
				DCFactory.eINSTANCE.createBounds(area.getX(), y, area.getWidth(), 0d), null);
			if (values != null) {
				values.put(compartment, b);
			}
			width = Math.max(width, b.getWidth());
			y += b.getHeight();
		}
		// For example, two compartments 30 and 20 high starting from y 10 end at y 60, so the
		// height passed is 50.
		return extent(area, width, y - area.getY());
	}

	public static class Builder extends LayoutBlock.Builder {
		public Builder(String name) {
			super(new CompartmentBlock(name));
		}
	}
}
