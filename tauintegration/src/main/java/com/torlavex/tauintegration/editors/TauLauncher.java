/*
 * Opens a file that the workbench asks this launcher to edit by passing its path to
 * TauUtils.openFileInTAU.
 */
package com.torlavex.tauintegration.editors;

import com.torlavex.tauintegration.utils.TauUtils;

import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IEditorLauncher;

public class TauLauncher implements IEditorLauncher {

	public void open(IPath file) {
		TauUtils.openFileInTAU(file);
	}
}
