/*
 * Handles "RAWFILE name path" lines. validate builds an ABFile from the two values with virtual
 * set to false, and update appends it to the block's raw files, so files from these lines are
 * never virtual.
 */
package org.renvivel.bet.abscheduler.util;

import org.renvivel.bet.abscheduler.domain.ABFile;
import org.renvivel.bet.abscheduler.domain.AssociationBlock;
import org.renvivel.bet.abscheduler.domain.DomainException;

public class RawFileValidator extends AbstractValidator
{
    public static final String IDENTIFIER="RAWFILE";
    private ABFile file;
    
    public RawFileValidator(String[] tokens, AssociationBlock ab)
    {
        super(tokens, ab);
    }

    @Override
    public void update()
    {
        // Unlike the master calibration case there is no null check here, so update relies on
        // validate having succeeded.
        ab.getRawFiles().add(this.file);
    }

    @Override
    public boolean validate()
    {
        // RAWFILE fileName path
        if (tokens.length==3 && tokens[0].equals(IDENTIFIER))
        {
            try
            {
                file = new ABFile(tokens[1], tokens[2], false);
            }
            catch (DomainException e)
            {
                return false;
            }
        }
        else
            return false;
        return true;
    }

}
