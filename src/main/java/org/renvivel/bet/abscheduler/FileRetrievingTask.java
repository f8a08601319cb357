package org.renvivel.bet.abscheduler;

import alma.ngas.client.JClient;
import alma.ngas.client.Status;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.renvivel.bet.abscheduler.domain.ABFile;
import org.renvivel.bet.abscheduler.domain.HostPort;
import org.renvivel.bet.abscheduler.util.ABFileComparator;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/**
 * Takes AB file messages, downloads each file from NGAS into the staging directory, then moves it
 * into the AB's own directory; a failed file is queued again after a pause.
 */
public class FileRetrievingTask extends ProcessingTask
{
	/**
	 * Standard log4j logger
	 */
	static final Logger logger = Logger.getLogger(FileRetrievingTask.class);

	/**
	 * Name of the class for logging purposes
	 */
	private static final String classLogName = "FileRetrievingTask";
	private final String stagingDirectory;
	private final int    timeout;
	private final JClient  ngasClient;
	private Set<String>  filesBeingProcessed;
	
	// File path separator.
	private final static String FS = System.getProperty("file.separator");

	public FileRetrievingTask(ABSConfiguration config) throws NullPointerException
	{
		// The number of parallel workers comes from abs.parallel.downloads; unboxing a missing
		// value throws the declared NullPointerException.
		super
		(
			classLogName,
			config.getInteger("abs.parallel.downloads").intValue(),
			0L,
			new ABFileComparator()
		);
		final String methodLogName = classLogName + "::" + classLogName + "()";
		logger.trace(methodLogName);
		// Several workers can run process() at once, so the set of ids in progress has to be
		// synchronized.
		filesBeingProcessed = Collections.synchronizedSet(new HashSet<String>());
		// Build the list of NGAS servers defined in the configuration file.
		stagingDirectory = config.getStagingDir();
		HostPort[] servers = config.getNgasHosts();
		List<InetSocketAddress> srvs = new ArrayList<InetSocketAddress>();
		for (HostPort server : servers)
		{
			srvs.add(new InetSocketAddress(server.getHost(), server.getPort()));
		}

		// Maps Log4j logging level to java.util.Logging one. This mapping
		// ignores the FATAL level in order to be compatible with the
		// java.util.Logging.Level enumeration.
		java.util.logging.Logger thisLogger = java.util.logging.Logger.getLogger(classLogName);
		Level logLevel = java.util.logging.Level.ALL;
		
		// Start from current logger level and recursively walk up the hierarchy
		// until you find a level != null.
		Category log4jCat = logger;
		org.apache.log4j.Level log4jLevel = log4jCat.getLevel();
		// Walks up to the nearest ancestor with an explicit level; if none has one, the
		// java.util.logging level stays unset.
		while (null == log4jLevel)
		{
			log4jCat = log4jCat.getParent();
			if (null == log4jCat)
				break;
			log4jLevel = log4jCat.getLevel();
		}
				
		// Now map this level to the corresponding java.util.logging one.
		if (null != log4jLevel)
		{
			// FATAL, OFF and ALL match no branch and leave the level at ALL.
			if (log4jLevel.equals(org.apache.log4j.Level.ERROR))
				logLevel = java.util.logging.Level.SEVERE;
			else if (log4jLevel.equals(org.apache.log4j.Level.WARN))
				logLevel = java.util.logging.Level.WARNING;
			else if (log4jLevel.equals(org.apache.log4j.Level.INFO))
				logLevel = java.util.logging.Level.INFO;
			else if (log4jLevel.equals(org.apache.log4j.Level.DEBUG))
				logLevel = java.util.logging.Level.FINE;
			else if (log4jLevel.equals(org.apache.log4j.Level.TRACE))
				logLevel = java.util.logging.Level.FINER;
			
			thisLogger.setLevel(logLevel);
		}

		// Now create a new NGAS JClient instance with the selected connection
		// list and the determined log level.
		ngasClient = new JClient(srvs, 0, stagingDirectory, null, thisLogger);
		// In seconds: a failed file holds its worker for 10 × 1000 = 10000 ms before it is queued
		// again.
		timeout = 10;
	}
	
	@Override
	protected boolean canProcessMessage(Message message)
	{
		final String methodLogName = classLogName + "::canProcessMessage()";
		logger.trace(methodLogName);
		
		// Only AB file messages are handled
		if (message.getMessageType() == 6)
			return true;
		else
			return false;
	}

