package com.torlavex.tauintegration;

import java.io.IOException;

/**
 * Interface for all Tau commands to implement
 */

public interface ITauCommand {

	/**
	 * The id (string) identifying the command.
	 * 
	 * @return the command Id.
	 */	
	public abstract String getTauCommandID();
	
	/**
	 * Execute the command.
	 * 
	 * @throws IOException
	 */
	public abstract void doCommand () throws IOException;

}
