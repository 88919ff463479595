package com.torlavex.tauintegration;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Tau actions and the New Tau Project wizard, driven through the workbench as a user does,
 * ending in the Tau stand-in (which the plug-in starts) or on disk.
 */
public class WorkbenchIT
{
	/**
	 * These are the Up presses from the bottom of the context menu to the Tau submenu, in the Java
	 * editor and in the Package Explorer.
	 */
	static final int EDITOR_MENU_TAU = 7, PACKAGE_EXPLORER_MENU_TAU = 2;
	static EclipseHost eclipse;
	/**
	 * The listening port as text, which every expected script carries first after the command
	 * name.
	 */
	static String port;

	@BeforeClass
	public static void startEclipse() throws Exception
	{
		eclipse = new EclipseHost();
		port = String.valueOf(eclipse.eclipsePort);
		assertEquals(EclipseHost.SUCCESS, eclipse.command("SetTauLocation", EclipseHost.STAND_IN.getPath()));
	}

	@AfterClass
	public static void stopEclipse() throws Exception
	{
		eclipse.close();
	}

	/** Fills the Create Tau Project dialog: the directory, Generate Diagrams toggled or not, then OK or CANCEL. */
	static void createTauProjectDialog(String dir, boolean toggleDiagrams, boolean ok) throws Exception
	{
		eclipse.focus("Create Tau Project");
		// ctrl+a selects the prefilled directory, so the typed path replaces it.
		eclipse.keys("ctrl+a");
		eclipse.type(dir);
		// Two Tabs reach the Generate Diagrams box; one more Tab reaches OK, and a further one
		// CANCEL.
		eclipse.keys("Tab", "Tab");
		if (toggleDiagrams)
			eclipse.keys("space");
		eclipse.keys("Tab");
		if (!ok)
			eclipse.keys("Tab");
		eclipse.keys("Return");
	}

	static int count(String line) throws Exception
	{
		// Counts log lines equal to the whole given line, so repeats of one script can be told
		// apart.
		return Collections.frequency(Files.readAllLines(eclipse.standInLog.toPath()), line);
	}

	@Test
	public void createTauProjectStoresTheDirSendsTheScriptAndLinksTheTtp() throws Exception
	{
		eclipse.javaProject("Created");
		String dir = eclipse.tauProject("Created", false);
		// The script lists the source folders in braces and the level, then ends with the diagrams
		// flag, which is left off here so that both true and false can be matched.
		String script = "CreateAndSynchronizeProject \"" + port + "\" \"Created\" \"" + dir + "\" {\""
				+ new File(eclipse.workspace, "Created/src").getCanonicalPath() + "\"} \"JAVA_6\" ";
		eclipse.run("Create Tau Project");
		createTauProjectDialog(dir, false, true);
		// Left untoggled, Generate Diagrams is sent as true.
		assertTrue(eclipse.recorded(script).contains(script + "\"true\""));
		assertTrue(EclipseHost.read(new File(eclipse.workspace, "Created/.project")).contains("<location>" + dir + "/Created.ttp</location>"));
		assertTrue(EclipseHost.read(new File(eclipse.workspace, ".metadata/.plugins/org.eclipse.core.resources/.projects/Created/com.torlavex.tauintegration/.tauprefs"))
				.contains("TauProjectDir=" + dir));

		eclipse.run("Create Tau Project");			// cancelled
		createTauProjectDialog(dir, false, false);
		eclipse.run("Create Tau Project");			// the same dir again: not overwritten
		createTauProjectDialog(dir, false, true);
		// The plug-in asks before reusing the folder, and Escape answers no.
		eclipse.focus("Tau integration Plug-in");
		eclipse.keys("Escape");
		eclipse.run("Create Tau Project");			// overwritten, without diagrams
		createTauProjectDialog(dir, true, true);
		eclipse.focus("Tau integration Plug-in");
		// Return accepts, so this time the script goes out with the flag set to false.
		eclipse.keys("Return");
		eclipse.recorded(script + "\"false\"");
		// Only the first dialog sent true; neither the cancelled nor the declined one sent a
		// script.
		assertEquals(1, count(script + "\"true\""));
	}

	@Test
	public void synchronizeFromTheMenuTheEditorAndThePackageExplorer() throws Exception
	{
		eclipse.javaProject("Synchronized");
		String script = "SynchronizeProjectFromEclipse \"" + port + "\" \"Synchronized\" \"" + eclipse.tauProject("Synchronized", true) + "\"";
		eclipse.run("Synchronize with Tau");
		eclipse.recorded(script);
		eclipse.contextMenu(EDITOR_MENU_TAU, false);
		// The package a is opened so that the Package Explorer's menu works on it, and the pause
		// gives the workbench time before the next menu.
		assertEquals(EclipseHost.SUCCESS, eclipse.command("NavigateToJavaElement", "/Synchronized", "a", "package"));
		Thread.sleep(2000);
		eclipse.contextMenu(PACKAGE_EXPLORER_MENU_TAU, false);
		// Polls up to 20 × 0.5 s = 10 s for the third copy, since the menu, the editor and the
		// Package Explorer each send the same script.
		for (int i = 0; i < 20 && count(script) < 3; i++)
			Thread.sleep(500);
		assertEquals(3, count(script));
	}

	@Test
	public void synchronizeWithoutATauProjectDirOpensCreateTauProjectFirst() throws Exception
	{
		eclipse.javaProject("Unlinked");
		String dir = eclipse.tauProject("Unlinked", false);
		// With no Tau project folder stored, the action opens Create Tau Project first; afterwards
		// both the create script and the synchronize script arrive.
		eclipse.run("Synchronize with Tau");
		createTauProjectDialog(dir, false, true);
		eclipse.recorded("CreateAndSynchronizeProject \"" + port + "\" \"Unlinked\" \"" + dir + "\"");
		eclipse.recorded("SynchronizeProjectFromEclipse \"" + port + "\" \"Unlinked\" \"" + dir + "\"");
	}

