// Stand-in for the NGAS client library's Status (no registry serves it): written for the AB
// scheduler's FileRetrievingTask, with only the members it calls.
package alma.ngas.client;

/**
 * The outcome of one request to the NGAS archive.
 */
public class Status
{
	private final boolean ok;
	private final String fileName;
	private final String msg;
	private final String message;

	/**
	 * @param fileName the archived file's name, or where a retrieved file was stored.
	 * @param msg      the archive's short answer, for instance "404 Not Found".
	 * @param message  what went wrong, if anything.
	 */
	Status(boolean ok, String fileName, String msg, String message)
	{
		this.ok = ok;
		this.fileName = fileName;
		this.msg = msg;
		this.message = message;
	}

	public boolean getOK()
	{
		return ok;
	}

	public String getFileName()
	{
		return fileName;
	}

	public String getMsg()
	{
		return msg;
	}

	public String getMessage()
	{
		return message;
	}
}
