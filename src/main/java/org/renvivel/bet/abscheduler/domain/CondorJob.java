/*
 * Describes one batch job and submits it. The constructor derives the submit-file path, and from
 * it the output, error and log paths, from a directory and a job name. save writes those paths and
 * fixed settings as key = value lines, and submit writes that file and then runs the configured
 * submit command on it. Priority is read only when the file is written, so setPriority must come
 * before submit, and every failure surfaces as DomainException.
 */
package org.renvivel.bet.abscheduler.domain;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.renvivel.util.misc.SystemCommand;

public class CondorJob
{
    static final Logger logger = Logger.getLogger(CondorJob.class);
    private static final String classLogName="CondorJob";

    static final String EOL = System.getProperty("line.separator");
    static final String FS = System.getProperty("file.separator");

    private final String filename;
    /**
     * These fixed settings are written unchanged by save, and no constructor or setter alters
     * them.
     */
    private final String universe="vanilla";
    private final String output;
    private final String error;
    private final String log;
    private final String shouldTransferFiles="NO";
    private final String notification="NEVER";
    private final String initialDir;
    private final String executable;
    private final String arguments;
    private final String submitCommand;
    private int priority=0;

    public CondorJob(String name, String initialDir, String executable, String arguments, String submitCommand)
    {
        // For name "job" and initialDir "/w" the file is "/w/job.cmd", with output
        // "/w/job.cmd.out", error "/w/job.cmd.err" and log "/w/job.cmd.log". Nothing checks that
        // the directory exists until save opens the file.
        this.filename = initialDir + FS + name +".cmd";
        this.output = this.filename + ".out";
        this.error = this.filename + ".err";
        this.log = this.filename + ".log";
        this.initialDir = initialDir;
        this.executable = executable;
        this.arguments = arguments;
        this.submitCommand = submitCommand;
    }

    /**
     * Creates or truncates the file at filename and writes one line per setting, with the queue
     * line last. Try-with-resources closes the writer even when a write fails, and the IOException
     * goes to the caller.
     */
    private void save() throws IOException
    {
        try (FileWriter out = new FileWriter(new File(this.filename)))
        {
            out.write("universe = "+universe + EOL);
            out.write("executable = "+executable + EOL);
            out.write("output = "+output + EOL);
            out.write("error = "+error + EOL);
            out.write("log = "+log + EOL);
            out.write("arguments = "+arguments + EOL);
            out.write("should_transfer_files = "+shouldTransferFiles + EOL);
            out.write("initialdir = "+initialDir + EOL);
            out.write("notification = "+notification + EOL);

            out.write("priority = "+priority + EOL);
            out.write("queue" + EOL);
        }
    }
    
    public void submit() throws DomainException
    {
        String methodLogName=classLogName+"::submit()";
        logger.trace(methodLogName);
        // The check runs before anything is written, so an empty executable leaves no submit file
        // behind.
        if (this.executable==null || this.executable.length()==0)
            throw new DomainException("Executable must not be null");
        
        // save condor submission file
        try
        {
            save();
        }
        catch (IOException e)
        {
            // The IOException's own message is dropped, and only the path reaches the
            // DomainException.
            throw new DomainException("Failed to write condor submission file "+this.filename);
        }
        
        // The single command string for SystemCommand is the submit command, one space, then the
        // submit-file path.
        String commandStr = this.submitCommand+" "+this.filename;
        SystemCommand command = new SystemCommand(commandStr);
        try
        {
            command.execute();
            String stdout = command.getStandardOutputString();
            String stderr = command.getStandardErrorString();
            // Both streams are logged only when non-empty and before the exit status is checked,
            // so a failed submission's output still reaches the debug log.
            if (stdout.length()>0)
                logger.debug(methodLogName + " - [STDOUT] " + stdout);
            if (stderr.length()>0)
                logger.debug(methodLogName + " - [STDERR] " + stderr);
            // A non-zero exit throws here, but the handler below catches that exception and
            // rewraps it, so its message ends up inside the Error [...] text.
            if (command.getExitStatus()!=0)
                throw new DomainException("Failed to execute command ["+commandStr+"]. Exit status ["+command.getExitStatus()+"]");
            logger.debug(methodLogName + " - command successfully executed.");
        }
        catch (Exception cmde)
        {
            throw new DomainException("Failed to execute command ["+commandStr+"]. Error ["+cmde.getMessage()+"]");
        }
    }
    
    /**
     * @return the submitCommand
     */
    public String getSubmitCommand()
    {
        return submitCommand;
    }

    /**
     * @return the executable
     */
    public String getExecutable()
    {
        return executable;
    }

    /**
     * @return the arguments
     */
    public String getArguments()
    {
        return arguments;
    }

    /**
     * @return the priority
     */
    public int getPriority()
    {
        return priority;
    }

    /**
     * @param priority the priority to set
     */
    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    /**
     * @return the filename
     */
    public String getFilename()
    {
        return filename;
    }

    /**
     * @return the universe
     */
    public String getUniverse()
    {
        return universe;
    }

    /**
     * @return the output
     */
    public String getOutput()
    {
        return output;
    }

    /**
     * @return the error
     */
    public String getError()
    {
        return error;
    }

    /**
     * @return the log
     */
    public String getLog()
    {
        return log;
    }

    /**
     * @return the shouldTransferFiles
     */
    public String getShouldTransferFiles()
    {
        return shouldTransferFiles;
    }

    /**
     * @return the initialDir
     */
    public String getInitialDir()
    {
        return initialDir;
    }

    /**
     * @return the notification
     */
    public String getNotification()
    {
        return notification;
    }
    
    /* Test only*/
    public static void main(String[] args)
    {
        // Uses /bin/true as the submit command, so the command step exits 0 without queueing
        // anything, while the submit file is still written under initialDir.
        String abname = "pippo.ab";
        String initialDir="/diskb/someuser/abscheduler/condor";
        String executable="/bin/sleep";
        String arguments="10";
        String submitCommand="/bin/true";
        CondorJob job = new CondorJob(abname, initialDir, executable, arguments, submitCommand);
        try
        {
            job.submit();
        }
        catch (DomainException e)
        {
            e.printStackTrace();
        }
    }
}
