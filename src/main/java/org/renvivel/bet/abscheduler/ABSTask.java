package org.renvivel.bet.abscheduler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.bet.abscheduler.domain.ABFile;
import org.renvivel.bet.abscheduler.domain.AssociationBlock;
import org.renvivel.bet.abscheduler.domain.DomainException;
import org.renvivel.bet.abscheduler.util.CondorSubmit;
import org.renvivel.util.dal.DAOException;
import org.renvivel.util.dal.DataProductsDAO;
import org.renvivel.util.filesystem.FileExtensionFilter;
import org.renvivel.util.filesystem.FileSystemOperations;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/**
 * Polls the submission directory for .ab files. Each AB moves to processing, and from there to
 * scheduled once submitted to condor. ABs that cannot be parsed or resolved, or whose join AB
 * cannot be written, go to the failure directory.
 */
public class ABSTask extends ProcessingTask {

  static final Logger logger = Logger.getLogger(ABSTask.class);

  private static final String classLogName = "ABSTask";

  /**
   * End of line marker
   */
  private static final String EOL = System.getProperty("line.separator");

  /**
   * File separator
   */
  private static final String FS = System.getProperty("file.separator");

  /**
   * Configuration object that is passed in the constructor  
   */
  private final ABSConfiguration config;

  /**
   * Filename filter for 'AB'. Will accept only filenames ending
   * with '.ab'.
   */

  private final FileExtensionFilter abFileExtensionFilter;

  /**
   * Polling interval in seconds.
   */

  private final int pollingInterval;

  /**
   * Time when the next polling has to take place.
   */

  private final Date nextPollingTime;

  /**
   * Date format used for logging the next polling time.
   */

  private final SimpleDateFormat dateFormat =
    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

  private final File submissionDir;

  private final File processingDir;

  private final File scheduledDir;

  private final File failureDir;

  private final File condorDir;
  
  /**
   * number of extensions in FITS files which should be coming from NGAS
   */
  
  private final int numExtensions;
  
  /**
   * List of pending files.
   */
  
  List<String> pendingFiles;
  
  /**
   * Data products DAO object, for querying for file-db relationship
   */
  
  private DataProductsDAO dpDAO;
  
  /**
   * Constructor.
   *
   * @param config The ABSConfiguration object.
   *
   * @throws NullPointerException if a key is missing from config
   * @throws DAOException if the data products DAO cannot be created
   */
   
  public ABSTask(ABSConfiguration config)
    throws IllegalArgumentException, NullPointerException, DAOException {

    super(classLogName, 1, config.getInteger("abs.polling.interval"));
    this.config = config;

    final String methodLogName = classLogName + "::ABSTask()";
    logger.trace(methodLogName);   
    
    submissionDir =
      new File(config.getString("abs.submission.dir"));
    processingDir =
      new File(config.getString("abs.processing.dir"));
    scheduledDir =
      new File(config.getString("abs.scheduled.dir"));
    failureDir =
      new File(config.getString("abs.failure.dir"));      
    condorDir =
      new File(config.getString("abs.condor.dir"));
    numExtensions = config.getInteger("abs.num.fits.extensions");
    
    abFileExtensionFilter = new FileExtensionFilter(".ab");
    pollingInterval = config.getInteger("abs.polling.interval");
      
    dpDAO = config.getDataProductsDAO();
      
    // Set to the current time, so the first call to process() polls immediately.
    nextPollingTime = new Date();

  }

  /**
   * Check whether this Task can process the Message. <i>At the moment,
   * this method always returns false.</i>
   *
   * @param message Message The Message to process.
   *
   * @return boolean Always false.
   */

  @Override
  protected boolean canProcessMessage(Message message) {

    final String methodLogName = classLogName + "::canProcessMessage()";

    logger.debug(methodLogName +
      " - cannot process message [" + message.getMessageTypeString() + "].");

    // Always false, so incoming messages are never consumed here. process() leaves them in its
    // list and adds its own file requests to the same list.
    return false;
  }

  /**
   * Polls the submission and processing directories for ABs, requests
   * missing files and submits complete ABs to condor.
   *
   * @param msgList a list of messages (possibly empty)
   */

