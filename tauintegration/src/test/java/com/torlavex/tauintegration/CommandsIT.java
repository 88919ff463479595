package com.torlavex.tauintegration;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The commands Tau sends on the plug-in's listening port (CommandProcessor), against one Eclipse.
 */
public class CommandsIT
{
	static EclipseHost eclipse;

	@BeforeClass
	public static void startEclipse() throws Exception
	{
		eclipse = new EclipseHost(Collections.<String, String>emptyMap());
		assertEquals(EclipseHost.SUCCESS, eclipse.command("SetTauLocation", EclipseHost.STAND_IN.getPath()));
	}

	@AfterClass
	public static void stopEclipse() throws Exception
	{
		eclipse.close();
	}

	@Test
	public void createProjectMakesAJavaProjectOnTor() throws Exception
	{
		// As the tests use it, CreateProject takes a name, a compliance level and 0 or 1. With 1,
		// a further line gives the project's location outside the workspace.
		assertEquals(EclipseHost.SUCCESS, eclipse.command("CreateProject", "InWorkspace", "JAVA_6", "0"));
		String classpath = EclipseHost.read(new File(eclipse.workspace, "InWorkspace/.classpath"));
		assertTrue(classpath, classpath.contains("kind=\"src\" path=\"src\""));
		assertTrue(classpath, classpath.contains("org.eclipse.jdt.launching.JRE_CONTAINER"));
		// The library path is derived from the Tau location, as
		// location/addins/JavaApplication/Etc/TOR/tor.jar.
		assertTrue(classpath, classpath.contains(EclipseHost.STAND_IN.getPath() + "/addins/JavaApplication/Etc/TOR/tor.jar"));
		assertTrue(new File(eclipse.workspace, "InWorkspace/src").isDirectory());
		Files.write(new File(eclipse.workspace, "InWorkspace/src/Ping.java").toPath(), "public class Ping extends com.torlavex.tau.tor.Event {\n}\n".getBytes());
		// The source is written behind Eclipse's back, so the project is refreshed to let the
		// automatic build see it.
		assertEquals(EclipseHost.SUCCESS, eclipse.command("RefreshResource", "/InWorkspace"));
		File built = new File(eclipse.workspace, "InWorkspace/bin/Ping.class");
		// Polls for up to 60 × 0.5 s = 30 s while the automatic build writes the class file.
		for (int i = 0; i < 60 && !built.exists(); i++)
			Thread.sleep(500);
		// Byte 7 of a class file is the low byte of its major version, and 50 is the Java 6 value,
		// matching the JAVA_6 level.
		assertEquals(50, Files.readAllBytes(built.toPath())[7]);
		File workspaceOptions = new File(eclipse.workspace, ".metadata/.plugins/org.eclipse.core.runtime/.settings/org.eclipse.jdt.core.prefs");
		assertFalse(workspaceOptions.exists() && EclipseHost.read(workspaceOptions).contains("compliance=1.6"));	// the project's level, not the workspace's
		// The keyboard steps that follow need the workbench window focused, since no window
		// manager gives it focus.
		eclipse.focus("Eclipse Platform");
		eclipse.keys("ctrl+shift+r");				// Navigate > Open Resource, which leaves derived folders out
		eclipse.type("Ping.java");
		eclipse.keys("Return");
		assertTrue(eclipse.windowTitled("InWorkspace/src/Ping.java"));

		File elsewhere = Files.createTempDirectory("elsewhere").toFile();
		// The level "other" still gets tor.jar, and the .classpath lands in the folder given on
		// the fifth line.
		assertEquals(EclipseHost.SUCCESS, eclipse.command("CreateProject", "Elsewhere", "other", "1", elsewhere.getPath()));
		assertTrue(EclipseHost.read(new File(elsewhere, ".classpath")).contains("tor.jar"));
	}

	@Test
	public void createLinkToTauFolderLinksTheTtpAndStoresTheTauProjectDir() throws Exception
	{
		File tauProject = Files.createTempDirectory("tauproject").toFile();
		File ttp = new File(tauProject, "Linked.ttp");
		Files.write(ttp.toPath(), "ttp".getBytes());
		assertEquals(EclipseHost.SUCCESS, eclipse.command("CreateProject", "Linked", "JAVA_5", "0"));
		// The parameters are the project, the Tau project folder, the .ttp name and the .ttp's
		// full path. The link points at that full path, and the folder is stored in the project's
		// .tauprefs.
		assertEquals(EclipseHost.SUCCESS, eclipse.command("CreateLinkToTauFolder", "Linked", tauProject.getPath(), "Linked.ttp", ttp.getPath()));
		assertTrue(EclipseHost.read(new File(eclipse.workspace, "Linked/.project")).contains("<location>" + ttp.getPath() + "</location>"));
		File prefs = new File(eclipse.workspace, ".metadata/.plugins/org.eclipse.core.resources/.projects/Linked/com.torlavex.tauintegration/.tauprefs");
		assertTrue(EclipseHost.read(prefs).contains("TauProjectDir=" + tauProject.getPath()));
	}

