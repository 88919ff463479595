package com.torlavex.tauintegration;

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
import java.util.List;
import java.util.Map;

/**
 * Test helper: the real Eclipse host with the plug-in (eclipse.sh), started as Tau starts it,
 * with -Integration and the port of a socket on which the test plays Tau's side of the handshake.
 */
class EclipseHost implements Closeable
{
	static final File MODULE = new File(System.getProperty("user.dir"));
	static final File STAND_IN = new File(MODULE, "../stubs/tau").getAbsoluteFile();

	final File workspace;
	final Process process;
	List<String> handshake = new ArrayList<String>();
	int eclipsePort;
	ServerSocket tauScripts;

	/**
	 * Starts Eclipse with -Integration, answers its handshake with the port of tauScripts.
	 */
	EclipseHost(Map<String, String> env) throws IOException
	{
		workspace = Files.createTempDirectory("ws").toFile();
		tauScripts = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		try (ServerSocket tempSocket = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1")))
		{
			ProcessBuilder builder = new ProcessBuilder(new File(MODULE, "eclipse.sh").getPath(), workspace.getPath(),
					"-Integration", String.valueOf(tempSocket.getLocalPort()));
			builder.environment().putAll(env);
			builder.redirectErrorStream(true).redirectOutput(new File(workspace.getParentFile(), workspace.getName() + ".out"));
			process = builder.start();
			tempSocket.setSoTimeout(180000);
			try (Socket socket = tempSocket.accept())
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				handshake.add(in.readLine());
				handshake.add(in.readLine());
				eclipsePort = Integer.parseInt(handshake.get(1).substring("port ".length()));
				PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
				out.print("version 1\nport " + tauScripts.getLocalPort() + "\n");
				out.flush();
			}
		}
	}

	/**
	 * Sends a command and its parameter lines to the plug-in's listening port, then AckFromTau.
	 * @return the answer's lines
	 */
	List<String> command(String... lines) throws IOException
	{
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

	String errorLog() throws IOException
	{
		File log = new File(workspace, ".metadata/.log");
		return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
	}

	public void close() throws IOException
	{
		process.descendants().forEach(ProcessHandle::destroy);
		process.destroy();
		tauScripts.close();
	}
}
