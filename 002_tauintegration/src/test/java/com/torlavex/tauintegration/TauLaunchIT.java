package com.torlavex.tauintegration;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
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
	static final List<String> SUCCESS = Arrays.asList("#SUCCESS#");
	EclipseHost eclipse;

	@Before
	public void startEclipseWithoutTau() throws Exception
	{
		eclipse = new EclipseHost();
		assertEquals(SUCCESS, eclipse.command("SetTauLocation", EclipseHost.STAND_IN.getPath()));
	}

	@After
	public void stopEclipse() throws Exception
	{
		eclipse.close();
	}

	@Test
	public void anActionsScriptStartsTauWhichGetsThatScriptAndTheNext() throws Exception
	{
		File tauProject = Files.createTempDirectory("tauproject").toFile();
		Files.write(new File(tauProject, "Launched.ttp").toPath(), "ttp".getBytes());
		assertEquals(SUCCESS, eclipse.command("CreateProject", "Launched", "JAVA_6", "0"));
		File source = new File(eclipse.workspace, "Launched/src/a/Hello.java");
		source.getParentFile().mkdirs();
		Files.write(source.toPath(), "package a;\npublic class Hello {\n}\n".getBytes());
		assertEquals(SUCCESS, eclipse.command("RefreshResource", "/Launched"));
		assertEquals(SUCCESS, eclipse.command("CreateLinkToTauFolder", "Launched", tauProject.getPath(), "Launched.ttp", tauProject.getPath() + "/Launched.ttp"));
		assertEquals(SUCCESS, eclipse.command("NavigateToJavaElement", "/Launched", "a.Hello", "type"));
		assertTrue(eclipse.windowTitled("Hello.java"));

		eclipse.run("Synchronize with Tau");
		String port = String.valueOf(eclipse.eclipsePort);
		assertTrue(eclipse.recorded("SynchronizeProjectFromEclipse").contains(
				"SynchronizeProjectFromEclipse \"" + port + "\" \"Launched\" \"" + tauProject.getPath() + "\""));
		eclipse.run("Locate in Tau");
		List<String> records = eclipse.recorded("LocateJavaElementInProject");
		assertTrue(records.contains("LocateJavaElementInProject \"" + port + "\" \"Launched\" \"" + tauProject.getPath() + "\" a.Hello"));
		assertEquals(Collections.singletonList("started"), records.subList(0, 1));
		assertEquals(1, Collections.frequency(records, "started"));
	}

	@Test
	public void openingATtpStartsTauWithItOrSendsOpenDocument() throws Exception
	{
		assertEquals(SUCCESS, eclipse.command("CreateProject", "Opened", "JAVA_6", "0"));
		File ttp = new File(eclipse.workspace, "Opened/Opened.ttp");
		Files.write(ttp.toPath(), "ttp".getBytes());
		assertEquals(SUCCESS, eclipse.command("RefreshResource", "/Opened"));

		eclipse.focus("Eclipse Platform");
		eclipse.keys("ctrl+shift+r");				// Navigate > Open Resource
		eclipse.type("Opened.ttp");
		eclipse.keys("Return");
		eclipse.recorded("started with " + ttp.getPath());
		eclipse.focus("Eclipse Platform");
		eclipse.keys("ctrl+shift+r");
		eclipse.type("Opened.ttp");
		eclipse.keys("Return");
		assertEquals(1, Collections.frequency(eclipse.recorded("OpenDocument"), "OpenDocument \"" + ttp.getPath() + "\""));
	}
}
