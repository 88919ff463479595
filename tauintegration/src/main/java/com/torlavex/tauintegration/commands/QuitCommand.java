package com.torlavex.tauintegration.commands;

import com.torlavex.tauintegration.CommandProcessor;
import com.torlavex.tauintegration.ITauCommand;

/**
 * <p>
 * 
 * This command requests the command processor to exit its processing loop.
 * 
 */
public class QuitCommand implements ITauCommand {

	@Override
	public String getTauCommandID() {
		return "Quit";
	}

	//--- DATA MEMBERS BEGIN ---

	private CommandProcessor cProcessor = null;

	//--- DATA MEMBERS END ---

	//--- CONSTRUCTORS BEGIN ---

	public QuitCommand(CommandProcessor cp) {
		this.cProcessor = cp;
	}

	//--- CONSTRUCTORS END ---

	@Override
	public void doCommand() {
		// Success is sent before stopping, so the client gets its reply before the processing loop
		// ends.
		cProcessor.reportSuccess();
		cProcessor.stopProcessing();
	}

}
