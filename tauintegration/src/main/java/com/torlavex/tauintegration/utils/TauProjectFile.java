/*
 * Builds the text of a Tau project file from a fixed template with two placeholders.
 * setFileReference fills the file-reference slot. addProperty inserts entries at the configuration
 * marker. getContent strips any marker still present, so its result contains neither placeholder
 * even if neither method was called.
 */
package com.torlavex.tauintegration.utils;

import org.eclipse.core.runtime.IPath;

public class TauProjectFile
{
	private final String FILEREF_MARKER = "%FILEREF%";
	private final String PROPERTY_MARKER = "%CONFIGURATION%";	

	private String content =
	"Entities_Definitions DEFINITIONS ::= BEGIN\r\n" +
	"file_ref ::= SEQUENCE OF {\r\n\tSEQUENCE {\r\n\t\tidentity oid,\r\n\t\tfolder oid,\r\n\t\tpersist_as string\r\n\t}\r\n}\r\n" +
	"project ::= SEQUENCE OF {\r\n\tSEQUENCE {\r\n\t\tidentity oid,\r\n\t\tdefault_configuration oid\r\n\t}\r\n}\r\n" +
	"folder ::= SEQUENCE OF {\r\n\tSEQUENCE {\r\n\t\tidentity oid,\r\n\t\tfolder oid,\r\n\t\textensions string,\r\n\t\tname string\r\n\t}\r\n}\r\n" +
	"configuration ::= SEQUENCE OF {\r\n\tSEQUENCE {\r\n\t\tidentity oid,\r\n\t\tname string,\r\n\t\tproject oid\r\n\t}\r\n}\r\n" +
	"prop ::= SEQUENCE OF {\r\n\tSEQUENCE {\r\n\t\tidentity oid,\r\n\t\tname string,\r\n\t\tentity oid,\r\n\t\tconfiguration oid,\r\n\t\tvalues SEQUENCE OF string\r\n\t}\r\n}\r\n" +
	"base ::= SEQUENCE OF {\r\n\tSEQUENCE {\r\n\t\toid_count integer,\r\n\t\tversion string\r\n\t}\r\n}\r\n" +	
	
	"base ::= {\r\n{11, \"\"}\r\n}\r\n" +
	"prop ::= {\r\n{\"3\", \"@STUDIO:PRODUCT\", \"1\", NULL, {\"u2\", \"elvis\"}},\r\n{\"4\", \"@STUDIO:ACTIVETOOL\", \"1\", NULL, {\"U2ApplicationBuilder3\"}}%CONFIGURATION%\r\n}\r\n" +
	"configuration ::= {\r\n{\"2\", \"Default\", \"1\"}\r\n}\r\n" +
	"project ::= {\r\n{\"1\", \"2\"}\r\n}\r\n" +
	FILEREF_MARKER + "\r\n" +
	"END";

	public IPath path;

	public String getContent()
	{
		String result = content;
		result = result.replaceFirst(FILEREF_MARKER, "");
		result = result.replaceFirst(PROPERTY_MARKER, "");
		return result;
	}
	
	// sets the file reference of the project, relative to path when it is set
	public void setFileReference(IPath file)
	{
		String fileRef = "file_ref ::= {\r\n{\"10\", NULL, \"" + FILEREF_MARKER + "\"}\r\n}";

		String filePath = file.toString();
		// When path is set, the reference is written relative to it instead of as the file's full
		// path string.
		if (path != null)
			filePath = TauUtils.getRelativePath(file, path);
		
		fileRef = fileRef.replaceFirst(FILEREF_MARKER, filePath);

		// This consumes the marker, so later calls find nothing to replace and only the first file
		// reference takes effect.
		content = content.replaceFirst(FILEREF_MARKER, fileRef);
	}
	
	public void addProperty(String propertyString)
	{
		// Each call re-appends the marker after its entry, so calls with A then B yield ",A" then
		// ",B" in that order, each on its own line.
		content = content.replaceFirst(PROPERTY_MARKER, ",\r\n" + propertyString + PROPERTY_MARKER);
	}
}
