/*
 * Creates a Java project in the workspace on request. doCommand reads the project name, a Java
 * version token and an optional location from the command processor, and takes the source and
 * output folder names from the JDT new-project preferences. It then creates the project through
 * TauUtils, opens it, adds the Java nature, applies compiler options and writes a three-entry
 * classpath. The read methods fill instance fields that initJavaProject relies on, so they must
 * run first. A CoreException during creation is reported as a problem instead of propagating.
 */
package com.torlavex.tauintegration.commands;

import com.torlavex.tauintegration.CommandProcessor;
import com.torlavex.tauintegration.EclipseRemoteAccess;
import com.torlavex.tauintegration.ITauCommand;
import com.torlavex.tauintegration.TauIntegrationPlugin;
import com.torlavex.tauintegration.utils.TauUtils;

import java.io.IOException;
import java.util.Hashtable;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.PreferenceConstants;

/**
 * <p>
 * 
 * This command creates a new Java project (Java Nature) and makes the
 * appropriate classpath settings so Tau is able to use the respective projects.
 * 
 */

public class CreateProjectCommand implements ITauCommand {

	public String getTauCommandID() {
		return "CreateProject";
	}
	/**
	 * Missing parents are created first through recursion, which stops at the first parent that is
	 * not an IFolder (the project or the root). For a new path such as src/a/b, src is created,
	 * then a, then b. A folder that already exists is left untouched.
	 */
	public static void createFolder(IFolder folder, boolean force, boolean local) throws CoreException {
		if (!folder.exists()) {
			IContainer parent= folder.getParent();
			if (parent instanceof IFolder) {
				createFolder((IFolder) parent, force, local);
			}
			folder.create(force, local, null);
		}
	}

	

	//--- DATA MEMBERS BEGIN ---

	private CommandProcessor cProcessor = null;
	//--- DATA MEMBERS END ---

	//--- CONSTRUCTORS BEGIN ---

	public CreateProjectCommand(CommandProcessor cp) {
		cProcessor = cp;
	}

	//--- CONSTRUCTORS END ---
	private String projectName = null;
    /**
     * Holds a compiler compliance string; readProjectJavaVersion always sets one of "1.4", "1.5"
     * or "1.6".
     */
    private String projectJavaVersion = null;
	private String projectPath = null;
	/**
	 * An empty string means the project root itself is the output location; see initJavaProject.
	 */
	private String outputLocationFolder   = "";
	/**
	 * An empty string means the project root itself is the source location.
	 */
	private String sourceLocationFolder   = "";
	private String strJREContainer        = "org.eclipse.jdt.launching.JRE_CONTAINER";
	/**
	 * The workspace location, used as the project location when no location parameter is supplied.
	 */
	private IPath   defaultPath = Platform.getLocation();

	// Set the default arguments from Jdt preference
	private void setDefaultArguments() {
		// When the preference is exactly "false", no separate source or output folders are used.
		// Otherwise the folder names come from the preference store.
		if ( PreferenceConstants.getPreferenceStore().getString( PreferenceConstants.SRCBIN_FOLDERS_IN_NEWPROJ).compareTo( "false") == 0)
		{
			this.outputLocationFolder = "";
			this.sourceLocationFolder = "";
		}
		else
		{
			this.outputLocationFolder = PreferenceConstants.getPreferenceStore().getString( PreferenceConstants.SRCBIN_BINNAME);
			this.sourceLocationFolder = PreferenceConstants.getPreferenceStore().getString( PreferenceConstants.SRCBIN_SRCNAME);
		}
		this.strJREContainer   = "org.eclipse.jdt.launching.JRE_CONTAINER";
	}
	
	private void readProjectName() throws IOException {
	    this.projectName = cProcessor.readParameter();
	}
	
	private void readProjectJavaVersion() throws IOException {
	    String tmp = cProcessor.readParameter();
	    // Token mapping: "JAVA_5" gives "1.5", "JAVA_6" gives "1.6", and any other token gives
	    // "1.4".
	    if (tmp.compareTo("JAVA_5") == 0) {
	    	this.projectJavaVersion = "1.5";
	    } else if (tmp.compareTo("JAVA_6") == 0) {
	    	this.projectJavaVersion = "1.6";
	    } else {
	    	this.projectJavaVersion = "1.4";
	    }
	}
	
	private void readProjectPath() throws IOException {
		// The location parameter is optional; null falls back to the workspace location string.
		this.projectPath = cProcessor.readOptionalParameter();
		if (this.projectPath == null){ this.projectPath = this.defaultPath.toString(); }
	}
	
	private void readArguments() {
		if ( PreferenceConstants.getPreferenceStore().getString( PreferenceConstants.SRCBIN_FOLDERS_IN_NEWPROJ).compareTo( "false") == 0)
		{
			this.outputLocationFolder = "";
			this.sourceLocationFolder = "";
		}
		else
		{
			this.outputLocationFolder = PreferenceConstants.getPreferenceStore().getString( PreferenceConstants.SRCBIN_BINNAME);
			this.sourceLocationFolder = PreferenceConstants.getPreferenceStore().getString( PreferenceConstants.SRCBIN_SRCNAME);
		}
		this.strJREContainer   = "org.eclipse.jdt.launching.JRE_CONTAINER";
	}
	
