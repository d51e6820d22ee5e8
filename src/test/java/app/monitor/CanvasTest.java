/*
 * Checks how the preview turns each image format into pixels, how its keys and commands set
 * rotation, inversion and state, that the alert and countdown screens paint without their logo,
 * and how the still viewer moves its cursor, pans and rotates. Each test starts the MIDlet through
 * Phone and reaches into the preview and AppState by field name. Images are handed to the preview
 * by writing AppState directly and calling reset, so no server is involved. Still viewer tests
 * build their own ImageViewCanvas over a blank image and make it current before pressing keys.
 */
package app.monitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the live view and the still viewer rest on, through the running MIDlet's preview and
 * a still viewer of its own.
 */
public class CanvasTest
{
	private JMMMidlet mMidlet;
	private PreviewCanvas mPreview;
	private AppState mState;

	@Before
	public void start() throws Exception
	{
		mMidlet = new Phone().start(Phone.freePort());
		mPreview = (PreviewCanvas) Phone.get(mMidlet, "mPreviewCanvas");
		mState = (AppState) Phone.get(mMidlet, "mState");
	}

	/**
	 * Hands the preview an image of two pixels in one row and returns their colours.
	 */
	private int[] decode(int format, int... bytes)
	{
		byte[] data = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++)
		{
			data[i] = (byte) bytes[i];
		}
		// The info array is number 1, the byte count, the format, width 2 and height 1. Byte
		// counts differ per format: six bytes for format 0, four for format 1, three for format 2
		// and two for formats 3 to 5.
		mState.setImage(data, new int[] {1, data.length, format, 2, 1}, "Frame 1");
		// reset makes the preview rebuild its image from AppState, so getImage below reflects the
		// data just set.
		mPreview.reset();
		int[] pixels = new int[2];
		mPreview.getImage().getRGB(pixels, 0, 2, 0, 0, 2, 1);
		// The mask drops the alpha byte so that only the RGB colour is compared.
		return new int[] {pixels[0] & 0xFFFFFF, pixels[1] & 0xFFFFFF};
	}

	@Test
	public void previewDecodesEachFormat()
	{
		// Format 0 takes the bytes as RGB triples. Format 2 packs two pixels into three bytes, so
		// 0x123 becomes 0x102030 and 0x456 becomes 0x405060. Format 5 turns one byte per pixel
		// into grey.
		assertArrayEquals(new int[] {0x123456, 0xFF8000}, decode(0, 0x12, 0x34, 0x56, 0xFF, 0x80, 0x00));
		assertArrayEquals(new int[] {0xFCF8F8, 0x00F800}, decode(1, 0xFF, 0xFF, 0x03, 0xE0));
		assertArrayEquals(new int[] {0x102030, 0x405060}, decode(2, 0x12, 0x34, 0x56));
		assertArrayEquals(new int[] {0xFFFFCC, 0x800078}, decode(3, 0x01, 0x80));
		assertArrayEquals(new int[] {0xE0E0C0, 0x202040}, decode(4, 0xFF, 0x25));
		assertArrayEquals(new int[] {0x808080, 0x101010}, decode(5, 0x80, 0x10));
	}

	@Test
	public void previewKeysPickRotationAndCommandsSetState() throws Exception
	{
		decode(0, 0, 0, 0, 0, 0, 0);
		// No live loop runs here, so the state changes below are only read back and open no other
		// screen.
		mMidlet.showCanvas();
		Phone.waitFor(() -> Phone.current() == mPreview);
		// Each pair is a game key and the rotation it should select. The state stays 0 throughout,
		// so turning the view does not pause the preview.
		int[][] keys = {{Canvas.LEFT, 1}, {Canvas.DOWN, 2}, {Canvas.RIGHT, 3}, {Canvas.UP, 0}};
		for (int[] key : keys)
		{
			Phone.gameKey(key[0]);
			assertEquals(key[1], Phone.get(mPreview, "rotation"));
			assertEquals(0, mPreview.getState());
		}
		Phone.gameKey(Canvas.FIRE);
		assertEquals(true, mPreview.isInverted());
		assertEquals(0, mPreview.getState());

		// Pause sets state 2, Continue sets state 1, reset returns the state to 0, and key 1 also
		// sets state 1.
		Phone.press("Pause");
		assertEquals(2, mPreview.getState());
		Phone.press("Continue");
		assertEquals(1, mPreview.getState());
		mPreview.reset();
		assertEquals(0, mPreview.getState());
		Phone.key('1');
		assertEquals(1, mPreview.getState());
	}

	/**
	 * With the logo missing, the alert and the countdown still draw, around a blank picture.
	 */
	@Test
	public void alertAndCountdownDrawWithoutTheLogo() throws Exception
	{
		File logo = new File(JMMMidlet.class.getResource("/img/logo.png").toURI());
		File hidden = new File(logo.getPath() + ".hidden");
		// The logo is read from the file system, so renaming it makes it unloadable for this test
		// only. The finally block restores it for the other tests.
		assertTrue(logo.renameTo(hidden));
		try
		{
			mMidlet.showAlert("Server not reachable", true);
			Phone.waitFor(() -> Phone.current() instanceof MessageCanvas);
			MessageCanvas alert = (MessageCanvas) Phone.current();
			mMidlet.startProgress();
			Phone.waitFor(() -> Phone.current() instanceof CountdownCanvas);
			CountdownCanvas countdown = (CountdownCanvas) Phone.current();
			mMidlet.stopProgress();
			Image screen = Image.createImage(alert.getWidth(), alert.getHeight());
			alert.paint(screen.getGraphics());
			// The test passes if neither paint call throws.
			countdown.paint(screen.getGraphics());
		}
		finally
		{
			hidden.renameTo(logo);
		}
	}

	private ImageViewCanvas still(int width, int height) throws Exception
	{
		ImageViewCanvas still = new ImageViewCanvas(mMidlet, Image.createImage(width, height));
		Phone.display().setCurrent(still);
		Phone.waitFor(() -> Phone.current() == still);
		return still;
	}

	private static int[] ints(Object object, String name) throws Exception
	{
		// The copy keeps a captured value from following later changes the canvas makes to its own
		// array.
		return ((int[]) Phone.get(object, name)).clone();
	}

	/**
	 * Presses the key until the cursor crosses the screen's edge and the view pans.
	 */
	private static void panWith(ImageViewCanvas still, int gameAction) throws Exception
	{
		int[] offset = ints(still, "offset");
		// Stops after the first press that changes the offset, or after 100 presses, which ends
		// the loop even when the view is already clamped.
		for (int i = 0; i < 100 && Arrays.equals(offset, ints(still, "offset")); i++)
		{
			Phone.gameKey(gameAction);
		}
	}

	@Test
	public void stillViewerMovesCursorAndPansHalfAViewClampedAtEdges() throws Exception
	{
		ImageViewCanvas still = still(400, 400);
		// The screen width also serves as the height, so the centre is size / 2 on both axes. Each
		// arrow moves the cursor by 5.
		int size = still.getWidth();
		assertArrayEquals(new int[] {size / 2, size / 2}, ints(still, "cursor"));
		Phone.gameKey(Canvas.LEFT);
		Phone.gameKey(Canvas.DOWN);
		assertArrayEquals(new int[] {size / 2 - 5, size / 2 + 5}, ints(still, "cursor"));

		panWith(still, Canvas.RIGHT);
		// A pan moves the view by half a screen and recentres the cursor. With size 240 the offset
		// steps to 120 and then clamps at 160, where the cursor sits on the right edge at 240.
		// Going left the offset drops to 40 and then clamps at 0, with the cursor at 0.
		assertArrayEquals(new int[] {size / 2, 0}, ints(still, "offset"));
		assertEquals(size / 2, ints(still, "cursor")[0]);
		panWith(still, Canvas.RIGHT);
		panWith(still, Canvas.RIGHT);
		assertArrayEquals(new int[] {400 - size, 0}, ints(still, "offset"));
		assertEquals(size, ints(still, "cursor")[0]);
		panWith(still, Canvas.LEFT);
		assertArrayEquals(new int[] {400 - size - size / 2, 0}, ints(still, "offset"));
		assertEquals(size / 2, ints(still, "cursor")[0]);
		panWith(still, Canvas.LEFT);
		panWith(still, Canvas.LEFT);
		assertArrayEquals(new int[] {0, 0}, ints(still, "offset"));
		assertEquals(0, ints(still, "cursor")[0]);
	}

	@Test
	public void stillViewerIgnoresArrowsForASmallImage() throws Exception
	{
		ImageViewCanvas still = still(50, 40);
		int[] cursor = ints(still, "cursor");
		Phone.gameKey(Canvas.LEFT);
		Phone.gameKey(Canvas.UP);
		// The 50 by 40 image fits the screen, so no arrow moves the cursor.
		assertArrayEquals(cursor, ints(still, "cursor"));
	}

	@Test
	public void stillViewerRotationSwapsViewAndRecentres() throws Exception
	{
		ImageViewCanvas still = still(400, 400);
		still.setFullScreenMode(true);
		Phone.key('5');
		assertEquals(1, Phone.get(still, "rotation"));
		int width = still.getWidth();
		int height = still.getHeight();
		// After a quarter turn the view takes the screen's height as its width and the screen's
		// width as its height.
		assertEquals(height, Phone.get(still, "viewWidth"));
		assertEquals(width, Phone.get(still, "viewHeight"));
		assertArrayEquals(new int[] {width / 2, height / 2}, ints(still, "cursor"));

		// Rotated a quarter turn, DOWN pans the image's x axis forward and UP back; each pan
		// recentres the cursor on the screen's vertical axis.
		panWith(still, Canvas.DOWN);
		assertArrayEquals(new int[] {height / 2, 0}, ints(still, "offset"));
		assertEquals(height / 2, ints(still, "cursor")[1]);
		panWith(still, Canvas.UP);
		assertArrayEquals(new int[] {0, 0}, ints(still, "offset"));
		assertEquals(height / 2, ints(still, "cursor")[1]);

		// The Rotate command steps the rotation like key 5 does. At rotation 2 the view width is
		// the screen width again.
		Phone.press("Rotate");
		assertEquals(2, Phone.get(still, "rotation"));
		assertEquals(width, Phone.get(still, "viewWidth"));
	}
}
