/*
 * Builds the wizard's second page, where the user chooses whether the project gets a .u2 file,
 * what it is called and whether it holds a package. The file name is filled from page 1 only when
 * this page is first shown, because the project name is known by then. A relative file name is
 * resolved against page 1's location.
 */
package com.torlavex.tauintegration.wizards;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * The second page of the New Tau Project wizard: whether to create a .u2 file, and a package in it.
 */
public class TauProjectWizardPage2 extends WizardPage {

	private Button createU2FileButton;
	private Text u2FileText;
	private Button createPackageButton;

	public TauProjectWizardPage2() {
		super("TauProjectWizardPage2");
		setTitle("Tau model file");
		setDescription("Create a .u2 file in the project.");
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));

		createU2FileButton = new Button(composite, SWT.CHECK);
		// The & makes u the mnemonic, so alt+u toggles this box, which starts checked.
		createU2FileButton.setText("Create a .&u2 file");
		createU2FileButton.setSelection(true);
		createU2FileButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		new Label(composite, SWT.NONE).setText("File name:");
		u2FileText = new Text(composite, SWT.BORDER);
		u2FileText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		createPackageButton = new Button(composite, SWT.CHECK);
		// Here &p makes alt+p toggle the package box, which also starts checked.
		createPackageButton.setText("Create a &package in the file");
		createPackageButton.setSelection(true);
		createPackageButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		createU2FileButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Unchecking the file disables both the name field and the package box, since the
				// package would live in that file.
				u2FileText.setEnabled(shouldCreateU2File());
				createPackageButton.setEnabled(shouldCreateU2File());
			}
		});
		setControl(composite);
	}

	public void setVisible(boolean visible) {
		// The default is filled only into an empty field, so a name the user typed survives Back
		// and Next. Project Demo gives Demo.u2.
		if (visible && u2FileText.getText().length() == 0)
			u2FileText.setText(page1().getProjectName() + ".u2");
		super.setVisible(visible);
	}

	private TauProjectWizardPage1 page1() {
		// The cast requires the wizard to be a TauProjectWizard, whose page1 supplies the project
		// name and location.
		return ((TauProjectWizard) getWizard()).page1;
	}

	public boolean shouldCreateU2File() {
		return createU2FileButton.getSelection();
	}

	/**
	 * @return the .u2 file's path: the name given, in the project's location unless it is absolute.
	 */
	public IPath getU2FilePath() {
		String name = u2FileText.getText().trim();
		// An emptied field falls back to the same default that setVisible fills in.
		if (name.length() == 0)
			name = page1().getProjectName() + ".u2";
		IPath path = new Path(name);
		// With location /ws/Demo, the name model/M.u2 gives /ws/Demo/model/M.u2, while an absolute
		// name is kept unchanged.
		return path.isAbsolute() ? path : page1().getLocationPath().append(path);
	}

	public boolean shouldCreatePackage() {
		// Reports the box's selection even while the box is disabled.
		return createPackageButton.getSelection();
	}
}
