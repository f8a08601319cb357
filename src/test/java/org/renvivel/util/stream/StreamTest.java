/*
 * Runs a two-module Stream and checks what its worker does. stream() pushes a crossover and
 * pass-through module first, then a module holding the task under test. The tests check that
 * queued AB files are processed in comparator order, that refused messages reach stream.get(), and
 * that a RuntimeException or an Error in process() comes up as message type 4 or 5. They also
 * check that a polling task receives empty lists when idle and that an interrupted get() returns
 * null.
 */
package org.renvivel.util.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.renvivel.bet.abscheduler.domain.ABFile;
import org.renvivel.bet.abscheduler.util.ABFileComparator;

public class StreamTest
{
    /** Takes AB files and types 1 and 2; throws a RuntimeException for 1 and an Error for 2. */
    static class RecordingTask extends ProcessingTask
    {
        /**
         * The worker thread appends to this list while the test thread reads it, hence the
         * synchronized list.
         */
        final List<String> processed = Collections.synchronizedList(new ArrayList<String>());
        final AtomicInteger polls = new AtomicInteger();

        RecordingTask(long seconds)
        {
            // The seconds argument sets the idle polling; the tests pass 0 to disable empty polls
            // and 1 to get one poll per second.
            super("recording", 1, seconds, new ABFileComparator());
        }

        @Override
        protected boolean canProcessMessage(Message message)
        {
            // Type 0 is refused, so such a message bypasses process() and arrives at stream.get().
            return message.getMessageType() != 0;
        }

        @Override
        protected void process(List<Message> msgList)
        {
            // An empty list marks an idle poll, not a batch of messages.
            if (msgList.isEmpty())
                polls.incrementAndGet();
            for (Message message : msgList)
            {
                if (message.getMessageType() == 1)
                    throw new IllegalStateException("test");
                if (message.getMessageType() == 2)
                    throw new AssertionError("test");
                processed.add(((ABFile) message).getName());
            }
        }
    }

    private Stream stream(Task task)
    {
        Stream stream = new Stream();
        stream.push(new Module(new CrossOverTask(), new SystemPassThroughTask()));
        stream.push(new Module(task, new HoldingTask()));
        return stream;
    }

    private ABFile file(String name, int priority) throws Exception
    {
        ABFile file = new ABFile(name, "/d", false);
        file.setPriority(priority);
        return file;
    }

    @Test(timeout = 10000)
    public void queuedFilesGoInPriorityOrderAndErrorsReachTheTop() throws Exception
    {
        RecordingTask task = new RecordingTask(0);
        Stream stream = stream(task);
        // Both files are queued before open(), so the comparator orders them and priority 10 runs
        // before 20.
        task.put(file("late", 20));
        task.put(file("early", 10));
        stream.open();
        while (task.processed.size() < 2)
            Thread.sleep(50);
        assertEquals(List.of("early", "late"), task.processed);
        task.put(new Message(0));
        assertEquals(0, stream.get().getMessageType());
        task.put(new Message(1));
        // The IllegalStateException from type 1 surfaces as a message of type 4, and the
        // AssertionError from type 2 surfaces as type 5.
        assertEquals(4, stream.get().getMessageType());
        task.put(new Message(2));
        assertEquals(5, stream.get().getMessageType());
        // With seconds set to 0, the worker never receives an empty list.
        assertEquals(0, task.polls.get());
    }

    @Test(timeout = 10000)
    public void idleWorkerPollsWithAnEmptyList() throws Exception
    {
        RecordingTask task = new RecordingTask(1);
        stream(task).open();
        // Two empty polls at one-second intervals fit well inside the ten-second timeout.
        while (task.polls.get() < 2)
            Thread.sleep(100);
        assertTrue(task.processed.isEmpty());
    }

    @Test(timeout = 10000)
    public void interruptedGetReturnsNullAndKeepsTheFlag()
    {
        Stream stream = stream(new RecordingTask(0));
        stream.open();
        // Setting the flag before get() makes get() return null. Thread.interrupted() confirms
        // that the flag survived and also clears it for later tests.
        Thread.currentThread().interrupt();
        assertNull(stream.get());
        assertTrue(Thread.interrupted());
    }
}
