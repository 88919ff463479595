/*
 * Performs the startup exchange in which Eclipse and Tau learn each other's listening port over a
 * temporary loopback connection. It works in two directions. initiate and initiateWithParameters
 * open a temporary server socket, start this thread accepting on it and launch Tau, passing the
 * flag and that port. respond connects instead to a temporary port that Tau chose. In both cases
 * sendJavaPort writes the version and Eclipse port lines, and processIncomingPort reads Tau's
 * version and port into RAXSession. The temporary sockets close once this side has sent and Tau's
 * port is known. The in and out streams are shared between the accept thread and respond.
 */
package com.torlavex.tauintegration;

import com.torlavex.tauintegration.utils.TauUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * This is the first execution context connecting to Tau on the "startup" socket.
 * From here it will hand over to the context listening on the "permanent" socket.
 */
public class Handshaker extends Thread
{
	/**
	 * reset replaces the singleton with a fresh instance. A Thread can be started only once, and
	 * createTemporaryPort calls start().
	 */
	private static Handshaker handshaker = null;
	private String strServerAddress = "127.0.0.1";
	private ServerSocket tempListeningSocket = null;
	private Socket tempSocket;
	private String m_strTauStartFlag = "-Integration";
	private String PROTOCOLVERSION = "1";
	private RAXSession raxSession = RAXSession.getInstance();
	/**
	 * Stays -1 until createTemporaryPort binds. launchTau passes it to Tau.
	 */
	private int nTempPort = -1;
	private BufferedReader in = null;
	private PrintWriter out = null;
	public int RAXERROR =-1;
	private boolean bTempSocketEnabled = false;
	/**
	 * Set once this side's port lines are written; processIncomingPort closes the temporary socket
	 * only after that.
	 */
	private boolean bHasSent = false;
	
	public static Handshaker getInstance()
	{
		if(null == handshaker)
		{
			handshaker = new Handshaker();
		}
		
		return handshaker;
	}
	
	public static void reset()
	{
		handshaker = new Handshaker();
	}
	
	public void initiate()
	{
		// Clears any Tau port left from an earlier exchange, so sendJavaPort does not close the
		// new connection early.
		RAXSession.getInstance().setTauListeningPort(RAXERROR);
		if(this.createTemporaryPort())
		{
			launchTau(null);
		}
	}
	
	public boolean initiateWithParameters(String commandLineParameters)
	{
		RAXSession.getInstance().setTauListeningPort(RAXERROR);
		if(this.createTemporaryPort())
		{
			// false means the port could not be opened or exec failed. launchTau also returns true
			// when no Tau installation directory is known, without starting a process.
			return launchTau(commandLineParameters);
		}
		return false;
	}

	
	/**
	 * Runs on the caller's thread, not this one, and reuses the same in/out fields as the accept
	 * loop.
	 */
	public void respond(int temporaryPort)
	{
		EclipseRemoteAccess eRAX = EclipseRemoteAccess.getInstance();
		eRAX.logg("Responing to handshake. \n");
		RAXSession.getInstance().setTauListeningPort(RAXERROR);
		if(this.connectToTempPort(temporaryPort))
		{
			sendJavaPort(raxSession.getEclipseListeningPort());
			this.processIncomingPort();
		}
	}
	
