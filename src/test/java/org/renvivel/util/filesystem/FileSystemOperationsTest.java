/*
 * Tests FileSystemOperations: moveToDir() must overwrite a same-named file in the target and
 * report false when the source is gone. requireDirectory() must create nested folders only when
 * asked and must refuse a path that is a plain file.
 */
package org.renvivel.util.filesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSystemOperationsTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void moveReplacesAFileOfTheSameName() throws Exception
    {
        File dir = tmp.newFolder("dir");
        Files.writeString(new File(dir, "a.ab").toPath(), "old");
        File file = tmp.newFile("a.ab");
        Files.writeString(file.toPath(), "new");
        // The existing a.ab, containing old, is replaced by the moved file's contents.
        assertTrue(FileSystemOperations.moveToDir(file, dir));
        assertEquals("new", Files.readString(new File(dir, "a.ab").toPath()));
        // The source was moved away by the first call, so repeating the move reports false.
        assertFalse(FileSystemOperations.moveToDir(file, dir));
    }

    @Test
    public void requireDirectoryCreatesOnlyWhenAsked() throws Exception
    {
        File dir = new File(tmp.getRoot(), "a/b");
        // Without permission to create, a missing folder yields false and nothing is made.
        assertFalse(FileSystemOperations.requireDirectory(dir, false));
        assertTrue(FileSystemOperations.requireDirectory(dir, true));
        assertTrue(dir.isDirectory());
        // A regular file at the path yields false, even when creation is allowed.
        assertFalse(FileSystemOperations.requireDirectory(tmp.newFile("f"), true));
    }
}
