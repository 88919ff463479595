/*
 * Reads one workspace-relative path, looks up the resource, and refreshes it together with
 * everything below it from the file system. A success or a problem is reported through the command
 * processor. A missing resource or a CoreException from the refresh is reported as a problem, and
 * the exception is also printed.
 */
package com.torlavex.tauintegration.commands;

import com.torlavex.tauintegration.CommandProcessor;
import com.torlavex.tauintegration.ITauCommand;
import com.torlavex.tauintegration.TauIntegrationPlugin;

import java.io.IOException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;

/**
 * <p>
 * 
 * This command refreshes the given resource.
 * 
 */
public class RefreshResourceCommand implements ITauCommand {

	@Override
	public String getTauCommandID() {
		return "RefreshResource";
	}

	//--- DATA MEMBERS BEGIN ---

	private CommandProcessor cProcessor = null;

	//--- DATA MEMBERS END ---

	//--- CONSTRUCTORS BEGIN ---

	public RefreshResourceCommand(CommandProcessor cp) {
		this.cProcessor = cp;
	}

	//--- CONSTRUCTORS END ---

	@Override
	public void doCommand() throws IOException {
		IWorkspaceRoot wRoot = TauIntegrationPlugin.getWorkspace().getRoot();

		//	Get the workspace resource path:
		String resourcePath = cProcessor.readParameter();

		//	Find the resource:
		try {

			// findMember returns null when nothing exists at the path; that case ends the command
			// before any refresh.
			IResource resource = wRoot.findMember(resourcePath);
			if (resource == null) {
				cProcessor.reportProblem("Error while refreshing a resource: No resource '" + resourcePath + "' found");
				return;
			}

			// DEPTH_INFINITE includes all descendants; the null monitor means no progress is
			// reported.
			resource.refreshLocal(IResource.DEPTH_INFINITE, null);

			//	Report success:
			cProcessor.reportSuccess();
		} catch (CoreException e) {
			cProcessor.reportProblem("Error while refreshing a resource: " + e.getMessage());
			e.printStackTrace();
			System.out.println("Tau Integration: Error while refreshing a resource: " + e.getMessage());
		}

	}

}
