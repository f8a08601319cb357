/*
 * Handles "PROD_PATH value" lines. Exactly two tokens with that keyword are accepted, and update
 * sets the value as the block's product path, with a later line overwriting an earlier one.
 */
package org.renvivel.bet.abscheduler.util;

import org.renvivel.bet.abscheduler.domain.AssociationBlock;

public class ProdPathValidator extends AbstractValidator
{
    public static final String IDENTIFIER="PROD_PATH";
    private String prodPath;
    
    public ProdPathValidator(String[] tokens, AssociationBlock ab)
    {
        super(tokens, ab);
    }

    @Override
    public void update()
    {
        ab.setProdPath(prodPath);
    }

    @Override
    public boolean validate()
    {
        if (tokens.length==2 && tokens[0].equals(IDENTIFIER))
        {
            prodPath = tokens[1];
        }
        else
            return false;
        return true;
    }

}
