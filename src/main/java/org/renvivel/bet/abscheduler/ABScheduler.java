package org.renvivel.bet.abscheduler;

import java.io.File;

import org.apache.log4j.Logger;
import org.renvivel.util.filesystem.FileExtensionFilter;
import org.renvivel.util.filesystem.FileSystemOperations;
import org.renvivel.util.stream.Message;

/**
 * Application for ALMA ABs ingestion.
 * 
 */
public class ABScheduler
{
	/** Standard log4j logger */
	static final Logger logger = Logger.getLogger(ABScheduler.class);

	/** Name of this class for logging purposes */
	private static final String classLogName = "ABScheduler";

    /**
     * Registers shutdown hooks and uncaught exception handlers before anything
     */
    static
    {
    	// Shutdown hook.
    	Runtime.getRuntime().addShutdownHook
	    (
	    	new Thread("main[SHUTDOWN]")
			{
				// Shutdown hook
				public void run()
		    	{
					// Runs on every JVM shutdown, including the System.exit calls in main and in
					// the uncaught exception handler, so "shutdown." is logged on each of those
					// exits.
					final String methodLogName = classLogName + "::[ANONYMOUS]::run()";
					logger.trace(methodLogName);
					logger.info("ABScheduler: shutdown.");
		    	}
			}
	    );

    	// Catch all uncaught exceptions
    	Thread.setDefaultUncaughtExceptionHandler
    	(
    		new Thread.UncaughtExceptionHandler()
    	    {
				// Applies to every thread that has no handler of its own; any such uncaught
				// throwable ends the whole application with status -1.
				@Override
				public void uncaughtException(Thread t, Throwable e)
				{
					final String methodLogName = classLogName + "::[ANONYMOUS]::uncaughtException()";
					logger.trace(methodLogName);
					logger.fatal("ABScheduler: uncaught exception [" + e + "] in thread [" + t.getName() + "].");
					// Each frame is logged as its own fatal line; an empty trace logs a single "no
					// stack trace" line instead.
					StackTraceElement[] stackTrace = e.getStackTrace();
					if (stackTrace.length > 0)
					{
						logger.fatal("ABScheduler: stack trace:");
						for (int i = 0; i < stackTrace.length; i++)
						{
							logger.fatal("ABScheduler: " + stackTrace[i]);
						}
						logger.fatal("ABScheduler: end stack trace.");
					}
					else
					{
						logger.fatal("ABScheduler: no stack trace.");
					}
					logger.fatal("ABScheduler: terminating.");
					System.exit(-1);
				}
    	    }
    	);
    }

	/**
	 * Application entry point.
	 */
	public static void main(String[] args)
	{
		final String methodLogName = classLogName + "::main()";
		logger.trace(methodLogName);
		logger.info(methodLogName + " - starting.");

		// Try to read the configuration properties file.
		ABSConfiguration config = new ABSConfiguration();
		// On a configuration failure main returns instead of calling System.exit, and nothing else
		// has been started yet.
		if (false == config.configure(args))
		{
			logger.fatal(methodLogName + " - error during configuration.");
			logger.fatal(methodLogName + " - terminating.");
			return;
		}

		// Recover any pending ABs files.
		if (false == recoverPendingABs(config))
		{
			logger.fatal(methodLogName + " - error whilst recovering pending ABs.");
			logger.fatal(methodLogName + " - terminating.");
			return;
		}

		// Clear partial downloads left in the staging directory.
		if (false == cleanupStagingDirectory(config))
		{
			logger.fatal(methodLogName + " - error whilst cleaning up the staging directory.");
			logger.fatal(methodLogName + " - terminating.");
			return;
		}

		// Create and open the ABSStream stream.
		ABSStream stream = null;
		// Pending ABs are recovered before the stream is created, so files left in the processing
		// directory are back in the submission directory before new ABs arrive.
		try
		{
			stream = new ABSStream(config);
		}
		catch(ApplicationException ae)
		{
			logger.fatal("Unable to create stream: exit now");
			logger.fatal(ae.getMessage());
			// The process ends here on failure, so stream is non-null when open() is called.
			System.exit(-1);
		}
		stream.open();
		
		logger.info(methodLogName + " - ready to receive ABs.");

		// Control loop
		boolean exit  = false;
		boolean error = false;
		Message message = null;
		while (true)
		{
			// Wait for messages from the ABSStream stream thread.
			message = stream.get();
			// Thread.interrupted() also clears the flag; an interrupt leaves error false, so it
			// ends with status 0 like a shutdown message.
			if (Thread.interrupted())
			{
				logger.fatal(methodLogName + " - main() thread interrupted.");
				exit = true;
			}
			else if (null != message)
			{
				// Type 0 is a shutdown, 4 a recoverable error, 5 a fatal error; any other type is
				// logged and ignored.
				switch(message.getMessageType())
				{
					// Shutdown requested
					case 0:
						exit = true;
					break;

					// Still running. Will try to recover anyway.
					case 4:
						logger.warn
						(
							methodLogName +
							" - ABS stream reported a recoverable error, which will be ignored."
						);
					break;

					// Fatal error: shutdown
					case 5:
						logger.fatal
						(
							methodLogName + " - ABS stream suffered a fatal error."
						);
						exit  = true;
						error = true;
					break;

					// Should never occur
					default:
						logger.warn
						(
							methodLogName +
							" - ABS stream returned an unknown message type [" +
							message.getMessageTypeString() + "], which will be ignored."
						);
					break;
				}
			} // Should never occur
			else
			{
				logger.warn
				(
					methodLogName +
					" - inexplicably returned control to main thread. " +
					"Returning control to ABS stream now."
				);
			}

			// Upon reception of a fatal error or a shutdown message,
			// terminate the application.
			if (exit)
			{
				// The loop is left only through System.exit: -1 after a fatal error, 0 for a
				// shutdown or an interrupt.
				if (error)
				{
					logger.fatal(methodLogName + " - terminating.");
					System.exit(-1);
				}
				else
				{
					logger.info(methodLogName + " - exiting normally.");
					System.exit(0);
				}
			}
		}
	}

