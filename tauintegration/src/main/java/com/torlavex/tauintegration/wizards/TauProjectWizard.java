package com.torlavex.tauintegration.wizards;

import com.torlavex.tauintegration.TauIntegrationPlugin;
import com.torlavex.tauintegration.commands.CreateProjectCommand;
import com.torlavex.tauintegration.utils.TauProjectFile;
import com.torlavex.tauintegration.utils.TauU2File;
import com.torlavex.tauintegration.utils.TauUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard behind the New Tau Project entry. Page 1 gives the name, location and type; page 2 gives
 * the optional .u2 file. All the work happens in doFinish.
 */
public class TauProjectWizard extends Wizard implements INewWizard {

	public TauProjectWizardPage1	page1;
	public TauProjectWizardPage2	page2;
	private final String			WIZARD_TITLE					= "New Tau project";
	private final String			FAILED_TO_CREATE_PROJECT		= "Failed to create project ";
	private final String			FAILED_TO_CREATE_PROJECT_CONTENT= "Failed to create project contents.";
	private final String			NO_PROJECT_TYPE_SELECTED		= "No project type selected.";
	private final String 			INTERNAL_ERROR					= "Internal Error. Please contact IBM Rational Software Support.";
	public TauProjectWizard() {
		super();
		// doFinish reports progress through the monitor, so the container must show one.
		setNeedsProgressMonitor(true);
		setWindowTitle(WIZARD_TITLE);
	}

	public void addPages() {
		page1 = new TauProjectWizardPage1();
		addPage(page1);
		page2 = new TauProjectWizardPage2();
		addPage(page2);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	/**
	 * Returning false keeps the wizard open, so the user can correct the input after an error
	 * dialog.
	 */
	public boolean performFinish() {
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				try {
					doFinish(monitor);
				} catch (CoreException e) {
					throw new InvocationTargetException(e);
				}
				finally {
					monitor.done();
				}
			}
		};

		try {
			IWizardContainer container = getContainer();
			// fork=false runs doFinish on the UI thread. That is required because doFinish reads
			// the SWT widgets of both pages. cancelable=false, since a half-created project has no
			// rollback here.
			container.run(false, false, op);
			
		} catch (InterruptedException e) {
			return false;
		} catch (InvocationTargetException e) {
			Throwable realException = e.getTargetException();
			// The message is the one built in doFinish, which names the step that failed.
			MessageDialog.openError(getShell(), "Error", realException.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Creates the project on disk, opens it, optionally gives it the Java nature, fills in the
	 * descriptor's file references from the pages, then populates it. The task has 2 units: one is
	 * worked after setup, and done() completes the other.
	 */
	private void doFinish(IProgressMonitor monitor) throws CoreException {		
		String projectName = page1.getProjectName();
		IPath projectLocation = page1.getLocationPath();
		monitor.beginTask("Creating project '" + projectName + "'.", 2);
		IProject project = null;
		
		try {
			// throwCoreException always throws, so project is never null past this block.
			project = TauUtils.getInstance().CreateProject(projectName, projectLocation);
		} catch ( CoreException e ) {
			String	message = "Failed to create project '" + projectName + "'\n" + e.getMessage();
			throwCoreException(message);
		}
		
		// At this point the project exists on the file system.
		// Get the descriptor to see if we need to create a Java project.

		project.open(null);
		TauProjectDescriptor	tp		= page1.getProjectDescriptor(); 
		IJavaProject 			jProject	= null;

		// throwCoreException always throws, so tp is non-null from here on.
		if ( tp == null ) {
			// No item has been selected in the wizard page. Throw an exception
			throwCoreException(NO_PROJECT_TYPE_SELECTED);	// No project type selected.
			
		} 
		if ( tp.needJavaNature ) {
			CreateProjectCommand cpc = new CreateProjectCommand(null);
			jProject = cpc.iProjToJavaProj(project);
		}

		// Set the project and U2 file references from the selected wizard page.
		TauProjectFile 	projFile = tp.projectFile;
		if ( projFile != null ){
			// The .ttp file's references are relative to this folder, which is the project
			// location.
			projFile.path = page1.getTauProjectFilePath();

			if( page2.shouldCreateU2File() ) { 
				// User choose to create an U2 file
				IPath u2FilePath = page2.getU2FilePath();
				projFile.setFileReference(u2FilePath); // The project file will reference this U2 file.
				
				// Mark the descriptor as having to create the file described in it's member u2file.
				TauU2File u2File = tp.u2File;
				// Whenever the descriptor has a project file and a .u2 file is wanted, tp.u2File
				// is expected to be set.
				u2File.path = u2FilePath;
				if( !page2.shouldCreatePackage() ) {
					// User doesn't want to create a package at all.
					// Mark the descriptor as having to create an empty file.
					u2File.markAsEmpty();
				}
				else{
					// At this point the path to the U2 file is determined from the page 2 controls.
					u2File.setPackageName(u2FilePath.removeFileExtension().lastSegment());
				}
			}
		}

		monitor.worked(1);
		monitor.subTask(" Populating project ...");

		try {
			// Populates the Java project's underlying project when one was made, otherwise the
			// plain one.
			TauUtils.getInstance().PopulateProject(jProject == null ? project : jProject.getProject(), tp);
			TauUtils.getInstance().setTauProjectDir(jProject == null ? project : jProject.getProject(), projectLocation.toString() );
		} catch (IOException e) {
			String message = FAILED_TO_CREATE_PROJECT_CONTENT + "\n" +e.getMessage();
			throwCoreException(message); // Failed to create project contents.
		} catch ( CoreException e ) {
			String message = FAILED_TO_CREATE_PROJECT_CONTENT + "\n" +e.getMessage();
			throwCoreException(message); // Failed to create project contents.
		} catch ( Exception e ) {
			String message = FAILED_TO_CREATE_PROJECT_CONTENT + "\n"+INTERNAL_ERROR;
			throwCoreException(message);
		}
		// Refreshes the whole tree so the workspace shows what population left on disk.
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		monitor.done();
	}

	/**
	 * Declared void but always throws, so callers rely on it to end their flow.
	 */
	private void throwCoreException(String message) throws CoreException {
		IStatus status = new Status(IStatus.ERROR, TauIntegrationPlugin.PLUGIN_ID, IStatus.OK, message, null);
		throw new CoreException(status);
	}
}
