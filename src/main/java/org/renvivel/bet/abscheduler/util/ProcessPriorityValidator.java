/*
 * Handles "PROCESS_PRIORITY n" lines. validate parses n, and update replaces the block's process
 * priority, whose default is 0. update unboxes the field, so it must follow a successful validate.
 */
package org.renvivel.bet.abscheduler.util;

import org.renvivel.bet.abscheduler.domain.AssociationBlock;

public class ProcessPriorityValidator extends AbstractValidator
{
    public static final String IDENTIFIER="PROCESS_PRIORITY";
    private Integer priority;

    public ProcessPriorityValidator(String[] tokens, AssociationBlock ab)
    {
        super(tokens, ab);
    }

    @Override
    public void update()
    {
        ab.setProcessPriority(priority);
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
