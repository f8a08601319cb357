/*
 * Handles "PROD_ROOT_NAME value" lines. validate rejects any other token count, so the name cannot
 * contain whitespace, and update stores the name as the block's product root name, replacing any
 * earlier value.
 */
package org.renvivel.bet.abscheduler.util;

import org.renvivel.bet.abscheduler.domain.AssociationBlock;

public class ProdRootNameValidator extends AbstractValidator
{
    public static final String IDENTIFIER="PROD_ROOT_NAME";
    private String prodRootName;
        
    public ProdRootNameValidator(String[] tokens, AssociationBlock ab)
    {
        super(tokens, ab);
    }

    @Override
    public void update()
    {
        ab.setProdRootName(prodRootName);
    }

    @Override
    public boolean validate()
    {
        if (tokens.length==2 && tokens[0].equals(IDENTIFIER))
        {
            prodRootName = tokens[1];
        }
        else
            return false;
        return true;
    }
    
    
}