	private void addJavaNature(IProject project) throws CoreException {
		// The nature is added only when it is absent, so a repeated call does not duplicate it.
		// The existing ids are copied and the Java nature is appended; for example, two previous
		// natures produce a three-element array with JavaCore.NATURE_ID at index 2.
		if (!project.hasNature(JavaCore.NATURE_ID)) {
			IProjectDescription description = project.getDescription();
			String[] prevNatures = description.getNatureIds();
			String[] newNatures = new String[prevNatures.length + 1];
			System.arraycopy(prevNatures, 0, newNatures, 0, prevNatures.length);
			newNatures[prevNatures.length] = JavaCore.NATURE_ID;
			description.setNatureIds(newNatures);
	
			project.setDescription(description, null);
		}
	}
	
	private IJavaProject createJavaProject(IProject projectHandle) throws CoreException{
		//	At this stage we are ready to create the project:
		projectHandle.open(null);
		// JavaCore.create only yields a handle. The project is opened beforehand because reading
		// and changing the description of a closed project fails.
		IJavaProject jProject = JavaCore.create(projectHandle);
		addJavaNature(projectHandle);
	
		return jProject;
	}

	private void initJavaProject(IJavaProject jProject) throws CoreException {
		
		// Creating the default source and output location paths.
		IWorkspace workspace = TauIntegrationPlugin.getWorkspace();
		IPath outputLocationPath = null;
		IPath sourceLocationPath = null;
		// This library path becomes the third classpath entry below.
		IPath libraryTorLocationPath = TauUtils.getInstance().getTorLibTauPath();
		
		// set the output location
		if (this.outputLocationFolder.compareTo("") == 0)
			outputLocationPath  = jProject.getPath();
		else
			outputLocationPath  = jProject.getPath().append( this.outputLocationFolder);
		// set the source location
		if (this.sourceLocationFolder.compareTo("") == 0)
			sourceLocationPath  = jProject.getPath();
		else
			sourceLocationPath  = jProject.getPath().append( this.sourceLocationFolder);
		
		// create the output and source location folders
		if (this.outputLocationFolder.compareTo("") != 0)
		{
			IFolder folder = workspace.getRoot().getFolder( outputLocationPath );
			if ( !workspace.getRoot().exists( outputLocationPath ))
			{
				createFolder( folder, true, true );
				// Only a newly created output folder is marked derived; an existing folder keeps
				// its current flag.
				folder.setDerived(true);
			}
		}
		if (this.sourceLocationFolder.compareTo("") != 0)
		{
			IFolder folder = workspace.getRoot().getFolder( sourceLocationPath );
			if ( !workspace.getRoot().exists( sourceLocationPath ))
			{
				createFolder(folder, true, true);
			}
		}
			
		// setting the classpath
		IClasspathEntry[] newClasspathEntries = new IClasspathEntry[3];
		// The raw classpath is replaced with exactly three entries: source, JRE container and
		// library. For a project at /Demo with source folder "src", the source entry is /Demo/src;
		// with an empty name it is /Demo.
		newClasspathEntries[0] = JavaCore.newSourceEntry(sourceLocationPath);
		newClasspathEntries[1] = JavaCore.newContainerEntry(new Path(strJREContainer));
		newClasspathEntries[2] = JavaCore.newLibraryEntry(libraryTorLocationPath, null, null);
		jProject.setRawClasspath(newClasspathEntries, outputLocationPath, null);
	}
	
	
	
	public void doCommand() throws IOException {
        
		//	Let the user know what happened:
		EclipseRemoteAccess.getInstance().logg(
			" CreateProject event triggered. \n");
			
		//	Read all the arguments:        
		readProjectName();
		readProjectJavaVersion();
		readProjectPath();
		setDefaultArguments();
		readArguments();
		
		//	Next, try to create the project:
		
		try {
            // Options start from the JavaCore defaults. readProjectJavaVersion has already run at
            // this point, so the version is never null here and all three compiler keys are set.
            Hashtable        options        = JavaCore.getDefaultOptions();
            if (projectJavaVersion != null) {
                //  Set the project version option:
                options.put(JavaCore.COMPILER_COMPLIANCE, projectJavaVersion);
                options.put(JavaCore.COMPILER_SOURCE, projectJavaVersion);
                options.put(JavaCore.COMPILER_CODEGEN_TARGET_PLATFORM, projectJavaVersion);
            }
			IProject projectHandle = TauUtils.getInstance().CreateProject( projectName, new Path( projectPath) );
			IJavaProject jProject = createJavaProject( projectHandle );
            // Options are applied after the nature is added and before the classpath is written.
            jProject.setOptions(options);            
			initJavaProject( jProject );
            			
			cProcessor.reportSuccess();
			
		} catch (CoreException e) {
			cProcessor.reportProblem(
				"Error while creating a project: " + e.getMessage());
			// The failure is printed to the console in addition to the problem report.
			e.printStackTrace();
			System.out.println(
				"Tau Integration: Error while creating a project: " + e.getMessage());
		}
	}

	/**
	 * Converts an existing project handle without reading any parameters, so it uses the field
	 * values as they stand: empty folder names (the project root) unless doCommand has run. It
	 * returns null if creation throws, and the Java project if only initialization throws.
	 */
	public IJavaProject iProjToJavaProj(IProject projectHandle){
		IJavaProject jProject = null;
		try {
			jProject = createJavaProject(projectHandle);
			initJavaProject(jProject);
		} catch (CoreException e) {
		}
		return jProject;
	}
}