	/**
	 * Opens a temporary listening port and starts accepting on it.
	 */
	public boolean createTemporaryPort()
	{
		// A second call while enabled returns true without binding again.
		if(!bTempSocketEnabled)
		{
			try
			{
				tempListeningSocket = new ServerSocket(0, 5, InetAddress.getByName(strServerAddress));
				nTempPort = tempListeningSocket.getLocalPort();
				EclipseRemoteAccess eRAX = EclipseRemoteAccess.getInstance();
				eRAX.logg("Temporary port created: " + nTempPort + "\n");
				bTempSocketEnabled = true;
				start();
			}
			catch(Exception e)
			{
				EclipseRemoteAccess eRAX = EclipseRemoteAccess.getInstance();
				eRAX.logg("\nERROR: \n" + e);
				return false;
			}
		}
		
		return true;
		
	}
	
	
	private boolean connectToTempPort(int tmpPort)
	{
		EclipseRemoteAccess eRAX = EclipseRemoteAccess.getInstance();
		eRAX.logg("Connecting to temp port: " + tmpPort + "\n");
		try
		{
			tempSocket = new Socket(InetAddress.getByName(strServerAddress), tmpPort);
			in = new BufferedReader(new InputStreamReader(tempSocket.getInputStream(), "UTF-8"));
			out = new PrintWriter(new OutputStreamWriter(tempSocket.getOutputStream(), "UTF-8"));	
			eRAX.logg("Connectiion done. \n");
		}
		catch (Exception e)
		{
			eRAX.logg("Connectiion failed:" +e + "\n");
			return false;
		}
		return true;
	}
	
	
	private void sendJavaPort(int port)
	{
		// For Eclipse port 5123 this sends "version 1" then "port 5123", each on its own line.
		String strOut = "version " + PROTOCOLVERSION + "\n" + "port " + port + "\n";
		out.write(strOut);
		out.flush();
		bHasSent = true;
		// Tau's port is already known, so the exchange is complete. Otherwise processIncomingPort
		// closes the connection after reading that port.
		if(raxSession.getTauListeningPort() != RAXERROR)
		{
			// We are already done!
			EclipseRemoteAccess eRAX = EclipseRemoteAccess.getInstance();
			eRAX.logg("CLosing down post send -----***************--------");
			closeTemporarySocket();
		}
	}
	
	private boolean launchTau(String commandLineParameters)
	{
		EclipseRemoteAccess eRAX = EclipseRemoteAccess.getInstance();
		eRAX.logg("Launching Tau from handshaker. \n");
		String tauDir = TauUtils.getInstance().getTauInstallationDir();
		if (tauDir != null)
		{
			IPath tauExecutable = new Path(tauDir);
			tauExecutable = tauExecutable.append(TauUtils.getInstance().getReleaseOrDebugExecutable());

			String launchString;
			Process p;
			
			try
			{ 
				// The array form of exec passes each element as one argument, so spaces in the
				// path or in commandLineParameters do not split them. launchString is only logged.
				String[] launchCommand = { tauExecutable.toOSString(), m_strTauStartFlag, String.valueOf(nTempPort) };
				launchString = tauExecutable.toOSString() + " " + m_strTauStartFlag + " " + nTempPort;
				// Start Tau with command line parameters.
				if(null != commandLineParameters)
				{
					launchString += " " + commandLineParameters;
					launchCommand = new String[] { launchCommand[0], launchCommand[1], launchCommand[2], commandLineParameters };
				}
				eRAX.logg("LaunchString: " + launchString + " \n");
				p = Runtime.getRuntime().exec(launchCommand);
			
				// Both output streams of Tau are read on their own threads and logged, so the
				// child is not blocked by a full pipe.
				StreamGobbler errorGobbler = new StreamGobbler(p.getErrorStream(), "ERROR");            
            
            // kick them off
            StreamGobbler outputGobbler = new StreamGobbler(p.getInputStream(), "OUTPUT");
            errorGobbler.start();
            outputGobbler.start();
				
			}
			catch(Exception e) 
			{ 
				MessageDialog.openError(
						null,
						"Tau Error",
						"A problem occured while launching Tau Developer. \nHave you specified the correct Tau location?" 
					);
		
				e.printStackTrace();
				eRAX.logg(e.getMessage());
				return false;
			}
		}
		
		return true;
	}
	
	
	private void processIncomingPort()
	{
		String strMessage = null;
		String strRemoteTauVersion = "";
	  
		EclipseRemoteAccess eRAX = EclipseRemoteAccess.getInstance();
		eRAX.logg("Starts processing incoming messages. \n  ");
	  
		try
		{
			// Each line is split at single spaces. A "version" line with a value other than
			// PROTOCOLVERSION stops reading, and a "port" line stores the port and stops. Other
			// lines are skipped. A line with no space, or a non-numeric port, throws and lands in
			// the generic catch.
			while ((strMessage = in.readLine()) != null)
			{
				String [] strAr = strMessage.split(" ");
				if(strAr[0].equalsIgnoreCase("version"))
				{
					strRemoteTauVersion = strAr[1];
					if(!strRemoteTauVersion.equalsIgnoreCase(PROTOCOLVERSION))
					{
						eRAX.logg("\n Wrong integration version: " + "Tau/Eclipse" + " \n Communication not possible. \n");
						break;
					}
				}
				else if(strAr[0].equalsIgnoreCase("port"))
				{
					raxSession.setTauListeningPort(Integer.parseInt(strAr[1])); 
					eRAX.logg("Parsing done. " + "Port: " + raxSession.getTauListeningPort() +
						" version: " + strRemoteTauVersion  + "\n");
						
					if(bHasSent)
					{
						closeTemporarySocket();
					}
					break;	
				}
			}
		}
		catch  (IOException  e)
		{
			eRAX.logg( "ERROR: : " + e + " \n  ");
		}
		catch (Exception e)
		{
			eRAX.logg("\nERROR: " + e);
		}
	}
	
