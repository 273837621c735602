package app.stamp.command;

/**
 * The top block of a shape's style. Its blocks all start at the shape's top left, or the free child
 * shapes' left, and take its whole width, so the shape covers both its label flow and its free child
 * shapes.
 */
public class ShapeBlock extends LayoutBlock {

	protected ShapeBlock() {
		super(null);
	}

	@Override
	protected boolean stacks() {
		// Its child blocks start at the same origin instead of stacking, so the shape's bounds
		// cover them all.
		return false;
	}

	public static class Builder extends LayoutBlock.Builder {
		public Builder() {
			super(new ShapeBlock());
		}

		public Builder block(LayoutBlock.Builder block) {
			addChild(block, true);
			return this;
		}
	}
}
