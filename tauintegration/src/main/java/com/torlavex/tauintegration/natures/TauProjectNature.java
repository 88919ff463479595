package com.torlavex.tauintegration.natures;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/**
 * <p>
 * 
 * The Tau project nature (com.torlavex.tauintegration.natures.project),
 * carried by the projects that the plug-in creates. It adds no builders.
 * 
 */
public class TauProjectNature implements IProjectNature {

	//--- DATA MEMBERS BEGIN ---

	private IProject project = null;

	//--- DATA MEMBERS END ---

	@Override
	public void configure() {
	}

	/**
	 * Both configure and deconfigure are empty because this nature adds no builders and has
	 * nothing to undo.
	 */
	@Override
	public void deconfigure() {
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}

}
