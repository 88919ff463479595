/*
 * Builds a three-column SWT group that lets a wizard page take a directory either from a default
 * supplied by the caller or from the user's own entry. A "Use default" check box fills the first
 * row, and the label, text field and browse button fill the second. The directory controls are
 * enabled only while the box is unchecked. Toggling the box swaps the field between
 * defaultLocation and the last remembered non-default text, so the user's entry survives a round
 * trip. Callers read the result with getLocation and usesDefault, and can watch edits through
 * addLocationListener.
 */
package com.torlavex.tauintegration.wizards;

import java.io.File;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class DirectorySelectionWidget {

	/**
	   * Size of text field
	   */
	  public static final int SIZING_TEXT_FIELD_WIDTH = 250;

	  /**
	   * Location label text
	   */
	  public static final String LOCATION_LABEL_TEXT = "Directory";

	  /**
	   * Browse button text
	   */
	  public static final String BROWSE_BUTTON_TEXT = "Browse...";

	  /**
	   * Browse dialog message
	   */
	  public static final String BROWSE_DIALOG_TEXT = "Select the project contents directory";

	  // widgets
	  protected WizardPage page = null;
	  protected Button useDefaultsButton = null;
	  protected Label locationLabel = null;
	  protected Text locationText = null;
	  protected Button browseButton = null;

	  /**
	   * Remembered user path: it is saved when defaults are switched on, written back when they
	   * are switched off, and also set by a successful browse.
	   */
	  private String nonDefaultLocation = "";
	  private String defaultLocation = "";

	  /**
	   * Mirrors the check box and starts true, so the widget opens in default mode with the
	   * directory controls disabled.
	   */
	  protected boolean useDefaults = true;
	  
	  public DirectorySelectionWidget(WizardPage page, Composite parent)
	  {
	    Font font = parent.getFont();
	    // directory selection group
	    Composite dirSelectionGroup = new Composite(parent, SWT.NONE);
	    GridLayout layout = new GridLayout();
	    layout.numColumns = 3;
	    dirSelectionGroup.setLayout(layout);
	    dirSelectionGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    // use default check box
	    useDefaultsButton = new Button(dirSelectionGroup, SWT.CHECK | SWT.RIGHT);
		useDefaultsButton.setText("Use default");
		useDefaultsButton.setSelection(useDefaults);
		useDefaultsButton.setFont(font);
		GridData buttonData = new GridData();
		buttonData.horizontalSpan = 3;
		useDefaultsButton.setLayoutData(buttonData);

		// The listener refers to locationText, which is created further down; this works because
		// the listener only runs on a later click, after the constructor has finished.
		SelectionListener listener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				useDefaults = useDefaultsButton.getSelection();
				setDirSelectionEnabled(!useDefaults);
			
				if (useDefaults)
				{
					// Capture the typed text before it is overwritten. For example, typing
					// "/work/a", checking the box and then unchecking it puts "/work/a" back.
					nonDefaultLocation = locationText.getText();
					locationText.setText(defaultLocation);
				}
				else
				{
					locationText.setText(nonDefaultLocation);
				}
			}
		};
		useDefaultsButton.addSelectionListener(listener);
		
	    // location label
	    locationLabel = new Label(dirSelectionGroup, SWT.NONE);
	    locationLabel.setText(LOCATION_LABEL_TEXT);
	    locationLabel.setFont(font);
	    // location text field
	    locationText = new Text(dirSelectionGroup, SWT.BORDER);
	    GridData data = new GridData(GridData.FILL_HORIZONTAL);
	    data.widthHint = SIZING_TEXT_FIELD_WIDTH;
	
	    locationText.setLayoutData(data);
	    locationText.setFont(font);
	    // browse button
	    browseButton = new Button(dirSelectionGroup, SWT.PUSH);
	    browseButton.setText(BROWSE_BUTTON_TEXT);
	    browseButton.addSelectionListener(new SelectionAdapter() {
	      public void widgetSelected(SelectionEvent event)
	      {
	        handleBrowseButtonPressed();
	      }
	    });
	    browseButton.setFont(font);

	    // Must come after all three directory controls exist, since it enables or disables each of
	    // them.
	    setDirSelectionEnabled(!useDefaults);
	    
	  }

	  void handleBrowseButtonPressed()
	  {
	    DirectoryDialog dialog = new DirectoryDialog(locationText.getShell());
	    dialog.setMessage(BROWSE_DIALOG_TEXT);
	    // The dialog starts in the current directory only when the field names one that exists;
	    // otherwise the dialog picks its own starting place.
	    String dirName = getLocation();
	    if (!dirName.equals(""))
	    { //$NON-NLS-1$
	      File path = new File(dirName);
	      if (path.exists())
	        dialog.setFilterPath(new Path(dirName).toOSString());
	    }
	    String selectedDirectory = dialog.open();
	    // A null result means the dialog was cancelled, which leaves the field and the remembered
	    // path unchanged.
	    if (selectedDirectory != null)
	    {
	      nonDefaultLocation = selectedDirectory;
	  	  locationText.setText(nonDefaultLocation);
	    }
	  }

	  public String getLocation()
	  {
	    // The text is trimmed, so "  /tmp/x " yields "/tmp/x"; before the text field exists this
	    // returns an empty string.
	    return locationText != null ? locationText.getText().trim() : ""; //$NON-NLS-1$
	  }

	  public void setDefaultLocation(String location)
	  {
		  defaultLocation = location;
		  
		  // In non-default mode the new default is only stored, and it appears in the field the
		  // next time the box is checked.
		  if ( useDefaults )
		  {
			locationText.setText(location);
	      }
	  }

	  protected void setDirSelectionEnabled(boolean enable) {

			locationLabel.setEnabled( enable );
			locationText.setEnabled( enable );
			browseButton.setEnabled( enable );
		}


	public boolean usesDefault() {
		// Reads the check box itself rather than the useDefaults field; both agree because the
		// selection listener updates the field on every toggle.
		return  useDefaultsButton.getSelection();
	}

	public void setEnabled(boolean enable) {
		useDefaultsButton.setEnabled(enable);
		// While defaults are in use, the directory controls stay disabled whatever enable is, so
		// enabling the widget does not unlock them.
		if (!useDefaults)
			setDirSelectionEnabled(enable);
	}

	public void addLocationListener(Listener listener) {
		  locationText.addListener(SWT.Modify, listener);
	}
	  
	  
}
