package app.stamp.command;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.dalvavo.dd.dc.AlignmentKind;
import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dc.Dimension;
import net.dalvavo.dd.di.DiagramElement;

/**
 * Lays out the labels of its group one below the other, spacing apart, each with the text its
 * feature path reads and the prefix of its model element's class. Text is measured with a plain
 * metric, with no UI: every character is CHAR_WIDTH wide and every line LINE_HEIGHT high.
 */
public class TextAreaBlock extends LayoutBlock {
	public static final double CHAR_WIDTH = 7d;
	public static final double LINE_HEIGHT = 16d;

	private AlignmentKind alignment = AlignmentKind.START;
	private boolean wrap;
	private FeaturePath text;
	private Set<ListItemPrefix> prefixes = Collections.emptySet();

	protected TextAreaBlock(String name) {
		super(name);
	}

	/**
	 * Measures the labels at the dimension's width, or wider where they need it, and writes the
	 * size into the dimension.
	 */
	public void measure(List<DiagramElement> labels, BoundsLocator locator, Dimension dimension) {
		// Origin 0,0 and no value map: only the size counts. A dimension width of 0 measures
		// without wrapping.
		Bounds laid = place(Collections.singletonMap(name, labels), locator, DCFactory.eINSTANCE.createBounds(0d, 0d, dimension.getWidth(), 0d), null);
		dimension.setWidth(laid.getWidth());
		dimension.setHeight(laid.getHeight());
	}

	@Override
	protected Bounds place(Map<String, List<DiagramElement>> groups, BoundsLocator locator, Bounds area, Map<Object, Bounds> values) {
		// The width left for text: the wider of the area and minWidth, less both paddings.
		double inner = Math.max(area.getWidth(), minWidth) - paddingLeft - paddingRight;
		double y = area.getY() + paddingTop;
		double bottom = y;
		double width = 0d;
		for (DiagramElement label : groups.getOrDefault(name, Collections.emptyList())) {
			// The first prefix whose class holds any of the label's model elements; with several
			// matches, the set's order decides.
			ListItemPrefix prefix = prefixes.stream().filter(p -> label.getModelElements().stream().anyMatch(p.eClass()::isInstance)).findFirst().orElse(null);
			double indent = prefix == null ? 0d : prefix.indent();
			String string = text.collect(label).stream().map(String::valueOf).collect(Collectors.joining("\n"));
			// A width of 0 turns wrapping off: wrap is false or the area has no width.
			Dimension size = measureText(prefix == null ? string : prefix.prefix() + string, wrap && area.getWidth() > 0d ? inner - indent : 0d);
			double x = area.getX() + paddingLeft + indent;
			if (alignment == AlignmentKind.CENTER) {
				x += Math.max(0d, inner - indent - size.getWidth()) / 2;
			}
			if (values != null) {
				values.put(label, DCFactory.eINSTANCE.createBounds(x, y, size.getWidth(), size.getHeight()));
			}
			width = Math.max(width, indent + size.getWidth());
			bottom = y + size.getHeight();
			// Spacing goes only between labels. With no labels the height is the two paddings.
			y = bottom + spacing;
		}
		return extent(area, width + paddingLeft + paddingRight, bottom + paddingBottom - area.getY());
	}

	/**
	 * Returns the size of the text. Its lines break at spaces where they would pass a width over 0;
	 * a word longer than the width keeps a line of its own.
	 */
	public static Dimension measureText(String text, double width) {
		int lines = 0;
		int longest = 0;
		// Limit -1 keeps trailing empty strings, so a final newline adds a line, and empty text is
		// one line of width 0.
		for (String paragraph : text.split("\n", -1)) {
			// -1 cancels the space counted before the first word. E.g. "ab cd ef" at width 35: "ab
			// cd" fills 35, then "ef" breaks, giving 35 by 32.
			int length = -1;
			for (String word : paragraph.split(" ", -1)) {
				if (length >= 0 && width > 0d && (length + 1 + word.length()) * CHAR_WIDTH > width) {
					lines++;
					longest = Math.max(longest, length);
					length = -1;
				}
				length += 1 + word.length();
			}
			lines++;
			longest = Math.max(longest, length);
		}
		return DCFactory.eINSTANCE.createDimension(longest * CHAR_WIDTH, lines * LINE_HEIGHT);
	}

	public static class Builder extends LayoutBlock.Builder {
		public Builder(String name) {
			super(new TextAreaBlock(name));
		}

		private TextAreaBlock textArea() {
			return (TextAreaBlock) block;
		}

		public Builder align(AlignmentKind alignment) {
			textArea().alignment = alignment;
			return this;
		}

		public Builder wrap(boolean wrap) {
			textArea().wrap = wrap;
			return this;
		}

		public Builder text(FeaturePath text) {
			textArea().text = text;
			return this;
		}

		public Builder prefixes(Set<ListItemPrefix> prefixes) {
			textArea().prefixes = prefixes;
			return this;
		}
	}
}
