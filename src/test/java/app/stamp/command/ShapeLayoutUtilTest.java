/*
 * Tests the layout arithmetic: how label bounds follow child shapes, where the item providers put
 * shapes, labels, compartments and edge labels, and how wide compartment list items are. Small
 * helpers build notation trees with a given location, size, text and model element. Every
 * measurement goes through one BoundsLocator per test instance. Each expected number follows from
 * the text metrics and margins stated in the tests.
 */
package app.stamp.command;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dc.Dimension;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.notation.NotationFactory;
import net.dalvavo.notation.Size;
import net.dalvavo.stpa.stamp.Element;
import net.dalvavo.stpa.stamp.STAMPFactory;
import net.dalvavo.stpa.stamp.notation.STAMPCompartment;
import net.dalvavo.stpa.stamp.notation.STAMPDiagramElement;
import net.dalvavo.stpa.stamp.notation.STAMPEdge;
import net.dalvavo.stpa.stamp.notation.STAMPLabel;
import net.dalvavo.stpa.stamp.notation.STAMPNotationFactory;
import net.dalvavo.stpa.stamp.notation.STAMPShape;
import net.dalvavo.stpa.stamp.notation.provider.NotationAdapterFactory;
import net.dalvavo.stpa.stamp.notation.provider.STAMPCompartmentItemProvider;
import net.dalvavo.stpa.stamp.notation.provider.STAMPEdgeItemProvider;
import net.dalvavo.stpa.stamp.notation.provider.STAMPShapeItemProvider;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.IItemLabelProvider;

import org.junit.jupiter.api.Test;

class ShapeLayoutUtilTest {
	private final BoundsLocator locator = new BoundsLocator();

	/**
	 * A width of 0 or less leaves the shape without a size. A null owner leaves it detached, as
	 * for the top-level shapes here.
	 */
	private static STAMPShape shape(STAMPDiagramElement owner, double x, double y, double width, double height) {
		STAMPShape shape = STAMPNotationFactory.eINSTANCE.createSTAMPCompartmentableShape();
		shape.setLocation(NotationFactory.eINSTANCE.createLocation(x, y));
		if (width > 0) {
			Size size = NotationFactory.eINSTANCE.createSize();
			size.setWidth(width);
			size.setHeight(height);
			shape.setSize(size);
		}
		if (owner != null) {
			owner.getOwnedElements().add(shape);
		}
		return shape;
	}

	/**
	 * The model element is optional. The label is always added to the owner's owned elements, so
	 * the owner must not be null.
	 */
	private static STAMPLabel label(STAMPDiagramElement owner, String text, Element element) {
		STAMPLabel label = STAMPNotationFactory.eINSTANCE.createSTAMPLabel();
		label.setText(text);
		if (element != null) {
			label.getSTAMPModelElement().add(element);
		}
		owner.getOwnedElements().add(label);
		return label;
	}

	private static STAMPCompartment compartment(STAMPShape owner) {
		STAMPCompartment compartment = STAMPNotationFactory.eINSTANCE.createSTAMPCompartment();
		owner.getOwnedElements().add(compartment);
		return compartment;
	}

	/**
	 * Comparing as arrays reports every coordinate in one failure message, not just the first that
	 * differs.
	 */
	private static void assertPoint(double x, double y, Point point) {
		assertArrayEquals(new double[] { x, y }, new double[] { point.getX(), point.getY() });
	}

	private static void assertBounds(double x, double y, double width, double height, Bounds bounds) {
		assertArrayEquals(new double[] { x, y, width, height }, new double[] { bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight() });
	}

	@Test
	void labelBoundsCoverTheChildShapes() {
		// The free block covers the children with 10 around; text is 7 a character and 16 a line.
		STAMPShape shape = shape(null, 100, 50, 0, 0);
		label(shape, "Brake controller unit", null);
		// With no child shape the bounds are just the text: "Brake controller unit" is 21
		// characters, and 21 × 7 gives 147 wide and one 16-high line.
		assertBounds(0, 0, 147, 16, ShapeLayoutUtil.computeLabelBounds(shape, locator));
		STAMPShape child = shape(shape, 130, 80, 40, 30);
		assertBounds(0, 50, 80, 48, ShapeLayoutUtil.computeLabelBounds(shape, locator));
		child.setLocation(NotationFactory.eINSTANCE.createLocation(100, 80));
		// Moving the child 30 to the left shifts the expected x from 0 to -10.
		assertBounds(-10, 50, 70, 48, ShapeLayoutUtil.computeLabelBounds(shape, locator));
	}

