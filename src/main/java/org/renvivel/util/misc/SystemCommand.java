/*
 * Runs one command line and keeps what it printed and how it ended. The main thread reads standard
 * output while a second thread drains standard error, so a child that writes a lot to either pipe
 * cannot stall with the pipe full. Only after both streams are read does execute() wait for the
 * exit status.
 */
package org.renvivel.util.misc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Runs a command line, its words split on white space, and keeps its standard output, standard
 * error and exit status.
 */
public class SystemCommand
{
	static final Logger logger = Logger.getLogger(SystemCommand.class);

	private static final String classLogName = "SystemCommand";

	private final String commandLine;
	private String standardOutput = "";
	private String standardError  = "";
	/**
	 * Stays -1 until execute() gets as far as waitFor(), so it is also -1 when execute() throws.
	 */
	private int exitStatus = -1;

	public SystemCommand(String commandLine)
	{
		this.commandLine = commandLine;
	}

	/**
	 * Runs the command and waits for it to end.
	 */
	public void execute() throws IOException, InterruptedException
	{
		final String methodLogName = classLogName + "::execute()";
		logger.debug(methodLogName + " - executing [" + commandLine + "]");
		// Words are split only on white space, so quoting is not honoured: an argument holding a
		// space becomes two arguments.
		final Process process = new ProcessBuilder(commandLine.trim().split("\\s+")).start();
		// Closing standard input gives a child that reads input end of file at once, so it does
		// not wait for input that never comes.
		process.getOutputStream().close();
		final ByteArrayOutputStream error = new ByteArrayOutputStream();
		Thread errorReader = new Thread(methodLogName)
		{
			public void run()
			{
				try
				{
					process.getErrorStream().transferTo(error);
				}
				catch (IOException e)
				{
					logger.warn(methodLogName + " - unable to read standard error: " + e);
				}
			}
		};
		errorReader.start();
		standardOutput = new String(process.getInputStream().readAllBytes());
		// Joining first makes sure the error buffer is complete before it is turned into a string.
		errorReader.join();
		standardError = error.toString();
		exitStatus = process.waitFor();
	}

	public String getStandardOutputString()
	{
		return standardOutput;
	}

	public String getStandardErrorString()
	{
		return standardError;
	}

	public int getExitStatus()
	{
		return exitStatus;
	}
}
