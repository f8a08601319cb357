/*
 * Loads and validates the scheduler's settings, then prepares what the rest of the scheduler reads
 * from it. configure runs fixed steps in order: command line, optional version/help output and
 * process exit, the properties file named on the command line, system properties, consistency
 * checks, and finally the working directories. Each later source overrides the earlier one, and
 * the first failing step makes configure return false. checkConfiguration also parses the NGAS
 * host list, so getNgasHosts is only meaningful after configure succeeds. The data products DAO is
 * built lazily, once, from the database settings.
 */
package org.renvivel.bet.abscheduler;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.renvivel.bet.abscheduler.domain.HostPort;
import org.renvivel.util.configuration.Configuration;
import org.renvivel.util.dal.DAOException;
import org.renvivel.util.dal.DataProductsDAO;
import org.renvivel.util.dal.DataProductsDAOSyb;
import org.renvivel.util.filesystem.FileSystemOperations;

public class ABSConfiguration extends Configuration {

  static final Logger logger = Logger.getLogger(ABSConfiguration.class);

  private static final String classLogName = "ABSConfiguration";

  /**
   * Path to the meta-configuration file
   */

  private static final String META_CONFIGURATION_PATH = "org/renvivel/bet/abscheduler/ABSMetaConfiguration.properties";

  /**
   * Set only by checkConfiguration from abs.ngas.hosts; null until configure has passed that step,
   * and replaced each time the check runs.
   */
  private HostPort[] ngasHosts;

  /**
   * Built on first call to getDataProductsDAO and then reused for every later caller.
   */
  private DataProductsDAO d_dpDAO = null;

  public ABSConfiguration() {

    super(META_CONFIGURATION_PATH);

    final String methodLogName = classLogName + "::ABSConfiguration()";
    logger.trace(methodLogName);
  }

  /**
   * Returns false as soon as one step fails, so a false result means later steps (including
   * directory checks) were not run.
   */
  public boolean configure(String[] arguments) {

    final String methodLogName = classLogName + "::configure()";
    logger.trace(methodLogName);

    // We immediately print the version number

    logVersionMessage(Level.INFO);

    // We parse the command line for options (help and version output)
    // or to read from file

    if (!parseCommandLine(arguments)) {
      logger.error(methodLogName + " - command line parsing failed.");
      printCommandLineHelpMessage();
      return false;
    }
    logger.info(methodLogName + " - command line parsing complete.");

    // The flag lets both the version and the help message be printed in a single run before
    // exiting.
    boolean exitNow = false;

    if (getBoolean("abs.version")) {
      logger.info(methodLogName + " - version message requested.");
      exitNow = true;
      printVersionMessage();
    }

    // If the help message has been asked for, we just print it and exit

    if (getBoolean("abs.help")) {

      logger.info(methodLogName +
        " - command line help message requested.");

      exitNow = true;
      printCommandLineHelpMessage();
    }

    if (exitNow) {

      logger.info("ABScheduler: exiting normally.");
      // Ends the JVM, so callers never see a return value when version or help was requested.
      System.exit(0);
    }

    // Now load configuration from application properties file
    // (will override defaults coming from meta-configuration)

    if (!valueAvailable("abs.configuration.file.path")) {
        logger.error(methodLogName + " - no configuration file was specified.");
        return false;
    }

    File configurationFile =
      new File(getString("abs.configuration.file.path"));

    if (!loadApplicationProperties(configurationFile)) {
      logger.error(methodLogName + " - unable to configure from file [" +
        configurationFile + "].");
      return false;
    }

    logger.info(methodLogName + " - configuration file [" +
      configurationFile + "] loaded.");

    // Now load system properties. These will override properties read from
    // the file.

    if (!loadSystemProperties()) {
      logger.error(methodLogName +
        " - unable to configure from system properties.");
      return false;
    }

    logger.info(methodLogName + " - system properties loaded.");

    logger.info(methodLogName + " - internal configuration complete.");

    // We check the consistency of the the configuration

    if (!checkConfiguration()) {
      logger.error(methodLogName + " - configuration check failed.");
      return false;
    }

    logger.info(methodLogName + " - configuration check passed.");

    // Logged only after the check passes, so the logged values are the validated ones.
    logConfiguration(Level.INFO);

    // We make sure that the directories that we need are in place

    if (!requireDirectories()) {

      logger.error(methodLogName +
        " - required directory not available.");

      return false;
    }

    logger.info(methodLogName +
      " - all required directories are in place.");

    logger.info(methodLogName + " - configuration complete.");

    return true;
  }

  /**
   * Make sure that required directories are in place.
   *
   */

  private boolean requireDirectories() {

    final String methodLogName = classLogName + "::requireDirectories()";
    logger.trace(methodLogName);

    // Five directory paths come from configuration keys; the same keys are read again by ABSTask.
    File absSubmissionDir = new File(getString("abs.submission.dir"));
    File absProcessingDir = new File(getString("abs.processing.dir"));
    File absScheduledDir = new File(getString("abs.scheduled.dir"));
    File absCondorDir = new File(getString("abs.condor.dir"));
    File absFailureDir = new File(getString("abs.failure.dir"));

    // We make sure that the main directories are in place.

    boolean ret = FileSystemOperations.requireDirectory(absSubmissionDir, true) &&
    FileSystemOperations.requireDirectory(absProcessingDir, true) &&
    FileSystemOperations.requireDirectory(absScheduledDir, true) &&
    FileSystemOperations.requireDirectory(absCondorDir, true) &&
    FileSystemOperations.requireDirectory(absFailureDir, true);

    // Then we make sure that all these extra-paths are fine

    ret = ret && checkDirectory(absSubmissionDir) &&
    checkDirectory(absProcessingDir) &&
    checkDirectory(absScheduledDir) &&
    checkDirectory(absCondorDir) &&
    checkDirectory(absFailureDir);

    return ret;
  }

