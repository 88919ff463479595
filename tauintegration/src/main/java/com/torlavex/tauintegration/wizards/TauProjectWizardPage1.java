/*
 * Builds the wizard's first page and keeps it valid while the user types. One listener is attached
 * to the name field, the location widget and the project-type tree; it refreshes the default
 * location when the name changes, shows the selected type's description and recomputes whether the
 * page is complete. The getters read the widgets live, so they work only after createControl has
 * run. TauProjectWizardPage2 reaches the name and location through the wizard's page1 field.
 */
package com.torlavex.tauintegration.wizards;

import com.torlavex.tauintegration.TauIntegrationPlugin;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.jface.wizard.WizardPage;

/**
 * The first page of the New Tau Project wizard: the project name, its location and its type.
 */
public class TauProjectWizardPage1 extends WizardPage {

	private Text projectNameText;
	private DirectorySelectionWidget locationWidget;
	private TauProjectTree projectTree;
	private Text descriptionText;

	public TauProjectWizardPage1() {
		super("TauProjectWizardPage1");
		setTitle("Tau project");
		setDescription("Create a new Tau project.");
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));

		Composite nameGroup = new Composite(composite, SWT.NONE);
		nameGroup.setLayout(new GridLayout(2, false));
		nameGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		new Label(nameGroup, SWT.NONE).setText("Project name:");
		projectNameText = new Text(nameGroup, SWT.BORDER);
		projectNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		locationWidget = new DirectorySelectionWidget(this, composite);
		// The default location is set once before any listener is attached, from the name field as
		// it stands then, empty.
		locationWidget.setDefaultLocation(defaultLocation());

		new Label(composite, SWT.NONE).setText("Project type:");
		// SWT.SINGLE allows at most one selected type, and getProjectDescriptor reads that one.
		projectTree = new TauProjectTree(composite, SWT.BORDER | SWT.SINGLE);
		projectTree.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
		descriptionText = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.V_SCROLL);
		GridData descriptionData = new GridData(GridData.FILL_HORIZONTAL);
		descriptionData.heightHint = 60;
		descriptionText.setLayoutData(descriptionData);

		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				// Only edits of the name move the default location; a location event or a tree
				// selection leaves it alone. For example, the name Demo under workspace root /ws
				// gives /ws/Demo.
				if (event.widget == projectNameText)
					locationWidget.setDefaultLocation(defaultLocation());
				TauProjectDescriptor descriptor = getProjectDescriptor();
				descriptionText.setText(descriptor != null ? descriptor.getDescription() : "");
				// All three are needed: a trimmed name that is not empty, a selected project type
				// and a location that is not empty. A name of only spaces counts as empty.
				setPageComplete(getProjectName().length() > 0 && descriptor != null
						&& locationWidget.getLocation().length() > 0);
			}
		};
		projectNameText.addListener(SWT.Modify, listener);
		locationWidget.addLocationListener(listener);
		projectTree.getTree().addListener(SWT.Selection, listener);

		// The page starts incomplete and stays so until one of the three listened widgets fires.
		setPageComplete(false);
		setControl(composite);
	}

	private String defaultLocation() {
		return TauIntegrationPlugin.getWorkspace().getRoot().getLocation().append(getProjectName()).toOSString();
	}

	public void dispose() {
		// projectTree is still null if the page is disposed before createControl has run.
		if (projectTree != null)
			projectTree.dispose();
		super.dispose();
	}

	public String getProjectName() {
		// The name is trimmed, so "  Demo " gives Demo, both for completion and for the default
		// location.
		return projectNameText.getText().trim();
	}

	public IPath getLocationPath() {
		return new Path(locationWidget.getLocation());
	}

	public TauProjectDescriptor getProjectDescriptor() {
		return projectTree.getProjectDescriptor();
	}

	/**
	 * @return the folder of the project's .ttp file, which its file references are relative to.
	 */
	public IPath getTauProjectFilePath() {
		return getLocationPath();
	}
}
