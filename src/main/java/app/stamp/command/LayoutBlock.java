package app.stamp.command;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.notation.Shape;

/**
 * A block of a layout style, found again by its name. A block with blocks inside lays them out one
 * below the other (see {@link #stacks()}); the other blocks lay out the group of their own name.
 */
public abstract class LayoutBlock implements BoundsCalculator {
	/**
	 * The name finds the block through getChild and picks its group from the groups map.
	 */
	protected final String name;
	protected double minWidth;
	protected double minHeight;
	protected double spacing;
	protected double paddingTop;
	protected double paddingRight;
	protected double paddingBottom;
	protected double paddingLeft;
	private final List<LayoutBlock> children = new ArrayList<>();
	/** The blocks that take the whole inner width. */
	private final Set<LayoutBlock> stretched = new HashSet<>();

	protected LayoutBlock(String name) {
		this.name = name;
	}

	public LayoutBlock getChild(String name) {
		for (LayoutBlock child : children) {
			// The first child with the name wins. A null name throws NullPointerException.
			if (name.equals(child.name)) {
				return child;
			}
		}
		return null;
	}

	@Override
	public void calculateBounds(Object element, Shape shape, Map<String, List<DiagramElement>> groups, BoundsLocator locator, Bounds bounds) {
		// Without a shape or its bounds, layout starts from a new, empty Bounds.
		Bounds area = shape == null ? null : locator.getBounds(shape);
		// values is null here, so this pass only sizes and records nothing.
		Bounds laid = place(groups, locator, area == null ? DCFactory.eINSTANCE.createBounds() : area, null);
		// Copies the result into the caller's bounds, which stay the caller's object.
		bounds.setX(laid.getX());
		bounds.setY(laid.getY());
		bounds.setWidth(laid.getWidth());
		bounds.setHeight(laid.getHeight());
	}

	@Override
	public Map<Object, Object> calculateLabelValues(Map<String, List<DiagramElement>> groups, Bounds bounds, BoundsLocator locator, Class<?> valueType) {
		Map<Object, Bounds> placed = new HashMap<>();
		// Records each placed element's bounds. A valueType of Point keeps the corner, and any
		// other type keeps the size.
		place(groups, locator, bounds, placed);
		Map<Object, Object> values = new HashMap<>();
		placed.forEach((element, b) -> values.put(element, valueType == Point.class ? DCFactory.eINSTANCE.createPoint(b.getX(), b.getY())
			: DCFactory.eINSTANCE.createDimension(b.getWidth(), b.getHeight())));
		return values;
	}

	/**
	 * Lays the block out from the area's corner, with text wrapped at the area's width (a width of 0
	 * keeps lines whole), and returns the bounds it takes. Puts the bounds of each element it places into values when they are given.
	 */
	protected Bounds place(Map<String, List<DiagramElement>> groups, BoundsLocator locator, Bounds area, Map<Object, Bounds> values) {
		double x = area.getX() + paddingLeft;
		// The width children may wrap at, never negative, so 0 keeps lines whole.
		double offered = Math.max(area.getWidth() - paddingLeft - paddingRight, 0d);
		// The widest block sets the inner width, which the stretched blocks then take.
		double inner = Math.max(area.getWidth(), minWidth) - paddingLeft - paddingRight;
		double left = x;
		// First pass, measuring only, to find the inner width before stretched blocks are laid
		// out.
		for (LayoutBlock child : children) {
			// Height 0 gives the child no lower bound in extent, so it is as high as its content
			// or its minimum height.
			Bounds b = child.place(groups, locator, DCFactory.eINSTANCE.createBounds(x, area.getY(), offered, 0), null);
			// The child's right edge from the content start. With x at 10, a child at 10 that is
			// 80 wide gives 80.
			inner = Math.max(inner, b.getX() + b.getWidth() - x);
			left = Math.min(left, b.getX());
		}
		// Child shapes that reach left of the corner move the block's left side, and the label
		// area with it, over them (as computeLabelBounds widens the label bounds).
		inner += x - left;
		// With the area at x 0 and paddingLeft 5, x is 5. A child reaching to 2 moves the area to
		// -3 and widens it by 3. Content then starts at 2, and the padding stays left of it.
		area = DCFactory.eINSTANCE.createBounds(area.getX() - x + left, area.getY(), area.getWidth() + x - left, area.getHeight());
		x = left;
		// Second pass: places the children and records them in values.
		double y = area.getY() + paddingTop;
		double bottom = y;
		for (LayoutBlock child : children) {
			// Stretched children get the inner width, and the others the same offered width as in
			// the first pass.
			Bounds b = child.place(groups, locator, DCFactory.eINSTANCE.createBounds(x, y, stretched.contains(child) ? inner : offered, 0), values);
			// bottom keeps the lowest edge so far. Without stacking, all children start at the top
			// and the tallest sets the height.
			bottom = Math.max(bottom, b.getY() + b.getHeight());
			if (stacks()) {
				// Spacing goes only between stacked blocks. None is added after the last, since
				// the height uses bottom, not y.
				y = bottom + spacing;
			}
		}
		// Width is inner plus both paddings. Height runs from the area's top to bottom plus
		// paddingBottom.
		return extent(area, inner + paddingLeft + paddingRight, bottom + paddingBottom - area.getY());
	}

	/**
	 * True when the blocks inside go one below the other, false when they all start at the corner.
	 */
	protected boolean stacks() {
		return true;
	}

	/**
	 * Returns the bounds at the area's corner, at least the minimum size and the area's size.
	 */
	protected Bounds extent(Bounds area, double width, double height) {
		// Never smaller than the area: a block offered 200 wide whose content is 120 returns 200.
		return DCFactory.eINSTANCE.createBounds(area.getX(), area.getY(), Math.max(Math.max(width, minWidth), area.getWidth()),
			Math.max(Math.max(height, minHeight), area.getHeight()));
	}

	/**
	 * Sets up one block; the builders of the blocks with blocks inside add them.
	 */
	public static class Builder {
		protected final LayoutBlock block;

		protected Builder(LayoutBlock block) {
			this.block = block;
		}

		public Builder minWidth(double minWidth) {
			block.minWidth = minWidth;
			return this;
		}

		public Builder minHeight(double minHeight) {
			block.minHeight = minHeight;
			return this;
		}

		public Builder spacing(double spacing) {
			block.spacing = spacing;
			return this;
		}

		/**
		 * Sets the padding as CSS does from three values: top, left and right, bottom.
		 */
		public Builder insets(double top, double horizontal, double bottom) {
			// insets(4, 8, 2) gives top 4, left and right 8, and bottom 2.
			paddingTop(top).paddingRight(horizontal).paddingLeft(horizontal);
			return paddingBottom(bottom);
		}

		public Builder paddingTop(double padding) {
			block.paddingTop = padding;
			return this;
		}

		public Builder paddingRight(double padding) {
			block.paddingRight = padding;
			return this;
		}

		public Builder paddingBottom(double padding) {
			block.paddingBottom = padding;
			return this;
		}

		public Builder paddingLeft(double padding) {
			block.paddingLeft = padding;
			return this;
		}

		/**
		 * Returns the same block on every call, not a copy.
		 */
		public LayoutBlock build() {
			return block;
		}

		/**
		 * The child's block is shared, not copied, so later changes through the child builder
		 * still apply.
		 */
		protected void addChild(Builder child, boolean stretch) {
			block.children.add(child.block);
			if (stretch) {
				block.stretched.add(child.block);
			}
		}
	}
}
