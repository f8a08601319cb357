package org.renvivel.util.stream;

/**
 * A message that travels through a Stream. Its type says what it is: 0 shutdown, 4 recoverable
 * error, 5 fatal error, 6 AB file; other types are unknown to the scheduler.
 */
public class Message
{
	private final int messageType;

	public Message(int messageType)
	{
		this.messageType = messageType;
	}

	public int getMessageType()
	{
		return messageType;
	}

	/**
	 * @return the readable name of the type, for instance "FATAL_ERROR" for 5.
	 */
	public String getMessageTypeString()
	{
		switch (messageType)
		{
			case 0: return "SHUTDOWN";
			case 4: return "RECOVERABLE_ERROR";
			case 5: return "FATAL_ERROR";
			case 6: return "AB_FILE";
			default: return "UNKNOWN(" + messageType + ")";
		}
	}
}
