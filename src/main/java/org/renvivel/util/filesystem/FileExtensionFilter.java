package org.renvivel.util.filesystem;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the file names that end with the given extension, for instance ".ab".
 */
public class FileExtensionFilter implements FilenameFilter
{
	private final String extension;

	public FileExtensionFilter(String extension)
	{
		this.extension = extension;
	}

	@Override
	public boolean accept(File dir, String name)
	{
		return name.endsWith(extension);
	}
}
