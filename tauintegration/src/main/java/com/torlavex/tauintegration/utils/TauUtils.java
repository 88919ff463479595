/*
 * Singleton helper for an Eclipse plug-in that ties Java projects to a TAU installation and to TAU
 * projects. It reads the TAU installation directory from plug-in preferences and tells release
 * from debug builds by which executable exists. It maps a workbench selection, either structured
 * or the caret of the active Java editor, to a Java element or project, from which it builds
 * names, source roots and a compiler level in TOR format. Each Java project's TAU project
 * directory is kept in a properties file under the project's plug-in working location. It also
 * creates and fills TAU projects, copying templates with optional GUID replacement in .u2 files,
 * and asks TAU to open documents.
 */
package com.torlavex.tauintegration.utils;

import com.torlavex.tauintegration.EclipseRemoteAccess;
import com.torlavex.tauintegration.TauIntegrationPlugin;
import com.torlavex.tauintegration.TauRemoteAccess;
import com.torlavex.tauintegration.actions.CreateTauProject;
import com.torlavex.tauintegration.actions.SetTauLocation;
import com.torlavex.tauintegration.wizards.TauProjectDescriptor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Vector;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.IWorkingCopyManager;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.texteditor.ITextEditor;

public class TauUtils  {

    /**
     * Created lazily on the first getInstance call and reused afterwards, so strCurrentExecutable
     * is shared by all callers.
     */
    private static TauUtils tauUtils = null;

    /**
     * Relative to the installation directory and fixed when the instance is built: "bin/vcs.exe"
     * when os.name starts with "Windows", otherwise "bin/tau".
     */
    String TAU_EXECUTABLE = System.getProperty("os.name").startsWith("Windows") ? "bin/vcs.exe" : "bin/tau";
    /**
     * Debug build location, tried by isValidTauInstallationDir only when the release executable is
     * absent.
     */
    String TAU_EXECUTABLE_D = System.getProperty("os.name").startsWith("Windows") ? "binD/vcs.exe" : "binD/tau";
    String TAU_JAVAADDIN_TORJAR = "addins/JavaApplication/Etc/TOR/tor.jar";
    /**
     * Side result of isValidTauInstallationDir: the last executable path it settled on. It starts
     * as the release path.
     */
    private String strCurrentExecutable = TAU_EXECUTABLE;

    private TauUtils() {
    }

    public static TauUtils getInstance() {
        if (tauUtils == null)
            tauUtils = new TauUtils();
        return tauUtils;
    }

    /**
     * @return Current TAU executable.
     */
    public String getReleaseOrDebugExecutable() {
        // Reflects only the most recent isValidTauInstallationDir call; before any call it is the
        // release path.
        return strCurrentExecutable;
    }

    /**
     * @return Whether specified directory is valid TAU installation directory.
     */
    public boolean isValidTauInstallationDir(String tauDir) {
        // First we will try release TAU
        IPath tauExecutable = new Path(tauDir);
        // Path.append joins the relative executable, e.g. "/opt/tau" plus "bin/tau" gives
        // "/opt/tau/bin/tau".
        tauExecutable = tauExecutable.append(TAU_EXECUTABLE);
        // Reset to release first so a debug result from an earlier directory is not carried over.
        strCurrentExecutable = TAU_EXECUTABLE;

        File tauVcs = new File(tauExecutable.toString());
        // The field switches to the debug path even if that file is also missing, so after a false
        // result it names the debug executable.
        if (!tauVcs.exists()) {
            // then we try debug TAU
            tauExecutable = new Path(tauDir);
            tauExecutable = tauExecutable.append(TAU_EXECUTABLE_D);
            tauVcs = new File(tauExecutable.toString());
            strCurrentExecutable = TAU_EXECUTABLE_D;
        }

        return tauVcs.exists();
    }

    /**
     * Gets Tau installation directory.<br>
     * If it is not specified in preferences, then SetTauLocation command is
     * executed.
     */
    public String getTauInstallationDir() {
        return getTauInstallationDir(true);
    }

