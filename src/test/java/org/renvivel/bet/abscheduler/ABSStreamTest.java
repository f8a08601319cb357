/*
 * Runs ABSStream from start to finish. An in-memory H2 database provides the data_products table,
 * and an ArchiveServer in this JVM serves a temporary folder on a free port. AB files are dropped
 * into the submission folder, and the tests then wait for their results in the scheduled, failure,
 * processing, condor and data folders. A third test checks that a database URL that cannot be
 * reached fails when the stream is constructed.
 */
package org.renvivel.bet.abscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;

import ngas.ArchiveServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The scheduler's stream at work: H2 for the database, the NGAS archive stand-in in this JVM, the
 * condor, process and join stand-ins of stubs/.
 */
public class ABSStreamTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Only the first test starts an archive, so stopArchive() checks for null.
     */
    private ArchiveServer archive;

    @After
    public void stopArchive()
    {
        if (archive != null)
            archive.stop();
    }

    /**
     * Asserts that configure() succeeds, so a setup fault stops the test here.
     */
    private ABSConfiguration configure(String... overrides) throws Exception
    {
        ABSConfiguration config = new ABSConfiguration();
        assertTrue(config.configure(new String[] { "-c", Settings.write(tmp.getRoot(), overrides).getPath() }));
        return config;
    }

    private void write(File file, String... lines) throws Exception
    {
        Files.write(file.toPath(), Arrays.asList(lines));
    }

    @Test(timeout = 90000)
    public void abGoesThroughArchiveCondorAndJoin() throws Exception
    {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this connection closes, so
        // the stream's own connection to the same name still sees the table and the row.
        try (Connection db = DriverManager.getConnection("jdbc:h2:mem:abs;DB_CLOSE_DELAY=-1", "sa", "");
            Statement sql = db.createStatement())
        {
            sql.execute(new String(getClass().getResourceAsStream("/sql/data_products.sql").readAllBytes()));
            sql.execute("INSERT INTO data_products VALUES ('MASTER_BIAS.fits', 'MB_0001')");
        }
        // RAW_002 is stored only with .fz appended, and the master bias only under its id MB_0001.
        // The test later expects data/MASTER_BIAS.fits to hold "bias", so the file is fetched by
        // id and saved under its name.
        File store = tmp.newFolder("archive");
        write(new File(store, "RAW_001.fits"), "raw1");
        write(new File(store, "RAW_002.fits.fz"), "raw2");
        write(new File(store, "MB_0001"), "bias");
        int port;
        // Port 0 asks for any free port. The socket is closed before the archive binds the same
        // port.
        try (ServerSocket socket = new ServerSocket(0))
        {
            port = socket.getLocalPort();
        }
        archive = new ArchiveServer(port, store);
        archive.start();
        ABSConfiguration config = configure("abs.ngas.hosts", "localhost:" + port);
        new File(tmp.getRoot(), "staging").mkdir();
        ABSStream stream = new ABSStream(config);
        stream.open();

        File data = tmp.newFolder("data");
        File submission = new File(tmp.getRoot(), "submission");
        // obs1 names two raw files and a real master calibration, all of which the archive has.
        write(new File(submission, "obs1.ab"), "AB_NAME obs1.ab", "RAWFILE RAW_001.fits " + data,
            "RAWFILE RAW_002.fits " + data, "MCALIB REAL MASTER_BIAS.fits " + data);
        // LATE.fits is not in the archive yet, so late.ab is expected to wait in processing.
        write(new File(submission, "late.ab"), "AB_NAME late.ab", "RAWFILE LATE.fits " + data);
        // NONE.fits has no data_products row, and bad.ab names no files at all; the test expects
        // both in failure.
        write(new File(submission, "unknown.ab"), "AB_NAME unknown.ab", "MCALIB REAL NONE.fits " + data);
        write(new File(submission, "bad.ab"), "AB_NAME bad.ab", "RECIPE a b");

        File scheduled = new File(tmp.getRoot(), "scheduled");
        Settings.waitFor(() -> new File(scheduled, "obs1_join.ab").exists(), 30);
        assertTrue(new File(data, "RAW_001.fits").exists());
        assertTrue(new File(data, "RAW_002.fits.fz").exists());
        assertEquals("bias", Files.readString(new File(data, "MASTER_BIAS.fits").toPath()).trim());
        assertTrue(new File(scheduled, "obs1.ab").exists());
        assertTrue(new File(scheduled, "obs1_join.ab").exists());
        assertTrue(new File(tmp.getRoot(), "failure/unknown.ab").exists());
        assertTrue(new File(tmp.getRoot(), "failure/bad.ab").exists());
        // Exactly one work folder is expected, because only obs1 reached the submit step by then.
        File[] work = new File(tmp.getRoot(), "condor").listFiles();
        assertEquals(1, work.length);
        for (String name : new String[] { "01.cmd", "02.cmd", "01.done", "02.done", "join.cmd" })
            assertTrue(name, new File(work[0], "obs1.ab." + name).exists());

        // The missing raw file is asked for again until the archive has it.
        assertTrue(new File(tmp.getRoot(), "processing/late.ab").exists());
        write(new File(store, "LATE.fits"), "late");
        Settings.waitFor(() -> new File(scheduled, "late_join.ab").exists(), 30);
        assertTrue(new File(data, "LATE.fits").exists());

        // An exception inside a task reaches main as a recoverable error.
        assertTrue(submission.delete());
        // get() blocks until the error message reaches the top of the stream; the 90-second test
        // timeout bounds the wait.
        assertEquals(4, stream.get().getMessageType());
    }

    @Test(timeout = 60000)
    public void abWhoseJoinAbCannotBeWrittenGoesToFailureOnce() throws Exception
    {
        // The submit command leaves the join AB's path taken by a folder.
        File submission = new File(tmp.getRoot(), "submission");
        File submit = new File(tmp.getRoot(), "submit");
        // The script makes a folder at the join AB's path and then runs the stubs' condor_submit
        // with the same arguments.
        write(submit, "#!/bin/sh", "mkdir -p " + new File(submission, "obs2_join.ab"),
            "exec " + new File("stubs/condor_submit").getAbsolutePath() + " \"$@\"");
        submit.setExecutable(true);
        ABSStream stream = new ABSStream(configure("abs.commands.condor.submit", submit.getPath()));
        stream.open();

        write(new File(submission, "obs2.ab"), "AB_NAME obs2.ab", "RECIPE bias");
        Settings.waitFor(() -> new File(tmp.getRoot(), "failure/obs2.ab").exists(), 20);
        assertTrue(new File(tmp.getRoot(), "failure/obs2.ab").exists());
        // The wait gives the stream time to retry. One condor folder afterwards shows that obs2
        // was submitted only once, and the test also expects the folder at the join path to be
        // gone.
        Thread.sleep(2500);
        assertEquals(1, new File(tmp.getRoot(), "condor").listFiles().length);
        assertFalse(new File(submission, "obs2_join.ab").exists());
    }

    @Test
    public void unreachableDatabaseStopsTheStream() throws Exception
    {
        // IFEXISTS=TRUE makes H2 refuse to create a database that does not exist, so the
        // connection fails.
        ABSConfiguration config = configure("abs.database.url", "jdbc:h2:mem:none;IFEXISTS=TRUE");
        try
        {
            new ABSStream(config);
            // Reached only when the constructor does not throw; the test then expects an
            // ApplicationException whose message names the URL.
            assertFalse("stream created", true);
        }
        catch (ApplicationException e)
        {
            assertTrue(e.getMessage().contains("jdbc:h2:mem:none"));
        }
    }
}
