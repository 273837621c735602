package net.dalvavo.stpa.stamp.notation.provider;

import app.stamp.command.ImageHelper;

import org.eclipse.emf.common.EMFPlugin;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.edit.EMFEditPlugin;

/**
 * This is the central singleton for the STAMP notation edit plugin.
 */
public class STAMPNotationEditPlugin extends EMFPlugin {
	/**
	 * Keep track of the singleton.
	 */
	public static final STAMPNotationEditPlugin INSTANCE = new STAMPNotationEditPlugin();

	/**
	 * Keep track of the registered implementation.
	 */
	private static Implementation plugin;

	/**
	 * Create the instance.
	 */
	public STAMPNotationEditPlugin() {
		// EMF's edit plug-in is the only delegate, so keys this plug-in lacks are looked up in
		// EMF's own resources.
		super(new ResourceLocator[] { EMFEditPlugin.INSTANCE });
	}

	/**
	 * Returns the registered implementation, whose resources this plug-in uses; the implementation
	 * finds its own.
	 */
	@Override
	public ResourceLocator getPluginResourceLocator() {
		// The registered implementation asked for its own locator gets null, so it never delegates
		// to itself.
		return plugin == this ? null : plugin;
	}

	/**
	 * Returns the registered implementation, or null before one is made.
	 */
	public static Implementation getPlugin() {
		return plugin;
	}

	/**
	 * The implementation of the plugin. It is a plug-in itself rather than an Eclipse plug-in, as
	 * it runs without OSGi; its helper finds its images.
	 */
	public static class Implementation extends STAMPNotationEditPlugin {
		protected ImageHelper helper;

		/**
		 * Creates an instance and registers it.
		 */
		public Implementation() {
			// The last implementation made replaces any earlier one, and getPlugin returns null
			// until one exists.
			plugin = this;
		}
	}
}
