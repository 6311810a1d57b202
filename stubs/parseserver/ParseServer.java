// Stands in for the game's Parse backend (its REST API, cloud code and data), which can't be had.
// A small HTTP server on 127.0.0.1 that keeps users and their state in memory and serves the game
// data in data/*.json from the class path. The cloud functions are in CloudCode.
//
// It reads requests off a plain socket rather than through com.sun.net.httpserver: the client
// (libGDX's NetJavaImpl) sends a GET's body raw as the query string ("/classes/Items?{}"), and
// the JDK's HttpServer refuses such a request line with 400 before any handler sees it.
package parseserver;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter.OutputType;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ParseServer
{
	private final ServerSocket _socket;
	private final CloudCode _cloud = new CloudCode();
	private final Map<String, CloudCode.User> _usersByName = new HashMap<String, CloudCode.User>();
	private final Map<String, CloudCode.User> _sessions = new HashMap<String, CloudCode.User>();
	private volatile boolean _running = true;

	private ParseServer(int port) throws IOException
	{
		_socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptThread = new Thread(this::AcceptLoop, "parse-server");
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	/** Port 0 takes a free port. */
	public static ParseServer Start(int port)
	{
		try { return new ParseServer(port); }
		catch (IOException e) { throw new UncheckedIOException(e); }
	}

	public int GetPort() { return _socket.getLocalPort(); }

	public void Stop()
	{
		_running = false;
		try { _socket.close(); } catch (IOException e) { }
	}

	/** While on, serverStatus answers "maintenance". */
	public void SetMaintenance(boolean on) { _cloud.Maintenance = on; }

	public static void main(String[] args) throws InterruptedException
	{
		ParseServer server = Start(args.length > 0 ? Integer.parseInt(args[0]) : 1337);
		System.out.println("Parse server stand-in on http://127.0.0.1:" + server.GetPort() + "/1/");
		Thread.currentThread().join();
	}

	// HTTP

	private void AcceptLoop()
	{
		while (_running)
		{
			try
			{
				final Socket socket = _socket.accept();
				Thread thread = new Thread(() -> Serve(socket), "parse-request");
				thread.setDaemon(true);
				thread.start();
			}
			catch (IOException e) { if (!_running) return; }
		}
	}

	private void Serve(Socket socket)
	{
		try (Socket s = socket)
		{
			InputStream in = new BufferedInputStream(s.getInputStream());
			String requestLine = ReadLine(in);
			if (requestLine == null || requestLine.isEmpty()) return;
			Map<String, String> headers = new HashMap<String, String>();
			for (String line = ReadLine(in); line != null && !line.isEmpty(); line = ReadLine(in))
			{
				int colon = line.indexOf(':');
				if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
			}
			int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
			String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);

			String[] parts = requestLine.split(" ");
			String method = parts[0];
			String target = parts.length > 1 ? parts[1] : "/";
			int question = target.indexOf('?');
			String path = question < 0 ? target : target.substring(0, question);
			// A GET carries its body as the query string.
			if (method.equals("GET") && question >= 0) body = target.substring(question + 1);

			Reply reply;
			try
			{
				// Only the session token header is read. The application id and REST key headers
				// are ignored, whereas Parse Server rejects a request that lacks a matching
				// application id.
				synchronized (this) { reply = Handle(method, path, body, headers.get("x-parse-session-token")); }
			}
			catch (RuntimeException e)
			{
				reply = Error(400, 141, "bad request: " + e);
			}
			byte[] bytes = reply.Body.getBytes(StandardCharsets.UTF_8);
			OutputStream out = s.getOutputStream();
			out.write(("HTTP/1.1 " + reply.Status + " " + (reply.Status < 300 ? "OK" : "Error") + "\r\n"
					+ "Content-Type: application/json; charset=utf-8\r\nContent-Length: " + bytes.length
					+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			out.write(bytes);
			out.flush();
		}
		catch (IOException e) { }
	}

	private static String ReadLine(InputStream in) throws IOException
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = in.read(); c != '\n'; c = in.read())
		{
			if (c < 0) return line.size() > 0 ? line.toString(StandardCharsets.UTF_8) : null;
			if (c != '\r') line.write(c);
		}
		return line.toString(StandardCharsets.UTF_8);
	}

	static class Reply
	{
		final int Status;
		final String Body;
		Reply(int status, String body) { Status = status; Body = body; }
	}

	static Reply Error(int status, int code, String message)
	{
		return new Reply(status, CloudCode.Obj("code", code, "error", message).toJson(OutputType.json));
	}

	// Routing

	private Reply Handle(String method, String path, String body, String token)
	{
		String p = path.startsWith("/1/") ? path.substring(2) : path;
		// An unknown or expired token just leaves user null, so the request goes on as anonymous.
		// Parse instead answers such a request with error 209 (invalid session token), and
		// /users/me with a bad token also gives 209 there rather than the 101 below.
		CloudCode.User user = token != null && token.length() > 0 ? _sessions.get(token) : null;

		if (p.equals("/") || p.equals("/1")) return new Reply(200, "{}");
		if (p.startsWith("/events/")) return new Reply(200, "{}");
		if (p.startsWith("/classes/") && method.equals("GET"))
		{
			// Only the class name is used. Any where, limit or order constraints sent as the query
			// string are dropped and the whole class comes back, unlike Parse, which applies them.
			String results = _cloud.ClassQuery(p.substring("/classes/".length()));
			return results == null ? Error(404, 141, "no such class") : new Reply(200, "{\"results\":" + results + "}");
		}
		if (p.equals("/users") && method.equals("POST")) return SignUp(CloudCode.Parse(body));
		if ((p.equals("/login") || p.equals("/login/")) && method.equals("GET")) return LogIn(body);
		if (p.equals("/users/me") && method.equals("GET"))
		{
			return user == null ? Error(404, 101, "invalid session") : new Reply(200, UserJson(user));
		}
		if (p.startsWith("/functions/") && method.equals("POST"))
		{
			String name = p.substring("/functions/".length());
			if (name.equals("gcIdLogin")) return GcIdLogin(CloudCode.Parse(body));
			return _cloud.Call(name, CloudCode.Parse(body), user, this::UserById);
		}
		return Error(404, 141, "unknown path " + method + " " + path);
	}

	private CloudCode.User UserById(String objectId)
	{
		for (CloudCode.User u : _usersByName.values()) if (u.ObjectId.equals(objectId)) return u;
		return null;
	}

	// Users and sessions

	private Reply SignUp(JsonValue body)
	{
		String username = body.getString("username", "");
		String password = body.getString("password", "");
		// A missing username, a missing password and a taken name all give code 141 here, where
		// Parse uses 200, 201 and 202 for those cases.
		if (username.isEmpty() || password.isEmpty()) return Error(400, 141, "username and password are required");
		if (_usersByName.containsKey(username)) return Error(400, 141, "username " + username + " already taken");
		CloudCode.User user = _cloud.NewUser(username, password);
		user.Token = "r:" + UUID.randomUUID().toString().replace("-", "");
		_usersByName.put(username, user);
		_sessions.put(user.Token, user);
		return new Reply(201, CloudCode.Obj("createdAt", user.CreatedAt, "objectId", user.ObjectId, "sessionToken", user.Token).toJson(OutputType.json));
	}

	private Reply LogIn(String query)
	{
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : query.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		CloudCode.User user = _usersByName.get(params.getOrDefault("username", ""));
		if (user == null || !user.Password.equals(params.get("password"))) return Error(404, 101, "invalid login parameters");
		return new Reply(200, UserJson(user));
	}

	private Reply GcIdLogin(JsonValue body)
	{
		String gcId = body.getString("gcId", "");
		for (CloudCode.User u : _usersByName.values())
		{
			if (gcId.length() > 0 && gcId.equals(u.GcId)) return new Reply(200, CloudCode.Obj("result", "gcIdLogin:success:" + u.Token).toJson(OutputType.json));
		}
		return Error(400, 141, "gcIdLogin:failure:no user with that gcId");
	}

	private static String UserJson(CloudCode.User user)
	{
		return CloudCode.Obj("username", user.Username, "sessionToken", user.Token, "objectId", user.ObjectId,
				"createdAt", user.CreatedAt, "updatedAt", user.CreatedAt, "gcId", user.GcId).toJson(OutputType.json);
	}
}
