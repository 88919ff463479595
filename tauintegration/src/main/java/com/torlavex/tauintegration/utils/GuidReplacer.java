/*
 * Copies a file line by line while swapping the GUIDs defined in it for fresh random ones.
 * scanFile must run first: it collects each Guid="..." value into originalGuids and pairs it with
 * a new RandomGUID at the same index in newGuids. copyFileAndReplaceGuids then rewrites only lines
 * containing "uid:" or Guid=", replacing every collected old GUID with its partner, and copies
 * other lines unchanged.
 */
package com.torlavex.tauintegration.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

public class GuidReplacer
{
	/**
	 * Parallel to newGuids: index i of both lists forms one old-to-new pair, and addGuid keeps
	 * originalGuids free of duplicates.
	 */
	private Vector<String> originalGuids = new Vector<String>();
	private Vector<String> newGuids = new Vector<String>();
	
	private void addGuid(String guid)
	{
		if (originalGuids.contains(guid))
			return;

		originalGuids.add(guid);
		newGuids.add(new RandomGUID().toString());
	}

	private boolean containsGuid(String text)
	{
		if (containsGuidReference(text) || containsGuidDefinition(text))
			return true;
		return false;
	}

	private boolean containsGuidReference(String text)
	{
		if (text.indexOf("uid:") != -1)
			return true;
		return false;
	}

	private boolean containsGuidDefinition(String text)
	{
		if (text.indexOf("Guid=\"") != -1)
			return true;
		return false;
	}

	private String replaceGuids(String text)
	{
		String result = text;
		
		int guidCount = originalGuids.size();
		if (guidCount != newGuids.size())
			return result;
		
		for (int i = 0; i < guidCount; i++)
		{
			String oldGuid = originalGuids.elementAt(i);
			// The old GUID is used as a regular expression, and '*' becomes '.', so a star matches
			// any single character.
			oldGuid = oldGuid.replace('*', '.');
			String newGuid = newGuids.elementAt(i);
			result = result.replaceAll(oldGuid, newGuid);
		}
		return result;
	}

	protected static String extractGuidDefinition(String text)
	{
		String result = null;
		
		int begin = text.indexOf("Guid=\"");
		if (begin == -1)
			return null;
		// 6 is the length of Guid=", so begin now points at the first character of the value.
		begin += 6;
		if (begin >= text.length())
			return null;
		result = text.substring(begin);
		// The value ends at a quote followed by a space or, failing that, a quote followed by '>';
		// for example, Guid="abc" Name="x" yields abc.
		int end = result.indexOf("\" ");
		if (end == -1)
			end = result.indexOf("\">");
		if (end == -1)
			return null;
		
		return result.substring(0, end);
	}
	
	public void copyFileAndReplaceGuids(File source, File destination)
	throws IOException
	{
		BufferedReader br = null;
		BufferedWriter wr = null;
		try
		{
			String line = null;
			br = new BufferedReader(new FileReader(source));
			wr = new BufferedWriter(new FileWriter(destination));
		 
			while ( (line = br.readLine()) != null )
			{
				if (containsGuid(line))
				{
					wr.write(replaceGuids(line));
				}
				else
					wr.write(line);
				wr.newLine();
			}
		 
		}
		finally
		{
			try
			{
				if (br != null)
					br.close();
			}
			catch (IOException ex) {}
			if (wr != null)
				wr.close();
		}
	}
	
	public void scanFile(File file)
	throws IOException
	{
		BufferedReader br = null;
		try
		{
			String line = null;
			br = new BufferedReader(new FileReader(file));
		 
			while ( (line = br.readLine()) != null )
			{
				if (containsGuidDefinition(line))
				{
					String guid = extractGuidDefinition(line);
					if (guid != null)
						addGuid(guid);
				}
			}
		 
		}
		finally
		{
			try
			{
				if (br != null)
					br.close();
			}
			catch (IOException ex) {}
		}
	}
}
