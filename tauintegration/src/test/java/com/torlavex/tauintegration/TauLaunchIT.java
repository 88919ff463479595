package com.torlavex.tauintegration;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * With no Tau connected, the plug-in starts the Tau stand-in (stubs/tau/bin/tau), handshakes and sends.
 */
public class TauLaunchIT
{
	EclipseHost eclipse;

	@Before
	public void startEclipseWithoutTau() throws Exception
	{
		eclipse = new EclipseHost();
		assertEquals(EclipseHost.SUCCESS, eclipse.command("SetTauLocation", EclipseHost.STAND_IN.getPath()));
	}

	@After
	public void stopEclipse() throws Exception
	{
		eclipse.close();
	}

	@Test
	public void anActionsScriptStartsTauWhichGetsThatScriptAndTheNext() throws Exception
	{
		File spaced = new File(Files.createTempDirectory("tau").toFile(), "Tau 4.3");	// a Tau folder whose path holds a space
		Files.createSymbolicLink(spaced.toPath(), EclipseHost.STAND_IN.toPath());
		assertEquals(EclipseHost.SUCCESS, eclipse.command("SetTauLocation", spaced.getPath()));
		eclipse.javaProject("Launched");
		String tauProject = eclipse.tauProject("Launched", true);

		eclipse.run("Synchronize with Tau");
		String port = String.valueOf(eclipse.eclipsePort);
		// A script carries the plug-in's port, the project name and the Tau project folder, each
		// in double quotes.
		assertTrue(eclipse.recorded("SynchronizeProjectFromEclipse").contains(
				"SynchronizeProjectFromEclipse \"" + port + "\" \"Launched\" \"" + tauProject + "\""));
		eclipse.run("Locate in Tau");
		List<String> records = eclipse.recorded("LocateJavaElementInProject");
		// Locate adds, unquoted, the qualified name of the element in the active editor;
		// javaProject left a.Hello open.
		assertTrue(records.contains("LocateJavaElementInProject \"" + port + "\" \"Launched\" \"" + tauProject + "\" a.Hello"));
		// The line started comes first and appears only once, so the second script went to the Tau
		// already running.
		assertEquals(Collections.singletonList("started"), records.subList(0, 1));
		assertEquals(1, Collections.frequency(records, "started"));
	}

	@Test
	public void aTauThatNeverAnswersMakesThePlugInAskWhetherToGoOnTrying() throws Exception
	{
		File silentTau = Files.createTempDirectory("silentTau").toFile();
		File tau = new File(silentTau, "bin/tau");
		tau.getParentFile().mkdirs();
		// A bin/tau holding only a shebang exits without connecting, so every connection attempt
		// fails.
		Files.write(tau.toPath(), "#!/bin/sh\n".getBytes());
		tau.setExecutable(true);
		assertEquals(EclipseHost.SUCCESS, eclipse.command("SetTauLocation", silentTau.getPath()));
		eclipse.javaProject("Silent");
		eclipse.tauProject("Silent", true);
		eclipse.run("Synchronize with Tau");
		Thread.sleep(20000);						// five tries, 5 s apart
		eclipse.focus("Tau integration Plug-in");	// "Having problem connecting to Tau. Continue trying?"
		eclipse.keys("Escape");
		// The log was created empty and the silent script writes nothing, so it is still empty.
		assertEquals(0, Files.size(eclipse.standInLog.toPath()));
	}

	@Test
	public void openingATtpStartsTauWithItOrSendsOpenDocument() throws Exception
	{
		assertEquals(EclipseHost.SUCCESS, eclipse.command("CreateProject", "Opened", "JAVA_6", "0"));
		File ttp = new File(eclipse.workspace, "Opened/Opened.ttp");
		Files.write(ttp.toPath(), "ttp".getBytes());
		assertEquals(EclipseHost.SUCCESS, eclipse.command("RefreshResource", "/Opened"));

		eclipse.focus("Eclipse Platform");
		eclipse.keys("ctrl+shift+r");				// Navigate > Open Resource
		eclipse.type("Opened.ttp");
		eclipse.keys("Return");
		// The first open of a .ttp starts Tau with that file's path.
		eclipse.recorded("started with " + ttp.getPath());
		eclipse.focus("Eclipse Platform");
		eclipse.keys("ctrl+shift+r");
		eclipse.type("Opened.ttp");
		eclipse.keys("Return");
		// With Tau running, the second open sends OpenDocument, exactly once, instead of starting
		// Tau again.
		assertEquals(1, Collections.frequency(eclipse.recorded("OpenDocument"), "OpenDocument \"" + ttp.getPath() + "\""));
	}
}
