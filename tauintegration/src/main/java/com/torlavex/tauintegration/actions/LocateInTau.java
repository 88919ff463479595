/*
 * Workbench action that asks Tau to show the model element for the selected Java element.
 * run(IAction) takes the current selection from the window and passes it to run(IAction,
 * ISelection). That method builds a LocateJavaElementInProject script and sends it through
 * TauRemoteAccess. It does nothing unless both the Tau installation directory and the Tau project
 * directory of the selected project are set.
 */
package com.torlavex.tauintegration.actions;

import com.torlavex.tauintegration.RAXSession;
import com.torlavex.tauintegration.TauIntegrationPlugin;
import com.torlavex.tauintegration.TauRemoteAccess;
import com.torlavex.tauintegration.utils.TauUtils;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class LocateInTau implements IWorkbenchWindowActionDelegate {
	private IWorkbenchWindow window = null;

	public LocateInTau() {
		this(TauIntegrationPlugin.getDefault()
				.getWorkbench().getActiveWorkbenchWindow());
	}
	public LocateInTau(IWorkbenchWindow window) {
		super();
		this.window = window;
	}

	public void run(IAction action) {
		ISelection selection = window.getSelectionService().getSelection();
		run(action,selection);
	}
	public void run(IAction action, ISelection selection) {

                String projectName = TauUtils.getInstance().getJavaProjectName(selection);
		String tauDir = TauUtils.getInstance().getTauInstallationDir();
		String directory = TauUtils.getInstance().getTauProjectDir(window, selection);
                String qualifiedName = TauUtils.getInstance().getFullyQualifiedName(selection);
                // An empty qualified name is sent as default. The name goes into the script
                // without quotes, after the quoted ack port, project name and directory.
                if (qualifiedName.equalsIgnoreCase("")) qualifiedName = "default";
        
        
	if (tauDir != null && tauDir.length() > 0) {

		if (directory != null && directory.length() > 0) {
			
			//// Compose the command and send it to Tau			
			directory = directory.replace('\\', '/');
		
                        // Get a port for eclipse listening.
	               int ackPort = RAXSession.getInstance().getEclipseListeningPort();

			// Send the project details and any special instructions to Tau.
			String script = "";
			// Uses the same %% framing and EclipseUtils source line as the other actions; the ack
			// port is the RAXSession port on which Eclipse listens.
			script += "%%\n";
			script += "source \"" + tauDir.replace('\\', '/') + "/addins/EclipseIntegration/Script/EclipseUtils.tcl\"\n";
			script += "LocateJavaElementInProject \"" + ackPort + "\" \"" + projectName + "\" " +
				  "\"" + directory + "\" " +
				   qualifiedName + "\n";
			script += "%%\n";
            
			//// Send the command to Tau
                        TauRemoteAccess.getInstance().sendCommandToTau(script);
		}
	    }
	}

    public void selectionChanged(IAction action, ISelection selection) {
    }

    public void dispose() {
    }

    /**
     * Replaces the window from the constructor; run(IAction) reads its selection from this window.
     */
    public void init(IWorkbenchWindow window) {
        this.window = window;
    }
}
