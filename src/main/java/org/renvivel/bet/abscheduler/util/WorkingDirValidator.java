/*
 * Handles "WORKING_DIR value" lines. validate keeps the value only for exactly two tokens with
 * that keyword, and update sets it as the block's working directory, with a later line replacing
 * an earlier one.
 */
package org.renvivel.bet.abscheduler.util;

import org.renvivel.bet.abscheduler.domain.AssociationBlock;

public class WorkingDirValidator extends AbstractValidator
{
    public static final String IDENTIFIER="WORKING_DIR";
    private String workingDir;

    public WorkingDirValidator(String[] tokens, AssociationBlock ab)
    {
        super(tokens, ab);
    }

    @Override
    public void update()
    {
        ab.setWorkingDir(workingDir);
    }

    @Override
    public boolean validate()
    {
        if (tokens.length==2 && tokens[0].equals(IDENTIFIER))
        {
            workingDir = tokens[1];
        }
        else
            return false;
        return true;
    }

}
