package org.renvivel.util.filesystem;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.log4j.Logger;

/**
 * File and directory operations used by the scheduler.
 */
public class FileSystemOperations
{
	static final Logger logger = Logger.getLogger(FileSystemOperations.class);

	private static final String classLogName = "FileSystemOperations";

	/**
	 * Moves a file into a directory under its own name, replacing a file already there.
	 * @return false when the file could not be moved.
	 */
	public static boolean moveToDir(File file, File dir)
	{
		final String methodLogName = classLogName + "::moveToDir()";
		logger.trace(methodLogName);
		try
		{
			Files.move(file.toPath(), new File(dir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		}
		catch (IOException e)
		{
			logger.error(methodLogName + " - unable to move [" + file + "] to [" + dir + "]: " + e);
			return false;
		}
	}

	/**
	 * @param create whether a missing directory is created, with its parents.
	 * @return true when the directory is in place.
	 */
	public static boolean requireDirectory(File dir, boolean create)
	{
		final String methodLogName = classLogName + "::requireDirectory()";
		logger.trace(methodLogName);
		if (dir.isDirectory())
			return true;
		if (create && !dir.exists())
		{
			logger.info(methodLogName + " - creating directory [" + dir + "].");
			if (dir.mkdirs())
				return true;
		}
		logger.error(methodLogName + " - directory [" + dir + "] is not available.");
		return false;
	}
}