  @Override
  protected void process(List<Message> msgList) {

    final String methodLogName = classLogName + "::process()";
    logger.debug(methodLogName);

    // Note that we assume that msgList.size() is zero.
    // We just do a sanity check.

    if (msgList.size() != 0) {

      logger.warn(methodLogName + " - " + msgList.size() +
        " unexpected message" + (msgList.size() != 1 ? "s" : "") +
        " will be forwarded to the next task.");
    }
 
    // Check whether we need to do polling

    if (System.currentTimeMillis() < nextPollingTime.getTime()) {

      // No, it is too early

      logger.debug(methodLogName + " - nothing to do yet.");
      return;
    }
    // The next polling time is shortly in the future
    nextPollingTime.setTime(System.currentTimeMillis()+pollingInterval*1000);

    logger.debug(methodLogName + " - next polling time: " +
      dateFormat.format(nextPollingTime) + ".");
    
    File[] abArray = submissionDir.listFiles(abFileExtensionFilter);
    
    for (File abFile: abArray) {
    	logger.debug(methodLogName + " - received incoming AB " + abFile.getName());
    	AssociationBlock ab = null;
    	try {    		
    		ab = new AssociationBlock(abFile);
    		// Only files that are neither on disk nor virtual need a data products id. The virtual
    		// entries written by createJoinAB are skipped here.
    		for (ABFile file: ab.getMcalibFiles()) {
    			if (!file.exists() && !file.isVirtual()) {    				
    				String dpId = dpDAO.getDpId(file.getName());
    				// An unknown file name is turned into a DAOException, so it takes the same
    				// failure-directory path as a database error.
    				if (dpId == null)
    					throw new DAOException("No info found about file "+ file.getName());
    				file.setId(dpId);				
    			}
    		}
    	} catch (DomainException e) {
    		logger.error(methodLogName + " - " + e.getMessage());
    		logger.info(methodLogName + " - moving AB " + abFile.getName() + " to " + failureDir.getAbsolutePath());
    		FileSystemOperations.moveToDir(abFile, failureDir);
    		continue;
    	} catch (DAOException e) {
    		logger.error(methodLogName + " - " + e.getMessage());
    		logger.info(methodLogName + " - moving AB " + abFile.getName() + " to " + failureDir.getAbsolutePath());
    		FileSystemOperations.moveToDir(abFile, failureDir);
    		continue;    		
    	}
		// Missing files are requested by adding them to msgList. The AB still moves to processing,
		// where it waits until complete.
		List<ABFile> toBeRequested = ab.getMissingFiles();
    	for (ABFile abf : toBeRequested) {
    		logger.info(methodLogName + " - requesting file " + abf.getId());
    		msgList.add(abf);
    	}
		logger.debug(methodLogName + " - moving AB " + abFile.getName() + " to " + processingDir.getAbsolutePath());
		FileSystemOperations.moveToDir(abFile, processingDir);
    }
    
    // Now check the 'processing' directory and submit the complete ABs
    // to condor.
    abArray = processingDir.listFiles(abFileExtensionFilter);
    for (File abFile: abArray) {
    	logger.debug(methodLogName + " - received processing AB " + abFile.getName());    	
    	AssociationBlock ab = null;
    	try {    		
    		ab = new AssociationBlock(abFile);
    	} catch (DomainException e) {
    		logger.error(methodLogName + " - " + e.getMessage());
    		logger.info(methodLogName + " - moving AB " + abFile.getName() + " to " + failureDir.getAbsolutePath());
    		FileSystemOperations.moveToDir(abFile, failureDir);
    		continue;
    	}
    	if (ab.isComplete()) {
    		logger.info("AB [" + ab.getAbName() + "] is complete");
    		try {
    			// Join ABs reuse the working directory named inside them. Any other AB gets a
    			// fresh working directory in submitProcessAbToCondor.
    			if (abFile.getName().contains("join"))
    				submitJoinAbToCondor(ab.getAbName(), ab.getWorkingDir());
    			else    				
    				submitProcessAbToCondor(ab.getAbName());
    			logger.info("AB [" + ab.getAbName() + "] submitted to condor");
    			logger.debug(methodLogName + " - moving AB " + abFile.getName() + " to " + scheduledDir.getAbsolutePath());
    			FileSystemOperations.moveToDir(abFile, scheduledDir);
    		} catch (DomainException e) {
    			// On a submission error the AB is not moved, so it is retried on the next poll.
    			logger.error(methodLogName + " - " + e.getMessage());
    		} catch (ApplicationException e) {
    			// Its jobs are submitted but its join AB could not be written: not retried.
    			logger.error(methodLogName + " - " + e.getMessage());
    			logger.info(methodLogName + " - moving AB " + abFile.getName() + " to " + failureDir.getAbsolutePath());
    			FileSystemOperations.moveToDir(abFile, failureDir);
    		}      			
    	} else 
    		logger.debug("AB [" + ab.getAbName() + "] is incomplete");
    }
    
  }
  
