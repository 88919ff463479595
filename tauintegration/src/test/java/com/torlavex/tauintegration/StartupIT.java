/*
 * Checks the handshake and the debug logging of an Eclipse started with -Integration, once with
 * TAU_ECLIPSE_DEBUG set and once without.
 */
package com.torlavex.tauintegration;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class StartupIT
{
	@Test
	public void startedByTauThePlugInTradesPortsAndAnswersOnItsOwn() throws Exception
	{
		try (EclipseHost eclipse = new EclipseHost(Collections.singletonMap("TAU_ECLIPSE_DEBUG", "1")))
		{
			// The plug-in's first handshake line is its version; the second gave the port that
			// command uses.
			assertEquals("version 1", eclipse.handshake.get(0));
			assertTrue(eclipse.eclipsePort > 0);
			assertEquals(Arrays.asList("#SUCCESS#", eclipse.workspace.getCanonicalPath()),
					eclipse.command("GetDefaultProjectLocation"));
			assertTrue(eclipse.errorLog().contains("Eclipse listening port created: " + eclipse.eclipsePort));
		}
	}

	@Test
	public void withoutTheDebugVariableNothingIsLogged() throws Exception
	{
		try (EclipseHost eclipse = new EclipseHost(Collections.<String, String>emptyMap()))
		{
			assertEquals("#SUCCESS#", eclipse.command("GetDefaultProjectLocation").get(0));
			// Without the variable, the error log holds no entry naming the plug-in.
			assertFalse(eclipse.errorLog().contains("com.torlavex.tauintegration"));
		}
	}
}
