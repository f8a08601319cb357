/*
 * Orders stream messages by ascending ABFile priority, using that priority's own compareTo. Any
 * pair in which either message is not an ABFile compares as equal.
 */
package org.renvivel.bet.abscheduler.util;

import java.util.Comparator;

import org.renvivel.bet.abscheduler.domain.ABFile;
import org.renvivel.util.stream.Message;

public class ABFileComparator implements Comparator<Message>
{
    @Override
    public int compare(Message o1, Message o2)
    {
        if (o1 instanceof ABFile && o2 instanceof ABFile)
        {
            ABFile f1=(ABFile)o1;
            ABFile f2=(ABFile)o2;
            return f1.getPriority().compareTo(f2.getPriority());
        }
        else
            return 0;
    }
}
