/*
 * Reads four parameters from the command processor in a fixed order (project name, project
 * location, file name, link target path), then looks up the named workspace project. If the
 * project exists, the location is recorded as that project's Tau directory through TauUtils, and a
 * linked file is created in the project that points at the target path. The outcome goes back
 * through the command processor: a problem report if the project is missing or the link fails,
 * otherwise a success report.
 */
package com.torlavex.tauintegration.commands;

import com.torlavex.tauintegration.CommandProcessor;
import com.torlavex.tauintegration.EclipseRemoteAccess;
import com.torlavex.tauintegration.ITauCommand;
import com.torlavex.tauintegration.TauIntegrationPlugin;
import com.torlavex.tauintegration.utils.TauUtils;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * <p>
 * 
 * This command creates a link to the Tau folder inside Eclipse.
 * 
 */
public class CreateLinkToTauFolderCommand implements ITauCommand {
    

	public String getTauCommandID() {
		return "CreateLinkToTauFolder";
	}
    
    //--- DATA MEMBERS BEGIN ---

	private CommandProcessor cProcessor = null;
	
	//--- DATA MEMBERS END ---

	//--- CONSTRUCTORS BEGIN ---
	
	public CreateLinkToTauFolderCommand(CommandProcessor cp) {
		cProcessor = cp;
	}
	//--- CONSTRUCTORS END ---

	public void doCommand() throws IOException {

		// The reads consume the parameters in sequence, so this order has to match the order in
		// which the sender supplies them.
		String projectName = cProcessor.readParameter();
		String projectLocation = cProcessor.readParameter();
		String projFileName = cProcessor.readParameter();
		String projectPath = cProcessor.readParameter();

		IWorkspace workspace = TauIntegrationPlugin.getWorkspace();

		IProject project = workspace.getRoot().getProject(projectName);
		if (!project.exists()) {
			cProcessor.reportProblem("Error while creating a link to Tau project: No project '" + projectName + "' found");
			return;
		}
		
		// The directory is stored before the link is attempted, so it stays recorded even when
		// createLink fails below.
		TauUtils.getInstance().setTauProjectDir(project, projectLocation);
		
		IFile ttpfile = project.getFile(projFileName);
		IPath location = new Path(projectPath);
		try {
			// IResource.NONE passes no creation flags. Any exception is caught, not just
			// CoreException, and in that case the command ends with reportProblem plus a log entry
			// instead of reportSuccess.
			ttpfile.createLink(location, IResource.NONE, null);
			cProcessor.reportSuccess();
		} catch (Exception e) {
			//  Log the report, but do not fail:
			cProcessor.reportProblem("Warning: Eclipse was unable to create file for links. " +
					"You will not be able to see a ttp file inside Eclipse. " +
					"See the Eclipse documentation regarding valid linked locations. " +
					"Tau-Eclipse integrated projects can be resumed without linked resources.");
			EclipseRemoteAccess.getInstance().logg("Warning in createLinkToTauFolder: " + e + "\n");
		}

	}
	
}
