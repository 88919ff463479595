/*
 * Holds what a new project needs: a display name and icon, the project-file and U2-file models to
 * write, flags for GUID replacement and a Java nature, and, for template projects, the template
 * directory. A descriptor counts as a template only when templateDirectory is set. For a template,
 * the description is filled lazily from the readme file in that directory on the first
 * getDescription call.
 */
package com.torlavex.tauintegration.wizards;

import com.torlavex.tauintegration.utils.TauProjectFile;
import com.torlavex.tauintegration.utils.TauU2File;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.widgets.Text;

public class TauProjectDescriptor
{
  // The name of the template.
  public String name;
  
  // The icon image to use for this template.
  public String iconFile;
  
  public TauProjectFile projectFile;
  
  public TauU2File u2File;
  
  public boolean replaceGuids;
  
  public boolean needJavaNature;
  
  private String description;
  
  public IPath templateDirectory;
  
  private boolean descriptionRead;

 
  /**
   * Default constructor
   */
  public TauProjectDescriptor()
  {
    name = "";
    iconFile = "";
    projectFile = null;
    u2File = null;
    replaceGuids = true;
    needJavaNature = false;
    description = "";
    templateDirectory = null;
    descriptionRead = false;
    
    // Replaces the nulls assigned above, so a freshly constructed descriptor has non-null file
    // models for callers to fill.
    projectFile = new TauProjectFile();
    u2File = new TauU2File();
  }

  public boolean isTemplate()
  {
    if ( templateDirectory != null )
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  public void setDescription(String desc)
  {
    description = desc;
  }

  public String getDescription()
  {

    // descriptionRead makes the read happen at most once. It is set even when no readme exists, so
    // later calls return the cached text without touching the disk.
    if ( isTemplate() && !descriptionRead )
    {
      if ( templateDirectory != null )
      {
          IPath readMeFilePath = templateDirectory.append(TauProjectTree.TAU_README_FILE); 
          File readMeFile = readMeFilePath.toFile();
          if ( readMeFile.exists() )
          {
            // Read the file and set the description
            FileReader fr = null;
            BufferedReader br = null;
            try
            {
              fr = new FileReader(readMeFile);
              br = new BufferedReader(fr);
             
              String line = null;
              while ( (line = br.readLine()) != null )
              {
                // Lines are appended to any text already set through setDescription, each followed
                // by the platform line delimiter. A readme with lines "a" and "b" adds "a", a
                // delimiter, "b" and another delimiter.
                description += line;
                description += Text.DELIMITER;
              }
              
            }
            catch ( IOException e )
            {
              // Keep the part of the description read so far.
            }
            finally
            {
              if ( br != null )
              {
                try
                {
                  br.close();
                }
                catch (IOException e)
                {
                }
              }
            }
          }
          descriptionRead = true;
      }
    }
    return description;
  }
  
}
