package org.renvivel.bet.abscheduler;

/**
 * Exception to be thrown when an unrecoverable error is raised
 * within the application layer.
 */
public class ApplicationException extends Exception
{
	/**
	 * Serialization version identifier.
	 */
	private static final long serialVersionUID = 6486059206254778347L;
	
	/**
	 * Creates a new exception with the specified message.
	 * @param message The message for this exception.
	 */
	public ApplicationException(String message)
	{
		// Carries only a message; main logs it and exits with status -1 when the stream cannot be
		// created.
		super(message);
	}
}
