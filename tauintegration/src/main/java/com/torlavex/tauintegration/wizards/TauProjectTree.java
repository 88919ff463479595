/*
 * Builds the SWT tree from which the new-project wizard picks a project type, and returns the
 * descriptor behind the selected item. The constructor first adds the fixed code-generation and
 * modelling types as root items. It then scans an installation directory for example folders and
 * places each one under a "Templates" folder node, which is created only when the first template
 * is added. Every tree item stores its TauProjectDescriptor as item data. Icons loaded from the
 * plugin are tracked so that dispose can release them, while workbench shared images are left
 * alone.
 */
package com.torlavex.tauintegration.wizards;

import com.torlavex.tauintegration.TauIntegrationPlugin;
import com.torlavex.tauintegration.utils.TauProjectFile;
import com.torlavex.tauintegration.utils.TauU2File;
import com.torlavex.tauintegration.utils.TauUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class TauProjectTree {
	public static final String TAU_EXAMPLES_DIR = "examples";
	public static final String TAU_README_FILE = "readme.txt";
	public static final String TEMPLATES_NODE_NAME = "Templates";
	
	public static final String INSTALLATION_NOT_FOUND_TEXT = "Tau installation not found";
	public static final String TEMPLATE_LOCATION_MESSAGE = "In order to use template projects, the Tau installation directory must be located. This has to be done once only.\n\nPress OK to locate the installation.";
	
	/**
	 * Holds the images created here from plugin icon descriptors; the owner must call dispose to
	 * free them. Shared workbench images are never added to this list.
	 */
	private List<Image> disposableImages;
	private Tree tree;
	
	/**
	 * Stays null until the first template is added, so the folder node is absent when no templates
	 * are found.
	 */
	private TreeItem templateNode = null;
	
	public Tree getTree() {
		return tree;
	}
	
	//
	// Lazy creation of the templates tree item
	//
	private TreeItem getTemplateNode() {
		if ( templateNode == null ) {
			templateNode = new TreeItem(tree,SWT.NONE);
			templateNode.setText(TEMPLATES_NODE_NAME);
			templateNode.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(
					ISharedImages.IMG_OBJ_FOLDER));
		}
		return templateNode;
	}
	
	public TauProjectTree(Composite composite, int style) {
		// The tree has to exist before the two add calls below, which create items in it. The
		// order of those calls also places the predefined types ahead of the Templates node.
		tree = new Tree(composite, style);
		disposableImages = new ArrayList<Image>();
		AddPredefinedProjectTypes();
		AddTemplateProjects();
	}

	public void AddProjectDescriptor(TauProjectDescriptor descriptor) {
	    TreeItem ti = null;
	    // Templates go under the folder node with the shared file image; every other type goes at
	    // the root with its own icon file.
	    if ( descriptor.isTemplate() ){
		    ti = new TreeItem(getTemplateNode(),SWT.NONE);
		    ti.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(
					ISharedImages.IMG_OBJ_FILE));
	    }
	    else {
			ti = new TreeItem(tree,SWT.NONE);
		    ImageDescriptor id = TauIntegrationPlugin.imageDescriptorFromPlugin(TauIntegrationPlugin.PLUGIN_ID, descriptor.iconFile);
			// If the icon path cannot be resolved, the item simply has no image and nothing is
			// added to the dispose list.
			Image image = (id != null ? id.createImage() : null);
			if ( image != null ) {
				ti.setImage(image);
				disposableImages.add(image);
			}
	    }
		ti.setText(descriptor.name);
		// Stored so that getProjectDescriptor can map a selection back to its descriptor.
		ti.setData(descriptor);
	}
	
	public void dispose() {
		// Releases only the tracked plugin images; the tree and its items are not disposed here.
		for ( int i = 0; i < disposableImages.size(); ++i ) {
			Image image = disposableImages.get(i);
			image.dispose();
		}
	}

	public void AddPredefinedProjectTypes() {

		TauProjectDescriptor tp;
		TauProjectFile projectFile;
		
		tp = new TauProjectDescriptor();
		tp.name = "AgileC Code Generation";
		// Each predefined type fills the file model already created by the descriptor constructor,
		// adding property entries that are passed verbatim to addProperty.
		projectFile = tp.projectFile;

		projectFile.addProperty("{\"5\", \"@ADDINAgileCApplication:STATE\", \"1\", NULL, {\"ACTIVE\"}}");
		projectFile.addProperty("{\"6\", \"@ADDINModelVerifier:STATE\", \"1\", NULL, {\"ACTIVE\"}}");
		projectFile.addProperty("{\"7\", \"@ADDINRTUtilities:STATE\", \"1\", NULL, {\"ACTIVE\"}}");
		tp.iconFile = "icons/u2_agc_cpl.bmp";
		AddProjectDescriptor(tp);

		tp = new TauProjectDescriptor();
		tp.name = "C Code Generation";
		projectFile = tp.projectFile;

		projectFile.addProperty("{\"5\", \"@ADDINCApplication:STATE\", \"1\", NULL, {\"ACTIVE\"}}");
		projectFile.addProperty("{\"6\", \"@ADDINModelVerifier:STATE\", \"1\", NULL, {\"ACTIVE\"}}");
		projectFile.addProperty("{\"7\", \"@ADDINRTUtilities:STATE\", \"1\", NULL, {\"ACTIVE\"}}");
		tp.iconFile = "icons/u2_c_app.bmp";
		AddProjectDescriptor(tp);
		
		tp = new TauProjectDescriptor();
		tp.name = "C++ Code Generation";
		projectFile = tp.projectFile;

		projectFile.addProperty("{\"5\", \"@ADDINCppTypes:STATE\", \"1\", NULL, {\"ACTIVE\"}}");
		projectFile.addProperty("{\"6\", \"@ADDINCppGen:STATE\", \"1\", NULL, {\"ACTIVE\"}}");
		tp.iconFile = "icons/u2_cplus.bmp";
		AddProjectDescriptor(tp);

		tp = new TauProjectDescriptor();
		tp.name = "Java Code Generation";
		// Only this predefined type asks for a Java nature, and only it sets package stereotype
		// text on its U2 file model.
		tp.needJavaNature = true;
		projectFile = tp.projectFile;

		projectFile.addProperty("{\"5\", \"@ADDINEclipseIntegration:STATE\", \"1\", NULL, {\"ACTIVE\"}}");

		TauU2File u2File = tp.u2File;
		
		if( u2File != null ){
			u2File.setPackageStereotypes("<cStereotypeInstance>\r\n" +
					"<InstanceExpr>\r\n" +
					"<rInstanceOf R=\"uid:@JavaView@javaPackage\"/>\r\n" +
					"</InstanceExpr>\r\n" +
					"<InstanceExpr>\r\n" +
					"<rInstanceOf R=\"uid:@Predefined@openNamespace\"/>\r\n" +
					"</InstanceExpr>\r\n" +
					"</cStereotypeInstance>\r\n" +
					"<cHiddenStereotypeInstance>\r\n" +
					"<InstanceExpr>\r\n" +
					"<rInstanceOf R=\"uid:@TTDLineStyles@packageLanguage\"/>\r\n" +
					"<cExpression>\r\n" +
					"<BinaryExpr>\r\n" +
					"<rOperation>\r\n" +
					"<Ident Name=\"=\">\r\n" +
					"</Ident>\r\n" +
					"</rOperation>\r\n" +
					"<cRightOperand>\r\n" +
					"<IntegerValue ValueString=\"2\">\r\n" +
					"</IntegerValue>\r\n" +
					"</cRightOperand>\r\n" +
					"<cLeftOperand>\r\n" +
					"<Ident Name=\"modelID\">\r\n" +
					"</Ident>\r\n" +
					"</cLeftOperand>\r\n" +
					"</BinaryExpr>\r\n" +
					"</cExpression>\r\n" +
					"</InstanceExpr>\r\n" +
					"</cHiddenStereotypeInstance>\r\n");
		}
		tp.iconFile = "icons/u2_java.bmp";
		AddProjectDescriptor(tp);

		tp = new TauProjectDescriptor();
		tp.name = "Model Verification";
		projectFile = tp.projectFile;
		
		projectFile.addProperty("{\"5\", \"@ADDINModelVerifier:STATE\", \"1\", NULL, {\"ACTIVE\"}}");
		projectFile.addProperty("{\"6\", \"@ADDINRTUtilities:STATE\", \"1\", NULL, {\"ACTIVE\"}}");
		tp.iconFile = "icons/u2_uml_mv.bmp";
		AddProjectDescriptor(tp);

		tp = new TauProjectDescriptor();
		tp.name = "Modelling";
		// This type adds no properties or stereotype text of its own and only sets a name and an
		// icon.
		tp.iconFile = "icons/U2Wizard.bmp";
		AddProjectDescriptor(tp);
	}

	public void AddTemplateProjects() {
	    // The first lookup passes false; the lookup with true is attempted only after the user
	    // confirms the message dialog.
	    String installationDir = TauUtils.getInstance().getTauInstallationDir(false);
	    if ( (installationDir == null) || (installationDir.length() == 0) ) {
	    	// Tau installation directory not found. Prompt user to locate it.
	    	IWorkbenchWindow window = TauIntegrationPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
	    	// With no active window there is no shell, so no dialog is shown and the check below
	    	// returns with no templates added.
	    	Shell shell = (window != null ? window.getShell() : null);
	    	// Only show the message and attempt to get the installation dir if we have a valid shell to present the gui.
	    	if ( (shell != null) && MessageDialog.openConfirm(shell, INSTALLATION_NOT_FOUND_TEXT, TEMPLATE_LOCATION_MESSAGE) ) {
				installationDir = TauUtils.getInstance().getTauInstallationDir(true);
	    	}
	    	// If the directory is still empty, because the prompt was declined or the lookup
	    	// failed, the tree keeps only the predefined types.
	    	if ( (installationDir == null) || (installationDir.length() == 0) ) {
	    		return;
	    	}
	    }

	    IPath examplesDirPath = new Path(installationDir);
		examplesDirPath = examplesDirPath.append(TAU_EXAMPLES_DIR);
		File examplesDir = examplesDirPath.toFile();
		
		// An example dir is a directory that has a 'readme.txt' in it
	    FileFilter exampleDirFilter = new FileFilter() {
            public boolean accept(File file)
            {
                IPath readMeFile = new Path(file.getAbsolutePath());
                readMeFile = readMeFile.append(TauProjectTree.TAU_README_FILE); 
                // A plain file, or a directory without readme.txt, is rejected. For example,
                // examples/Foo containing examples/Foo/readme.txt becomes a template named "Foo".
                if ( file.isDirectory() && readMeFile.toFile().exists() )
                {
                  return true;
                }
                return false;
            }
	    };
		
		if ( examplesDir.exists() && examplesDir.isDirectory() ) {
			File[] examples = examplesDir.listFiles(exampleDirFilter);
			for ( int i = 0; i < examples.length; ++i ) {
				File example = examples[i];
				TauProjectDescriptor tp = new TauProjectDescriptor();
				tp.name = example.getName();
				if ( tp.name.equals("DoDAFFastPass") ) {
					// This template keeps its GUIDs.
					tp.replaceGuids = false;
				}
				// Setting templateDirectory is what makes isTemplate return true, which routes the
				// item under the Templates node.
				tp.templateDirectory = new Path(example.toString());
				AddProjectDescriptor(tp);
			}
		}
	}

    //
    // Get the selected project descriptor
    //
    public TauProjectDescriptor getProjectDescriptor()
    {
      if ( tree == null )
      {
        return null;
      }
        
      TreeItem[] selection = tree.getSelection();
      // Returns null when nothing or several items are selected. Selecting the Templates folder
      // itself also yields null, because that node carries no data.
      if ( (selection != null) && (selection.length == 1) )
      {
        return (TauProjectDescriptor)selection[0].getData();
      }
      
      return null;
    }

}
