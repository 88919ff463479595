/*
 * Finds a Java element by qualified name inside a named Java project and shows it in the
 * workbench. doCommand reads the project path, qualified name and element-kind word. It resolves
 * the project, maps the word to a JDT search constant, runs an exact-match declaration search
 * scoped to that project, and passes the match to NavigateToJavaElement. Packages are selected in
 * the Package Explorer, and other elements open in a Java editor. Each failure is reported through
 * the command processor and stops the command.
 */
package com.torlavex.tauintegration.commands;

import com.torlavex.tauintegration.CommandProcessor;
import com.torlavex.tauintegration.EclipseRemoteAccess;
import com.torlavex.tauintegration.ITauCommand;
import com.torlavex.tauintegration.TauIntegrationPlugin;

import java.io.IOException;
import java.util.HashMap;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchParticipant;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.SearchRequestor;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.part.ISetSelectionTarget;

public class NavigateToJavaElementCommand implements ITauCommand {
	public String getTauCommandID() {
		return "NavigateToJavaElement";
	}
    
    //--- DATA MEMBERS BEGIN ---

	private CommandProcessor cProcessor = null;
	
	//--- DATA MEMBERS END ---

	//--- CONSTRUCTORS BEGIN ---
	
	public NavigateToJavaElementCommand(CommandProcessor cp) {
		cProcessor = cp;
	}
	
	//--- CONSTRUCTORS END ---

	private IJavaProject readJavaProjectArgument(String resourcePath) throws IOException {
    	// On a missing resource or a non-Java resource, a problem is reported here and null is
    	// returned. The caller must stop on null without reporting again.
    	IWorkspaceRoot wRoot = TauIntegrationPlugin.getWorkspace().getRoot();
    	
    	IResource resource = wRoot.findMember(resourcePath);
    	if (resource != null) {
    		IJavaElement jElement = JavaCore.create(resource);
    		if (jElement instanceof IJavaProject) {
    			return (IJavaProject)jElement;
    		} else {
    			cProcessor.reportProblem("Error while locating Java element: Resource '"
    					+ resourcePath + "' is not a Java project");
    		}
    	} else {
    		cProcessor.reportProblem("Error while locating Java element: No resource '" + resourcePath + "' found");
    		
    	}    	
    	return null;
		
	}
	
    private void NavigateToJavaElement(final IJavaElement jElement) throws CoreException {
    	//  The workbench has to be accessed from the UI thread:
    	
    	Display.getDefault().asyncExec(new Runnable() {
    		public void run() {
    			try {
    				if (jElement.getElementType() == IJavaElement.PACKAGE_FRAGMENT) {
    					IWorkbenchWindow window = TauIntegrationPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
    					String id = JavaUI.ID_PACKAGES;  // this is the id of the package explorer
    					// showView opens or activates the Package Explorer; the element is
    					// selected only if the view implements ISetSelectionTarget.
    					IViewPart packageView= window.getActivePage().showView(id);
    					if (packageView instanceof ISetSelectionTarget) {
    						ISetSelectionTarget browser= (ISetSelectionTarget) packageView;
    						browser.selectReveal(new StructuredSelection(jElement));
    					}
    				} else {
    					// The element is opened in a Java editor, and then the editor is moved to
    					// the element's position.
    					IEditorPart editorPart= JavaUI.openInEditor(jElement);
    					JavaUI.revealInEditor(editorPart, jElement);
    				}
				} catch (CoreException e1) {
					e1.printStackTrace();
					System.out.println("Tau Integration: Error while locating Java element: " + e1.getMessage());
				}
    		}
    	});
    }
	
    /**
     * Keeps a single element. Each accurate match overwrites the previous one, so when there are
     * several matches the last one delivered wins, and inaccurate matches are ignored.
     */
    private class SearchResultRequestor extends SearchRequestor {

		public IJavaElement getjFoundElement() {
			return jFoundElement;
		}
		
		IJavaElement jFoundElement = null;

