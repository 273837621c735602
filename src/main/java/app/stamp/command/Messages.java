package app.stamp.command;

import java.util.ResourceBundle;

/**
 * The plug-in's strings, from plugin.properties.
 */
public class Messages {
	static final ResourceBundle BUNDLE = ResourceBundle.getBundle("plugin");

	/**
	 * Returns the string of the key, or the key itself when there is none. The owner and object
	 * name who asks; every asker reads the same strings.
	 */
	public static String getString(Object owner, Object object, String key) {
		// A missing key comes back as itself, so an absent string shows its key instead of
		// failing.
		return BUNDLE.containsKey(key) ? BUNDLE.getString(key) : key;
	}
}