	/**
	 * Recovers all pending ABs files left in the processing directory
	 * upon program startup.
	 * @return A flag indicating whether the routine was successful or not.
	 */
	private static boolean recoverPendingABs(ABSConfiguration config)
	{
		final String methodLogName = classLogName + "::recoverPendingABs()";
		logger.trace(methodLogName);

		// Instantiate a FileExtensionFilter to filter out non-AB files when
		// scanning the processing directory.
		FileExtensionFilter abFileExtensionFilter = new FileExtensionFilter(".ab");
		// Every .ab file in the processing directory is moved to the submission directory; an
		// unlistable directory or the first failed move returns false and leaves the remaining files
		// where they are.
		File incomingDirectory   = new File(config.getString("abs.submission.dir"));
		File processingDirectory = new File(config.getString("abs.processing.dir"));
		File[] fileArray = null;

		// Move all recovered AB files to the incoming directory.
		fileArray = processingDirectory.listFiles(abFileExtensionFilter);
		if (fileArray == null)
			return false;
		for (int i = 0; i < fileArray.length; i++)
		{
			File currentFile = fileArray[i];
			String message =
				methodLogName +
				" - moving AB file [" +
				currentFile.getAbsolutePath() + "] to [" +
				incomingDirectory.getAbsolutePath() + "]";
			logger.info(message);
			if (false == FileSystemOperations.moveToDir(fileArray[i], incomingDirectory))
			{
				message =
					methodLogName +
					" - could not move file [" +
					currentFile.getAbsolutePath() + "] to [" +
					incomingDirectory.getAbsolutePath() + "]";
				logger.error(message);
				return false;
			}
		}

		return true;
	}

	/**
	 * Deletes all files in the staging directory.
	 * @return A flag indicating whether the routine was successful or not.
	 */
	private static boolean cleanupStagingDirectory(ABSConfiguration config)
	{
		final String methodLogName = classLogName + "::cleanupStagingDirectory()";
		logger.trace(methodLogName);
		int deletedFiles = 0;
		
		File stagingDirectory = new File(config.getString("abs.staging.dir"));
		logger.info
		(
			methodLogName +
			" - cleaning up staging directory [" +
			stagingDirectory.getAbsolutePath() + "]."
		);

		// Delete all files in the staging directory.
		File[] fileArray = stagingDirectory.listFiles();
		// The count includes every listed entry whatever delete() returns; the method returns
		// false only when the directory cannot be listed.
		if (fileArray == null)
			return false;
		for (int i = 0; i < fileArray.length; i++)
		{
			File currentFile = fileArray[i];
			String message =
				methodLogName + " - deleting file [" + currentFile.getAbsolutePath() + "]";
			logger.debug(message);
			currentFile.delete();
			deletedFiles++;
		}
		logger.info
		(
			methodLogName +
			" - deleted [" + deletedFiles + "] files from staging directory."
		);

		return true;
	}
}
