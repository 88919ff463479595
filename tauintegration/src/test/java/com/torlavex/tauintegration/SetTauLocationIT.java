/*
 * Checks, with an Eclipse started as a user starts it, that Set Tau Location keeps a folder only
 * if it holds a Tau installation. It also checks that a Tau action asks for the location while
 * none is kept.
 */
package com.torlavex.tauintegration;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class SetTauLocationIT
{
	/**
	 * Types the path into the directory dialog, opens it with alt+o, then dismisses the message
	 * box that follows with Return.
	 */
	static void chooseDirectory(EclipseHost eclipse, String dir) throws Exception
	{
		eclipse.focus("Choose Tau directory");
		eclipse.type(dir);
		Thread.sleep(1000);
		eclipse.keys("alt+o");					// Open
		eclipse.focus("Tau integration Plug-in");		// confirmed, or "Cannot find Tau installation in ..."
		eclipse.keys("Return");
	}

	@Test
	public void onlyATauFolderIsStoredAndActionsAskForItFirst() throws Exception
	{
		try (EclipseHost eclipse = new EclipseHost())
		{
			eclipse.run("Set Tau Location");
			// An empty temporary folder is refused, so no location is stored.
			chooseDirectory(eclipse, Files.createTempDirectory("notTau").toFile().getPath());
			eclipse.run("Synchronize with Tau");		// no Tau location yet: asks for it first
			chooseDirectory(eclipse, EclipseHost.STAND_IN.getPath());
			assertEquals(EclipseHost.SUCCESS, eclipse.command("CreateProject", "OnTor", "JAVA_6", "0"));
			String classpath = EclipseHost.read(new File(eclipse.workspace, "OnTor/.classpath"));
			assertTrue(classpath, classpath.contains(EclipseHost.STAND_IN.getPath() + "/addins/JavaApplication/Etc/TOR/tor.jar"));
		}
	}
}
