package common;

import java.util.Collection;

import net.dalvavo.emf.edit.ClippedFragment;

/**
 * Reads clipboard fragments out of dropped collections.
 */
public class ClippedFragmentUtil {
	/**
	 * Returns the first clipboard fragment in the collection, or null when it carries none.
	 */
	public static ClippedFragment getClippedFragment(Collection<?> collection) {
		for (Object object : collection) {
			// Only the first fragment in iteration order counts; later ones are ignored.
			if (object instanceof ClippedFragment) {
				return (ClippedFragment) object;
			}
		}
		return null;
	}
}
