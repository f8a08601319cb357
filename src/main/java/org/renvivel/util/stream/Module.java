package org.renvivel.util.stream;

/**
 * One layer of a Stream: a task for the messages going down and one for those going up. A null
 * slot lets messages straight through.
 */
public class Module
{
	final Task down;
	final Task up;

	public Module(Task down, Task up)
	{
		this.down = down;
		this.up   = up;
	}
}