	private void closeTemporarySocket() 
	{
		EclipseRemoteAccess eRAX = EclipseRemoteAccess.getInstance();
		eRAX.logg("Closing down temporary socket. \n");
		// Clearing the flag ends run's loop. Closing the listening socket makes a pending accept
		// throw SocketException.
		bTempSocketEnabled = false;
		
		try
		{
			out.close();
			in.close();
			out = null;
			in = null;
			if(tempSocket != null)
			{
				tempSocket.close();
				tempSocket = null;
			}
			if(tempListeningSocket != null)
			{
				tempListeningSocket.close();
				tempListeningSocket = null;
			}
		}
		catch (Exception e) 
		{
			eRAX.logg("ERROR closing down temporary socket: " + e);
		}
	}
	
	public void run()
	{
		// Each accepted connection sends Eclipse's port and then waits for Tau's. After a complete
		// exchange the flag is false and the thread ends.
		while(bTempSocketEnabled)
		{
			try
			{
				tempSocket = tempListeningSocket.accept();
				String newUser = "Temp user from [" + tempSocket.getInetAddress() + ":" + 
						tempSocket.getPort() + "] to [" + tempSocket.getLocalAddress()+ ":" + 
						tempSocket.getLocalPort() + "]";
				EclipseRemoteAccess eRAX = EclipseRemoteAccess.getInstance();
				eRAX.logg(newUser +"\n");
				in = new BufferedReader(new InputStreamReader(tempSocket.getInputStream(), "UTF-8"));
				out = new PrintWriter(new OutputStreamWriter(tempSocket.getOutputStream(), "UTF-8"));	
				sendJavaPort(raxSession.getEclipseListeningPort());
				this.processIncomingPort();
			}
			catch (SocketException e) 
			{
				// Also the path taken when closeTemporarySocket closes the listening socket under
				// a blocked accept.
				closeTemporarySocket();
			}
			catch (IOException e) 
			{
              e.printStackTrace();
              EclipseRemoteAccess.getInstance().logg(e.getMessage());
			}
		}
	}
	
	/**
	 * Drains one child stream line by line into logg until the stream ends, decoding it with the
	 * platform default charset.
	 */
	class StreamGobbler extends Thread
	{
		InputStream is;
		String type;
		OutputStream os;
		
		StreamGobbler(InputStream is, String type)
		{
			this(is, type, null);
		}
		
		StreamGobbler(InputStream is, String type, OutputStream redirect)
		{
			this.is = is;
			this.type = type;
			this.os = redirect;
		}
		
		public void run()
		{
			try
			{
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				String line=null;
				while ( (line = br.readLine()) != null) 
				{
					EclipseRemoteAccess eRAX = EclipseRemoteAccess.getInstance();
					eRAX.logg(line);
				}
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();  
			}
		}
	}
}
