/*
 * Produces the XML of a new u2 package file from a template. The constructor fills the GUID slots
 * with fresh random GUIDs and the OMVersion slot from the installed metamodel, falling back to
 * 3.0. setPackageName and setPackageStereotypes each take effect only on their first call, and
 * getContent fills any untouched slot with an empty string. After markAsEmpty the content is null,
 * and getContent returns null.
 */
package com.torlavex.tauintegration.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class TauU2File
{
	private final String PACKAGE_NAME_MARKER = "%PACKAGE_NAME%";
	private final String PACKAGE_GUID_MARKER = "%PACKAGE_GUID%";
	private final String RESOURCE_GUID_MARKER = "%RESOURCE_GUID%";
	private final String PACKAGE_STEREOTYPES_MARKER = "%PACKAGE_STEREOTYPES%";
	private final String OMVERSION_MARKER = "%OMVERSION_VALUE%";

	private boolean packageNameReplaced = false;
	private boolean packageStereotypesAdded = false;

	private String content =
	"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
	"<u2 OMVersion=\"" + OMVERSION_MARKER + "\" StorageVersion=\"4\" ToolVersion=\"\" xmlns=\"http://www.torlavex.com/tau\">\r\n" +
		"<Resource Guid=\"" + RESOURCE_GUID_MARKER + "\">\r\n" +
			"<rRoot R=\"uid:" + PACKAGE_GUID_MARKER + "\"/>\r\n" +
		"</Resource>\r\n" +
		"<Package Guid=\"" + PACKAGE_GUID_MARKER + "\" Name=\"" + PACKAGE_NAME_MARKER + "\">\r\n" +
			PACKAGE_STEREOTYPES_MARKER +
		"</Package>\r\n" +
	"</u2>";
	
	public TauU2File()
	{
		// replaceAll fills both occurrences of the package GUID, so the rRoot uid reference and
		// the Package element share one value.
		content = content.replaceAll(PACKAGE_GUID_MARKER, new RandomGUID().toString());
		content = content.replaceAll(RESOURCE_GUID_MARKER, new RandomGUID().toString());

		// try to read the OMVersion from the installed TTD metamodel
		String tauDir = TauUtils.getInstance().getTauInstallationDir();
		String defaultOMVer = "3.0";
		String oMVersion = defaultOMVer;

		if (tauDir != null)
		{
			IPath ttdfile = new Path(tauDir);
			ttdfile = ttdfile.append("etc/TTDMetamodel.u2");
			
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(ttdfile.toOSString()), "UTF-8")))
			{
				String line = reader.readLine();
				int lineNumber = 1;
				// Only the first two lines are examined; the text between the first two quotes
				// after OMVersion= becomes the version.
				while (lineNumber < 3 && line != null)
				{
					int start = line.indexOf("OMVersion=");
					if (start >= 0)
					{
						start = line.indexOf("\"", start);
						if (start >= 0)
						{
							int end = line.indexOf("\"", start+1);
							oMVersion = line.substring(start+1, end);
							break;
						}
					}
					line = reader.readLine();
					lineNumber++;
				}
			}
			catch (Exception ex1)
			{ }
		}			
		
		content = content.replaceAll(OMVERSION_MARKER, oMVersion);
	}
	
	public IPath path;

	public String getContent()
	{
		if (! packageNameReplaced)
			setPackageName("");
		if (! packageStereotypesAdded)
			setPackageStereotypes("");
		return content;
	}

	public void setPackageName(String packageName)
	{
		if (! packageNameReplaced)
		{
			// The flag is set even when content is null, so a name supplied later is never
			// applied.
			content = (content != null) ? content.replaceFirst(PACKAGE_NAME_MARKER, packageName) : null;
			packageNameReplaced = true;
		}
	}

	public void setPackageStereotypes(String stereotypeString)
	{
		if (! packageStereotypesAdded)
		{
			content = (content != null) ? content.replaceFirst(PACKAGE_STEREOTYPES_MARKER, stereotypeString) : null;
			packageStereotypesAdded = true;
		}
	}	
	
	public void markAsEmpty()
	{
		content = null;
	}
}
