/*
 * Checked exception carrying only a message, used for domain-level failures.
 */
package org.renvivel.bet.abscheduler.domain;

public class DomainException extends Exception
{
    private static final long serialVersionUID = 6486059206254778347L;

    public DomainException(String message)
    {
        super(message);
    }

}