	@Test
	public void refreshedSourcesAreFoundListedAndNavigatedTo() throws Exception
	{
		assertEquals(EclipseHost.SUCCESS, eclipse.command("CreateProject", "Navigated", "JAVA_6", "0"));
		File pkg = new File(eclipse.workspace, "Navigated/src/a/b");
		pkg.mkdirs();
		Files.write(new File(pkg, "Hello.java").toPath(), "package a.b;\npublic class Hello {\n\tint count;\n\tpublic void greet() {}\n}\n".getBytes());
		assertEquals(EclipseHost.SUCCESS, eclipse.command("RefreshResource", "/Navigated"));

		// The answer is the status, the number of source folders, then each folder's canonical
		// path; here there is one folder, src.
		assertEquals(Arrays.asList("#SUCCESS#", "1", new File(eclipse.workspace, "Navigated/src").getCanonicalPath()),
				eclipse.command("GetProjectSourceLocations", "/Navigated"));
		// The last line names the element kind. For a type, the file opens in an editor whose
		// window title shows it.
		assertEquals(EclipseHost.SUCCESS, eclipse.command("NavigateToJavaElement", "/Navigated", "a.b.Hello", "type"));
		assertTrue(eclipse.windowTitled("Navigated/src/a/b/Hello.java"));
		assertEquals(EclipseHost.SUCCESS, eclipse.command("NavigateToJavaElement", "/Navigated", "a.b.Hello.greet", "method"));
		assertEquals(EclipseHost.SUCCESS, eclipse.command("NavigateToJavaElement", "/Navigated", "a.b", "package"));
		assertEquals(EclipseHost.SUCCESS, eclipse.command("NavigateToJavaElement", "/Navigated", "a.b.Hello.count", "field"));
	}

	@Test
	public void problemsAnswerWithTheirMessage() throws Exception
	{
		// A failure answers #PROBLEM# and one line, made of the command's own prefix and then the
		// cause.
		assertEquals(Arrays.asList("#PROBLEM#", "Error while creating a link to Tau project: No project 'Missing' found"),
				eclipse.command("CreateLinkToTauFolder", "Missing", "/tmp", "Missing.ttp", "/tmp/Missing.ttp"));
		assertEquals(Arrays.asList("#PROBLEM#", "Error while refreshing a resource: No resource '/Missing' found"),
				eclipse.command("RefreshResource", "/Missing"));
		assertEquals(Arrays.asList("#PROBLEM#", "Error while retrieving project source locations: No resource '/Missing' found"),
				eclipse.command("GetProjectSourceLocations", "/Missing"));
		assertEquals(EclipseHost.SUCCESS, eclipse.command("CreateProject", "Wrong", "JAVA_6", "0"));
		// A folder path inside a project is refused as not a Java project, even though /Wrong
		// itself is one.
		assertEquals(Arrays.asList("#PROBLEM#", "Error while retrieving project source locations: Resource '/Wrong/src' is not a Java project"),
				eclipse.command("GetProjectSourceLocations", "/Wrong/src"));
		assertEquals(Arrays.asList("#PROBLEM#", "Error while locating Java element: No resource '/Missing' found"),
				eclipse.command("NavigateToJavaElement", "/Missing", "a.B", "type"));
		assertEquals(Arrays.asList("#PROBLEM#", "Error while locating Java element: Resource '/Wrong/src' is not a Java project"),
				eclipse.command("NavigateToJavaElement", "/Wrong/src", "a.B", "type"));
		assertEquals(Arrays.asList("#PROBLEM#", "Error while locating Java element: Wrong element kind"),
				eclipse.command("NavigateToJavaElement", "/Wrong", "a.B", "module"));
		assertEquals(Arrays.asList("#PROBLEM#", "Error while locating Java element: No element found with qualified name 'a.B'"),
				eclipse.command("NavigateToJavaElement", "/Wrong", "a.B", "type"));
		// Placing a project at Other inside the workspace root fails, and only the message prefix
		// is checked.
		List<String> overlapping = eclipse.command("CreateProject", "Overlapping", "JAVA_6", "1", eclipse.workspace.getPath() + "/Other");
		assertEquals("#PROBLEM#", overlapping.get(0));
		assertTrue(overlapping.get(1), overlapping.get(1).startsWith("Error while creating a project: "));
		// An unknown command name still gets an answer line.
		assertEquals(Arrays.asList("#PROBLEM#", "Unknown command"), eclipse.command("Frobnicate"));
	}

	@Test
	public void quitEndsTheConnectionsLoop() throws Exception
	{
		// Quit is followed by one more line, and the test checks only that the answer is
		// #SUCCESS#.
		assertEquals(EclipseHost.SUCCESS, eclipse.command("Quit", "GetDefaultProjectLocation"));
	}
}
