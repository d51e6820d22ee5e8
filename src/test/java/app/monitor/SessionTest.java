/*
 * Drives the session screens against the monitor server process, which is started once per class
 * with name demo and code 12345 and prints one line per request. Each test starts a new MIDlet on
 * that server's port and opens the session through the MIDlet's Continuation. Most checks count
 * the server's printed lines by prefix to see which requests were made and how they were answered.
 * Tests that need a server nobody answers start a second Phone on a free port with nothing
 * listening.
 */
package app.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The session jobs against the monitor stand-in. The session lies behind the registration check,
 * so each test opens it at the running midlet's Continuation, as the main form's Open does once
 * registered.
 */
public class SessionTest
{
	private static Phone.Monitor sMonitor;
	private Phone mPhone;
	private JMMMidlet mMidlet;

	@BeforeClass
	public static void startMonitor() throws Exception
	{
		sMonitor = new Phone.Monitor("demo", "12345");
	}

	@AfterClass
	public static void stopMonitor()
	{
		sMonitor.stop();
	}

	@Before
	public void start() throws Exception
	{
		mPhone = new Phone();
		mMidlet = mPhone.start(sMonitor.port);
	}

	private List openSession() throws Exception
	{
		mPhone.open("demo", "12345");
		// A successful open ends on the item list. Its entries are 0 live view, 1 date, 2
		// parameters and 3 snapshot.
		Phone.waitFor(() -> Phone.current() instanceof List);
		return (List) Phone.current();
	}

	private void choose(List list, int entry) throws Exception
	{
		// Selecting the entry and then pressing fire runs the list's select action, the way a user
		// would.
		list.setSelectedIndex(entry, true);
		Phone.gameKey(Canvas.FIRE);
	}

	private Form showParameters(List list) throws Exception
	{
		choose(list, 2);
		Phone.waitFor(() -> "Parameters".equals(Phone.current().getTitle()));
		return (Form) Phone.current();
	}

	private static void waitForText(String text) throws Exception
	{
		Phone.waitFor(() -> Phone.text(Phone.current()).equals(text));
	}

	private PreviewCanvas startLiveView() throws Exception
	{
		choose(openSession(), 0);
		Phone.waitFor(() -> Phone.current() instanceof PreviewCanvas);
		return (PreviewCanvas) Phone.current();
	}

	/**
	 * The live loop has ended once the stand-in gets no more image requests.
	 */
	private static void assertLiveLoopEnded() throws Exception
	{
		// The first pause lets any request still in flight be printed. The longer one must then
		// see no new image line, because the live loop would keep polling every 100 ms if it were
		// still running.
		Thread.sleep(300);
		int images = sMonitor.count("image");
		Thread.sleep(2500);
		assertEquals(images, sMonitor.count("image"));
	}

	private static ImageViewCanvas waitForStill() throws Exception
	{
		Phone.waitFor(() -> Phone.current() instanceof ImageViewCanvas);
		return (ImageViewCanvas) Phone.current();
	}

	@Test
	public void openShowsListOrAlertsBackToMain() throws Exception
	{
		Form main = (Form) Phone.current();
		mPhone.open("demo", "999");
		// A failed open shows an alert, and its Continue leads back to the main form rather than
		// to the error form.
		waitForText("alert: Wrong name or code");
		Phone.press("Continue");
		Phone.waitFor(() -> Phone.current() == main);
		assertEquals(4, openSession().size());

		Phone offline = new Phone();
		offline.start(Phone.freePort());
		offline.open("demo", "12345");
		// Nothing listens on this port, so the connection fails and the alert shows the
		// unreachable message.
		waitForText("alert: Server not reachable");
		Phone.press("Continue");
		Phone.waitFor(() -> Phone.text(Phone.current()).startsWith("Monitor | Name"));
	}

	@Test
	public void liveViewRefreshesInvertsPausesAndContinuesToStill() throws Exception
	{
		PreviewCanvas preview = startLiveView();
		Image first = preview.getImage();
		// A different Image object shows that the live loop fetched and displayed a new frame.
		Phone.waitFor(() -> preview.getImage() != first);

		int inverted = sMonitor.count("image-inverted ->");
		Phone.gameKey(Canvas.FIRE);
		// More than one new inverted request shows that the loop keeps asking for inverted frames
		// after fire, not just once.
		Phone.waitFor(() -> sMonitor.count("image-inverted ->") > inverted + 1);

		Phone.press("Pause");
		assertEquals(2, preview.getState());
		Image paused = preview.getImage();
		Thread.sleep(2500);
		// While paused, state 2 makes the loop fetch nothing, so the image stays the same object.
		assertSame(paused, preview.getImage());

		Phone.press("Continue");
		// Continue sets state 1, which ends the loop and opens the still viewer on the paused
		// frame itself.
		assertSame(paused, Phone.get(waitForStill(), "picture"));
	}

	@Test(timeout = 30000)
	public void exitFromLiveViewEndsLoopAndMidlet() throws Exception
	{
		startLiveView();
		Phone.press("Exit");
		assertTrue(mPhone.exited());
		assertLiveLoopEnded();
	}

	@Test
	public void platformDestroyReleasesLiveLoop() throws Exception
	{
		startLiveView();
		// Destroying from the platform side must release the loop just as the Exit command does.
		MIDletBridge.getMIDletAccess(mMidlet).destroyApp(true);
		assertLiveLoopEnded();
	}

