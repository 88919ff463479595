package com.torlavex.tauintegration;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test helper: the real Eclipse host with the plug-in (eclipse.sh), started as Tau starts it,
 * with -Integration and the port of a socket on which the test plays Tau's side of the handshake.
 */
class EclipseHost implements Closeable
{
	/**
	 * Expects the tests to run with the module folder as the working directory.
	 */
	static final File MODULE = new File(System.getProperty("user.dir"));
	static final List<String> SUCCESS = Arrays.asList("#SUCCESS#");
	/**
	 * Normalized so tests can compare it literally with paths written by the plug-in.
	 */
	static final File STAND_IN = new File(MODULE, "../stubs/tau").getAbsoluteFile().toPath().normalize().toFile();

	final File workspace;
	final Process process;
	List<String> handshake = new ArrayList<String>();
	int eclipsePort;
	ServerSocket tauScripts;
	File standInLog;

	/**
	 * Starts Eclipse with -Integration, answers its handshake with the port of tauScripts.
	 */
	EclipseHost(Map<String, String> env) throws IOException
	{
		workspace = Files.createTempDirectory("ws").toFile();
		// Port 0 picks a free port, with a backlog of 5, on loopback only. It stays open until
		// close(), so the port given to Eclipse remains bound.
		tauScripts = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		// Used only for the handshake, then closed.
		try (ServerSocket tempSocket = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1")))
		{
			process = start(env, "-Integration", String.valueOf(tempSocket.getLocalPort()));
			// Eclipse may take up to 180 s to start and connect; after that accept throws.
			tempSocket.setSoTimeout(180000);
			try (Socket socket = tempSocket.accept())
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				handshake.add(in.readLine());
				handshake.add(in.readLine());
				// The second handshake line is "port N"; for example, "port 40123" gives 40123.
				eclipsePort = Integer.parseInt(handshake.get(1).substring("port ".length()));
				PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
				// Answers in the same two-line form with tauScripts' port.
				out.print("version 1\nport " + tauScripts.getLocalPort() + "\n");
				out.flush();
			}
		}
	}

	/**
	 * Starts Eclipse as a user does, with no Tau; its listening port is read from the debug log.
	 */
	EclipseHost() throws Exception
	{
		workspace = Files.createTempDirectory("ws").toFile();
		standInLog = new File(workspace.getPath() + ".standin.log");
		Files.write(standInLog.toPath(), new byte[0]);
		Map<String, String> withLog = new HashMap<String, String>();
		withLog.put("TAU_ECLIPSE_DEBUG", "1");
		withLog.put("TAU_STANDIN_LOG", standInLog.getPath());
		process = start(withLog);
		Matcher port = Pattern.compile("Eclipse listening port created: (\\d+)").matcher("");
		// Waits up to 360 × 500 ms = 180 s for the port line in .metadata/.log.
		for (int i = 0; i < 360 && !port.reset(errorLog()).find(); i++)
			Thread.sleep(500);
		eclipsePort = Integer.parseInt(port.group(1));
	}

	private Process start(Map<String, String> env, String... arguments) throws IOException
	{
		// Runs eclipse.sh <workspace> [arguments...].
		List<String> command = new ArrayList<String>(Arrays.asList(new File(MODULE, "eclipse.sh").getPath(), workspace.getPath()));
		command.addAll(Arrays.asList(arguments));
		ProcessBuilder builder = new ProcessBuilder(command);
		builder.environment().putAll(env);
		// Stdout and stderr go to <workspace>.out, beside the workspace folder rather than in it.
		builder.redirectErrorStream(true).redirectOutput(new File(workspace.getParentFile(), workspace.getName() + ".out"));
		return builder.start();
	}

	/**
	 * Types keys into the workbench window, as xdotool key arguments (e.g. "alt+t", "y").
	 */
	void keys(String... keys) throws Exception
	{
		for (String key : keys)
		{
			// --clearmodifiers keeps held modifiers from changing the key. The pause lets the UI
			// react before the next key.
			new ProcessBuilder("xdotool", "key", "--clearmodifiers", key).start().waitFor();
			Thread.sleep(400);
		}
	}

	void type(String text) throws Exception
	{
		new ProcessBuilder("xdotool", "type", "--delay", "50", text).start().waitFor();
		Thread.sleep(700);
	}

	/**
	 * Sends a command and its parameter lines to the plug-in's listening port, then AckFromTau.
	 * @return the answer's lines
	 */
	List<String> command(String... lines) throws IOException
	{
		// One connection per command. The answer is read until the plug-in closes the connection,
		// with a 60 s limit on each read.
		try (Socket socket = new Socket(InetAddress.getByName("127.0.0.1"), eclipsePort))
		{
			socket.setSoTimeout(60000);
			PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
			for (String line : lines)
				out.print(line + "\n");
			out.print("AckFromTau\n");
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			List<String> answer = new ArrayList<String>();
			for (String line = in.readLine(); line != null; line = in.readLine())
				answer.add(line);
			return answer;
		}
	}

