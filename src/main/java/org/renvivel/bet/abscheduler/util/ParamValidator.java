package org.renvivel.bet.abscheduler.util;

import org.renvivel.bet.abscheduler.domain.AssociationBlock;

/**
 * Handles lines whose first token is PARAM; the expected form is the identifier followed by one
 * value.
 */
public class ParamValidator extends AbstractValidator
{
    public static final String IDENTIFIER="PARAM";
    
    public ParamValidator(String[] tokens, AssociationBlock ab)
    {
        super(tokens, ab);
    }

    @Override
    public void update()
    {
        //TODO - add params to list
    }

    @Override
    public boolean validate()
    {
        //TODO - PARAM validation
        if (tokens.length==2 && tokens[0].equals(IDENTIFIER))
        {
        }
        else
            return false;
        return false;
    }

}
