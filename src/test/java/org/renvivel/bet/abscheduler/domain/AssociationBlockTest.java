/*
 * Tests how AssociationBlock reads a file of keyword lines, how it refuses malformed ones and how
 * it reports files missing from disk. parse() writes the given lines to a fresh temporary file and
 * builds the block from it. Several tests create files in the temporary folder between assertions,
 * and the results of getMissingFiles() and isComplete() change after those files appear. So these
 * methods consult the disk on each call rather than at parse time.
 */
package org.renvivel.bet.abscheduler.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AssociationBlockTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AssociationBlock parse(String... lines) throws Exception
    {
        File file = tmp.newFile();
        Files.write(file.toPath(), Arrays.asList(lines));
        return new AssociationBlock(file);
    }

    @Test
    public void everyLineKindIsParsed() throws Exception
    {
        String dir = tmp.getRoot().getPath();
        // RAWFILE and MCALIB REAL lines name a file and its folder; the lines MCALIB NONE and
        // UNKNOWN line must parse without error and add nothing.
        AssociationBlock ab = parse("AB_NAME obs.ab", "INSTRUMENT CAM", "RECIPE bias", "PROD_PATH /prod",
            "PROD_ROOT_NAME root", "PARAM a=1", "PARAM b=2", "PROCESS_PRIORITY 3", "JOIN_PRIORITY 4",
            "WORKING_DIR /w", "RAWFILE r1.fits " + dir, "MCALIB REAL m1.fits " + dir, "MCALIB NONE", "UNKNOWN line");
        assertEquals("obs.ab", ab.getAbName());
        assertEquals("CAM", ab.getInstrument());
        assertEquals("bias", ab.getRecipe());
        assertEquals("/prod", ab.getProdPath());
        assertEquals("root", ab.getProdRootName());
        assertEquals(Arrays.asList("a=1", "b=2"), ab.getRecipeParams());
        assertEquals(3, ab.getProcessPriority());
        assertEquals(4, ab.getJoinPriority());
        assertEquals("/w", ab.getWorkingDir());
        assertEquals(1, ab.getRawFiles().size());
        assertEquals(1, ab.getMcalibFiles().size());
        // This block has a single raw file and carries priority lines, and its raw file is
        // expected at 20. The next test, which has no priority lines, expects its first raw file
        // at 10.
        assertEquals(Integer.valueOf(20), ab.getRawFiles().get(0).getPriority());
    }

    @Test
    public void badLinesAreRefused() throws Exception
    {
        // Each line breaks its keyword's shape: the wrong number of words after RECIPE, PARAM,
        // INSTRUMENT or AB_NAME; RAWFILE without a folder; or an MCALIB kind outside REAL, VIRTUAL
        // and NONE.
        String[] bad = { "RECIPE a b", "PARAM", "PARAM a b", "INSTRUMENT", "RAWFILE r1.fits", "MCALIB OTHER m /d", "AB_NAME" };
        for (String line : bad)
        {
            try
            {
                // The valid first line ensures that only the line under test can cause the
                // failure.
                parse("AB_NAME x", line);
                fail("accepted [" + line + "]");
            }
            catch (DomainException e)
            {
                // The refusal message must quote the offending line as written.
                assertTrue(e.getMessage().contains(line));
            }
        }
    }

    @Test
    public void filesAreMissingUntilTheyStandWithOrWithoutSuffix() throws Exception
    {
        String dir = tmp.getRoot().getPath();
        AssociationBlock ab = parse("RAWFILE r1.fits " + dir, "RAWFILE r2.fits " + dir,
            "MCALIB REAL m1.fits " + dir, "MCALIB VIRTUAL v1.fits " + dir);
        assertEquals(Integer.valueOf(10), ab.getRawFiles().get(0).getPriority());
        // Three files are missing, r1, r2 and m1; the VIRTUAL file v1 is not counted as missing.
        assertEquals(3, ab.getMissingFiles().size());
        // The files r1.fits.fz, r2.fits and m1.fits.gz all count as present, so a file may stand
        // bare or with a compression suffix.
        tmp.newFile("r1.fits.fz");
        tmp.newFile("r2.fits");
        tmp.newFile("m1.fits.gz");
        assertTrue(ab.getMissingFiles().isEmpty());
        // Completeness also requires the virtual file, which is still absent here.
        assertFalse(ab.isComplete());
        tmp.newFile("v1.fits.Z");
        assertTrue(ab.isComplete());
    }

    @Test
    public void joinAbIsCompleteOnceTheDoneFilesStand() throws Exception
    {
        String dir = tmp.getRoot().getPath();
        // Here VIRTUAL entries carry a full path and the folder 0, and they point at one .done
        // file per part inside the working folder.
        AssociationBlock ab = parse("AB_NAME obs.ab ", "RECIPE join", "WORKING_DIR " + dir,
            "MCALIB VIRTUAL " + dir + "/obs.ab.01.done 0", "MCALIB VIRTUAL " + dir + "/obs.ab.02.done 0");
        // Virtual files never count as missing, so the list starts empty even though no .done file
        // exists yet.
        assertTrue(ab.getMissingFiles().isEmpty());
        tmp.newFile("obs.ab.01.done");
        // One .done file of the two is not enough for completeness.
        assertFalse(ab.isComplete());
        tmp.newFile("obs.ab.02.done");
        assertTrue(ab.isComplete());
    }
}
