/*
 * Holds the layout styles for STAMP shapes as shared, prebuilt block trees, together with the
 * helpers that apply them. The FLOW, TEXT_AREA, FREE and COMPARTMENT keys name blocks inside the
 * styles. groupByKind sorts child diagram elements under those same keys, so a style can give each
 * named block its elements. computeLabelBounds uses DEFAULT_STYLE. It first lays out the free
 * children, then measures the label text across the resulting width, and returns the size together
 * with an offset from the shape's location.
 */
package app.stamp.command;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.dalvavo.dd.dc.AlignmentKind;
import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dc.Dimension;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.notation.Location;
import net.dalvavo.notation.Shape;
import net.dalvavo.notation.provider.NotationLookup;
import net.dalvavo.stpa.stamp.STAMPPackage;
import net.dalvavo.stpa.stamp.notation.STAMPCompartment;
import net.dalvavo.stpa.stamp.notation.STAMPCompartmentableShape;
import net.dalvavo.stpa.stamp.notation.STAMPLabel;
import net.dalvavo.stpa.stamp.notation.STAMPNotationPackage;

public class ShapeLayoutUtil {

	/**
	 * These strings are used both as block names and as group keys. Changing one breaks the
	 * getChild lookups and the matching of groups to blocks.
	 */
	public static final String FLOW = "flow";
	public static final String TEXT_AREA = "text_area";
	public static final String FREE = "free";
	public static final String COMPARTMENT = "compartment";

	/**
	 * The casts are needed because the inherited setters return the base builder type. The style
	 * has a free block and a flow block; the flow holds a stretched, centered, wrapping text area
	 * for the label text, followed by compartments, with a minimum size of 50 by 46.
	 */
	public static final ShapeBlock DEFAULT_STYLE = (ShapeBlock) ((ShapeBlock.Builder) new ShapeBlock.Builder().minWidth(50.0d)
		.minHeight(46.0d))
		.block(new FreeBlock.Builder(FREE).spacing(10.0d))
		.block(new FlowBlock.Builder(FLOW)
			.addStretched(((TextAreaBlock.Builder) new TextAreaBlock.Builder(TEXT_AREA).spacing(10.0d)
				.minWidth(30.0d))
				.align(AlignmentKind.CENTER)
				.wrap(true)
				.text(FeaturePath.of(STAMPNotationPackage.Literals.STAMP_LABEL__TEXT)),
			true, false)
			.add(new CompartmentBlock.Builder(COMPARTMENT)))
		.build();

	/**
	 * Process model items get their prefix with no indent, and process variables get theirs
	 * indented by 10.
	 */
	public static final FlowBlock LABELED_STYLE = ((FlowBlock.Builder) new FlowBlock.Builder(FLOW).paddingTop(5.0d))
		.addStretched(((TextAreaBlock.Builder) new TextAreaBlock.Builder(TEXT_AREA).insets(0.0d, 10.0d, 5.0d)
			.minWidth(30.0d))
			.align(AlignmentKind.CENTER)
			.wrap(true)
			.text(FeaturePath.of(STAMPNotationPackage.Literals.STAMP_LABEL__TEXT))
			.prefixes(Sets.newHashSet(new ListItemPrefix(STAMPPackage.Literals.PROCESS_MODEL, 0.0d, "* "), new ListItemPrefix(STAMPPackage.Literals.PROCESS_VARIABLE, 10.0d, "- "))),
		true, false)
		.create();

	/**
	 * A flow with only a free block, at least 8 by 8. SMALL_STYLE has the same structure with a 7
	 * by 7 minimum.
	 */
	public static final FlowBlock COMPACT_STYLE = ((FlowBlock.Builder) new FlowBlock.Builder(FLOW).minWidth(8.0d)
		.minHeight(8.0d))
		.add(new FreeBlock.Builder(FREE))
		.create();

	public static final FlowBlock TEXT_STYLE = new FlowBlock
		.Builder(FLOW)
		.add(((TextAreaBlock.Builder) new TextAreaBlock.Builder(TEXT_AREA)
			.minWidth(10.0d))
			.wrap(true)
			.text(FeaturePath.of(STAMPNotationPackage.Literals.STAMP_LABEL__TEXT)))
		.create();

	/**
	 * Passes true for both addStretched flags, where DEFAULT_STYLE and LABELED_STYLE pass true and
	 * false.
	 */
	public static final FlowBlock COMPARTMENT_STYLE = ((FlowBlock.Builder) new FlowBlock.Builder(FLOW).minWidth(25.5d)
		.minHeight(20.0d))
		.addStretched(((TextAreaBlock.Builder) new TextAreaBlock.Builder(TEXT_AREA).paddingTop(2.0d)
			.paddingRight(2.0d)
			.paddingBottom(2.0d)
			.paddingLeft(10.0d)
			.minWidth(13.0d))
			.align(AlignmentKind.CENTER)
			.wrap(true)
			.text(FeaturePath.of(STAMPNotationPackage.Literals.STAMP_LABEL__TEXT)),
		true, true)
		.create();