	@Test
	void providersPlaceShapesLabelsAndCompartments() {
		// The providers are taken from the editing domain's factory and cast to the STAMP notation
		// classes. The composed factory must therefore resolve these objects to the notation
		// providers.
		AdapterFactory factory = new AdapterFactoryEditingDomain(new ComposedAdapterFactory(new NotationAdapterFactory()),
			new BasicCommandStack()).getAdapterFactory();
		STAMPShape shape = shape(null, 100, 50, 200, 40);
		STAMPLabel label = label(shape, "Controller", null);
		// This unnamed child, at x 90 and 300 wide, sets the horizontal extent used by the three
		// location checks below.
		shape(shape, 90, 80, 300, 30);
		STAMPCompartment first = compartment(shape);
		label(first, "a", null);
		label(first, "b", null);
		STAMPCompartment second = compartment(shape);
		STAMPShapeItemProvider shapes = (STAMPShapeItemProvider) factory.adapt(shape, IItemLabelProvider.class);
		// The child with 10 around reaches from 80 to 400, and the label is centred over it.
		assertPoint(80, 50, shapes.getShapeLocation(shape, locator));
		// The child spans 80 to 400 with its margin, so its centre is 240. "Controller" is 10 × 7
		// = 70 wide, so its left edge is 240 − 35 = 205.
		assertPoint(205, 50, shapes.getLabelLocation(shape, label, locator));
		assertPoint(80, 50, shapes.getEditLocation(shape, shape, false, locator));
		// Relative to the shape: at the label's left, below the label (16) and the first compartment
		// (5 + 2 * 16 + 5)
		STAMPCompartmentItemProvider compartments = (STAMPCompartmentItemProvider) factory.adapt(second, IItemLabelProvider.class);
		// The expected y is 16 + 42 = 58, from the label and the first compartment's two items
		// with their padding.
		assertPoint(-20, 58, compartments.getCompartmentPosition(second, locator));
		// An edge's labels go one below the other, 5 apart, from its label anchor.
		STAMPEdge edge = STAMPNotationFactory.eINSTANCE.createSTAMPEdge();
		label(edge, "Brake", null);
		STAMPLabel signal = label(edge, "Signal", null);
		STAMPEdgeItemProvider edges = (STAMPEdgeItemProvider) factory.adapt(edge, IItemLabelProvider.class);
		// The first edge label "Brake" is 16 high, so the second starts at 16 + 5 = 21. "Signal"
		// is 6 characters, 6 × 7 = 42 wide.
		assertPoint(0, 21, edges.getLayoutPoint(edge, signal, locator));
		assertEquals(42d, edges.getLayoutDimension(edge, signal, locator).getWidth());
	}

	@Test
	void listItemsGetTheirPrefixAndIndent() {
		STAMPCompartment compartment = STAMPNotationFactory.eINSTANCE.createSTAMPCompartment();
		STAMPLabel model = label(compartment, "Speed", STAMPFactory.eINSTANCE.createProcessModel());
		STAMPLabel variable = label(compartment, "Rate", STAMPFactory.eINSTANCE.createProcessVariable());
		STAMPLabel plain = label(compartment, "Rate", STAMPFactory.eINSTANCE.createNote());
		// The groups are taken from the locator's view of the compartment's children.
		// calculateBounds fills the bounds object it is given, and calculateLabelValues then reads
		// those bounds.
		Map groups = ShapeLayoutUtil.groupByKind(locator.getChildElements(compartment));
		Bounds bounds = DCFactory.eINSTANCE.createBounds();
		ShapeLayoutUtil.LABELED_STYLE.calculateBounds(compartment, null, groups, locator, bounds);
		Map sizes = ShapeLayoutUtil.LABELED_STYLE.calculateLabelValues(groups, bounds, locator, Dimension.class);
		// The process model and variable labels each get 14 more width than their text, two
		// characters at 7, while the note's label gets none: 5 × 7 + 14 = 49, 4 × 7 + 14 = 42, 4 ×
		// 7 = 28.
		assertEquals(49d, ((Dimension) sizes.get(model)).getWidth());
		assertEquals(42d, ((Dimension) sizes.get(variable)).getWidth());
		assertEquals(28d, ((Dimension) sizes.get(plain)).getWidth());
		// The widest item, the indented variable, sets the width: 10 + 42 and 10 on each side.
		assertBounds(0, 0, 72, 58, bounds);
	}
}
