/*
 * Reads one parameter, the installation directory, stores it through
 * TauUtils.setTauInstallationDir and reports success. The value is passed on exactly as read, with
 * no checks in this command.
 */
package com.torlavex.tauintegration.commands;

import com.torlavex.tauintegration.CommandProcessor;
import com.torlavex.tauintegration.ITauCommand;
import com.torlavex.tauintegration.utils.TauUtils;

import java.io.IOException;

public class SetTauLocationCommand implements ITauCommand {
	
	public String getTauCommandID() {
		return "SetTauLocation";
	}
    
    //--- DATA MEMBERS BEGIN ---

	private CommandProcessor cProcessor = null;
	
	//--- DATA MEMBERS END ---

	//--- CONSTRUCTORS BEGIN ---
	
	public SetTauLocationCommand(CommandProcessor cp) {
		cProcessor = cp;
	}
	//--- CONSTRUCTORS END ---

	public void doCommand() throws IOException {

		String tauDir = cProcessor.readParameter();
		TauUtils.getInstance().setTauInstallationDir(tauDir);
	    cProcessor.reportSuccess();

	}

}
