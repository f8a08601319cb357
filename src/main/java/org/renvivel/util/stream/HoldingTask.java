package org.renvivel.util.stream;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Holds the messages that reach it until Stream.get() takes them.
 */
public class HoldingTask extends Task
{
	private final BlockingQueue<Message> held = new LinkedBlockingQueue<Message>();

	@Override
	public void put(Message message)
	{
		held.add(message);
	}

	/**
	 * Blocks for the next held message. When the calling thread is interrupted it returns null and
	 * leaves the interrupt flag set.
	 */
	Message take()
	{
		try
		{
			return held.take();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			return null;
		}
	}
}
