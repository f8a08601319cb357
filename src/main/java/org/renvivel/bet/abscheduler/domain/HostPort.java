/*
 * Parses a host:port string into its two parts and rejects malformed input with ParseException.
 */
package org.renvivel.bet.abscheduler.domain;

import java.text.ParseException;

/**
 * This class is used to handle host:port formatted strings.
 */
public class HostPort
{
    private String host="";
    private int port=0;

    public HostPort(String address) throws ParseException
    {
        // split drops trailing empty parts, so "h:", "" and "aaa" each give one part and fail, and
        // "h:1:2" gives three and fails. Only a form like "ccc:1" gives host ccc and port 1.
        String[] hostPortArray = address.split(":");
        host = hostPortArray[0];
        if (hostPortArray.length!=2)
            throw new ParseException("unable to build HostPort from "+address, 0);
        try
        {
            // Any value parseInt accepts is kept, including negative numbers, and non-digits
            // become a ParseException.
            port = Integer.parseInt(hostPortArray[1]);
        }
        catch (NumberFormatException e)
        {
            throw new ParseException("unable to build HostPort from "+address, 0);
        }
    }

    public String getHost()
    {
        return host;
    }

    public int getPort()
    {
        return port;
    }

    /* Test only*/
    public static void main(String[] args)
    {
        // Entries 0 to 2 print stack traces, and entries 3 and 4 print their host and port.
        String[] addrArray = { "", "aaa", "bbb", "ccc:1", "ddd:2"};
        for (int i=0; i<addrArray.length; i++) {
            try
            {
                HostPort hp = new HostPort(addrArray[i]);
                System.out.println(i+") ["+addrArray[i]+"] host ["+hp.getHost()+"] port ["+hp.getPort()+"]");
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
    }
}
