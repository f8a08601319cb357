/*
 * Handles MCALIB lines, which either name one master calibration file as real or virtual or state
 * that there is none. update appends the built file to the block's list, or adds nothing for NONE.
 */
package org.renvivel.bet.abscheduler.util;

import org.renvivel.bet.abscheduler.domain.ABFile;
import org.renvivel.bet.abscheduler.domain.AssociationBlock;
import org.renvivel.bet.abscheduler.domain.DomainException;

public class MasterCalibValidator extends AbstractValidator
{
    public static final String IDENTIFIER="MCALIB";
    public static final String NONE="NONE";
    public static final String REAL="REAL";
    public static final String VIRTUAL="VIRTUAL";
    private ABFile file=null;

    public MasterCalibValidator(String[] tokens, AssociationBlock ab)
    {
        super(tokens, ab);
    }

    @Override
    public void update()
    {
        if (this.file!=null)
            ab.getMcalibFiles().add(this.file);
    }

    @Override
    public boolean validate()
    {
        // The four-token check comes first, so "MCALIB NONE a b" enters this branch and fails
        // because NONE is neither REAL nor VIRTUAL. Tokens beyond the fourth are ignored.
        if (tokens.length>=4 && tokens[0].equals(IDENTIFIER)) 
        {
            // MCALIB [REAL|VIRTUAL] fileName path
            boolean virtual;
            if (tokens[1].equals(VIRTUAL))
                virtual=true;
            else if (tokens[1].equals(REAL))
                virtual=false;
            else
                return false;
            try
            {
                file = new ABFile(tokens[2], tokens[3], virtual);
            }
            catch (DomainException e)
            {
                // A file that the ABFile constructor rejects makes the whole line a syntax error
                // for the parser.
                return false;
            }
        }
        else if (tokens.length>=2 && tokens[0].equals(IDENTIFIER) && tokens[1].equals(NONE))
        {
            // A plain "MCALIB NONE" leaves file null, so update adds nothing.
            return true;
        }
        else
            return false;
        return true;
    }

}
