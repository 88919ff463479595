/*
 * Workbench action that lets the user pick the Tau installation directory with a directory
 * chooser. It stores the choice through TauUtils only when TauUtils accepts it as a valid
 * installation. An information dialog reports the stored path or the rejection; cancelling the
 * chooser changes nothing.
 */
package com.torlavex.tauintegration.actions;

import com.torlavex.tauintegration.TauIntegrationPlugin;
import com.torlavex.tauintegration.utils.TauUtils;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class SetTauLocation implements IWorkbenchWindowActionDelegate {
	private IWorkbenchWindow window = null;

	public SetTauLocation() {
		this(TauIntegrationPlugin.getDefault()
				.getWorkbench().getActiveWorkbenchWindow());
	}

	public SetTauLocation(IWorkbenchWindow window) {
		super();
		this.window = window;
	}

	public void run(IAction action) {

		// The current setting, fetched with false as argument, is used only as the chooser's
		// starting path.
		String tauDir = TauUtils.getInstance().getTauInstallationDir(false);
		// Falls back to the active shell when the action has no window.
		Shell shell = Display.getDefault().getActiveShell();
		if (window != null)
			shell = window.getShell();

		//// Ask for directory name
		DirectoryDialog dialog = new DirectoryDialog(shell);
		dialog.setText("Choose Tau directory");
		dialog.setMessage("Choose Tau installation directory :");
		dialog.setFilterPath(tauDir);

		String directory = dialog.open();
		if (directory != null) {

			// An invalid choice is not stored, so the previous setting stays in effect.
			if (TauUtils.getInstance().isValidTauInstallationDir(directory)) {
			//// store the value in the storage
			TauUtils.getInstance().setTauInstallationDir(directory);
				
				MessageDialog.openInformation(shell, "Tau integration Plug-in",
						"Tau installation is set to '" + directory + "'");
			  } else {
			  	// The tau directory entered is not a valid installation
			  	MessageDialog.openInformation(shell, "Tau integration Plug-in",
					  "Cannot find Tau installation in '" + directory + "'");
			  }
		}

	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

}
