package app.stamp.command;

/**
 * Stacks its blocks top to bottom, spacing apart.
 */
public class FlowBlock extends LayoutBlock {

	protected FlowBlock(String name) {
		super(name);
	}

	public static class Builder extends LayoutBlock.Builder {
		public Builder(String name) {
			super(new FlowBlock(name));
		}

		/**
		 * Adds a block at the width it needs, wrapping at the width the flow is offered.
		 */
		public Builder add(LayoutBlock.Builder block) {
			// An unstretched block gets the offered width and keeps the width it returns.
			addChild(block, false);
			return this;
		}

		/**
		 * Adds a block that takes the flow's whole inner width when stretchWidth is set. Heights stay
		 * as the blocks need them: the flow is as high as its blocks, and spare height from its
		 * minimum height stays below them, so stretching a height would move nothing.
		 */
		public Builder addStretched(LayoutBlock.Builder block, boolean stretchWidth, boolean stretchHeight) {
			// The stretchHeight argument is read nowhere. Only stretchWidth reaches the block.
			addChild(block, stretchWidth);
			return this;
		}

		/**
		 * The builder was made with a FlowBlock, so the cast always holds.
		 */
		public FlowBlock create() {
			return (FlowBlock) build();
		}
	}
}
