/*
 * Process-wide holder of the two ports exchanged during the handshake, Eclipse's command port and
 * Tau's port, plus the user name. Both ports start at -1, the value other classes compare with
 * RAXERROR. The setters store any value and always return true.
 */
package com.torlavex.tauintegration;

public class RAXSession
{

	private static RAXSession raxSession = null;
	
	private  int NOPORT = -1;
	private	 int EclipseListeningPort   = NOPORT;
	private	 int TAUListeningPort   = NOPORT;
	private String user = "";
	
	public static RAXSession getInstance()
	{
		if(raxSession == null)
		{
			raxSession = new RAXSession();
		}
		return raxSession;
	}
		
	
	
	private RAXSession(int EclipsePort, int TauPort, String userIn)
	{
		EclipseListeningPort = EclipsePort;
		TAUListeningPort = TauPort;
		user = userIn;
	}
	
	private RAXSession(String userIn)
	{
		// The Tau listening port is unknown atm.
		user = userIn;
	}
	
	private RAXSession()
	{
		// getInstance uses only this constructor, so the user comes from the user.name system
		// property.
		user = System.getProperty("user.name");
	}
	
	public String getUser()
	{
		return user;
	}
	
	public boolean setEclipseListeningPort(int port)
	{
		EclipseListeningPort = port;
		return true;
	}
	
	public boolean setTauListeningPort(int port)
	{
		TAUListeningPort = port;
		return true;
	}
	
	public int getEclipseListeningPort()
	{
		return EclipseListeningPort;
	}
	
	public int getTauListeningPort()
	{
		return TAUListeningPort;
	}
}
