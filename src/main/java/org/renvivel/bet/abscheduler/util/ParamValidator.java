/*
 * Handles "PARAM value" lines. Each valid line appends one value to the block's recipe parameter
 * list, so order is kept and a repeated value is added again rather than replaced.
 */
package org.renvivel.bet.abscheduler.util;

import org.renvivel.bet.abscheduler.domain.AssociationBlock;

public class ParamValidator extends AbstractValidator
{
    public static final String IDENTIFIER="PARAM";
    private String param;
    
    public ParamValidator(String[] tokens, AssociationBlock ab)
    {
        super(tokens, ab);
    }

    @Override
    public void update()
    {
        ab.getRecipeParams().add(param);
    }

    @Override
    public boolean validate()
    {
        if (tokens.length==2 && tokens[0].equals(IDENTIFIER))
        {
            param = tokens[1];
        }
        else
            return false;
        return true;
    }

}
