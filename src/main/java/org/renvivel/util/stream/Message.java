package org.renvivel.util.stream;

/**
 * A message that travels through a Stream. Its type says what it is: 0 shutdown, 4 recoverable
 * error, 5 fatal error, 6 AB file; other types are unknown to the scheduler.
 */
public class Message
{
	/** Readable names of the message types, by type number. */
	private static final String[] TYPE_NAMES =
		{ "SHUTDOWN", "UNKNOWN", "UNKNOWN", "UNKNOWN", "RECOVERABLE_ERROR", "FATAL_ERROR", "AB_FILE" };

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
		if (messageType >= 0 && messageType < TYPE_NAMES.length)
			return TYPE_NAMES[messageType];
		return "UNKNOWN(" + messageType + ")";
	}
}
