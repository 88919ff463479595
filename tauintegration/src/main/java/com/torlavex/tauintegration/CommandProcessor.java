package com.torlavex.tauintegration;

import com.torlavex.tauintegration.commands.CreateLinkToTauFolderCommand;
import com.torlavex.tauintegration.commands.CreateProjectCommand;
import com.torlavex.tauintegration.commands.GetDefaultProjectLocationCommand;
import com.torlavex.tauintegration.commands.GetProjectSourceLocationsCommand;
import com.torlavex.tauintegration.commands.NavigateToJavaElementCommand;
import com.torlavex.tauintegration.commands.QuitCommand;
import com.torlavex.tauintegration.commands.RefreshResourceCommand;
import com.torlavex.tauintegration.commands.SetTauLocationCommand;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

/**
 * This class glues together requests received from Tau. 
 */

public class CommandProcessor 
{

	/**
	 * Defines if the command application continuesto process or not.
	 */
	private boolean bStopProcessing = false;

	/**
	 * Buffered reader for the stream.
	 */
	private BufferedReader in = null;


	/**
	 * Writer for the stream.
	 */
	private PrintWriter out = null;

	/**
	 * Storing the registered commands.
	 */
	private HashMap<String,ITauCommand> regCommands = new HashMap<String,ITauCommand> ();


	/**
	 * A constructor that stores the streams to Tau.
	 * When created the default set of commands gets registered.
	 * 
	 * @param in
	 * @param out
	 */
	public CommandProcessor (BufferedReader in, PrintWriter out)
	{
		// The streams are stored before the commands are registered because registerCommand
		// reports a duplicate ID through reportProblem, which writes to out.
		this.in = in;
		this.out = out;
		registerDefaultCommandSet ();
	}


	/**
	 * This is utilized when there is something wrong on the server side.
	 *
	 * @param strProblem
	 */
	public void reportProblem (String strProblem)
	{
		System.err.println("Tau Integration problem: " + strProblem);

		EclipseRemoteAccess eRAX = EclipseRemoteAccess.getInstance();
		eRAX.logg(strProblem + "\n");
		
		// A problem goes out as two lines: the marker "#PROBLEM#", then the message. The flush
		// sends it to Tau right away instead of leaving it in the buffer.
		out.println("#PROBLEM#");
		out.println(strProblem);
		out.flush();
	}

	/**
	 * This is the method called from a command implementation whenever the job was successful.
	 */
	public void reportSuccess ()
	{
		// A success is the single marker line "#SUCCESS#".
		out.println("#SUCCESS#");
		out.flush();
	}

	/**
	 * Reads a parameter from the input stream.
	 * 
	 * @return The parameter of the command issued.
	 */
	public String readParameter () throws IOException
	{
		return in.readLine();
	}


	/**
	 * Reads an optional parameter from the input stream.
	 * For optional parameters the stream contains either "0" or a presence flag followed by its value.
	 * 
	 * @return The option of the command issued (may be null)
	 */
	public String readOptionalParameter() throws IOException
	{
		String isPresent = in.readLine();
		// A first line of "0" means the parameter is absent and only one line is read. Any other
		// first line means the value is on the next line, so two lines are read.
		if(isPresent.compareTo("0") == 0)
		{// Not present
			return null;
		}
		return in.readLine();
	}

	/**
	 * Returns the value to Tau.
	 * @throws IOException 
	 */
	public void returnValue(String val) throws IOException
	{
		out.println(val);
		out.flush();
	}
	
	/**
	 * Returns a result consisting array to Tau.
	 * Format: nbr Result1 Result2 ... ResultN
	 * @throws IOException 
	 */
	public void returnValues(String [] result) throws IOException
	{
		// The count goes first so Tau knows how many lines follow. For example, {"a", "b"} is sent
		// as "2", "a", "b", and an empty array is sent as "0" alone.
		out.println(result.length);
		for(int i = 0; i < result.length; i++)
		{
			out.println(result[i]);
		}
		out.flush();
	}

	/**
	 * Used to register a command.
	 * Should be used during setup.
	 * 
	 * @param command
	 */
	public void registerCommand (ITauCommand command)
	{
		String id = command.getTauCommandID();
		// If an ID is already registered, the first command stays registered and Tau gets a
		// problem report for the duplicate.
		if (regCommands.get(id) != null)
		{
			reportProblem("Command with id '" + id + "'is already registered!");
		}
		else
		{
			regCommands.put(id, command);
		}
	}


	/**
	 * Registration of the default command set.
	 * Please take care to pair these with the commands read by Tau.
	 */
	private boolean registerDefaultCommandSet ()
	{
		// Lookup is by command ID, so the order here does not matter. Each ID must match the name
		// Tau sends exactly, including case.
		registerCommand(new CreateProjectCommand(this));
		registerCommand(new CreateLinkToTauFolderCommand(this));
		registerCommand(new GetDefaultProjectLocationCommand(this));
		registerCommand(new SetTauLocationCommand(this));
		registerCommand(new RefreshResourceCommand(this));
		registerCommand(new GetProjectSourceLocationsCommand(this));
		registerCommand(new NavigateToJavaElementCommand(this));
		registerCommand(new QuitCommand(this));
		
		return (true);
	}

	
	
	/**
	 * Closes the streams and stops the command loop.
	 */
	public void stopProcessing ()
	{
		try 
		{
			if (in != null) in.close();
			if (out != null) out.close();
		} 
		catch (Exception e) 
		{
			EclipseRemoteAccess eRAX = EclipseRemoteAccess.getInstance();
			eRAX.logg("Error in cp: " + e);
		}
		// A command calls this from inside the loop, so the loop sees the flag before its next
		// readLine on the closed reader.
		bStopProcessing = true;
	}



	/**
	 * The main loop of the command processor.
	 */
	public void processCommands()
	{
		String strTauCommand = null;

		EclipseRemoteAccess eRAX = EclipseRemoteAccess.getInstance();
		eRAX.logg("Starts processing messages.");

		try
		{

			// The loop ends when the stop flag is set, when Tau closes the stream (readLine
			// returns null), or when the ack arrives.
			while (!bStopProcessing && (strTauCommand = in.readLine()) != null)
			{
				System.out.println("Tau: " + strTauCommand);
				eRAX.logg("in to command processor: " + strTauCommand + "\n");
				// The ack is matched ignoring case and ends the session without any reply.
				if (strTauCommand.equalsIgnoreCase("AckFromTau"))
				{
					eRAX.logg("ack received.\n");
					bStopProcessing = true;
					break;
				}

				
				// Unlike the ack, command names are matched case-sensitively.
				ITauCommand command = regCommands.get(strTauCommand);
				if (command == null)
				{
					// Tau gets a reply for an unknown name, and the loop keeps reading.
					reportProblem("Unknown command");
				}
				else
				{
					command.doCommand();
				}
			}

		}
		catch (IOException e)
		{
			// A read error ends the loop. The caller then closes the streams and the socket.
			eRAX.logg("Exception in processCommands:\n" + e);
		}
	}
}
