/*
 * Records each selection the workbench reports and, when the context-menu action runs, passes that
 * stored selection to a new LocateInTau command.
 */
package com.torlavex.tauintegration.popup.actions;

import com.torlavex.tauintegration.actions.LocateInTau;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class LocateInTauAction implements IObjectActionDelegate {

	public LocateInTauAction() {
		super();
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	/**
	 * Last selection reported by selectionChanged; it stays null if run is invoked before any
	 * selection arrives, and is passed on unchanged.
	 */
	ISelection currentSelection = null;

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		LocateInTau command = new LocateInTau();
		command.run(action, currentSelection);
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		currentSelection = selection;
	}

}
