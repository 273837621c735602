package app.stamp.command;

import java.util.Comparator;

import net.dalvavo.dd.di.Diagram;

/**
 * Orders diagrams of equal rank: by name, diagrams without one last.
 */
public class DefaultDiagramOrder {
	/**
	 * Two diagrams without names compare equal, so a stable sort keeps their given order.
	 */
	private static final Comparator<Diagram> ORDER = Comparator.comparing(Diagram::getName,
		Comparator.nullsLast(Comparator.naturalOrder()));

	/**
	 * Raw, so that DiagramRules can chain it after its class order, which compares any EObject.
	 */
	@SuppressWarnings("rawtypes")
	public static Comparator of() {
		return ORDER;
	}
}
