/*
 * Handles "RECIPE value" lines. Exactly two tokens with that keyword are accepted, and update sets
 * the block's recipe, so when there are several RECIPE lines the last one counts.
 */
package org.renvivel.bet.abscheduler.util;

import org.renvivel.bet.abscheduler.domain.AssociationBlock;

public class RecipeValidator extends AbstractValidator
{
    public static final String IDENTIFIER="RECIPE";
    private String recipe;
    
    public RecipeValidator(String[] tokens, AssociationBlock ab)
    {
        super(tokens, ab);
    }

    @Override
    public void update()
    {
        ab.setRecipe(recipe);
    }

    @Override
    public boolean validate()
    {
        if (tokens.length==2 && tokens[0].equals(IDENTIFIER))
        {
            recipe = tokens[1];
        }
        else
            return false;
        return true;
    }

}
