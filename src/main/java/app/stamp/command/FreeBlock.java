package app.stamp.command;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.di.DiagramElement;

/**
 * The shapes of its group keep their own places; the block covers them with spacing around. With
 * none placed it takes no room.
 */
public class FreeBlock extends LayoutBlock {

	protected FreeBlock(String name) {
		super(name);
	}

	@Override
	protected Bounds place(Map<String, List<DiagramElement>> groups, BoundsLocator locator, Bounds area, Map<Object, Bounds> values) {
		// Reads the union of the group's shapes from the locator. A group missing from the map
		// counts as empty.
		Bounds union = locator.computeBounds(groups.getOrDefault(name, Collections.emptyList()));
		// With no placed shapes the block is an empty box at the area's corner.
		if (union == null) {
			return DCFactory.eINSTANCE.createBounds(area.getX(), area.getY(), 0d, 0d);
		}
		// Grows the union by spacing on each side. A union at (10,20), 100 by 50, with spacing 5
		// gives (5,15), 110 by 60. The area's width is ignored, and values gets nothing.
		return DCFactory.eINSTANCE.createBounds(union.getX() - spacing, union.getY() - spacing, union.getWidth() + 2 * spacing,
			union.getHeight() + 2 * spacing);
	}

	public static class Builder extends LayoutBlock.Builder {
		public Builder(String name) {
			super(new FreeBlock(name));
		}
	}
}
