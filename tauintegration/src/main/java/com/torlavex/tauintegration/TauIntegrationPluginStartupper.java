/*
 * Remote access is enabled in the constructor, with the plugin's default instance; earlyStartup is
 * empty. The constructor also records the instance for getDefault.
 */
package com.torlavex.tauintegration;

import org.eclipse.ui.IStartup;

/**
 * The startupper activates at earlystartup and instantiates the EclipseRemoteAccess Class
 *
 */
public class TauIntegrationPluginStartupper implements IStartup 
{
    
	private EclipseRemoteAccess eRAX = null;
	private static TauIntegrationPluginStartupper instance = null;
	
	public TauIntegrationPluginStartupper()
	{
		instance = this;
		
		eRAX = EclipseRemoteAccess.getInstance();
		eRAX.enableRemoteAccess(TauIntegrationPlugin.getDefault());
		
	}
	
	public static TauIntegrationPluginStartupper getDefault()
	{
		// null until the constructor has run.
		return instance;
	}
	
	
	public void earlyStartup() 
	{
	
	}
}
