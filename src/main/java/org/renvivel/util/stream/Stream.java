package org.renvivel.util.stream;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A stack of modules. What a task hands on travels down through the down tasks to the bottom,
 * where the CrossOverTask turns it round into the up tasks, which carry it up to the top module's
 * HoldingTask, from which get() takes it.
 */
public class Stream
{
	static final Logger logger = Logger.getLogger(Stream.class);

	private static final String classLogName = "Stream";

	/** The modules, the first pushed (the bottom) first. */
	private final List<Module> modules = new ArrayList<Module>();

	/**
	 * Stacks a module on top of those already pushed.
	 */
	public void push(Module module)
	{
		modules.add(module);
	}

	/**
	 * Links the tasks, down tasks from the top to the bottom and then up tasks from the bottom to
	 * the top, and starts them.
	 */
	public void open()
	{
		final String methodLogName = classLogName + "::open()";
		logger.trace(methodLogName);

		List<Task> chain = new ArrayList<Task>();
		for (int i = modules.size() - 1; i >= 0; i--)
			if (null != modules.get(i).down)
				chain.add(modules.get(i).down);
		for (Module module : modules)
			if (null != module.up)
				chain.add(module.up);
		for (int i = 0; i + 1 < chain.size(); i++)
			chain.get(i).setNext(chain.get(i + 1));
		for (Task task : chain)
			task.start();
		logger.debug(methodLogName + " - started " + chain.size() + " tasks.");
	}

	/**
	 * Blocks for the next message that reaches the top of the stream. Returns null, with the
	 * interrupt flag left set, when the calling thread is interrupted.
	 */
	public Message get()
	{
		return ((HoldingTask) modules.get(modules.size() - 1).up).take();
	}
}