		public SearchResultRequestor() {
		}
    	
		public void acceptSearchMatch(SearchMatch match) throws CoreException {
            if (match.getAccuracy() != SearchMatch.A_ACCURATE) {
                return;
            }
            // Only a match whose element is an IJavaElement is kept; the instanceof test is also
            // false for null.
            if (match.getElement() != null && match.getElement() instanceof IJavaElement)
                jFoundElement = (IJavaElement) match.getElement();
		}
    
    }
    
    /**
     * Maps the kind word from the sender to a search constant. Only these five lowercase keys are
     * accepted; for example, "method" maps to IJavaSearchConstants.METHOD.
     */
    private static HashMap<String, Integer> javaElementKinds = new HashMap<String, Integer>();
    static {
    	javaElementKinds.put("type", IJavaSearchConstants.TYPE);
    	javaElementKinds.put("method", IJavaSearchConstants.METHOD);
    	javaElementKinds.put("package", IJavaSearchConstants.PACKAGE);
    	javaElementKinds.put("constructor", IJavaSearchConstants.CONSTRUCTOR);
    	javaElementKinds.put("field", IJavaSearchConstants.FIELD);
    }
    
    /**
     * The lookup is case-sensitive, so "Type" is rejected. The problem is reported here and -1 is
     * returned as the stop signal.
     */
    private int readElementKind(String elementKindStr) throws IOException {
    	Integer eKind = javaElementKinds.get(elementKindStr);
    	if (eKind == null) {
    		cProcessor.reportProblem("Error while locating Java element: Wrong element kind");
    		return -1;
    	}
    	return eKind.intValue();
    }

	public void doCommand() throws IOException {
		
		//	Let the user know what happened:
		EclipseRemoteAccess.getInstance().logg(
			" NavigateToJavaElement event triggered. \n");
			
		// All three parameters are read in this fixed order before any of them is validated.
		String javaProjectParameter      = cProcessor.readParameter();
		String javaQualifiedName         = cProcessor.readParameter();
		String javaElementKindParameter  = cProcessor.readParameter();
		
		//	Try to find the project:
		IJavaProject jProject = readJavaProjectArgument(javaProjectParameter);
		if (jProject == null)
			return;
		
		//  Check for an element kind:
		
		int elementKind = readElementKind(javaElementKindParameter);
		if (elementKind == -1)
			return;
		
		//	Try searching for the requested element:
		
		try {
            
			// DECLARATIONS restricts the search to declarations rather than references, and
			// R_EXACT_MATCH requires the exact name. For example, "com.example.Foo" with kind
			// "type" matches only that type's declaration.
			SearchPattern searchPattern =
				SearchPattern.createPattern(
					javaQualifiedName,
					elementKind,
					IJavaSearchConstants.DECLARATIONS,
					SearchPattern.R_EXACT_MATCH);
            SearchResultRequestor requestor = new SearchResultRequestor();
            SearchEngine searchEngine = new SearchEngine();
            IJavaSearchScope scope =
            	SearchEngine.createJavaSearchScope(
            			new IJavaElement[] { jProject });
            // The search call returns after the search has completed, so the requestor holds its
            // final result on the next line.
            searchEngine.search(searchPattern, new SearchParticipant[] { SearchEngine.getDefaultSearchParticipant() }, scope, requestor, null);
            IJavaElement jElement = requestor.getjFoundElement();
            
            if (jElement == null) {
				// This is reached when no accurate declaration matched.
				cProcessor.reportProblem("Error while locating Java element: No element found with qualified name '" + javaQualifiedName + "'");
				return;
            }
            
            NavigateToJavaElement(jElement);
			cProcessor.reportSuccess();
            
			
		} catch (CoreException e) {
			cProcessor.reportProblem("Error while locating Java element: " + e.getMessage());
			e.printStackTrace();
			System.out.println("Tau Integration: Error while locating Java element: " + e.getMessage());
		}
	}
}
