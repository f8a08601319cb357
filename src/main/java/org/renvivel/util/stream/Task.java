package org.renvivel.util.stream;

/**
 * One task of a Stream module. A task takes messages with put() and hands on what it does not keep
 * to the next task, which Stream.open() links.
 */
public abstract class Task
{
	/** The task that receives what this one hands on; null at the top of the stream. */
	private Task next;

	/**
	 * Takes a message.
	 */
	public abstract void put(Message message);

	/**
	 * Hands a message on to the next task; at the end of the stream it is dropped.
	 */
	protected void handOn(Message message)
	{
		if (null != next)
			next.put(message);
	}

	void setNext(Task next)
	{
		this.next = next;
	}

	/**
	 * Called by Stream.open() once all tasks are linked.
	 */
	void start()
	{
	}
}
