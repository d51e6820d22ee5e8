/*
 * STAND-IN: not the real monitoring server. The real monitor (a server with a camera) cannot be
 * had here, so this plain replacement answers the MIDlet's requests well enough to run it:
 *
 *     java stubs/MonitorServer.java PORT NAME CODE
 *
 * It listens on this machine's loopback address. Each request is an HTTP POST whose body is four
 * lines: name, code, key and request. A request whose name or code differ from NAME and CODE is
 * refused (403). It answers "open", "params" (the stored 17 values), "params=" followed by 17
 * comma-separated values (stored, else 400), "date=" followed by d.m.y,h:m:s (stored), and
 * "image" or "image-inverted": a new 24-bit RGB frame (format 0) at the stored image size, drawn
 * from its frame number, written as five ints (number, byte count, format, width, height), the
 * title and the bytes. Any other status carries its reason in the status line. It prints one line
 * per request it handles.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;

public class MonitorServer
{
	private final String mName;
	private final String mCode;
	private String[] mParams = "5,50,50,10,176,208,176,144,linear,50,3,2,1,50,50,1,0".split(",");
	private String mDate;
	private int mFrame = 0;

	public MonitorServer(String name, String code)
	{
		mName = name;
		mCode = code;
	}

	public static void main(String[] args) throws IOException
	{
		MonitorServer server = new MonitorServer(args[1], args[2]);
		ServerSocket socket = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		System.out.println("monitor stand-in listening on port " + socket.getLocalPort());
		while (true)
		{
			Socket client = socket.accept();
			new Thread(() -> server.serve(client)).start();
		}
	}

	private void serve(Socket client)
	{
		try (Socket s = client)
		{
			InputStream in = s.getInputStream();
			int length = 0;
			String header;
			while (!(header = readLine(in)).isEmpty())
			{
				if (header.toLowerCase().startsWith("content-length:"))
				{
					length = Integer.parseInt(header.substring(15).trim());
				}
			}
			String[] lines = new String(in.readNBytes(length), StandardCharsets.UTF_8).split("\n", -1);
			String request = lines.length > 3 ? lines[3] : "";
			Reply reply = handle(lines[0], lines.length > 1 ? lines[1] : "", request);
			System.out.println(request + " -> " + reply.status() + " " + reply.reason());
			OutputStream out = s.getOutputStream();
			out.write(("HTTP/1.0 " + reply.status() + " " + reply.reason() + "\r\nContent-Type: application/octet-stream\r\n"
					+ "Content-Length: " + reply.body().length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(reply.body());
			out.flush();
		}
		catch (IOException | RuntimeException e)
		{
			System.out.println("bad request: " + e);
		}
	}

	private static String readLine(InputStream in) throws IOException
	{
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
		{
			if (c != '\r')
			{
				line.append((char) c);
			}
		}
		return line.toString();
	}

	private synchronized Reply handle(String name, String code, String request) throws IOException
	{
		if (!name.equals(mName) || !code.equals(mCode))
		{
			return new Reply(403, "Wrong name or code", "");
		}
		if (request.equals("open"))
		{
			return new Reply(200, "OK", "open");
		}
		if (request.equals("params"))
		{
			return new Reply(200, "OK", String.join(",", mParams));
		}
		if (request.startsWith("params="))
		{
			String[] values = request.substring(7).split(",", -1);
			if (values.length != 17)
			{
				return new Reply(400, "Expected 17 parameter values, got " + values.length, "");
			}
			mParams = values;
			return new Reply(200, "OK", "stored");
		}
		if (request.startsWith("date="))
		{
			mDate = request.substring(5);
			return new Reply(200, "OK", "stored");
		}
		if (request.equals("image") || request.equals("image-inverted"))
		{
			return new Reply(200, "OK", frame(request.equals("image-inverted")));
		}
		return new Reply(400, "Unknown request", "");
	}

	/**
	 * A gradient that moves with the frame number, so that consecutive frames differ.
	 */
	private byte[] frame(boolean inverted) throws IOException
	{
		int number = ++mFrame;
		int width = Integer.parseInt(mParams[6]);
		int height = Integer.parseInt(mParams[7]);
		byte[] pixels = new byte[width * height * 3];
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				int i = (y * width + x) * 3;
				pixels[i] = (byte) (x + number * 8);
				pixels[i + 1] = (byte) (y + number * 4);
				pixels[i + 2] = (byte) (number * 16);
			}
		}
		if (inverted)
		{
			for (int i = 0; i < pixels.length; i++)
			{
				pixels[i] = (byte) ~pixels[i];
			}
		}
		LocalDateTime now = LocalDateTime.now();
		String date = mDate != null ? mDate : now.getDayOfMonth() + "." + now.getMonthValue() + "." + now.getYear() + ","
				+ now.getHour() + ":" + now.getMinute() + ":" + now.getSecond();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int value : new int[] {number, pixels.length, 0, width, height})
		{
			out.writeInt(value);
		}
		out.writeUTF("Frame " + number + ", " + date);
		out.write(pixels);
		return bytes.toByteArray();
	}

	private record Reply(int status, String reason, byte[] body)
	{
		Reply(int status, String reason, String text)
		{
			this(status, reason, text.getBytes(StandardCharsets.UTF_8));
		}
	}
}
