/*
 * Tests ABSConfiguration.configure() against settings files that Settings.write puts in a
 * temporary folder, with chosen keys overridden. Each test checks either the loaded values and the
 * folders that configure() creates, or that a faulty command line, value or folder makes
 * configure() return false.
 */
package org.renvivel.bet.abscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ABSConfigurationTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The overrides come in key and value pairs; the file is passed with the long option --config.
     */
    private boolean configure(String... overrides) throws Exception
    {
        File file = Settings.write(tmp.getRoot(), overrides);
        return new ABSConfiguration().configure(new String[] { "--config", file.getPath() });
    }

    @Test
    public void settingsFileLoadsCreatesFoldersAndSystemPropertyOverridesIt() throws Exception
    {
        // Three words are given; the test expects two hosts from them, the second one named b.
        File file = Settings.write(tmp.getRoot(), "abs.ngas.hosts", "bad a:1  b:2");
        // Cleared in the finally block so later tests do not see it; the test expects 7 to win
        // over the file's value.
        System.setProperty("abs.polling.interval", "7");
        try
        {
            ABSConfiguration config = new ABSConfiguration();
            assertTrue(config.configure(new String[] { "-c", file.getPath() }));
            assertEquals(Integer.valueOf(7), config.getInteger("abs.polling.interval"));
            assertEquals("data_products", config.getString("abs.database.table"));
            assertEquals(2, config.getNgasHosts().length);
            assertEquals("b", config.getNgasHosts()[1].getHost());
            // configure() is expected to create these folders under the temporary root.
            assertTrue(new File(tmp.getRoot(), "submission").isDirectory());
            assertTrue(new File(tmp.getRoot(), "failure").isDirectory());
        }
        finally
        {
            System.clearProperty("abs.polling.interval");
        }
    }

    @Test
    public void commandLineFaultsAreRefused()
    {
        // The cases are no arguments, an unknown option, -c with no value and a settings file that
        // does not exist.
        assertFalse(new ABSConfiguration().configure(new String[0]));
        assertFalse(new ABSConfiguration().configure(new String[] { "-x" }));
        assertFalse(new ABSConfiguration().configure(new String[] { "-c" }));
        assertFalse(new ABSConfiguration().configure(new String[] { "-c", new File(tmp.getRoot(), "none").getPath() }));
    }

    @Test
    public void badValuesAreRefused() throws Exception
    {
        assertFalse(configure("abs.polling.interval", "0"));
        assertFalse(configure("abs.polling.interval", "abc"));
        assertFalse(configure("abs.num.fits.extensions", "0"));
        assertFalse(configure("abs.ngas.hosts", "nohost a:b:c"));
        // A null value for the database URL is expected to be refused.
        assertFalse(configure("abs.database.url", null));
    }

    @Test
    public void aFileInPlaceOfAFolderIsRefused() throws Exception
    {
        // A plain file sits where the scheduled folder goes, and configure() is expected to fail
        // rather than use it.
        assertTrue(tmp.newFile("scheduled").exists());
        assertFalse(configure());
    }
}
