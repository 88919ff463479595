package com.torlavex.tauintegration.commands;

import com.torlavex.tauintegration.CommandProcessor;
import com.torlavex.tauintegration.EclipseRemoteAccess;
import com.torlavex.tauintegration.ITauCommand;
import com.torlavex.tauintegration.TauIntegrationPlugin;

import java.io.IOException;
import java.util.Vector;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * <p>
 * 
 * This command returns a list of source locations for the given Tau-Java
 * project.
 * 
 */
public class GetProjectSourceLocationsCommand implements ITauCommand {
    
	public String getTauCommandID() {
		return "GetProjectSourceLocations";
	}
    
    //--- DATA MEMBERS BEGIN ---

	private CommandProcessor cProcessor = null;
	
	//--- DATA MEMBERS END ---

	//--- CONSTRUCTORS BEGIN ---
	
	public GetProjectSourceLocationsCommand(CommandProcessor cp) {
		cProcessor = cp;
	}
	
	//--- CONSTRUCTORS END ---

	void reportProjectSourceLocations(IJavaProject jProject) throws CoreException, IOException {

		IWorkspaceRoot wRoot = TauIntegrationPlugin.getWorkspace().getRoot();

		Vector<String> sourceLocations = new Vector<String>();
		
		//	Enumerate all classpath entries:
		IClasspathEntry[] classpathEntries = jProject.getResolvedClasspath(true);
		for (int i = 0; i < classpathEntries.length; ++i) {
			
			//	We are interested only in source entries:
			
			if (classpathEntries[i].getEntryKind() != IClasspathEntry.CPE_SOURCE)
				continue;
			
			//	Get the path of the classpath entry:
			
			IPath path = classpathEntries[i].getPath();
			if (path == null)
				continue;
			
			//	Get the resource:
			IResource resource = wRoot.findMember(path.makeAbsolute());
			
			//  Get the resource location:
			path = resource != null ? resource.getLocation() : null;
			if (path != null) {
			    sourceLocations.add(path.makeAbsolute().toString());
			}
		}
		
		// Send back the results:
		
		String[] returnValues = sourceLocations.toArray(new String[0]);
		// Success is sent before the values, and an empty list still counts as success.
		cProcessor.reportSuccess();
		cProcessor.returnValues(returnValues);
		
	}
	
	public void doCommand() throws IOException {
        
		//	Let the user know what happened:
		EclipseRemoteAccess.getInstance().logg(
			" GetProjectSourceLocations event triggered. \n");

		//	Get the workspace root:
		IWorkspaceRoot wRoot = TauIntegrationPlugin.getWorkspace().getRoot();
		
		//	Get the workspace resource path:
		String resourcePath = cProcessor.readParameter();
		
		//	Find the resource:
		
		try {
			
			// The parameter is a workspace-relative path, such as "/ProjectName".
			IResource resource = wRoot.findMember(resourcePath);
			if (resource == null) {
				cProcessor.reportProblem("Error while retrieving project source locations: No resource '" + resourcePath + "' found");
				return;
			}
			
			// Only a project resource yields an IJavaProject here; files and folders fall to the
			// error branch.
			IJavaElement jElement = JavaCore.create(resource);
			if (jElement instanceof IJavaProject) {
				IJavaProject jProject = (IJavaProject)jElement;

				//	Report success and locations:
                
				reportProjectSourceLocations( jProject );
				
			} else {
				cProcessor.reportProblem(
					"Error while retrieving project source locations: Resource '"
					+ resourcePath + "' is not a Java project");
			}
			
		} catch (CoreException e) {
			cProcessor.reportProblem(
				"Error while retrieving project source locations: " + e.getMessage());
			e.printStackTrace();
			System.out.println(
				"Tau Integration: Error while retrieving project source locations: "
				+ e.getMessage());
		}
		
	}
	
}
