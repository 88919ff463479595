/*
 * Listens on a loopback port for Tau and runs one Tau command connection at a time.
 * enableRemoteAccess must be called first. It binds a server socket on a free port, starts this
 * thread's accept loop and records the port in RAXSession. If Eclipse was started with the
 * integration flag and a port, it then has Handshaker connect back to Tau. Each accepted socket
 * gets UTF-8 streams and a new CommandProcessor, which runs until it returns; then the socket is
 * closed and the next connection is accepted. logg is the logging channel the other classes share.
 */
package com.torlavex.tauintegration;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;

 public class EclipseRemoteAccess extends Thread 
 {   
	/**
	 * Failure value returned by checkCmdLine and createListeningPort and compared against the
	 * session's stored Eclipse port.
	 */
	public static int RAXERROR = -1;
	private static EclipseRemoteAccess  eRAX   =  null;
	private boolean bEnabled  =  false;
	private String strInServer  =  "127.0.0.1";
	/**
	 * Command-line flag that must be followed by Tau's port. Handshaker passes the same string
	 * when it launches Tau.
	 */
	private static String PORTKEY  =  "-Integration";
	private ServerSocket TauSocket  =  null;
	private BufferedReader in;
	private PrintWriter out;
	private RAXSession  raxSession  =  RAXSession.getInstance();
	/**
	 * Stays "DONNO" until a logg call runs checkLogVariable, which sets it to "LOG" or "NOLOG". If
	 * that check throws, it stays "DONNO" and the environment is listed again on the next call.
	 */
	private String LOG  =  "DONNO"; // LOG, NOLOG, DONNO   
	private CommandProcessor  cProcessor;
	private	 Socket socket;
	private TauIntegrationPlugin plugin;
	
	
	private EclipseRemoteAccess ()
	{
		super("Tau EclipseRemoteAccess listener");

	}
	
	/**
	 * Lazy singleton. Construction does not start the thread; createListeningPort calls start().
	 */
	public static EclipseRemoteAccess getInstance()
	{
		if (eRAX == null)
		{
			eRAX  =  new EclipseRemoteAccess ();
		}
		return eRAX;
	}


	/**
	 * Looks if the start parameter for Tau is present.
	 * If so it is expected to be followed by the port number. See static variable "PORTKEY".
	 * 
	 * @return the port number Tau is listening from. RAXERROR if not set
	 */
	private int checkCmdLine()
	{
		Integer  tmpPort  =  null;

		String [] cmdArgs = Platform.getCommandLineArgs();
		for(int k = 0; k < cmdArgs.length; k++)
		{
			logg("Start parameter " + k + " :" + cmdArgs[k] + "  \n");
		}
		try
		{
			// Every argument is scanned, so if the flag appears twice the last port wins. If the
			// flag is the last argument, cmdArgs[i + 1] throws, and the catch returns RAXERROR, as
			// it does for a non-numeric port. For example, {"-Integration", " 40211"} gives 40211
			// after trim.
			for (int i = 0; i < cmdArgs.length; i++)  
			{
				// try to get the  port number
				if (cmdArgs[i ]. equals(PORTKEY ))
				{
					tmpPort = new Integer(cmdArgs[i + 1]. trim());  
				}
			}
			if (tmpPort == null)
			{
				return RAXERROR;  
			}
		}
		catch  (Exception  e)
		{   
			System. out.println  (e);
			return RAXERROR;
		}
		return tmpPort;

	}
	
	public void enableRemoteAccess(TauIntegrationPlugin pluginIn)
	{
		// Set before enabling so that logg can forward to plugin.log from the first message on.
		plugin  =  pluginIn;
		enableRemoteAccess();
	}

	public void enableRemoteAccess()
	{

		logg("\n\n\n-------------\n\n\n");
		logg("Integration plug-in loaded. \n");

		logg("OS: " + System.getProperty("os.name").toLowerCase() + "\n");


		// createListeningPort returns RAXERROR on a second call or when binding fails.
		// setEclipseListeningPort always returns true, so the RAXERROR test below is what detects
		// the failure.
		int nPort =  createListeningPort();
		if (!raxSession.setEclipseListeningPort(nPort))
		{
			logg("Error setting up the eclipse port \n");
		}
		else
		{
		
			if (raxSession.getEclipseListeningPort() != RAXERROR)
			{
				// Only when Tau launched Eclipse with the flag does Eclipse connect back to Tau's
				// temporary port; otherwise nothing more happens here.
				int tempPort = checkCmdLine();
				if(tempPort != RAXERROR)
				{
					logg("eRAX decision: Tau initiated the launch \n");
					Handshaker.getInstance().respond(tempPort);	
				}
			}
			else
			{
				logg("Error opening eclipse socket. \n");
			}
		}
	}


	private  int  createListeningPort()
	{
		// Guards against a second bind and a second start(), which would throw
		// IllegalThreadStateException on an already started Thread.
		if (bEnabled)
		{
			return RAXERROR;
		}

		try
		{
			TauSocket = new ServerSocket (0, 5, InetAddress.getByName(strInServer));
			bEnabled = true;
			logg("Eclipse listening port created: " + TauSocket.getLocalPort() + "\n");
			start();
			return TauSocket.getLocalPort();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			System.out.println(e.getMessage());
			System.out.println("Tau Integration: Error while creating socket for Tau connections");
		}

		return RAXERROR;
	}

	public void disableRemoteAccess()
	{
		try
		{
			// Clearing the flag ends run's loop. Closing the socket makes a blocked accept throw
			// SocketException, whose handler calls this again as a no-op.
			bEnabled = false;
			if (TauSocket != null)
			{
				TauSocket.close();
				TauSocket = null;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			System.out.println(e.getMessage());
			System.out.println("Tau Integration: Error while closing socket for Tau connections");
		}
	}
	// Lists the environment through a shell to see whether TAU_ECLIPSE_DEBUG is set.
	private boolean checkLogVariable()
	{
		String strVar = "TAU_ECLIPSE_DEBUG";
		try
		{
			Process p = null;
			Properties envVars = new Properties();

			Runtime r = Runtime.getRuntime();
			String OS = System.getProperty("os.name").toLowerCase();

			// Checked before the generic "windows" test, because "windows 9x" names would also
			// match that test.
			if (OS.indexOf("windows 9") > -1)
			{
				p = r.exec("command.com /c set");
			}
			else if ((OS.indexOf("nt") > -1) || (OS.indexOf("windows") > -1))
			{
				p = r.exec("cmd.exe /c set");
			}
			else
			{
				p = r.exec("env");
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));

			String line;
			while ((line = br.readLine()) != null)
			{
				// Splits at the first '=' so values containing '=' stay whole; for example "A=b=c"
				// gives key A and value b=c.
				int idx = line.indexOf('=');
				// continuation lines of multi-line values carry no '='
				if (idx < 0)
				{
					continue;
				}
				String key = line.substring(0, idx);
				String value = line.substring(idx + 1);
				envVars.setProperty(key, value);
			}
			// Only the variable's presence is tested; an empty value still turns logging on.
			String  theVar  =  envVars.getProperty(strVar); 
			if (theVar  ==  null)
			{
				LOG  =  "NOLOG";
				return false;
			}
			else
			{
				LOG  =  "LOG";
				return true;
			}
		}

		catch (Exception  e)
		{   
			System.out.println  (e);
			return  false;
		}
	}

	public boolean logg(String str)
	{
  	    if(LOG.equalsIgnoreCase("NOLOG"))
            {
                return false;
            }
            else if(LOG.equalsIgnoreCase("DONNO"))
            {
                if(!checkLogVariable())
                {
                    return false;
                }
            }
		boolean  toFile =  false;
		boolean  toLog  =  true; 
		if(toFile)
		{
			File newEntry = new File("Eclipse_Tau_Output.txt");
			try
			{
				BufferedWriter  bw  =  new BufferedWriter(new OutputStreamWriter(new FileOutputStream(newEntry,  true),  "ASCII"));
				bw.write(str);
				bw.flush();
				bw.close();
				return true;
			}
			catch (Exception e)
			{
				System.out.println(e);
			}
		}
		// Messages are dropped when no plugin has been set, that is, when enableRemoteAccess was
		// called without one.
		if (plugin != null && toLog)
		{
			plugin.log(str);
		}
		return false;
	}

	public void run()
	{  
	
		logg("Listening on actual socket started: " + bEnabled + "\n");
		// processCommands blocks until Tau sends AckFromTau, the stream ends or processing is
		// stopped; only then is the next connection accepted.
		while (bEnabled)
		{
			try
			{
				socket = TauSocket.accept();
				String strAccept  =  "New user from [" + socket.getInetAddress() + ":" + 
						socket.getPort() + "] to [" + socket.getLocalAddress()+ ":" + 
						socket.getLocalPort() + "]";
				logg(strAccept +" \n");
		
				in = null;
				out = null;
				
				in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
				
				// A fresh processor for each connection, so its command table and stop flag start
				// anew.
				cProcessor = new CommandProcessor(in, out); // Handles all incoming messages.			
				cProcessor.processCommands();
				logg("Closing down the actual socket. \n");
				out.close();
				in.close();
				socket.close();
				socket = null;
			}
			catch (SocketException  e)
			{
				// Also reached when disableRemoteAccess closes the server socket under a blocked
				// accept. Both handlers clear bEnabled, ending the loop.
				logg("Error with the permanent socket:\n" + e);
				disableRemoteAccess();
			}
			catch (IOException  e)
			{
				e.printStackTrace();
				logg("Error:\n" + e);
				disableRemoteAccess();
			}
		}
	}
}
