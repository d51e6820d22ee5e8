package app.monitor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Test helper: runs JMMMidlet in MicroEmulator's headless emulator, in this process, the way the
 * Headless launcher does, and works its screens the way a user would, by command labels and keys.
 * The record store outlives the MIDlet, so that a second start sees what the first one saved.
 */
final class Phone
{
	private final RecordStoreManager mStore = new MemoryRecordStoreManager();
	JMMMidlet midlet;

	/**
	 * Starts the MIDlet with Monitor-URL pointing at the given port on this machine.
	 */
	JMMMidlet start(int port) throws Exception
	{
		File jad = File.createTempFile("monitor", ".jad");
		jad.deleteOnExit();
		try (FileWriter out = new FileWriter(jad))
		{
			out.write("MIDlet-Name: JMM Monitor\nMIDlet-Vendor: JMM\nMIDlet-Version: 1.0\n"
					+ "Monitor-URL: http://localhost:" + port + "/monitor\n");
		}
		Common emulator = (Common) get(new Headless(), "emulator");
		emulator.setRecordStoreManager(mStore);
		emulator.initParams(new ArrayList(Arrays.asList("--quiet", "--appclassloader", "system", "--propertiesjad",
				jad.getPath(), "app.monitor.JMMMidlet")), new DeviceEntry("Default device", null,
				DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
		emulator.initMIDlet(true);
		midlet = (JMMMidlet) MIDletBridge.getCurrentMIDlet();
		waitFor(() -> current() != null);
		return midlet;
	}

	/**
	 * Opens a session the way the main form's Open does once registered: through the midlet's
	 * own Continuation, behind the registration check.
	 */
	void open(String name, String code) throws Exception
	{
		continuation().submit(name, code);
	}

	Continuation continuation() throws Exception
	{
		return (Continuation) get(midlet, "mContinuation");
	}

	boolean exited() throws Exception
	{
		return (Boolean) get(midlet, "destroyed");
	}

	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current()
	{
		return display().getCurrent();
	}

	/**
	 * The commands that the screen offers, as the emulator lists them.
	 */
	static List<Command> commands(Displayable screen) throws Exception
	{
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		return new ArrayList<Command>((Vector) commands.invoke(screen));
	}

	static List<String> labels(Displayable screen) throws Exception
	{
		List<String> labels = new ArrayList<>();
		for (Command command : commands(screen))
		{
			labels.add(command.getLabel());
		}
		return labels;
	}

	/**
	 * Chooses the command with this label on the current screen.
	 */
	static void press(String label) throws Exception
	{
		Displayable screen = current();
		for (Command command : commands(screen))
		{
			if (command.getLabel().equals(label))
			{
				display().commandAction(command, screen);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + text(screen));
	}

	/**
	 * Selects a form item, which runs its default command.
	 */
	static void select(Item item) throws Exception
	{
		Method select = Item.class.getDeclaredMethod("select");
		select.setAccessible(true);
		select.invoke(item);
	}

	/**
	 * Presses a key on the current canvas and waits until the canvas has handled it.
	 */
	static void key(int keyCode) throws Exception
	{
		display().keyPressed(keyCode);
		CountDownLatch handled = new CountDownLatch(1);
		display().getDisplay().callSerially(handled::countDown);
		handled.await(5, TimeUnit.SECONDS);
	}

	static void gameKey(int gameAction) throws Exception
	{
		key(DeviceFactory.getDevice().getInputMethod().getKeyCode(gameAction));
	}

	/**
	 * What a screen shows: a form's title, labels and strings, or a message canvas's message.
	 */
	static String text(Displayable screen) throws Exception
	{
		if (screen instanceof MessageCanvas)
		{
			return "alert: " + get(screen, "message");
		}
		if (!(screen instanceof Form) && screen.getTitle() == null)
		{
			return screen.getClass().getSimpleName();
		}
		StringBuilder text = new StringBuilder(String.valueOf(screen.getTitle()));
		if (screen instanceof Form)
		{
			Form form = (Form) screen;
			for (int i = 0; i < form.size(); i++)
			{
				Item item = form.get(i);
				text.append(" | ").append(item.getLabel() == null ? "" : item.getLabel());
				if (item instanceof StringItem)
				{
					text.append(((StringItem) item).getText());
				}
			}
		}
		return text.toString();
	}

	static Object get(Object object, String name) throws Exception
	{
		for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass())
		{
			try
			{
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(object);
			}
			catch (NoSuchFieldException e)
			{
			}
		}
		throw new NoSuchFieldException(name);
	}

	interface Condition
	{
		boolean holds() throws Exception;
	}

	static void waitFor(Condition condition) throws Exception
	{
		waitFor(10, condition);
	}

	static void waitFor(int seconds, Condition condition) throws Exception
	{
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.holds())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out on screen " + text(current()));
			}
			Thread.sleep(20);
		}
	}

	static int freePort() throws Exception
	{
		try (ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}

	/**
	 * The monitor stand-in from stubs/, started as the README starts it; lines collects what it
	 * prints, one line per request.
	 */
	static final class Monitor
	{
		final int port;
		final List<String> lines = Collections.synchronizedList(new ArrayList<>());
		private final Process mProcess;

		Monitor(String name, String code) throws Exception
		{
			port = freePort();
			mProcess = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/MonitorServer.java",
					"" + port, name, code).redirectErrorStream(true).start();
			Thread reader = new Thread(() ->
			{
				try (BufferedReader in = new BufferedReader(new InputStreamReader(mProcess.getInputStream())))
				{
					for (String line; (line = in.readLine()) != null;)
					{
						lines.add(line);
					}
				}
				catch (Exception e)
				{
				}
			});
			reader.setDaemon(true);
			reader.start();
			waitFor(30, () -> !lines.isEmpty());
		}

		int count(String prefix)
		{
			synchronized (lines)
			{
				return (int) lines.stream().filter(line -> line.startsWith(prefix)).count();
			}
		}

		void stop()
		{
			mProcess.destroy();
		}
	}
}
