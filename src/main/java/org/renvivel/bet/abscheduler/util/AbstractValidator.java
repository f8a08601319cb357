/*
 * Shared base for line validators, holding the whitespace-split tokens of one line and the block
 * that update writes into.
 */
package org.renvivel.bet.abscheduler.util;

import org.renvivel.bet.abscheduler.domain.AssociationBlock;

abstract class AbstractValidator implements LineValidator
{
    protected AssociationBlock ab;
    protected String[] tokens;
    public AbstractValidator(String[] tokens, AssociationBlock ab)
    {
        this.ab=ab;
        this.tokens=tokens;
    }

}
