package app.stamp.command;

import java.util.Collection;
import java.util.Collections;

import net.dalvavo.stpa.stamp.notation.STAMPShape;

/**
 * What shapes show and join.
 */
public class ShapeConnectivity {
	/**
	 * The types a shape joins, or holds in a compartment, when its provider names none: none.
	 */
	public static final Collection<?> DEFAULT_TYPES = Collections.emptySet();

	public static boolean isHidden(STAMPShape shape) {
		// Hidden means exactly not visible; no other state hides a shape here.
		return !shape.isVisible();
	}
}
