/*
 * Workbench action that creates a Tau project for the selected Java project. run asks TauUtils for
 * the project name, Tau installation, stored Tau project directory, source locations and Java
 * version. It then shows the modal CreateTauProjectDialog, pre-filled with the Eclipse project's
 * location. After an optional overwrite confirmation, it stores the chosen directory, sends a
 * CreateAndSynchronizeProject script to Tau through TauRemoteAccess, and links the expected .ttp
 * file into the Eclipse project. Nothing happens when no Tau installation directory is set or the
 * dialog is cancelled.
 */
package com.torlavex.tauintegration.actions;

import com.torlavex.tauintegration.RAXSession;
import com.torlavex.tauintegration.TauIntegrationPlugin;
import com.torlavex.tauintegration.TauRemoteAccess;
import com.torlavex.tauintegration.utils.TauUtils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class CreateTauProject  implements IWorkbenchWindowActionDelegate {
    private IWorkbenchWindow window = null;

    /**
     * Used when the action is created without a window: the plugin's active workbench window is
     * taken, and init may later replace it.
     */
    public CreateTauProject() {
        this(TauIntegrationPlugin.getDefault()
                .getWorkbench().getActiveWorkbenchWindow());
    }

    public CreateTauProject(IWorkbenchWindow window) {
        super();
        this.window = window;
    }

    /**
     * SWT dialog asking for a directory and whether to generate diagrams; open blocks in its own
     * event loop until the shell is disposed.
     */
    class CreateTauProjectDialog extends Dialog
    {
        protected Label chooseDirectoryLabel ;
        protected Text projectLocationText ;
        protected Button browseButton ; 
        protected Label genDiagramsLabel;
        protected Button genDiagramsButton;
        protected Button okButton ;
        protected Button cancelButton ;
        protected Shell shell;
        /**
         * Stays null unless OK is pressed, so cancelling or closing the window reports null to
         * run; generate then stays false.
         */
        private String result;
        private boolean generate;
        public CreateTauProjectDialog (Shell parent)
        {
            // Delegates to the private constructor to pass the modal style to the SWT Dialog base;
            // the widgets are then built on a separate child Shell held by this object.
            this (parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
            shell = new Shell(parent);
            shell.setText ("Create Tau Project");
            shell.setLayout (new GridLayout(1,true));
            Composite chooseDirectoryPanel = new Composite (shell, SWT.NONE);
            chooseDirectoryPanel.setLayout(new RowLayout());
            chooseDirectoryLabel = new Label (chooseDirectoryPanel, SWT.LEFT);
            chooseDirectoryLabel.setText (" Select Tau project location : ");
            projectLocationText = new Text (chooseDirectoryPanel, SWT.SINGLE | SWT.BORDER);
            // The blank text widens the field's preferred size when shell.pack() sizes the dialog;
            // open replaces it with the real starting directory.
            projectLocationText.setText("                                                                          ");
            browseButton = new Button (chooseDirectoryPanel, SWT.PUSH);
            browseButton.setText ("Browse");
            Listener browseListener = new Listener () 
            { 
                public void handleEvent (Event event)
                {
                    DirectoryDialog dialog = new DirectoryDialog(shell);
                    dialog.setText("Choose Tau project directory");
                    dialog.setMessage("Choose a directory for Tau project:");                    
                    String location = dialog.open();
                    // A null result means the directory chooser was cancelled, so the field keeps
                    // its current text.
                    if (location != null)
                    {
                        projectLocationText.setText(location);
                    }
                }
            };
            browseButton.addListener(SWT.Selection, browseListener); 
            Composite checkboxPanel = new Composite (shell, SWT.NONE);
            checkboxPanel.setLayout(new RowLayout());
            genDiagramsButton = new Button (checkboxPanel, SWT.CHECK);
            genDiagramsButton.setSelection(true);
            genDiagramsLabel  = new Label (checkboxPanel, SWT.LEFT);
            genDiagramsLabel.setText (" Generate Diagrams");
            Composite buttonPanel = new Composite (shell, SWT.NONE);
            buttonPanel.setLayout (new GridLayout(2, true));
            okButton = new Button  (buttonPanel, SWT.PUSH);
            okButton.setText ("    OK    ");
            cancelButton = new Button (buttonPanel, SWT.PUSH);
            cancelButton.setText ("CANCEL");
            Listener buttonListener = new Listener () 
            { 
                public void handleEvent (Event event)
                {
                    // Both buttons share this listener; closing the shell disposes it, which ends
                    // the loop in open.
                    if (event.widget ==cancelButton)
                        result = null;
                    if (event.widget == okButton)
                    {
                        result = projectLocationText.getText();
                        generate = genDiagramsButton.getSelection();
                    }
                    shell.close();
                }
            }; 
            okButton.addListener(SWT.Selection,buttonListener);
            cancelButton.addListener(SWT.Selection,buttonListener);
	          shell.pack();
        }

        private CreateTauProjectDialog (Shell parent, int style)
        {
            super (parent, style);
        }

        public String  open (String prevDirectory)
        {
            projectLocationText.setText(prevDirectory);
            shell.open();
            // Nested event loop: dispatches events until a button press or closing the window
            // disposes the shell, then returns whatever the listener stored.
            Display display = getParent().getDisplay();
            while ( !shell.isDisposed() )
            {
                if ( !display.readAndDispatch() )
                {
                    display.sleep();
                }
            }
            return result;

        }
        public boolean  shouldGenerateDiagrams ()
        {
            return generate;
        }
    }


    public void run(IAction action) {
        ISelection selection = window.getSelectionService().getSelection();

        String projectName = TauUtils.getInstance().getJavaProjectName(selection);
        String tauDir = TauUtils.getInstance().getTauInstallationDir();
        // The stored Tau project directory, if any; here it is used only to detect that the same
        // directory is chosen again.
        String prevDirectory = TauUtils.getInstance().getTauProjectDir(window, selection,false);
        String sourceLocations = TauUtils.getInstance().getJavaSourceLocations(selection);
        String javaVersion = TauUtils.getInstance().getJavaVersion(selection);

        // A missing or empty Tau installation directory makes the whole action do nothing.
        if (tauDir != null && tauDir.length() > 0) {  
            //// Ask for directory name
            CreateTauProjectDialog dialog = new CreateTauProjectDialog(window.getShell());
            IWorkspace workspace = TauIntegrationPlugin.getWorkspace();
            IProject iproject = workspace.getRoot().getProject(projectName);
            // The dialog starts from the Eclipse project's file system location, not from the
            // stored Tau directory.
            String entirePath = iproject.getLocation().toOSString();
            String directory = dialog.open(entirePath);
            // Dialog was cancelled or closed
            if (directory == null) {
                return;
            }
          
            boolean shouldGenerateDiagrams = dialog.shouldGenerateDiagrams();
            //// Ask before overwriting the directory already set for the Tau project.
            boolean bOverwrite = true;
            // Both paths go through Path so they are compared in the same form; a missing stored
            // directory becomes an empty string.
            String prevDir = prevDirectory != null ? new Path(prevDirectory).toString() : "";
            String dir = new Path(directory).toString();
            if (prevDir.compareTo(dir) == 0) {
                bOverwrite = MessageDialog.openQuestion(window.getShell(), 
                            "Tau integration Plug-in", 
                            "Directory for a Tau project is already set to '" + directory + 
                            "'.\nOverwrite with an empty Tau project?");
            }

            // An empty field after OK skips the rest, as does declining the overwrite question.
            // The directory is stored before its backslashes are turned into forward slashes for
            // the script.
            if (bOverwrite && directory != null && directory.length() > 0) {
                //// store the value in the storage
                TauUtils.getInstance().setTauProjectDir(selection, directory);

                //// Compose the command and send it to Tau
                directory = directory.replace('\\', '/'); 

                // Get a port for eclipse listening.
                int ackPort = RAXSession.getInstance().getEclipseListeningPort();

               // Send the project details and any special instructions to Tau.
                String script = ""; 
                // The script is framed by %% lines, sources the EclipseUtils Tcl file from the Tau
                // installation and calls one procedure. Example: ack port 4711, project demo,
                // directory C:/ws/demo and the box checked give CreateAndSynchronizeProject "4711"
                // "demo" "C:/ws/demo", then the source locations unquoted as returned, the quoted
                // Java version and "true".
                script += "%%\n";   

                script += "source \"" + tauDir.replace('\\', '/') + "/addins/EclipseIntegration/Script/EclipseUtils.tcl\"\n";

                script += "CreateAndSynchronizeProject \"" + ackPort + "\" \"" + projectName + "\" " + "\"" + directory + "\" " + sourceLocations + " \"" + javaVersion + "\" \"" + shouldGenerateDiagrams + "\"\n";   

                script += "%%\n";

                //// Send the command to Tau
                TauRemoteAccess.getInstance().sendCommandToTau(script);
                // Links demo.ttp in the Eclipse project to the file in the chosen directory, for
                // example C:/ws/demo/demo.ttp. Any exception from createLink, such as one raised
                // because the resource already exists, is caught and ignored.
                IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
                String projFileName =projectName+".ttp";
                String projFilePath = directory+"/"+projFileName;
                IFile ttpfile = project.getFile(projFileName);
                IPath location = new Path(projFilePath);
                try {
                    ttpfile.createLink(location,IResource.NONE, null);
                } catch (Exception ex) {                    
                }
            }
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }

    public void dispose() {
    }

    /**
     * Replaces the window given at construction; run reads the selection from this window.
     */
    public void init(IWorkbenchWindow window) {
        this.window = window;
    }

}
