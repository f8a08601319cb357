/*
 * Handles lines of the form "AB_NAME value". validate accepts exactly two tokens with that keyword
 * and keeps the value, and update sets it as the block's name, so a later AB_NAME line replaces an
 * earlier one.
 */
package org.renvivel.bet.abscheduler.util;

import org.renvivel.bet.abscheduler.domain.AssociationBlock;

public class ABNameValidator extends AbstractValidator
{
    public static final String IDENTIFIER="AB_NAME";
    private String abName;
    
    public ABNameValidator(String[] tokens, AssociationBlock ab)
    {
        super(tokens, ab);
    }

    @Override
    public void update()
    {
        ab.setAbName(this.abName);
    }

    @Override
    public boolean validate()
    {
        if (tokens.length==2 && tokens[0].equals(IDENTIFIER))
        {
            abName = tokens[1];
        }
        else
            return false;
        return true;
    }

}
