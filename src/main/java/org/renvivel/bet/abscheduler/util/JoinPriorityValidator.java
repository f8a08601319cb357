/*
 * Handles "JOIN_PRIORITY n" lines. validate parses n into the priority, and update copies it into
 * the block's join priority, replacing the default of 10. update unboxes the field, so it needs a
 * successful validate first.
 */
package org.renvivel.bet.abscheduler.util;

import org.renvivel.bet.abscheduler.domain.AssociationBlock;

public class JoinPriorityValidator extends AbstractValidator
{
    public static final String IDENTIFIER="JOIN_PRIORITY";
    private Integer priority;

    public JoinPriorityValidator(String[] tokens, AssociationBlock ab)
    {
        super(tokens, ab);
    }

    @Override
    public void update()
    {
        ab.setJoinPriority(priority);
    }

    @Override
    public boolean validate()
    {
        if (tokens.length==2 && tokens[0].equals(IDENTIFIER))
        {
            priority = Integer.valueOf(tokens[1]);
        }
        else
            return false;
        return true;
    }

}