	/**
	 * Waits up to 20 s for a window whose title holds a text (the active editor's file, a dialog's title).
	 * @return the window's id, or null
	 */
	String window(String title) throws Exception
	{
		// 40 tries × 500 ms = 20 s.
		for (int i = 0; i < 40; i++)
		{
			Process search = new ProcessBuilder("xdotool", "search", "--onlyvisible", "--name", title).start();
			String ids = new String(search.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
			if (search.waitFor() == 0 && ids.length() > 0)
				return ids.split("\\s+")[0];
			Thread.sleep(500);
		}
		return null;
	}

	boolean windowTitled(String title) throws Exception
	{
		return window(title) != null;
	}

	/**
	 * Gives the keyboard to a window (there is no window manager to do it), waiting for it to show.
	 */
	void focus(String title) throws Exception
	{
		String id = window(title);
		assertNotNull("no window " + title, id);
		new ProcessBuilder("xdotool", "windowfocus", "--sync", id).start().waitFor();
		Thread.sleep(500);
	}

	/**
	 * Runs a menu action as a user does through Quick Access (Ctrl+3): its label, then Return.
	 */
	void run(String action) throws Exception
	{
		focus("Eclipse Platform");
		keys("ctrl+3");
		type(action);
		Thread.sleep(1000);
		keys("Return");
	}

	/**
	 * Chooses Tau > Synchronize with Tau, or Locate in Tau, in the active part's context menu,
	 * where the Tau submenu stands at a place counted from the menu's bottom.
	 */
	void contextMenu(int tauFromBottom, boolean locate) throws Exception
	{
		focus("Eclipse Platform");
		keys("shift+F10");
		// With nothing highlighted, Up wraps to the bottom item, so the count starts at the menu's
		// end. Right opens the Tau submenu on Synchronize, and Down moves to Locate.
		for (int i = 0; i < tauFromBottom; i++)
			keys("Up");
		keys("Right");
		if (locate)
			keys("Down");
		keys("Return");
	}

	/**
	 * Waits up to 30 s for the Tau stand-in to record a line holding a text.
	 * @return all it recorded
	 */
	List<String> recorded(String text) throws Exception
	{
		for (int i = 0; i < 60; i++)
		{
			List<String> lines = Files.readAllLines(standInLog.toPath(), StandardCharsets.UTF_8);
			for (String line : lines)
				if (line.contains(text))
					return lines;
			Thread.sleep(500);
		}
		// fail throws, so the return is never reached.
		fail("the stand-in recorded no " + text + ": " + Files.readAllLines(standInLog.toPath()));
		return null;
	}

	/** A Java project with a.Hello and Top (in the default package), open in the Java editor on a.Hello. */
	void javaProject(String name) throws Exception
	{
		assertEquals(SUCCESS, command("CreateProject", name, "JAVA_6", "0"));
		File src = new File(workspace, name + "/src");
		new File(src, "a").mkdirs();
		Files.write(new File(src, "a/Hello.java").toPath(), "package a;\npublic class Hello {\n}\n".getBytes());
		Files.write(new File(src, "Top.java").toPath(), "public class Top {\n}\n".getBytes());
		assertEquals(SUCCESS, command("RefreshResource", "/" + name));
		assertEquals(SUCCESS, command("NavigateToJavaElement", "/" + name, "a.Hello", "type"));
		assertTrue(windowTitled(name + "/src/a/Hello.java"));
	}

	/** A Tau project folder holding <name>.ttp, as Tau makes it; stored for the project when linked. */
	String tauProject(String name, boolean link) throws Exception
	{
		File dir = Files.createTempDirectory("tau" + name).toFile();
		Files.write(new File(dir, name + ".ttp").toPath(), "ttp".getBytes());
		if (link)
			assertEquals(SUCCESS, command("CreateLinkToTauFolder", name, dir.getPath(), name + ".ttp", dir.getPath() + "/" + name + ".ttp"));
		return dir.getPath();
	}

	static String read(File file) throws IOException
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	String errorLog() throws IOException
	{
		File log = new File(workspace, ".metadata/.log");
		return log.exists() ? read(log) : "";
	}

	public void close() throws IOException
	{
		// The process is eclipse.sh. Its descendants, Eclipse among them, are destroyed first so
		// they do not outlive the script.
		process.descendants().forEach(ProcessHandle::destroy);
		process.destroy();
		// tauScripts is null when Eclipse was started without Tau.
		if (tauScripts != null)
			tauScripts.close();
	}
}
