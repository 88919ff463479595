package com.torlavex.tauintegration;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the Tau integration plug-in.
 */
public class TauIntegrationPlugin extends AbstractUIPlugin 
{
	public static final String PLUGIN_ID = "com.torlavex.tauintegration";

	private static TauIntegrationPlugin plugin = null;

	public TauIntegrationPlugin()
	{
		// The framework creates the activator, and that sets the shared instance. getDefault
		// returns null before this point and after stop.
		plugin = this;
	}

	/**
	 * Saves the plug-in preferences (the Tau installation directory) for the next start.
	 */
	public void stop(BundleContext context) throws Exception
	{
		// Preferences are saved while the plug-in is still active, before the instance is cleared
		// and the superclass stops.
		savePluginPreferences();
		plugin = null;
		super.stop(context);
	}

	public static TauIntegrationPlugin getDefault()
	{
		return plugin;
	}

	public static IWorkspace getWorkspace()
	{
		return ResourcesPlugin.getWorkspace();
	}

	/**
	 * Writes a message into the Eclipse error log.
	 */
	public void log(String message)
	{
		// Messages are logged with INFO severity.
		getLog().log(new Status(IStatus.INFO, PLUGIN_ID, message));
	}
}
