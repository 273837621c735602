package app.stamp.command;

import net.dalvavo.notation.NotationFactory;
import net.dalvavo.notation.Size;

/**
 * The default sizes of new shapes, from plugin.properties as "width,height".
 */
public class DefaultSizeProvider {
	/**
	 * Returns a new size for the key, or null when the key is unknown.
	 */
	public static Size getDefaultSize(String key) {
		if (!Messages.BUNDLE.containsKey(key)) {
			return null;
		}
		// A value such as "120,60" gives width 120 and height 60, and text after a second comma is
		// ignored. A value without a comma throws ArrayIndexOutOfBoundsException.
		String[] values = Messages.BUNDLE.getString(key).split(",");
		// A new object is made on each call, so callers may change it freely.
		Size size = NotationFactory.eINSTANCE.createSize();
		size.setWidth(Double.parseDouble(values[0].trim()));
		size.setHeight(Double.parseDouble(values[1].trim()));
		return size;
	}
}
