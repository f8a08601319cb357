package org.renvivel.util.stream;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * A task that queues the messages it can process and hands the others on at once. Each of its
 * worker threads takes one queued message and calls process() with a list holding it; when
 * nothing arrives for the given number of seconds (if over 0) it calls process() with an empty
 * list. What the list still holds after process() is handed on.
 */
public abstract class ProcessingTask extends Task
{
	static final Logger logger = Logger.getLogger(ProcessingTask.class);

	private static final String classLogName = "ProcessingTask";

	private final String name;
	private final int workers;
	private final long seconds;
	private final BlockingQueue<Message> queue;

	public ProcessingTask(String name, int workers, long seconds)
	{
		this(name, workers, seconds, null);
	}

	/**
	 * @param comparator the order in which queued messages are taken; null for arrival order.
	 */
	public ProcessingTask(String name, int workers, long seconds, Comparator<Message> comparator)
	{
		this.name    = name;
		this.workers = workers;
		this.seconds = seconds;
		if (null == comparator)
			queue = new LinkedBlockingQueue<Message>();
		else
			queue = new PriorityBlockingQueue<Message>(11, comparator);
	}

	protected abstract boolean canProcessMessage(Message message);

	protected abstract void process(List<Message> msgList);

	@Override
	public void put(Message message)
	{
		if (canProcessMessage(message))
			queue.add(message);
		else
			handOn(message);
	}

	@Override
	void start()
	{
		for (int i = 0; i < workers; i++)
		{
			new Thread(name + "-" + i)
			{
				public void run()
				{
					work();
				}
			}.start();
		}
	}

	/**
	 * A worker's loop: it ends when the worker is interrupted or after an Error out of process().
	 */
	private void work()
	{
		final String methodLogName = classLogName + "::work() [" + name + "]";
		logger.trace(methodLogName);
		while (true)
		{
			List<Message> msgList = new ArrayList<Message>();
			try
			{
				Message message = (seconds > 0) ? queue.poll(seconds, TimeUnit.SECONDS) : queue.take();
				if (null != message)
					msgList.add(message);
			}
			catch (InterruptedException e)
			{
				logger.info(methodLogName + " - interrupted, worker ends.");
				return;
			}
			try
			{
				process(msgList);
			}
			catch (RuntimeException e)
			{
				logger.error(methodLogName + " - recoverable error in process(): " + e, e);
				handOnAll(msgList);
				handOn(new Message(4));
				continue;
			}
			catch (Error e)
			{
				logger.fatal(methodLogName + " - fatal error in process(): " + e, e);
				handOnAll(msgList);
				handOn(new Message(5));
				return;
			}
			handOnAll(msgList);
		}
	}

	private void handOnAll(List<Message> msgList)
	{
		for (Message message : msgList)
			handOn(message);
	}
}
