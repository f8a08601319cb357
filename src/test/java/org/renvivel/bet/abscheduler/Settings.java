/*
 * Builds a complete properties file for tests and waits on a condition. write() points each
 * abs.*.dir key at a subfolder of root, sets fixed values for the remaining keys, applies the
 * caller's key/value overrides, stores the result as root/abs.properties and returns that file.
 * waitFor() polls a condition until it holds or a deadline passes, without reporting which came
 * first.
 */
package org.renvivel.bet.abscheduler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/**
 * Test helper: a settings file with every key, its folders under one test folder and the
 * stand-ins of stubs/ as commands.
 */
class Settings
{
    static File write(File root, String... overrides) throws IOException
    {
        Properties p = new Properties();
        // Each of the six folder keys gets a subfolder named after it, such as abs.failure.dir set
        // to root/failure; the folders themselves are not created here.
        for (String dir : new String[] { "submission", "processing", "scheduled", "condor", "failure", "staging" })
            p.setProperty("abs." + dir + ".dir", new File(root, dir).getPath());
        p.setProperty("abs.polling.interval", "1");
        p.setProperty("abs.num.fits.extensions", "2");
        p.setProperty("abs.ngas.hosts", "localhost:1");
        p.setProperty("abs.parallel.downloads", "2");
        // DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive for the JVM's lifetime, even
        // after its last connection closes.
        p.setProperty("abs.database.url", "jdbc:h2:mem:abs;DB_CLOSE_DELAY=-1");
        p.setProperty("abs.database.username", "sa");
        p.setProperty("abs.database.password", "");
        p.setProperty("abs.database.table", "data_products");
        // Relative paths resolve against the working directory, so tests must run where the stubs
        // folder sits.
        p.setProperty("abs.commands.condor.submit", new File("stubs/condor_submit").getAbsolutePath());
        p.setProperty("abs.condor.user", "tester");
        p.setProperty("abs.commands.process.ab", new File("stubs/process-ab").getAbsolutePath());
        p.setProperty("abs.commands.join.ab", new File("stubs/join-ab").getAbsolutePath());
        // Overrides come as key/value pairs; a trailing key without a value is ignored, so ("a",
        // "1", "b") sets only a.
        for (int i = 0; i + 1 < overrides.length; i += 2)
        {
            // A null value drops the key, which lets a test write a file with that setting absent.
            if (overrides[i + 1] == null)
                p.remove(overrides[i]);
            else
                p.setProperty(overrides[i], overrides[i + 1]);
        }
        File file = new File(root, "abs.properties");
        try (FileWriter out = new FileWriter(file))
        {
            p.store(out, null);
        }
        return file;
    }

    static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException
    {
        // The 1000L multiplier keeps the product in long arithmetic, so large second counts cannot
        // overflow int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        // The loop can end with the condition still false, so callers must check the condition
        // again themselves.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
            Thread.sleep(100);
    }
}
