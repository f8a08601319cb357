/*
 * Handles "INSTRUMENT value" lines. validate requires exactly two tokens with that keyword, so a
 * value containing whitespace is rejected, and update stores the value as the block's instrument,
 * with the last such line winning.
 */
package org.renvivel.bet.abscheduler.util;

import org.renvivel.bet.abscheduler.domain.AssociationBlock;

public class InstrumentValidator extends AbstractValidator
{
    public static final String IDENTIFIER="INSTRUMENT";
    private String instrument;
    
    public InstrumentValidator(String[] tokens, AssociationBlock ab)
    {
        super(tokens, ab);
    }

    @Override
    public void update()
    {
        ab.setInstrument(this.instrument);
    }

    @Override
    public boolean validate()
    {
        if (tokens.length==2 && tokens[0].equals(IDENTIFIER))
        {
            instrument = tokens[1];
        }
        else
            return false;
        return true;
    }
}
