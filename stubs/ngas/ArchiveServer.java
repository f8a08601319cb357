// Stand-in for an NGAS archive server (not to be had here): serves the files of one folder over
// HTTP to the JClient stand-in. Start: java -cp target/abscheduler.jar ngas.ArchiveServer PORT DIR
package ngas;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A file's id is its name less a trailing .Z, .fz or .gz. GET /STATUS?file_id=ID answers with the
 * file's name, GET /RETRIEVE?file_id=ID with its bytes; an unknown id gets 404 with a message.
 */
public class ArchiveServer
{
	private static final String[] SUFFIXES = { "", ".Z", ".fz", ".gz" };

	private final File archive;
	private final HttpServer server;

	public ArchiveServer(int port, File archive) throws IOException
	{
		this.archive = archive;
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/STATUS", exchange -> answer(exchange, false));
		server.createContext("/RETRIEVE", exchange -> answer(exchange, true));
	}

	public void start()
	{
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	private File find(String id)
	{
		for (String suffix : SUFFIXES)
		{
			File file = new File(archive, id + suffix);
			if (file.isFile())
				return file;
		}
		return null;
	}

	private void answer(HttpExchange exchange, boolean retrieve) throws IOException
	{
		String id = null;
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : (null == query) ? new String[0] : query.split("&"))
			if (pair.startsWith("file_id="))
				id = URLDecoder.decode(pair.substring("file_id=".length()), StandardCharsets.UTF_8);
		File file = (null == id) ? null : find(id);
		byte[] body;
		int code = 200;
		if (null == file)
		{
			code = 404;
			body = ("file_id [" + id + "] is not in the archive").getBytes(StandardCharsets.UTF_8);
		}
		else
			body = retrieve ? Files.readAllBytes(file.toPath()) : file.getName().getBytes(StandardCharsets.UTF_8);
		System.out.println(exchange.getRequestURI() + " -> " + code);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException
	{
		if (args.length != 2)
		{
			System.err.println("usage: ngas.ArchiveServer PORT ARCHIVE_DIR");
			System.exit(2);
		}
		new ArchiveServer(Integer.parseInt(args[0]), new File(args[1])).start();
		System.out.println("NGAS archive stand-in on port " + args[0] + " serving " + new File(args[1]).getAbsolutePath());
	}
}
