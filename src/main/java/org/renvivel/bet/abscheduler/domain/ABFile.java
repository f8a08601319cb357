package org.renvivel.bet.abscheduler.domain;

import java.io.File;

import org.renvivel.util.stream.Message;

/**
 * A file that an AB names: a raw file or a master calibration, real or virtual. As a message
 * (type 6) it asks for the file to be fetched into its directory.
 */
public class ABFile extends Message
{
    /** Suffixes with which a stored file also counts as present. */
    private static final String[] SUFFIXES = { "", ".Z", ".fz", ".gz" };

    private final String name;
    private final String directory;
    private final boolean virtual;
    private String id;
    private Integer priority = 0;

    public ABFile(String name, String directory, boolean virtual) throws DomainException
    {
        super(6);
        if (name == null || name.length() == 0)
            throw new DomainException("File name must not be empty");
        if (directory == null || directory.length() == 0)
            throw new DomainException("Directory of file [" + name + "] must not be empty");
        this.name = name;
        this.directory = directory;
        this.virtual = virtual;
        this.id = name;
    }

    /**
     * True when the file stands at directory/name, or there with .Z, .fz or .gz appended. A name
     * that is an absolute path stands for itself.
     */
    public boolean exists()
    {
        File file = new File(name).isAbsolute() ? new File(name) : new File(directory, name);
        for (String suffix : SUFFIXES)
            if (new File(file.getPath() + suffix).exists())
                return true;
        return false;
    }

    public String getName()
    {
        return name;
    }

    public String getDirectory()
    {
        return directory;
    }

    public boolean isVirtual()
    {
        return virtual;
    }

    /**
     * @return the archive id: the name, until setId gives the data product id.
     */
    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public Integer getPriority()
    {
        return priority;
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }
}