	@Override
	protected void process(List<Message> msgList)
	{
		final String methodLogName = classLogName + "::process()";
		logger.trace(methodLogName);
		

		Iterator<Message> iter = msgList.iterator();
		while (iter.hasNext())
		{
			// Get the next message to process
			ABFile currentMessage = (ABFile)iter.next();
			
			// Verify that we have not already been processed
			if (filesBeingProcessed.contains(currentMessage.getId()))
			{
				// Another worker already holds this id, so the message is dropped rather than
				// fetched twice.
				logger.info("File [" + currentMessage.getId() + "] is already being processed: skipping it");
				continue;
			}
			
			// Avoid duplication
			if (currentMessage.exists())
			{
				logger.info("File [" + currentMessage.getId() + "] has been already processed: skipping it");
				continue;
			}
			
			// Try to retrieve it from NGAS
			// Default to failure
			boolean success = false;
			String msg = "";
			try {
				// Add the file id to the set of files being processed, in order
				// to detect concurrent executions during re-submission. The add is atomic, so
				// of two workers that passed the check above, only one goes on.
				if (!filesBeingProcessed.add(currentMessage.getId()))
				{
					logger.info("File [" + currentMessage.getId() + "] is already being processed: skipping it");
					continue;
				}
				
				// The status is queried first to learn the stored file name; only its last path
				// element is kept, so the staging path is the staging directory, a separator, then
				// that name.
				Status status = ngasClient.fileStatus(currentMessage.getId());
				if (status.getOK()) {
					String stagingFilename = stagingDirectory+FS+new File(status.getFileName()).getName();
					status = ngasClient.retrieve(currentMessage.getId(), stagingFilename);
					if (status.getOK()) {
						// We have the file
						// Rename it and notify
						File destDir = new File(currentMessage.getDirectory());
						if (!(destDir.exists() || destDir.mkdir())) {
							throw new IOException("Unable to create directory ["+destDir.getAbsolutePath()+"]");
						}
						// For example, directory "/d", name "ab1" and a staging file ending in
						// ".fz" give "/d/ab1.fz"; only .Z, .fz and .gz suffixes are carried over.
						String finalFilename = currentMessage.getDirectory()+FS+currentMessage.getName();
						// Add trailing extensions (if they're there)
	                    if (stagingFilename.endsWith(".Z"))
	                        finalFilename += ".Z";
	                    else if (stagingFilename.endsWith(".fz"))
	                        finalFilename += ".fz";
	                    else if (stagingFilename.endsWith(".gz"))
	                        finalFilename += ".gz";
						// The file is made unreadable for everyone before the rename and readable
						// again after it, so it is never readable under its final name until it
						// has been moved completely.
						File stagingFile = new File(stagingFilename);
						File finalFile   = new File(finalFilename);
						// Make not readable while in staging
						if (!stagingFile.setReadable(false,false)) {
							throw new IOException("Unable to make file ["+stagingFilename+"] not readable");
						}
						logger.info("File ["+stagingFilename+"] made not readable");
						if (!stagingFile.renameTo(finalFile)) {
							throw new IOException("Unable to move ["+stagingFilename+"] to ["+finalFilename+"]");
						}
						logger.info("File ["+stagingFilename+"] succesfully moved to ["+finalFilename+"]");
						if (!finalFile.setReadable(true,false)) {
							throw new IOException("Unable to make file ["+finalFilename+"] readable");
						}
						logger.info("File ["+finalFilename+"] made readable");
						success = true;
					} else {
						msg = status.getMsg()+" "+status.getMessage();
					}
				} else {
					msg = status.getMsg()+" "+status.getMessage();
				}
			} catch (RuntimeException rex) {
				// Runtime failures from the client are caught so that one bad file takes the retry
				// path instead of escaping from the worker.
				msg = rex.getMessage();
			} catch (IOException e) {
				msg = e.getMessage();
			}
			// Remove the file id from the set of files being processed.
			filesBeingProcessed.remove(currentMessage.getId());
			// Put back if not success
			if (!success) {
				logger.error(methodLogName+" - "+msg);
				logger.error(methodLogName+" - Suspending thread execution for "+timeout+" seconds.");
				try {
					// An interrupted pause is only logged, and the message is still queued again.
					Thread.sleep(timeout*1000);
				} catch (InterruptedException e1) {
					logger.error(methodLogName+" - "+e1.getMessage());
				}
				// The message goes back onto the task queue and is removed from this batch.
				put(currentMessage);
				iter.remove();
				continue;
			} else {
				logger.info(methodLogName+" - successfully retrieved "+currentMessage.getId());
			}
		}
		
	}
}
