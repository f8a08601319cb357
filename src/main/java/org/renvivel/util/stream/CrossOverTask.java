package org.renvivel.util.stream;

/**
 * Sits in the down slot of the bottom module and turns every message round into the up tasks.
 */
public class CrossOverTask extends Task
{
	@Override
	public void put(Message message)
	{
		handOn(message);
	}
}