    /**
     * Gets Tau installation directory.<br>
     * If it is not specified in preferences, then SetTauLocation command is
     * executed, if optional parameter is true.
     */
    public String getTauInstallationDir(boolean askIfUndefined) {
        // The installation directory is plug-in wide, under the key TAU_INSTALLATION_DIR, not per
        // project.
        Preferences prefs = TauIntegrationPlugin.getDefault()
                .getPluginPreferences();
        String tauDir = prefs.getString("TAU_INSTALLATION_DIR");
        // Prompts only when the value is unset or empty and the caller allows asking; otherwise
        // the empty value is returned as is.
        if ((tauDir == null || tauDir.length() == 0) && askIfUndefined) {
            // set tau installation dir
            final SetTauLocation command = new SetTauLocation();
            // syncExec runs the command on the UI thread and blocks until it returns, so the
            // re-read below sees whatever it stored.
            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    command.run(null);
                }
            });
        }
        // Read again rather than reusing tauDir; the result is still empty if nothing was stored
        // while the command ran.
        tauDir = prefs.getString("TAU_INSTALLATION_DIR");
        return tauDir;
    }

    /**
     * @return Full path to TOR.jar in TAU installation directory.
     */
    public IPath getTorLibTauPath() {
        // Goes through the prompting overload, so this call may open the location dialog; an empty
        // directory yields a relative path.
        IPath torDir = new Path(getTauInstallationDir());
        torDir = torDir.append(TAU_JAVAADDIN_TORJAR);

        return torDir;
    }

    public void setTauInstallationDir(String tauDir) {
        Preferences prefs = TauIntegrationPlugin.getDefault()
                .getPluginPreferences();
        prefs.setValue("TAU_INSTALLATION_DIR", tauDir);
    }

    /**
     * Returns null unless the first selected item is a Java element. For a type it returns the
     * type's dotted name, e.g. "a.b.C"; for a member it appends the member name, e.g. "a.b.C.foo".
     */
    public String getFullyQualifiedName(ISelection selection) {
        String result = null;
        // If we using editor context then get active element which is selected
        // in editor
        if (selection instanceof ITextSelection) {
            IWorkbenchWindow wWindow = TauIntegrationPlugin.getDefault()
                    .getWorkbench().getActiveWorkbenchWindow();
            if (wWindow != null && wWindow.getActivePage() != null
                    && wWindow.getActivePage().getActivePart() instanceof ITextEditor) {
                // A text selection carries no element, so it is replaced by the element under the
                // caret of the active Java editor.
                selection = new StructuredSelection(
                        this
                                .getElementAtOffset((ITextEditor) (wWindow
                                        .getActivePage().getActivePart())));
            }
        }

        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structSel = (IStructuredSelection) selection;
            Object first = structSel.getFirstElement();
            if (first instanceof IJavaElement) {
                IJavaElement jElement = (IJavaElement) first;
                result = jElement.getElementName();

                // try to get type and then try to get prepared FullyQualified
                // name
                IType jType = (IType) jElement.getAncestor(IJavaElement.TYPE);
                if (jType != null) {
                    if (jType == jElement) {
                        // The '.' separator also joins nested types, e.g. "a.b.Outer.Inner".
                        result = jType.getFullyQualifiedName('.');
                    } else {
                        result = jType.getFullyQualifiedName('.') + "." + result;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Resolves the Java project from a structured selection or, for a text selection, from the
     * element under the active editor's caret. It returns null and logs when neither works.
     */
    private IJavaProject getJavaProject(ISelection selection) {
        IJavaProject result = null;

        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structSel = (IStructuredSelection) selection;
            Object[] structSels = structSel.toArray();
            Object first = null;
            // Stops at the first Java element; if there is none, first ends up holding the last
            // selected item, which is then tried as a resource.
            for (int i = 0; i < structSels.length; i++) {
                first = structSels[i];
                if (first instanceof IJavaElement)
                    break;
            }
            if (first instanceof IJavaElement) {
                IJavaElement jElement = (IJavaElement) first;
                result = jElement.getJavaProject();
            } else if (first instanceof IResource) {
                // If we selected non-java sources in Java editor/Project
                // explorer, we try to build IJavaProject by one of this sources
                IJavaElement je = JavaCore.create((IResource) first);
                // if not working - try to build IJavaElement for project
                if (je == null) {
                    IProject pro = ((IResource) first).getProject();
                    je = JavaCore.create(pro);
                }
                if (je != null) {
                    result = je.getJavaProject();
                }
            }
        } else if (selection instanceof ITextSelection) {
            IWorkbenchWindow wWindow = TauIntegrationPlugin.getDefault()
                    .getWorkbench().getActiveWorkbenchWindow();
            if (wWindow != null && wWindow.getActivePage() != null
                    && wWindow.getActivePage().getActivePart() instanceof ITextEditor) {
                IJavaElement jElement = this
                        .getElementAtOffset((ITextEditor) (wWindow
                                .getActivePage().getActivePart()));
                if (jElement != null) {
                    result = jElement.getJavaProject();
                }
            }
        }

        if (result == null) {
            // Callers use the null result to skip their work.
            EclipseRemoteAccess.getInstance().logg("Get project name failed! \n");
        }
        return result;
    }

    /**
     * Gets TAU project directory.<br>
     * If it is not specified in preferences, then CreateTauProject command is
     * executed.
     */
    public String getTauProjectDir(final IWorkbenchWindow window,
            ISelection selection) {
        return getTauProjectDir(window, selection, true);
    }

    /**
     * Gets TAU project directory.<br>
     * If it is not specified in preferences, then CreateTauProject command is
     * executed, if optional parameter is true.
     */
    public String getTauProjectDir(final IWorkbenchWindow window,
            ISelection selection, boolean createIfUndefined) {
        // Without a Java project there is no place to look up a TAU directory, so null is returned
        // and nothing is created.
        IJavaProject prj = getJavaProject(selection);
        if (prj == null) {
            return null;
        }
        IProject project = prj.getProject();
        // The value comes from the project's .tauprefs file, not from plug-in preferences.
        Preferences prefs = loadProjectPreferences(project);
        String tauProjectDir = prefs
                .getString("com.torlavex.tauintegration.TauProjectDir");
        if ((tauProjectDir == null || tauProjectDir.length() == 0)
                && createIfUndefined) {
            // create a new TAU project for that java project
            final CreateTauProject command = new CreateTauProject(window);
            // Runs the project-creation command on the UI thread and waits for it to finish.
            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    command.run(null);
                }
            });
            // Reloaded from disk so a directory stored while the command ran, through
            // setTauProjectDir, is seen here.
            prefs = loadProjectPreferences(project);
            tauProjectDir = prefs
                    .getString("com.torlavex.tauintegration.TauProjectDir");
        }

        return tauProjectDir;
    }

    public String getJavaProjectName(ISelection selection) {
        IJavaProject prj = getJavaProject(selection);
        if (prj == null) {
            return null;
        }
        IProject project = prj.getProject();
        return project.getName();
    }

    /**
     * @param selection
     * @return Source locations as TOR format
     */
    public String getJavaSourceLocations(ISelection selection) {
        // Builds a brace list of quoted absolute source-folder paths, e.g. "{\"/w/p/src\"
        // \"/w/p/gen\"}". With no Java project it returns null; with no source entries, or when
        // the classpath cannot be read, it returns "{}".
        String result = "";
        IJavaProject jProject = getJavaProject(selection);
        if (jProject == null) {
            return null;
        }
        IWorkspaceRoot wRoot = TauIntegrationPlugin.getWorkspace().getRoot();
        IClasspathEntry[] classpathEntries = null;
        try {
            // true makes unresolvable entries be skipped instead of failing. Any exception leaves
            // classpathEntries null, which yields "{}".
            classpathEntries = jProject.getResolvedClasspath(true);
        } catch (Exception e) {
        }
        if (classpathEntries != null) {
            for (int i = 0; i < classpathEntries.length; i++) {
                if (classpathEntries[i].getEntryKind() == IClasspathEntry.CPE_SOURCE) {
                    IPath path = classpathEntries[i].getPath();
                    if (path != null) {
                        IResource resource;
                        // Source entry paths are workspace-relative; an entry with no workspace
                        // resource behind it is skipped.
                        resource = wRoot.findMember(path.makeAbsolute());
                        if (resource == null) {
                            continue;
                        }
                        // getLocation gives the file-system path, which can lie outside the
                        // workspace for linked folders; it is null when no local location exists.
                        path = resource.getLocation();
                        if (path != null) {
                            if (result.length() > 0) {
                                result += " ";
                            }
                            // Backslashes become forward slashes, so a Windows path like C:\w\src
                            // is emitted as "C:/w/src".
                            result = result
                                    + "\""
                                    + path.makeAbsolute().toString().replace(
                                            '\\', '/') + "\"";
                        }
                    }
                }
            }
        }

        return "{" + result + "}";
    }

    /**
     * @param selection
     * @return Java source version in TOR format
     */
    public String getJavaVersion(ISelection selection) {
        // Based on the code-generation target, not the source level. A missing project, a missing
        // option and any value other than 1.3 through 1.6, such as "1.7", all map to JAVA_1_4.
        IJavaProject jProject = getJavaProject(selection);
        // Get java version from project options
        String res = (jProject == null) ? null : jProject.getOption(
                JavaCore.COMPILER_CODEGEN_TARGET_PLATFORM, true);
        // Try to convert into TOR java-level
        if (res == null) {
            res = "JAVA_1_4";
        } else if (res.equals("1.3")) {
            res = "JAVA_1_3";
        } else if (res.equals("1.4")) {
            res = "JAVA_1_4";
        } else if (res.equals("1.5")) {
            res = "JAVA_5";
        } else if (res.equals("1.6")) {
            res = "JAVA_6";
        } else {
            res = "JAVA_1_4"; // default one
        }

        return res;
    }

    public void setTauProjectDir(ISelection selection, String tauProjectDir) {
        IJavaProject prj = getJavaProject(selection);
        if (prj == null) {
            return;
        }
        IProject project = prj.getProject();
        setTauProjectDir(project, tauProjectDir);
    }

    /**
     * Loads the file first so other keys already in .tauprefs are kept when it is written back.
     */
    public void setTauProjectDir(IProject project, String tauProjectDir) {
        Preferences prefs = loadProjectPreferences(project);
        prefs.setValue("com.torlavex.tauintegration.TauProjectDir", tauProjectDir);
        saveProjectPreferences(project, prefs);
    }

    /**
     * The file sits in the project's working location for this plug-in. An empty preference set
     * deletes the file rather than writing an empty one, and write errors are ignored, leaving the
     * old file or none.
     */
    private void saveProjectPreferences(IProject project, Preferences preferences) {
        File prefFile = project.getWorkingLocation(
                TauIntegrationPlugin.PLUGIN_ID)
                .append(PREF_FILENAME).toFile();
        if (preferences.propertyNames().length == 0) {
            if (prefFile.exists()) {
                prefFile.delete();
            }
            return;
        }
        OutputStream out = null;
        try {
            try {
                out = new BufferedOutputStream(new FileOutputStream(prefFile));
                preferences.store(out, null);
            } catch (IOException e) {
                // do nothing
            }
        } finally {
            if (out != null)
                try {
                    out.close();
                } catch (IOException e) {
                }
        }
    }

    /**
     * Stored in the per-project working location that Eclipse keeps for the plug-in, not in the
     * project's own folder.
     */
    public static final String PREF_FILENAME = ".tauprefs";

    /**
     * Always returns a Preferences object, empty when there is no working location, no file or a
     * read error. Missing keys then read as the empty string, which the callers treat as unset.
     */
    private Preferences loadProjectPreferences(IProject project) {
        Preferences preferences = new Preferences();
        IPath projectMetaLocation = project
                .getWorkingLocation(TauIntegrationPlugin.PLUGIN_ID);
        if (projectMetaLocation != null) {
            File prefFile = projectMetaLocation.append(PREF_FILENAME)
                    .toFile();
            if (prefFile.exists()) {
                InputStream in = null;
                try {
                    in = new BufferedInputStream(new FileInputStream(prefFile));
                    preferences.load(in);
                } catch (IOException e) {
                    // do nothing
                } finally {
                    if (in != null)
                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                }
            }
        }
        return preferences;
    }

    /**
     * Helper method, gets IJavaElement from TextSelection.
     * 
     * @param selection
     * @return IJavaElement
     */
    private IJavaElement getElementAtOffset(IJavaElement input,
            ITextSelection selection) {
        try {
            if (input instanceof ICompilationUnit) {
                ICompilationUnit cunit = (ICompilationUnit) input;
                if (cunit.isWorkingCopy()) {
                    // Locks the compilation unit while reconciling, so that step does not run at
                    // the same time as other code that also locks on this unit.
                    synchronized (cunit) {
                        cunit.reconcile(ICompilationUnit.NO_AST, true, null,
                                null);
                    }
                }
                IJavaElement ref = cunit.getElementAt(selection.getOffset());
                if (ref == null) {
                    return input;
                }
                return ref;
            } else if (input instanceof IClassFile) {
                IJavaElement ref = ((IClassFile) input).getElementAt(selection
                        .getOffset());
                if (ref != null) {
                    return ref;
                }
                return input;
            }
        } catch (CoreException e) {
        }

        return null;
    }

    /**
     * Helper method. Returns the working copy element for the editor's input
     * 
     * @param ITextEditor
     * @return IJavaElement
     * 
     */
    private IJavaElement getInput(ITextEditor editor) {
        if (editor == null)
            return null;

        IEditorInput input = editor.getEditorInput();
        IWorkingCopyManager manager = JavaUI.getWorkingCopyManager();
        // The manager gives a working copy only for editors backed by a Java compilation unit;
        // otherwise null, which makes the caller's lookup return null.
        return manager.getWorkingCopy(input);
    }

    /**
     * Helper method. Method to get IJavaElement , that is selected in java
     * editor
     * 
     * @param ITextEditor
     * @return IJavaElement
     * 
     */
    public IJavaElement getElementAtOffset(ITextEditor editor) {
        // Assumes the editor's selection provider yields an ITextSelection; the offset used is the
        // start of the caret selection.
        return getElementAtOffset(getInput(editor), (ITextSelection) editor
                .getSelectionProvider().getSelection());
    }

    /**
     * Creates the project with the TAU project nature if it is absent; an existing project is
     * returned untouched and the nature is not added to it.
     */
    public IProject CreateProject(String name, IPath location)
            throws CoreException {
        IWorkspace workspace = TauIntegrationPlugin.getWorkspace();
        IProject projectHandle = workspace.getRoot().getProject(name);
        // Passing the workspace root itself as location means the default location; a null
        // description location lets Eclipse place the project under the workspace.
        if (Platform.getLocation().equals(location.makeAbsolute()))
            location = null;
        IProjectDescription description = workspace
                .newProjectDescription(projectHandle.getName());
        description.setLocation(location);
        String[] natureIds = { "com.torlavex.tauintegration.natures.project" };
        description.setNatureIds(natureIds);
        if (!projectHandle.exists())
            projectHandle.create(description, null);
        return projectHandle;
    }

    /**
     * When location is the project's own folder, the file is created in the workspace with the
     * given contents, or left alone if it exists. Otherwise the file is written on disk at
     * location/name and linked into the project under name. Null contents give an empty file.
     */
    public IFile CreateFile(IProject project, String name, IPath location,
            String contents) throws CoreException, IOException {
        IContainer container = project;
        IFile file = container.getFile(new Path(name));
        if (project.getLocation().equals(location.makeAbsolute())) {
            InputStream stream = null;
            try {
                // getBytes uses the platform default charset.
                stream = new ByteArrayInputStream(
                        (contents != null) ? contents.getBytes() : "".getBytes());
                if (!file.exists())
                    file.create(stream, true, null);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }
            }
        } else {
            // An existing file at that path is overwritten, and only then is the link created.
            createFile(contents, location.append(name).makeAbsolute());
            file.createLink(location.append(name).makeAbsolute(),
                    IResource.ALLOW_MISSING_LOCAL, null);
        }
        return file;
    }

    /**
     * A template descriptor copies the template tree into the project folder, replacing GUIDs if
     * requested. Otherwise a .ttp file named after the project is written and the .u2 file is
     * created through CreateFile, linked if it lies outside the project.
     */
    public void PopulateProject(IProject project, TauProjectDescriptor descriptor)
            throws IOException, CoreException {
        IPath dir = project.getLocation();
        // Nothing is written when the project has no local location.
        if (dir == null)
            return;
        if (descriptor.isTemplate()) {
            copyRecursively(descriptor.templateDirectory.toFile(), dir
                    .toFile(), descriptor.replaceGuids);
        } else {
            TauProjectFile projFile = descriptor.projectFile;
            if (projFile != null)
                createFile(projFile.getContent(), dir.append(project.getName()
                        + ".ttp"));
            TauU2File u2File = descriptor.u2File;
            // Splits the target path, e.g. "/x/y/model.u2" becomes the name "model.u2" and the
            // location "/x/y".
            if (u2File != null && u2File.path != null)
                this.CreateFile(project, u2File.path.lastSegment(),
                        u2File.path.removeLastSegments(1), u2File.getContent());
        }
    }

    /**
     * Overwrites any existing file; null contents leave it empty. FileWriter uses the platform
     * default encoding.
     */
    public void createFile(String contents, IPath filePath) throws IOException {
        File file = filePath.toFile();
        FileWriter fr = null;
        try {
            fr = new FileWriter(file);
            if (contents != null)
                fr.write(contents);
        } finally {
            if (fr != null)
                fr.close();
        }
    }

    /**
     * Mirrors the tree depth-first: each directory is made with mkdir before its children are
     * copied into it. With a replacer, .u2 files go through it; every other file is copied byte
     * for byte.
     */
    protected static void copyRecursivelyAndReplaceGuidsHelper(File source,
            File dest, GuidReplacer guidReplacer) throws IOException {
        if (source.isDirectory()) {
            // mkdir creates one level only and its result is not checked; the parent exists
            // because recursion goes top-down.
            dest.mkdir();
            File files[] = source.listFiles();
            for (int i = 0; i < files.length; i++) {
                IPath destinationPath = new Path(dest.toString());
                copyRecursivelyAndReplaceGuidsHelper(files[i], new File(
                        destinationPath.append(files[i].getName()).toString()),
                        guidReplacer);
            }
        } else {
            if (guidReplacer != null && isU2File(source))
                guidReplacer.copyFileAndReplaceGuids(source, dest);
            else {
                FileChannel in = null, out = null;
                try {
                    in = new FileInputStream(source).getChannel();
                    out = new FileOutputStream(dest).getChannel();
                    long size = in.size();
                    // Maps the whole source file read-only and writes that buffer to the
                    // destination channel.
                    MappedByteBuffer buf = in.map(FileChannel.MapMode.READ_ONLY,
                            0, size);
                    out.write(buf);
                } finally {
                    if (in != null)
                        in.close();
                    if (out != null)
                        out.close();
                }
            }
        }
    }

    /**
     * Does nothing if the source is not a directory. With replaceGuids, every .u2 file in the tree
     * is scanned before any file is copied, so the replacer has seen them all when copying begins.
     */
    public static void copyRecursively(File sourceDir, File destDir,
            boolean replaceGuids) throws IOException {
        if (!sourceDir.isDirectory())
            return;
        GuidReplacer guidReplacer = null;
        if (replaceGuids) {
            guidReplacer = new GuidReplacer();
            // collect guids
            Vector<File> u2Files = new Vector<File>();
            collectU2Files(sourceDir, u2Files);
            for (int i = 0; i < u2Files.size(); i++) {
                guidReplacer.scanFile(u2Files.elementAt(i));
            }

        }
        copyRecursivelyAndReplaceGuidsHelper(sourceDir, destDir, guidReplacer);
    }

    public static boolean isU2File(File file) {
        IPath path = new Path(file.toString());
        String extension = path.getFileExtension();
        // Only regular files count, matched case-insensitively, so "Model.U2" matches but a
        // directory named "x.u2" does not.
        if (file.isFile() && extension != null
                && extension.equalsIgnoreCase("u2"))
            return true;
        return false;
    }

    public static void collectU2Files(File dir, Vector<File> result)
            throws IOException {
        if (!dir.isDirectory())
            return;
        File files[] = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            // A directory named like a .u2 file fails isU2File and is therefore searched as a
            // directory.
            if (isU2File(file))
                result.add(file);
            else if (file.isDirectory())
                collectU2Files(file, result);
        }
    }

    /**
     * Returns path unchanged unless both paths are absolute and share at least their first
     * segment. Example: "/a/b/c/d.u2" against "/a/b" gives "c/d.u2"; "/a/x/f" against "/a/b/c"
     * shares one segment, so two "../" are added, giving "../../x/f".
     */
    public static String getRelativePath(IPath path, IPath relativeToPath) {
        if (!path.isAbsolute() || !relativeToPath.isAbsolute())
            return path.toString();
        int matchingSegments = path.matchingFirstSegments(relativeToPath);
        if (matchingSegments == 0)
            return path.toString();
        else {
            String result = "";
            if (relativeToPath.isPrefixOf(path))
                return path.setDevice(null).removeFirstSegments(
                        matchingSegments).makeRelative().toString();
            else {
                // One "../" for each segment of relativeToPath beyond the shared prefix.
                for (int i = 0; i < (relativeToPath.segmentCount() - matchingSegments); i++)
                    result += "../";
                IPath rest = path.setDevice(null).removeFirstSegments(
                        matchingSegments).makeRelative();
                return result + rest;
            }
        }
    }

    /**
     * The path is quoted so spaces survive. If the launch call returns false, the running TAU gets
     * a script that wraps one OpenDocument line between "%%" lines, and no acknowledgement is
     * awaited.
     */
    public static void openFileInTAU(IPath path) {
        String parameter = "\"" + path.toString() + "\"";
        // If TAU is not started with the file, ask a running TAU to open it
        if (!TauRemoteAccess.launchTauWithParameters(parameter)) {
            String script = "";
            script += "%%\n";
            script += "OpenDocument " + parameter + "\n";
            script += "%%\n";
            TauRemoteAccess.getInstance().sendCommandToTauNoAck(script);
        }
    }

}