	@Test
	public void locateSendsTheSelectedElementsQualifiedNameOrDefault() throws Exception
	{
		eclipse.javaProject("Located");
		String script = "LocateJavaElementInProject \"" + port + "\" \"Located\" \"" + eclipse.tauProject("Located", true) + "\" ";
		eclipse.run("Locate in Tau");
		// Run from the menu with the editor active, the selected element is a.Hello.
		eclipse.recorded(script + "a.Hello");
		eclipse.contextMenu(EDITOR_MENU_TAU, true);
		assertEquals(EclipseHost.SUCCESS, eclipse.command("NavigateToJavaElement", "/Located", "a", "package"));
		Thread.sleep(2000);
		eclipse.contextMenu(PACKAGE_EXPLORER_MENU_TAU, true);
		eclipse.recorded(script + "a");
		eclipse.keys("Up");						// the default package, above a
		eclipse.contextMenu(PACKAGE_EXPLORER_MENU_TAU, true);
		// The default package is sent as the word default.
		eclipse.recorded(script + "default");
		// a.Hello was sent twice, once from the menu and once from the editor's context menu.
		assertEquals(2, count(script + "a.Hello"));
	}

	/** Runs File > New > Tau Project: the name, the type (Down presses in the tree), page 2's toggles, Finish. */
	static void newTauProject(String name, String[] type, String... page2) throws Exception
	{
		eclipse.focus("Eclipse Platform");
		eclipse.keys("ctrl+n");
		eclipse.focus("Select a wizard");
		eclipse.type("Tau Project");
		eclipse.keys("Return");
		Thread.sleep(1000);
		eclipse.type(name);
		// Two Tabs move from the name field to the project-type tree.
		eclipse.keys("Tab", "Tab");
		eclipse.keys(type);
		eclipse.keys("alt+n");
		eclipse.keys(page2);
		eclipse.keys("alt+f");
		File ttp = new File(eclipse.workspace, name + "/" + name + ".ttp");
		// Waits up to 40 × 0.5 s = 20 s for the .ttp or, for a template, readme.txt, then 1 s more
		// for the remaining files.
		for (int i = 0; i < 40 && !ttp.exists() && !new File(eclipse.workspace, name + "/readme.txt").exists(); i++)
			Thread.sleep(500);
		Thread.sleep(1000);
	}

	@Test
	public void newTauProjectWizardWritesTheJavaTypesFiles() throws Exception
	{
		// Three Downs select the Java project type in the tree.
		String[] java = { "Down", "Down", "Down" };
		newTauProject("Modelled", java);
		String ttp = EclipseHost.read(new File(eclipse.workspace, "Modelled/Modelled.ttp"));
		assertTrue(ttp.contains("{\"5\", \"@ADDINEclipseIntegration:STATE\", \"1\", NULL, {\"ACTIVE\"}}"));
		// The .ttp refers to the .u2 by a name relative to the project folder.
		assertTrue(ttp.contains("file_ref ::= {\r\n{\"10\", NULL, \"Modelled.u2\"}\r\n}"));
		String u2 = EclipseHost.read(new File(eclipse.workspace, "Modelled/Modelled.u2"));
		assertTrue(u2.contains("OMVersion=\"4.3\""));
		assertTrue(u2.contains("Name=\"Modelled\">\r\n<cStereotypeInstance>"));
		assertTrue(u2.contains("uid:@JavaView@javaPackage"));
		assertTrue(EclipseHost.read(new File(eclipse.workspace, "Modelled/.project")).contains("org.eclipse.jdt.core.javanature"));
		assertTrue(EclipseHost.read(new File(eclipse.workspace, "Modelled/.classpath")).contains(EclipseHost.STAND_IN.getPath() + "/addins/JavaApplication/Etc/TOR/tor.jar"));

		// alt+p clears page 2's package box, which leaves the .u2 file empty.
		newTauProject("NoPackage", java, "alt+p");
		assertEquals("", EclipseHost.read(new File(eclipse.workspace, "NoPackage/NoPackage.u2")));
		// alt+u clears the .u2 box, so there is no .u2 file and the .ttp has no file_ref list.
		newTauProject("NoModel", java, "alt+u");
		assertFalse(new File(eclipse.workspace, "NoModel/NoModel.u2").exists());
		assertFalse(EclipseHost.read(new File(eclipse.workspace, "NoModel/NoModel.ttp")).contains("file_ref ::= {"));
	}

	@Test
	public void newTauProjectWizardCopiesATemplateWithFreshGuids() throws Exception
	{
		// The template type sits below a tree node that the Right key expands.
		newTauProject("Templated", new String[] { "Down", "Down", "Down", "Down", "Down", "Down", "Right", "Down" });
		String u2 = EclipseHost.read(new File(eclipse.workspace, "Templated/Template.u2"));
		assertTrue(new File(eclipse.workspace, "Templated/readme.txt").exists());
		// No placeholder marked tmpl- remains, because each was given a fresh GUID.
		assertFalse(u2, u2.contains("tmpl-"));
		// The offset 13 is the length of the text <Class Guid=", so the substring is the class's
		// new GUID alone.
		String classGuid = u2.substring(u2.indexOf("<Class Guid=\"") + 13, u2.indexOf("\" Name=\"Greeter\""));
		// The reference to Greeter uses that same new GUID, so the references were renamed
		// together with the definitions.
		assertTrue(u2.contains("<rSupplier R=\"uid:" + classGuid + "\"/>"));
	}
}