	@Test
	public void snapshotShowsOneNewFrameWithInfoRetryAndBack() throws Exception
	{
		List list = openSession();
		int images = sMonitor.count("image ->");
		choose(list, 3);
		ImageViewCanvas still = waitForStill();
		// The snapshot makes exactly one image request.
		assertEquals(images + 1, sMonitor.count("image ->"));

		Phone.press("Info");
		Phone.waitFor(() -> Phone.current() instanceof Form);
		String info = Phone.text(Phone.current());
		assertTrue(info, info.matches("Image info \\| Frame \\d+, \\d+\\.\\d+\\.\\d+,\\d+:\\d+:\\d+"));
		int frame = Integer.parseInt(info.replaceAll(".*Frame (\\d+),.*", "$1"));
		int[] pixel = new int[1];
		((Image) Phone.get(still, "picture")).getRGB(pixel, 0, 1, 0, 0, 1, 1);
		// The server colours the frame by its number. For frame 3 that gives red 24, green 12 and
		// blue 48, which is 0x180C30.
		assertEquals(((frame * 8 & 0xFF) << 16) | ((frame * 4 & 0xFF) << 8) | (frame * 16 & 0xFF), pixel[0] & 0xFFFFFF);

		Phone.press("Continue");
		// Continue from the info form returns to the still viewer showing the same picture. The
		// second Continue returns to the list.
		assertSame(Phone.get(still, "picture"), Phone.get(waitForStill(), "picture"));
		Phone.press("Continue");
		Phone.waitFor(() -> Phone.current() == list);
	}

	@Test
	public void parametersAreSentThroughTheCountdownAndShownAgain() throws Exception
	{
		List list = openSession();
		Form params = showParameters(list);
		TextField imagesPerSecond = (TextField) params.get(1);
		String changed = "" + (Integer.parseInt(imagesPerSecond.getString()) + 1);
		imagesPerSecond.setString(changed);
		Phone.press("Send");
		Phone.waitFor(() -> Phone.current() instanceof CountdownCanvas);
		// The printed line starts with the changed images-per-second value as the first parameter,
		// and exactly one such send is expected.
		Phone.waitFor(() -> sMonitor.count("params=" + changed + ",") == 1);

		// The countdown can take up to 35 seconds before it offers Continue.
		Phone.waitFor(35, () -> Phone.labels(Phone.current()).contains("Continue"));
		Phone.press("Continue");
		Phone.waitFor(() -> Phone.current() == list);
		imagesPerSecond.setString("");
		choose(list, 2);
		// Clearing the field first shows that choosing parameters again refills it from the
		// server, which now holds the changed value.
		Phone.waitFor(() -> changed.equals(imagesPerSecond.getString()));
	}

	@Test
	public void parameterLineRoundTripsAndBadValuesAreRefused() throws Exception
	{
		List list = openSession();
		Form params = showParameters(list);
		// A line with the 17 values that the server expects. Loading it and sending it back must
		// reach the server unchanged and be answered with 200.
		String line = "7,40,30,20,128,160,160,120,random,25,10,3,2,60,70,0,1";
		mMidlet.loadParams(line);
		Phone.press("Send");
		Phone.waitFor(() -> sMonitor.count("params=" + line + " -> 200") == 1);

		mPhone.continuation().proceed();
		Phone.waitFor(() -> Phone.current() == list);
		choose(list, 2);
		Phone.waitFor(() -> Phone.current() == params);
		((TextField) params.get(5)).setString("5,5");
		Phone.press("Send");
		waitForText("Error | Expected 17 parameter values, got 18");
		Phone.press("Continue");
		Phone.waitFor(() -> Phone.current() == list);

		mMidlet.loadParams("7,40,30");
		// A reply with only three values is refused with an alert, and the form still reads 7 in
		// its first field.
		waitForText("alert: Bad parameter reply");
		assertEquals("7", ((TextField) params.get(1)).getString());
	}

	@Test
	public void dateIsSentAsDayMonthYearAndShownInTheNextFrame() throws Exception
	{
		choose(openSession(), 1);
		Phone.waitFor(() -> Phone.current() instanceof Form);
		Calendar date = Calendar.getInstance();
		date.set(2026, Calendar.MARCH, 5, 9, 7, 2);
		((DateField) ((Form) Phone.current()).get(0)).setDate(date.getTime());
		Phone.press("Send");
		Phone.waitFor(() -> Phone.current() instanceof CountdownCanvas);
		// The date goes out as day.month.year,hour:minute:second without leading zeros, and the
		// server answers it with 200.
		assertEquals(1, sMonitor.count("date=5.3.2026,9:7:2 -> 200"));

		// The snapshot is requested straight through the Continuation while the countdown is still
		// showing.
		mPhone.continuation().select(3);
		waitForStill();
		Phone.press("Info");
		Phone.waitFor(() -> Phone.text(Phone.current()).endsWith(", 5.3.2026,9:7:2"));
	}

	@Test
	public void failedRequestsAfterLoginShowTheErrorForm() throws Exception
	{
		mPhone.open("demo", "999");
		waitForText("alert: Wrong name or code");
		// The name and code are kept even though the open failed, so a later request is sent with
		// them and fails on the error form, not on the alert.
		mPhone.continuation().select(3);
		waitForText("Error | Wrong name or code");
		Phone.press("Continue");
		Phone.waitFor(() -> Phone.current() instanceof List);

		Phone offline = new Phone();
		offline.start(Phone.freePort());
		Continuation continuation = offline.continuation();
		// Entries 0, 2 and 3 are list selections. Entry 4 stands for sending a date request. Each
		// one must land on the error form, whose Continue returns to the list.
		for (int entry : new int[] {0, 2, 3, 4})
		{
			if (entry == 4)
			{
				continuation.sendRequest("date=1.1.2026,0:0:0");
			}
			else
			{
				continuation.select(entry);
			}
			waitForText("Error | Server not reachable");
			Phone.press("Continue");
			Phone.waitFor(() -> Phone.current() instanceof List);
		}
		assertFalse(offline.exited());
	}
}
