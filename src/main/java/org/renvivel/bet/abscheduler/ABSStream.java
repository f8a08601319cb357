/*
 * Builds the scheduler's processing stream by pushing three modules in a fixed order: a cross-over
 * module, a file-retrieving module and the module holding ABSTask. A configured ABSConfiguration
 * is required, and a failure to build ABSTask surfaces as ApplicationException. main sets up
 * logging, configures, builds the stream and opens it.
 */
package org.renvivel.bet.abscheduler;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.renvivel.util.dal.DAOException;
import org.renvivel.util.stream.CrossOverTask;
import org.renvivel.util.stream.HoldingTask;
import org.renvivel.util.stream.Module;
import org.renvivel.util.stream.Stream;
import org.renvivel.util.stream.SystemPassThroughTask;

/**
 * This class builds the stream for ABS
 *
 */

public class ABSStream extends Stream {

  static final Logger logger = Logger.getLogger(ABSStream.class);

  private static final String classLogName = "ABSStream";

  /**
   * Our stream is composed of a CrossOverTask, a FileRetrievingTask
   * and an ABSTask.
   */

  ABSStream(ABSConfiguration config) throws ApplicationException {

    final String methodLogName = classLogName + "::ABSStream()";

    logger.debug(methodLogName +
      " - initialising ABS stream.");

    // A null config is rejected with an unchecked IllegalArgumentException rather than
    // ApplicationException.
    if (config == null) {

      final String message = "config must not be null.";
      logger.fatal(methodLogName +
        " - " + message);

      throw new IllegalArgumentException(methodLogName +
        " - " + message);
    }

    // The cross-over one is needed to make messages flowing from one module
    // to the one below.

    push(new Module(new CrossOverTask(), new SystemPassThroughTask()));
    logger.debug(methodLogName +
      " - pushed CrossOverTask");

    // Pushed second, between the cross-over module and ABSTask, and given no second task.
    push(new Module(new FileRetrievingTask(config), null));
    logger.debug(methodLogName +
      " - pushed FileRetrievingTask");

    try {
      // ABSTask obtains the data products DAO in its constructor, so a DAOException is wrapped
      // here, keeping only its message.
      push(new Module(new ABSTask(config),
      new HoldingTask()));
    } catch (DAOException e) {
       throw new ApplicationException(e.getMessage());
     }

    logger.debug(methodLogName +
      " - pushed ABSTask");
  }

  public static void main(String[] args) {

    BasicConfigurator.configure();

    // The whole util package logs at INFO, while its filesystem subpackage is set to TRACE, which
    // overrides the parent level for that subtree.
    Logger utilLogger = Logger.getLogger("org.renvivel.util");
    utilLogger.setLevel(Level.INFO);

    Logger fsLogger = Logger.getLogger("org.renvivel.util.filesystem");
    fsLogger.setLevel(Level.TRACE);

    ABSConfiguration config = new ABSConfiguration();

    // configure may also end the JVM when help or version output is requested.
    if (!config.configure(args))
      return;

    try {

      ABSStream stream = new ABSStream(config);
      stream.open();
    } catch (ApplicationException e) {
      e.printStackTrace();
    }
  }
}
