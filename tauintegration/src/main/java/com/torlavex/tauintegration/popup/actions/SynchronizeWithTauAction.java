/*
 * Stores each selection change and, when invoked, forwards the stored selection unchanged to a
 * newly created SynchronizeWithTau command.
 */
package com.torlavex.tauintegration.popup.actions;

import com.torlavex.tauintegration.actions.SynchronizeWithTau;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class SynchronizeWithTauAction implements IObjectActionDelegate
{
	public SynchronizeWithTauAction()
	{
		super();
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart)
	{
	}

	/**
	 * Latest selection seen; null until selectionChanged is first called.
	 */
	ISelection currentSelection = null;
	
	public void run(IAction action)
	{
		SynchronizeWithTau command = new SynchronizeWithTau();
		command.run(action, currentSelection);
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
		currentSelection = selection;
	}
}
