/*
 * Runs SynchronizeWithTau on the Java element at the active text editor's current offset, passed
 * as a one-element structured selection. setActiveEditor retains the editor only if it is a text
 * editor. run returns without effect when no editor is held or no element is found at the offset.
 */
package com.torlavex.tauintegration.popup.actions;

import com.torlavex.tauintegration.actions.SynchronizeWithTau;
import com.torlavex.tauintegration.utils.TauUtils;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.texteditor.ITextEditor;

public class SynchronizeWithTauEditorAction implements IEditorActionDelegate
{
	public SynchronizeWithTauEditorAction()
	{
		super();
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart)
	{
	}

	ITextEditor currentEditor = null;
	ISelection currentSelection = null;

	public void run(IAction action)
	{
		if (currentEditor != null)
		{
			// Element at the editor's current offset, as found by TauUtils; null stops the command
			// from running.
			IJavaElement element = TauUtils.getInstance().getElementAtOffset(currentEditor);
			if (element != null)
			{
				StructuredSelection selection = new StructuredSelection(element);
				SynchronizeWithTau command = new SynchronizeWithTau();
				command.run(action, selection);
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
		currentSelection = selection;
	}

	public void setActiveEditor(IAction action, IEditorPart targetEditor)
	{
		// Clearing the field for non-text editors makes run a no-op rather than acting on a stale
		// editor.
		if (targetEditor instanceof ITextEditor)
			currentEditor = (ITextEditor) targetEditor;
		else
			currentEditor = null;
	}
}
