package org.renvivel.util.stream;

/**
 * Hands on shutdown (0), recoverable error (4) and fatal error (5) messages, and drops the rest.
 */
public class SystemPassThroughTask extends Task
{
	@Override
	public void put(Message message)
	{
		int type = message.getMessageType();
		if (0 == type || 4 == type || 5 == type)
			handOn(message);
	}
}