  /**
   * We make a few extra checks on top of checks from
   * Configuration.
   */

  @Override
  protected synchronized boolean checkConfiguration() {

    final String methodLogName = classLogName + "::checkConfiguration()";
    logger.trace(methodLogName);

    logger.debug(methodLogName + " - checking configuration.");

    // The base checks run first; if they fail, none of the checks below are run.
    if (!super.checkConfiguration()) {
      logger.error(methodLogName + " - basic configuration check failed.");
      return false;
    }
    
    logger.debug(methodLogName + 
      " - basic configuration check passed.");


    // Polling interval must be > 0

    int pollingInterval = getInteger("abs.polling.interval");
    // Zero or negative values are rejected; ABSTask treats this value as seconds between polls.
    if (pollingInterval <= 0) {
      logger.error(methodLogName +
        " - abs.polling.interval must be > 0, not " + 
          pollingInterval);
      return false;
    }

    // Number of FITS extensions must be > 0

    int numFitsExtensions = getInteger("abs.num.fits.extensions");
    if (numFitsExtensions <= 0) {
      logger.error(methodLogName +
        " - abs.num.fits.extensions must be > 0, not " + 
          numFitsExtensions);
      return false;
    }

    // At least one valid ngas host must be configured

    String addrArray []= getString("abs.ngas.hosts").split(" +");
    // The split is on runs of spaces, so "h1  h2" gives two entries; a leading space gives an
    // empty first entry, which is passed to HostPort like any other. Entries that fail to parse
    // are logged and skipped, so the check passes as long as one entry parses.
    List<HostPort> hosts = new ArrayList<HostPort>();
    for (int i = 0; i < addrArray.length; i++)
      try {
        hosts.add(new HostPort(addrArray[i]));
      } catch (ParseException e) {
        logger.error(methodLogName + " - " + e.getMessage());
      }

    if (hosts.size() == 0) {
      logger.error(methodLogName + " - no valid ngas host configured in " + 
        "abs.ngas.hosts ");
      return false;
    }
    // Only successfully parsed hosts are kept, in their configured order.
    ngasHosts = hosts.toArray(new HostPort[0]);
    
    return true;
  }


  /**
   * Checks that a directory exists and is readable, writable and
   * traversable.
   */

  private boolean checkDirectory(File path) {
    
    final String methodLogName = classLogName + "::checkDirectory()";
    logger.trace(methodLogName);

    // Checks run in order (exists, is a directory, readable, writable, traversable) and stop at
    // the first failure, which is the one logged.
    if(false == path.exists()) {

      final String message =
        "directory " + path + " does not exist.";

      logger.error(methodLogName + " - " + message);

      return false;
    }

    if(false == path.isDirectory()) {

      final String message =
        "directory " + path + " is not a directory.";

      logger.error(methodLogName + " - " + message);

      return false;
    }
	
    if(false == path.canRead()) {

      final String message =
        "directory " + path + " is not readable.";

      logger.error(methodLogName + " - " + message);

      return false;
    }
	
    if(false == path.canWrite()) {

      final String message =
        "directory " + path + " is not writable.";

      logger.error(methodLogName +
        " - " + message);

      return false;
    }

    // Traversal is tested by checking that the path followed by the separator and "." exists, used
    // here in place of an execute-permission check.
    if(false == new File(path.getAbsolutePath() + File.separatorChar + ".").exists()) {

      final String message =
        "directory " + path + " is not executable.";

      logger.error(methodLogName +
        " - " + message);

      return false;
    }

    logger.debug(methodLogName + " directory " + path + " was successfully checked.");

    return true;
  }

  public String getStagingDir() {
	  return getString("abs.staging.dir");
  }

  public HostPort[] getNgasHosts() {

    return ngasHosts;
  }
  
  /**
   * Synchronized so concurrent first calls create a single instance. If the constructor throws
   * DAOException the field stays null and the next call tries again.
   */
  public synchronized DataProductsDAO getDataProductsDAO() 
    throws DAOException {
	  
	  final String methodLogName = classLogName + "::getDataProductsDAO()";
	  logger.trace(methodLogName);
	  
	  if(d_dpDAO == null) {
		  logger.debug(methodLogName + " - DAO not existing, creating it");
		  		  
		  String url = getString("abs.database.url");
		  String user = getString("abs.database.username");
		  String password = getString("abs.database.password");
		  String table = getString("abs.database.table");
		  
		  d_dpDAO = new DataProductsDAOSyb(url, user, password, table);
	  }
	  
	  return d_dpDAO;
  }

  
  /**
   * Just for test purposes.
   */

  public static void main(String[] args) {

    ABSConfiguration config = new ABSConfiguration();

    if (!config.configure(args))
      return;

    System.out.println(config.getInteger("abs.polling.interval"));
    System.out.println(config.getStagingDir());

    // Not null here, because a successful configure has run checkConfiguration, which fills the
    // array.
    HostPort[] hpArray = config.getNgasHosts();

    for (int i = 0; i < hpArray.length; i++) {

      HostPort hp = hpArray[i];

      System.out.println("host [" + hp.getHost() +
        "] port [" + hp.getPort() + "]");
    }
  }
}