	public static final FlowBlock SMALL_STYLE = ((FlowBlock.Builder) new FlowBlock.Builder(FLOW).minWidth(7.0d)
		.minHeight(7.0d))
		.add(new FreeBlock.Builder(FREE))
		.create();

	/**
	 * A link end is a small connector shape.
	 */
	public static final BoundsCalculator LINK_END_BOUNDS = SMALL_STYLE;

	/**
	 * A note shows its text in a wrapping text area.
	 */
	public static final BoundsCalculator NOTE_BOUNDS = TEXT_STYLE;

	/**
	 * The labels of an edge, one below the other and 5 apart, as LayoutEdgeLabelsCommand places them.
	 */
	public static final FlowBlock INSTANCE = new FlowBlock
		.Builder(FLOW)
		.add(((TextAreaBlock.Builder) new TextAreaBlock.Builder(TEXT_AREA).spacing(5.0d))
			.text(FeaturePath.of(STAMPNotationPackage.Literals.STAMP_LABEL__TEXT)))
		.create();

	/**
	 * A label is tested first, so it lands under TEXT_AREA even if it also matches a later type.
	 * Elements of any other type are skipped, and the map only gets keys that received at least
	 * one element. Within a group, order follows the iteration order.
	 */
	public static Map<String, List<DiagramElement>> groupByKind(Iterable<? extends DiagramElement> diagramElements) {
		Map<String, List<DiagramElement>> map = new HashMap<>();
		for (DiagramElement de : diagramElements) {
			if (de instanceof STAMPLabel) {
				addToGroup(TEXT_AREA, de, map);
			} else if (de instanceof STAMPCompartmentableShape) {
				addToGroup(FREE, de, map);
			} else if (de instanceof STAMPCompartment) {
				addToGroup(COMPARTMENT, de, map);
			}
		}
		return map;
	}

	/**
	 * Creates the list the first time a key is used, then appends to it.
	 */
	private static void addToGroup(String key, DiagramElement de, Map<String, List<DiagramElement>> map) {
		List<DiagramElement> elements = null;
		if (map.containsKey(key)) {
			elements = map.get(key);
		} else {
			elements = new ArrayList<>();
			map.put(key, elements);
		}
		elements.add(de);
	}

	public static Bounds computeLabelBounds(Shape shape, BoundsLocator locator) {
		// Both casts depend on how DEFAULT_STYLE is built above. Changing its block types or names
		// breaks them at runtime.
		TextAreaBlock hBlockStyle = (TextAreaBlock) DEFAULT_STYLE.getChild(FLOW).getChild(TEXT_AREA);
		FreeBlock freeBlockStyle = (FreeBlock) DEFAULT_STYLE.getChild(FREE);
		List<DiagramElement> diagramElements = locator.getChildElements(shape);
		Bounds bounds = DCFactory.eINSTANCE.createBounds();
		freeBlockStyle.calculateBounds(shape, null, groupByKind(diagramElements), locator, bounds);
		// All three stay zero when the free children take up no width, so the text is then
		// measured from a zero width at the shape's own origin.
		double x = 0d;
		double y = 0d;
		double width = 0d;
		// Widen the label area so it also covers the laid-out children.
		if (bounds.getWidth() != 0d) {
			width = bounds.getWidth();
			// If the locator finds no Location for the shape, x and y stay zero and the width is
			// just the children's width. Example: with the shape at x 100 and the children at x
			// 120 with width 40, the width becomes 40 + 20 = 60 and x stays 0. With the children
			// at x 80 instead, the width stays 40 and x becomes -20.
			if (NotationLookup.find(shape, locator) instanceof Location shapeLocation) {
				y = shapeLocation.y();
				if (shapeLocation.x() < bounds.x()) {
					width += bounds.x() - shapeLocation.x();
				} else {
					x = bounds.x() - shapeLocation.x();
				}
			}
		}
		// Height starts at zero. measure fills in the dimension from the label children only, and
		// the result gives the returned width and height.
		Dimension dimension = DCFactory.eINSTANCE.newDimension(width, 0d);
		hBlockStyle.measure(diagramElements.stream()
			.filter(e -> e instanceof STAMPLabel)
			.collect(Collectors.toList()), locator, dimension);
		return DCFactory.eINSTANCE.newBounds(x, y, dimension.getWidth(), dimension.getHeight());
	}
}
