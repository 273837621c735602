/*
 * Loads notation images. initializePlugin creates an instance only when getPlugin returns null,
 * and doGetImage adds the extension that ImageNames chooses for the key, with ".png" as the
 * fallback, before loading the image through the ImageHelper.
 */
package net.dalvavo.stpa.stamp.notation.provider;

import app.stamp.command.ImageHelper;
import app.stamp.command.ImageNames;

import java.io.IOException;

public class NotationImageProvider extends STAMPNotationEditPlugin.Implementation {

	public NotationImageProvider() {
		helper = new ImageHelper(this);
	}

	public static void initializePlugin() {
		STAMPNotationEditPlugin plugin = STAMPNotationEditPlugin.getPlugin();
		if (plugin == null) {
			new NotationImageProvider();
		}
	}

	protected Object doGetImage(String key) throws IOException {
		StringBuilder sb = new StringBuilder(key)
				.append(ImageNames.extensionToAppend(key, ".png"));
		return helper.getImage(sb.toString());
	}

}
