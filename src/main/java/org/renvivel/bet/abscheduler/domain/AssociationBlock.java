package org.renvivel.bet.abscheduler.domain;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.LineIterator;
import org.renvivel.bet.abscheduler.util.LineValidator;
import org.renvivel.bet.abscheduler.util.ValidatorFactory;

/**
 * Built from an association block file read line by line; each recognised line sets a field or
 * appends a file. The file lists are live, so validators and callers add to the same list
 * instances.
 */
public class AssociationBlock
{
    private String abName;
    private String prodRootName;
    private String prodPath;
    List<ABFile> rawFiles = new ArrayList<ABFile>();
    List<ABFile> mcalibFiles = new ArrayList<ABFile>();
    private String instrument;
    private String recipe;
    private List<String> recipeParams = new ArrayList<String>();
    private int processPriority;
    private int joinPriority;
    private String workingDir;

    public AssociationBlock() throws DomainException
    {
        // Leaves every field at its default: priorities 0 and 10, empty file lists, null strings.
        configure(null);
    }
    
    public AssociationBlock(String abFilename) throws DomainException
    {
        configure(new File(abFilename));
    }

    public AssociationBlock(File abFile) throws DomainException
    {
        configure(abFile);
    }

    /**
     * Defaults are set before parsing so PROCESS_PRIORITY or JOIN_PRIORITY lines can override
     * them. The file lists are not cleared, so calling this again appends to the files already
     * held. A null file only resets the priorities.
     */
    public void configure(File abFile) throws DomainException
    {
        processPriority=0;  //default priority
        joinPriority=10;    //default priority
        if (abFile!=null)
        {
            try
            {
                // On a bad line, fields set by earlier lines stay applied to this object.
                if (!parse(abFile))
                    throw new DomainException("Unable to parse file ["+abFile.getAbsolutePath()+"]");
                // Must follow parsing, because it only sees files the validators have already
                // added.
                evaluatePriority();
            }
            catch (IOException e)
            {
                // Only the message is kept; the exception type and stack trace are dropped.
                throw new DomainException(e.getMessage());
            }
            catch (ParseException e2)
            {
                throw new DomainException(e2.getMessage());
            }
        }
    }

    /**
     * Example: two real RAWFILEs plus one VIRTUAL MCALIB give every file priority 10; if all files
     * are real they get 20. With no files nothing is set.
     */
    private void evaluatePriority()
    {
        /*
         * All files get the same priority:
         * 10 if any raw or master calibration file is virtual,
         * 20 otherwise.
         */
        
        // check for at least one raw file as virtual
        boolean hasVirtual=false;
        for (ABFile f : rawFiles)
        {
            if (f.isVirtual())
            {
                hasVirtual=true;
                break;
            }
        }
        // if not found, then check for MCALIB then
        if (!hasVirtual)
            for (ABFile f : mcalibFiles)
            {
                if (f.isVirtual())
                {
                    hasVirtual=true;
                    break;
                }
            }
        int priority;
        if (hasVirtual)
            priority=10;
        else
            priority=20;
        for (ABFile f : rawFiles)
            f.setPriority(priority);
        for (ABFile f : mcalibFiles)
            f.setPriority(priority);
    }
    
    /**
     * Lines are handled in file order, and the first line a validator rejects stops the read with
     * a ParseException.
     */
    private boolean parse(File abFile) throws IOException, ParseException
    {
        LineIterator it = FileUtils.lineIterator(abFile);
        try
        {
            while(it.hasNext())
            {
                String line = it.nextLine();
                parseLine(line);
            }
        }
        finally
        {
            // Runs even when a line throws, so the file is closed on every path.
            LineIterator.closeQuietly(it);
        }
        return checkAssociationBlock();
    }

    private void parseLine(String line) throws ParseException
    {
        // A null validator means the line is not recognised, and it is skipped without error.
        LineValidator validator = ValidatorFactory.createValidator(line, this);
        if (validator!=null)
        {
            if (!validator.validate())
            {
                throw new ParseException("Syntax error in line "+line, 0);
            }
            // Only reached after validate succeeded, so update reads fields that validate has
            // filled.
            validator.update();
        }
    }

