package com.torlavex.tauintegration.commands;

import com.torlavex.tauintegration.CommandProcessor;
import com.torlavex.tauintegration.ITauCommand;

import java.io.IOException;

import org.eclipse.core.runtime.Platform;

/**
 * <p>
 * 
 * This command returns the default location for Eclipse projects.
 * 
 */
public class GetDefaultProjectLocationCommand implements ITauCommand {
    
	public String getTauCommandID() {
		return "GetDefaultProjectLocation";
	}
    
    //--- DATA MEMBERS BEGIN ---

	private CommandProcessor cProcessor = null;
	
	//--- DATA MEMBERS END ---

	//--- CONSTRUCTORS BEGIN ---
	
	public GetDefaultProjectLocationCommand(CommandProcessor cp) {
		cProcessor = cp;
	}
	//--- CONSTRUCTORS END ---

	public void doCommand() throws IOException {

		// The success status goes out before the value, and the workspace location stands in as
		// the default parent directory for new projects.
		cProcessor.reportSuccess();
		cProcessor.returnValue( Platform.getLocation().toString());
	}
	
}
