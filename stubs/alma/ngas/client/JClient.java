// Stand-in for the NGAS client library's JClient (no registry serves it): it speaks plain HTTP to
// the archive stand-in in stubs/ngas, with only the members FileRetrievingTask calls.
package alma.ngas.client;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Asks the listed archive servers in turn, until one answers with the file.
 */
public class JClient
{
	private final List<InetSocketAddress> servers;
	private final Logger logger;

	/**
	 * The second and fourth arguments are not needed by this stand-in; the staging folder is named
	 * by each retrieve() call.
	 */
	public JClient(List<InetSocketAddress> servers, int unused, String stagingDir, String unusedToo, Logger logger)
	{
		this.servers = new ArrayList<InetSocketAddress>(servers);
		this.logger = logger;
	}

	/**
	 * GET /STATUS?file_id=ID: an OK status carries the archived file's name.
	 */
	public Status fileStatus(String fileId)
	{
		return request("STATUS", fileId, null);
	}

	/**
	 * GET /RETRIEVE?file_id=ID: stores the file's bytes in targetFile.
	 */
	public Status retrieve(String fileId, String targetFile)
	{
		return request("RETRIEVE", fileId, targetFile);
	}

	private Status request(String command, String fileId, String targetFile)
	{
		Status status = new Status(false, null, "no server", "no NGAS server configured");
		for (InetSocketAddress server : servers)
		{
			String url = "http://" + server.getHostString() + ":" + server.getPort() + "/" + command +
				"?file_id=" + URLEncoder.encode(fileId, StandardCharsets.UTF_8);
			logger.fine("GET " + url);
			try
			{
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				int code = connection.getResponseCode();
				String msg = code + " " + connection.getResponseMessage();
				if (code != HttpURLConnection.HTTP_OK)
				{
					InputStream error = connection.getErrorStream();
					String text = (null == error) ? "" : new String(error.readAllBytes(), StandardCharsets.UTF_8);
					status = new Status(false, null, msg, "[" + server + "] " + text.trim());
					continue;
				}
				try (InputStream in = connection.getInputStream())
				{
					if (null == targetFile)
						return new Status(true, new String(in.readAllBytes(), StandardCharsets.UTF_8).trim(), msg, "");
					Files.copy(in, Paths.get(targetFile), StandardCopyOption.REPLACE_EXISTING);
					return new Status(true, targetFile, msg, "");
				}
			}
			catch (IOException e)
			{
				logger.warning("[" + server + "] " + e);
				status = new Status(false, null, "no answer", "[" + server + "] " + e);
			}
		}
		return status;
	}
}
