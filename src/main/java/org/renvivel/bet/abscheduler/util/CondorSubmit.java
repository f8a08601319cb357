/*
 * Builds and submits batch jobs for an association block through CondorJob with the given
 * priority. It submits either one or several process jobs, chosen by an extension count, or one
 * join job.
 */
package org.renvivel.bet.abscheduler.util;

import org.apache.log4j.Logger;
import org.renvivel.bet.abscheduler.domain.CondorJob;
import org.renvivel.bet.abscheduler.domain.DomainException;

public class CondorSubmit
{
    static final Logger logger = Logger.getLogger(CondorSubmit.class);
    private static final String classLogName="CondorSubmit";

    public static void submitProcessAbToCondor(String abName, int numExt, String submitCommand, String username, String executable, String workingDir, int priority) throws DomainException
    {
        String methodLogName=classLogName+"::submitProcessAbToCondor()";
        logger.trace(methodLogName);
        // In case of a single processing job, the jobs are labeled with abname.cmd
        if (numExt <= 1) {
            // Zero or negative counts also take this path, with an extension argument of 0.
            String arguments = "-a "+abName+" -u "+username+" -e 0";
            CondorJob job = new CondorJob(abName, workingDir, executable, arguments, submitCommand);
            job.setPriority(priority);
            job.submit();
        } else {
            // In case of multiple processing jobs, the jobs are labeled with abname.01.cmd, abname.02.cmd, ...
            // loop through number of extensions
            for (int extNum = 1; extNum <= numExt; extNum++) {
                // the extension must be 2 digit (pad with leading 0)
                String formattedExtNum = String.format("%02d", extNum);
                // For numExt 3 this submits abName.01, abName.02 and abName.03 in order, and %02d
                // sets only a minimum width, so extension 100 gives "100". A failing submit throws
                // and leaves the later extensions unsubmitted, while the earlier ones stay
                // submitted.
                String jobName = abName+"."+formattedExtNum;
                String arguments = "-a "+abName+" -u "+username+" -e "+formattedExtNum;
                CondorJob job = new CondorJob(jobName, workingDir, executable, arguments, submitCommand);
                job.setPriority(priority);
                job.submit();
            }
        }
    }

    public static void submitJoinAbToCondor(String abName, String submitCommand, String username, String executable, String workingDir, int priority) throws DomainException
    {
        String methodLogName=classLogName+"::submitJoinAbToCondor()";
        logger.trace(methodLogName);
        // The join job writes abName.join.cmd and, unlike the process jobs, passes no -e argument.
        String jobName=abName+".join";
        String arguments = "-a "+abName+" -u "+username;
        CondorJob job = new CondorJob(jobName, workingDir, executable, arguments, submitCommand);
        job.setPriority(priority);
        job.submit();
    }
}
