package app.stamp.command;

/**
 * Image file names.
 */
public class ImageNames {
	/**
	 * Returns the extension to append to the image key: none when the key has one, else the
	 * default.
	 */
	public static String extensionToAppend(String key, String defaultExtension) {
		// A dot after the last slash means there is an extension. "a/b.png" gets "", and "a.b/c"
		// gets the default.
		return key.lastIndexOf('.') > key.lastIndexOf('/') ? "" : defaultExtension;
	}
}
