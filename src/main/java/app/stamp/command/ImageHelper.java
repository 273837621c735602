package app.stamp.command;

import java.io.IOException;
import java.net.URL;

import org.eclipse.emf.common.util.ResourceLocator;

/**
 * Finds the image files of a plug-in under its icons folder.
 */
public class ImageHelper {
	private final ResourceLocator plugin;

	public ImageHelper(ResourceLocator plugin) {
		this.plugin = plugin;
	}

	/**
	 * Returns the URL of the image file icons/key of the plug-in; fails when there is none.
	 */
	public Object getImage(String key) throws IOException {
		// The base URL has to end with a slash for icons/ to resolve beneath it and not beside it.
		URL url = new URL(plugin.getBaseURL(), "icons/" + key);
		// Opening the stream proves the file exists. A missing file throws IOException here, not
		// later on use.
		url.openStream().close();
		return url;
	}
}
