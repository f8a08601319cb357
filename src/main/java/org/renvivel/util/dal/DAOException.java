package org.renvivel.util.dal;

/**
 * Raised when the data access layer cannot do what it was asked.
 */
public class DAOException extends Exception
{
	private static final long serialVersionUID = 1L;

	public DAOException(String message)
	{
		super(message);
	}
}