    @SuppressWarnings("unused")
    private boolean checkAssociationBlock()
    {
        // TODO - check AB content after complete parsing 
        return true;
    }

    /**
     * Any absent file in either list, virtual or not, makes this false; each loop stops at its
     * first absent file.
     */
    public boolean isComplete()
    {
        // returns true if all files are present
        boolean complete = true;
        for(ABFile f : getRawFiles())
        {
            if(!f.exists())
            {
                complete = false;
                break;
            }
        }
        for(ABFile f : getMcalibFiles())
        {
            if(!f.exists())
            {
                complete = false;
                break;
            }
        }
        return complete;
    }

    /**
     * Raw files are listed whenever they are absent; master calibration files only when they are
     * real and absent. Raw files come first, in list order.
     */
    public List<ABFile> getMissingFiles()
    {
        List<ABFile> missingFiles = new ArrayList<ABFile>();
        for (ABFile f : getRawFiles())
            if (!f.exists())
                missingFiles.add(f);
        for (ABFile f : getMcalibFiles())
            if (!f.isVirtual() && !f.exists())
                missingFiles.add(f);
        return missingFiles;
    }
    
    /**
     * @return the abName
     */
    public String getAbName()
    {
        return abName;
    }

    /**
     * @param abName the abName to set
     */
    public void setAbName(String abName)
    {
        this.abName = abName;
    }

    /**
     * @return the prodRootName
     */
    public String getProdRootName()
    {
        return prodRootName;
    }

    /**
     * @param prodRootName the prodRootName to set
     */
    public void setProdRootName(String prodRootName)
    {
        this.prodRootName = prodRootName;
    }

    /**
     * @return the prodPath
     */
    public String getProdPath()
    {
        return prodPath;
    }

    /**
     * @param prodPath the prodPath to set
     */
    public void setProdPath(String prodPath)
    {
        this.prodPath = prodPath;
    }

    /**
     * @return the rawFiles
     */
    public List<ABFile> getRawFiles()
    {
        return rawFiles;
    }

    /**
     * @param rawFiles the rawFiles to set
     */
    public void setRawFiles(List<ABFile> rawFiles)
    {
        this.rawFiles = rawFiles;
    }

    /**
     * @return the mcalibFiles
     */
    public List<ABFile> getMcalibFiles()
    {
        return mcalibFiles;
    }

    /**
     * @param mcalibFiles the mcalibFiles to set
     */
    public void setMcalibFiles(List<ABFile> mcalibFiles)
    {
        this.mcalibFiles = mcalibFiles;
    }

    /**
     * @return the instrument
     */
    public String getInstrument()
    {
        return instrument;
    }

    /**
     * @param instrument the instrument to set
     */
    public void setInstrument(String instrument)
    {
        this.instrument = instrument;
    }

    /**
     * @return the recipe
     */
    public String getRecipe()
    {
        return recipe;
    }

    /**
     * @param recipe the recipe to set
     */
    public void setRecipe(String recipe)
    {
        this.recipe = recipe;
    }

    /**
     * @return the recipeParams
     */
    public List<String> getRecipeParams()
    {
        return recipeParams;
    }

    /**
     * @param recipeParams the recipeParams to set
     */
    public void setRecipeParams(List<String> recipeParams)
    {
        this.recipeParams = recipeParams;
    }

    /**
     * @return the processPriority
     */
    public int getProcessPriority()
    {
        return processPriority;
    }

    /**
     * @param processPriority the processPriority to set
     */
    public void setProcessPriority(int processPriority)
    {
        this.processPriority = processPriority;
    }
    
    /**
     * @return the joinPriority
     */
    public int getJoinPriority()
    {
        return joinPriority;
    }

    /**
     * @param joinPriority the joinPriority to set
     */
    public void setJoinPriority(int joinPriority)
    {
        this.joinPriority = joinPriority;
    }

    /**
     * @return the workingDir
     */
    public String getWorkingDir()
    {
        return workingDir;
    }

    /**
     * @param workingDir the workingDir to set
     */
    public void setWorkingDir(String workingDir)
    {
        this.workingDir = workingDir;
    }
}