  /**
   * Submits a join AB to condor.
   * @param abName
   * @param workingDir
   */
  private void submitJoinAbToCondor(String abName, String workingDir) throws DomainException {
	  final String methodLogName = classLogName + "::submitJoinAbToCondor()";
	  logger.trace(methodLogName);   	
	  CondorSubmit.submitJoinAbToCondor(abName, config.getString("abs.commands.condor.submit"), 
			  config.getString("abs.condor.user"), config.getString("abs.commands.join.ab"), workingDir,
			  config.getInteger("abs.default.join.priority"));   
  }
  
  /**
   * This method shall take a 'processing' AB, prepare for its execution and submit it to condor.
   * @param abName
   */
  private void submitProcessAbToCondor(String abName) throws DomainException, ApplicationException {
	  final String methodLogName = classLogName + "::submitProcessAbToCondor()";
	  logger.trace(methodLogName);
 	  // Create working directory 	  
	  String workingDir = condorDir.getAbsolutePath()+FS+abName+"_"+System.currentTimeMillis();	  
	  logger.debug(methodLogName+" - creating working directory "+workingDir);
	  if (!(new File(workingDir)).mkdir() )
		  throw new DomainException("Failed to create working directory "+workingDir);

	  CondorSubmit.submitProcessAbToCondor(abName, numExtensions, config.getString("abs.commands.condor.submit"), 
			  config.getString("abs.condor.user"), config.getString("abs.commands.process.ab"), workingDir,
			  config.getInteger("abs.default.process.priority"));
	  // The join AB is written only after the condor submission returned without an exception. It
	  // goes into the submission directory, so the next poll picks it up like any other AB.
	  createJoinAB(abName, numExtensions, workingDir);
  }
  
  /**
   * Writes the join AB for the given AB into the submission directory.
   * @param abName
   * @param numExtensions
   * @param workingDir
   * @throws ApplicationException
   */
  private void createJoinAB(String abName, int numExtensions, String workingDir) throws ApplicationException {
	// Example: "obs.ab" gives "<submission>/obs_join.ab", and "obs" gives
	// "<submission>/obs_join.ab" too. A name whose only ".ab" is at index 0 keeps the whole name.
	String joinAbFilename = (abName.lastIndexOf(".ab") > 0) ? 
			submissionDir.getAbsolutePath()+FS+abName.substring(0,abName.lastIndexOf(".ab"))+"_join.ab" : 
			    submissionDir.getAbsolutePath()+FS+abName+"_join.ab";
 	File abFile = new File(joinAbFilename);	
 	try (FileWriter out = new FileWriter(abFile)) {	      
		out.write("AB_NAME "+abName+" "+EOL);
		out.write("RECIPE join"+EOL);
		out.write("WORKING_DIR "+workingDir+EOL);
		// One virtual entry per extension, numbered from 1 to numExtensions.
		for (int extNum=1;extNum<=numExtensions;extNum++){
			// Example: AB "obs.ab", extension 3 gives "<workingDir>/obs.ab.03.done 0". %02d pads
			// to two digits; extension numbers of 100 or more print three.
			String doneFilename = workingDir+FS+abName+"."+String.format("%02d", extNum)+".done 0"; 
			out.write("MCALIB VIRTUAL "+doneFilename+EOL);
		}	
	} catch (IOException e) {
		// A partial join AB would be taken as complete before all its extensions are.
		abFile.delete();
		throw new ApplicationException(e.getMessage());
	} 
  }
}
