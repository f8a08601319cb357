/*
 * Checks that CondorJob.submit() raises DomainException when the executable is empty, when the
 * submit command exits with a failure, or when the command cannot be run, and that a valid
 * submission succeeds. The submit() helper turns each outcome into the exception's message, or
 * into null on success.
 */
package org.renvivel.bet.abscheduler.domain;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CondorJobTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String submit(String executable, String submitCommand)
    {
        try
        {
            new CondorJob("ab.01", tmp.getRoot().getPath(), executable, "-a ab", submitCommand).submit();
            return null;
        }
        catch (DomainException e)
        {
            return e.getMessage();
        }
    }

    @Test
    public void failedSubmissionsRaiseDomainException()
    {
        String condorSubmit = new File("stubs/condor_submit").getAbsolutePath();
        // An empty executable is refused before any ab.01.cmd file is written to the job folder.
        assertTrue(submit("", condorSubmit).contains("Executable"));
        assertFalse(new File(tmp.getRoot(), "ab.01.cmd").exists());
        String message = submit("/no/such/executable", condorSubmit);
        // The condor_submit script under stubs exits with status 1 for a missing executable, and
        // the message reports that status.
        assertTrue(message, message.contains("Exit status [1]"));
        message = submit("/bin/true", "/no/such/command");
        assertTrue(message, message.startsWith("Failed to execute command"));
        // This check relies on /bin/true, so the test needs a Unix-like system.
        if (submit("/bin/true", condorSubmit) != null)
            fail("a working submission failed");
    }
}
