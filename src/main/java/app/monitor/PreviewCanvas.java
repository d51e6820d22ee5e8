/*
 * Shows a full-screen preview of image bytes taken from an AppState and refreshed by a background
 * polling thread. The constructor reads the screen size, fills the shared palette, creates a blank
 * image, registers commands and then starts run(). While state is 0 and a caller has set
 * refreshPending, run() calls decodeImage(), which turns the source's bytes into an RGB image
 * according to a format code, and then repaints. paint() scales that image to the screen through
 * transformImage(), turned by the rotation the arrow keys chose, and adds a caption bar whenever a
 * command or key has made state positive.
 */
package app.monitor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Serves as its own polling Runnable and its own command listener. The fields below are shared
 * between that polling thread and the platform's event thread, which delivers paint, commandAction
 * and keyPressed.
 */
public final class PreviewCanvas extends Canvas implements Runnable, CommandListener {

	/**
	 * Milliseconds run() sleeps on every pass, so a refresh request is acted on up to about one
	 * second after it is set.
	 */
	private static final int INTERVAL_IMAGE_CHECK = 1000;
	/**
	 * Extra milliseconds run() sleeps right after a refresh, so two refreshes are at least 1200 ms
	 * apart: 200 here plus the 1000 of the normal pass.
	 */
	private static final int INTERVAL_IMAGE_UPDATE = 200;

	/**
	 * Used only when the exit command arrives, to destroy the app and tell the platform it has
	 * ended.
	 */
	private JMMMidlet midlet;
	/**
	 * Supplies the raw bytes, their format and size, and the title. decodeImage() marks what it
	 * read as consumed.
	 */
	private AppState source;

	/**
	 * The last decoded image, unscaled. paint() builds a scaled, rotated copy on each call.
	 * decodeImage() replaces this reference rather than drawing into it. It starts as a blank
	 * mutable image of screen size, which MIDP fills white.
	 */
	private Image image;

	/**
	 * Screen size, read once in initLayout(). paint() keeps using these values even if the canvas
	 * size changes later.
	 */
	private int width;
	private int height;

	/**
	 * Indexed by rotation: 0 no turn, 1 a quarter turn, 2 a half turn, 3 three quarters. Each
	 * entry is a Sprite transform that Image.createImage applies in transformImage().
	 */
	private int [] rotations = new int [] {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270};
	/**
	 * Always 0 to 3, set only by keyPressed() and reset(). An odd value makes paint() swap the
	 * scaling target's width and height.
	 */
	private int rotation = 0;

	/**
	 * Flipped by FIRE and read back through isInverted(). paint() does not consult it.
	 */
	private boolean inverted = false;
	/**
	 * Set from outside through setRefreshPending(). run() clears it before decoding, and reset()
	 * clears it as well.
	 */
	private boolean refreshPending = false;

	// State of the canvas
	//  -1: Canvas is finished
	//   0: Image is refreshed
	//   1: Refresh suspended (play command or other key)
	//   2: Refresh suspended (pause command)
	private int state = 0;

	/**
	 * Created once in createCommands(). commandAction() tells them apart by identity, not by
	 * label.
	 */
	private Command exitCommand;
	private Command playCommand;
	private Command pauseCommand;

	/**
	 * Shared by every instance. Row n holds the red, green and blue values, each 0 to 255, for
	 * palette index n. initPalette() fills all 271 rows.
	 */
	private static final int [][] palette = new int [271][3];

	/**
	 * The order matters. initLayout() must set width, height and image before anything can paint.
	 * The thread is started last, so run() finds every field already set. Each new canvas starts a
	 * polling thread of its own.
	 */
	public PreviewCanvas(JMMMidlet midlet, AppState source) {

		// Remember the midlet so that we can respond to commands.
		this.midlet = midlet;
		// Kept for decodeImage(), reset() and getTitle(). It is not read during construction.
		this.source = source;

		initLayout();

		// Create command buttons.
		createCommands();

		// Create and start new thread
		new Thread(this).start();

	}

	/**
	 * Fills the static palette again on every construction. The values written never change, so a
	 * second canvas leaves the rows as they were.
	 */
	private void initLayout() {

		// Use the entire screen.
		width = this.getWidth();
		// Taken before the blank image is created, since that image is sized from these two
		// values.
		height = this.getHeight();

		// Fill palette
		initPalette();

		// Create blank image.
		image = createImage(width, height);

	}

	/**
	 * Labels come from LocalizedStrings by numeric key. Within the SCREEN type, play has priority
	 * 1 and pause 2. MIDP treats the lower number as more important when it arranges commands.
	 */
	private void createCommands() {

		// Create command objects.
		exitCommand = new Command(LocalizedStrings.get(16), Command.EXIT, 1);

		playCommand = new Command(LocalizedStrings.get(26), Command.SCREEN, 1);
		pauseCommand = new Command(LocalizedStrings.get(158), Command.SCREEN, 2);

		// Register commands that are available on all screens.
		addCommand(exitCommand);
		// Play and pause stay registered in every state. Neither is removed when state changes, so
		// both can be chosen again at any time.
		addCommand(playCommand);
		addCommand(pauseCommand);

		// Receive command events.
		setCommandListener(this);

	}

	/**
	 * Polls rather than waiting on a signal. Each pass checks whether a refresh is both allowed
	 * and pending, decodes and repaints if so, and then sleeps. The loop ends only after
	 * commandAction() sets state to -1, which is seen at the next check, up to 1200 ms later.
	 */
	public final void run() {

		// -1 is the only state that stops the loop. The suspended states 1 and 2 keep it polling
		// without decoding.
		while (-1 < state) {

			// An interrupted sleep is swallowed, and the loop simply checks again.
			try {

				// Check for refresh
				if ((0 == state) && refreshPending) {

					// Cleared before decoding, so a setRefreshPending(true) that arrives while
					// decodeImage() runs stays set. It then causes one more decode on a later pass
					// instead of being lost.
					refreshPending = false;

					// Runs on this polling thread, not on the event thread that handles keys and
					// commands.
					decodeImage();

					// repaint() only queues a paint. serviceRepaints() then blocks until paint()
					// has drawn the new image, so the 200 ms pause starts from a finished frame.
					repaint();
					serviceRepaints();

					// Pause loop for (INTERVAL_IMAGE_UPDATE) ms
					Thread.sleep(INTERVAL_IMAGE_UPDATE);

				}

				// Pause loop for (INTERVAL_IMAGE_CHECK) ms
				Thread.sleep(INTERVAL_IMAGE_CHECK);

			} catch (InterruptedException e) {
			}

		}

	}

	/**
	 * Play and pause both make state positive, which stops run() from decoding and makes paint()
	 * draw the caption bar. Nothing here puts state back to 0; only reset() does.
	 */
	public final void commandAction(Command c, Displayable s) {

		if (c == this.exitCommand) {
			// Set before the midlet is torn down, so run() leaves its loop at its next check.
			state = -1;
			midlet.destroyApp(false);
			midlet.notifyDestroyed();
			// Returns before the repaint below, because the app is ending.
			return;
		}
		else if (c == this.playCommand) {
			state = 1;
		}
		else if (c == this.pauseCommand) {
			state = 2;
		}

		// Repaints after play and pause, so the subtitle bar appears as soon as state becomes
		// positive.
		repaint();
		// A command other than these three leaves state unchanged and still reaches this repaint.
		serviceRepaints();

	}

	/**
	 * LEFT, RIGHT, DOWN and UP pick a rotation, and FIRE flips inverted; none of these
	 * change state. Any other key suspends refreshing.
	 */
	public final void keyPressed(int key) {

		// getGameAction() maps the device key code to a game action. A key with no game action
		// gives 0, matches no branch and falls through to suspend refreshing.
		int action = getGameAction(key);

		if (action == LEFT) {

			// Index 1 is TRANS_ROT90 in rotations. Every branch here repaints at once, so the new
			// orientation shows before the handler returns.
			rotation = 1;
			repaint();
			serviceRepaints();

			return;

		} else if (action == RIGHT) {

			// Index 3 is TRANS_ROT270, the quarter turn opposite to LEFT.
			rotation = 3;
			repaint();
			serviceRepaints();

			return;

		} else if (action == UP) {

			// UP restores the unrotated view.
			rotation = 0;
			repaint();
			serviceRepaints();

			return;

		} else if (action == DOWN) {

			// Index 2 is TRANS_ROT180. Rotations are absolute indices, not steps, so pressing DOWN
			// twice still gives a half turn.
			rotation = 2;
			repaint();
			serviceRepaints();

			return;

		} else if (action == FIRE) {

			// A toggle, so two presses restore the previous value.
			inverted = !inverted;

			repaint();
			serviceRepaints();

			return;
		}

		// Any key that is not one of the five above lands here and sets state 1, the same code the
		// play command sets. If state was 2, it becomes 1; paint() draws the caption for either.
		state = 1;

	}

	/**
	 * Redraws everything on each call: a white background, the image scaled and rotated to fill
	 * the screen, and, while state is positive, a caption bar one font line tall at the bottom
	 * edge. Scaling is redone on every paint, so each repaint costs two strip passes over the
	 * screen area plus one transform.
	 */
	public final void paint(Graphics g) {

		// Draw background (white).
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, width, height);

		// Transform image.
		synchronized (image) {

			// Draw image.
			if (rotation % 2 == 0) {
				// For rotations 0 and 2 the image is scaled straight to the screen size.
				g.drawImage(transformImage(image, width, height, rotations[rotation]), 0, 0, Graphics.TOP | Graphics.LEFT);
			} else {
				// For quarter turns the image is scaled to screen height by screen width, so the
				// 90 or 270 degree transform returns it at screen width by screen height. On a 240
				// by 320 screen, it is scaled to 320 by 240 and rotated back to 240 by 320.
				g.drawImage(transformImage(image, height, width, rotations[rotation]), 0, 0, Graphics.TOP | Graphics.LEFT);
			}

		}

		// Check state
		if (state > 0) {

			// The bar is as tall as one line of the current font, so the caption fits on exactly
			// one line.
			int lblHeight = g.getFont().getHeight();

			// Draw sub-title
			g.setColor(0x3A75AE);
			// Drawn over the image's bottom rows, not below them, because the image already covers
			// the whole screen.
			g.fillRect(0, height - lblHeight, width, lblHeight);

			g.setColor(0xFFFFFF);	// White

			// The TOP and HCENTER anchor places the text's top centre at the bar's top edge, in
			// the middle of the screen width, so the text sits inside the bar.
			g.drawString(LocalizedStrings.get(159), width / 2, height - lblHeight, Graphics.TOP |Graphics.HCENTER);

		}

	}

	/**
	 * Creates image using the width/height.
	 */
	private static Image createImage(int w, int h) {
		// Returns a mutable image, which MIDP fills white. decodeImage() uses it for format codes
		// it does not decode, so such data shows as a white frame of the source's size.
		return Image.createImage(w, h);
   }


    /**
     * Create image from RGB data using the width/height.
     */
   private static Image createRgbImage(int[] rgbData, int w, int h, boolean alpha) {
        // With alpha false, each pixel is treated as opaque whatever its top byte holds. MIDP
        // requires rgbData to hold at least w times h entries.
        return Image.createRGBImage(rgbData, w, h, alpha);
    }

    /**
     * Reads one batch from the source and replaces image with its decoded form. imageDims[2] is
     * the format code; [3] and [4] go to createRGBImage as width and height. The pixel count comes
     * from the byte length, not from those sizes, so width times height must not exceed it. Every
     * decoded pixel gets a full 0xFF alpha. Codes 0 to 5 decode; any other gives a blank image.
     */
    private void decodeImage() {

    	byte[] imageData = source.getImageData();
    	// Must hold at least five entries. Entries 0 and 1 are not read here.
    	int[] imageDims = source.getImageInfo();

    	// Called only after both the data and its size information have been fetched.
    	source.markConsumed();

    	int format = imageDims[2];
    	int rowLen = imageDims[3];
    	int colLen = imageDims[4];

    	int len = imageData.length;

    	// Initialize pixelData based on the image format
    	int pixelLen = (format >= 3) ? len : len / (3 - format);
    	// Bytes per pixel: format 0 uses 3, format 1 uses 2, formats 3 to 5 use 1, and format 2
    	// packs two pixels into 3 bytes. The division above would give len for format 2, so it is
    	// replaced here; 300 bytes give 200 pixels. Integer division drops a trailing partial
    	// pixel.
    	if (format == 2)
    		pixelLen = len * 2 / 3;
    	int[] pixelData = new int[pixelLen];

    	// Three bytes per pixel, in red, green, blue order. Masking after each shift drops the
    	// sign extension of Java's signed bytes. Bytes 0x12, 0x34, 0x56 give 0xFF123456, and a
    	// byte of 0xFF still yields 0xFF in its channel.
    	if (format == 0) { // 24-bit RGB

    		for (int i = 0; i < pixelData.length; i++) {
    			pixelData[i] = 0xFF000000
    					| (imageData[3 * i] << 16 & 0xFF0000)
    					| (imageData[3 * i + 1] << 8 & 0xFF00)
    					| (imageData[3 * i + 2] & 0xFF);
    		}

    		image = createRgbImage(pixelData, rowLen, colLen, false);
    	} else if (format == 1) { // 16-bit RGB (6-5-5 bits)

    		for (int i = 0; i < pixelData.length; i++) {
    			// Red is the first byte's top 6 bits times 4. Green joins the first byte's low 2
    			// bits with the second byte's top 3 bits, forming 5 bits, times 8. Blue is the
    			// second byte's low 5 bits times 8. Bytes 0xFF, 0xFF give 252, 248, 248, so full
    			// white comes out slightly below 255.
    			pixelData[i] = 0xFF000000
    					| (((imageData[2 * i] >> 2 & 0x3F) * 4) << 16 & 0xFF0000)
    					| ((((imageData[2 * i] << 3 & 0x18) | (imageData[2 * i + 1] >> 5 & 0x07)) * 8) << 8 & 0xFF00)
    					| (((imageData[2 * i + 1] & 0x1F) * 8) & 0xFF);
    		}

    		image = createRgbImage(pixelData, rowLen, colLen, false);
    	} else if (format == 2) { // 12-bit RGB (4-4-4 format)

    		// Two pixels share three bytes. An even pixel takes red and green from byte n and blue
    		// from the high nibble of n+1. The following odd pixel takes red from the low nibble
    		// of n+1 and green and blue from n+2. byteIndex therefore advances by 1, then by 2, which
    		// is 3 bytes per pair.
    		int byteIndex = 0;
    		boolean even = true;
    		// Each nibble is multiplied by 16, so a channel tops out at 240. Bytes 0xAB, 0xCD,
    		// 0xEF give an even pixel of 160, 176, 192 from nibbles A, B and C. They give an odd
    		// pixel of 208, 224, 240 from nibbles D, E and F.
    		for (int i = 0; i < pixelData.length; i++) {

    			int red, green, blue;

    			if (even) {
    				red = ((imageData[byteIndex] >> 4) & 0x0F) * 16;
    				green = (imageData[byteIndex] & 0x0F) * 16;
    				blue = ((imageData[byteIndex + 1] >> 4) & 0x0F) * 16;
    				// Moves onto the byte shared with the odd pixel that follows.
    				byteIndex++;
    			} else {
    				red = (imageData[byteIndex] & 0x0F) * 16;
    				green = ((imageData[byteIndex + 1] >> 4) & 0x0F) * 16;
    				blue = (imageData[byteIndex + 1] & 0x0F) * 16;
    				// Skips the shared byte and the odd pixel's own byte, landing on the next
    				// group of three.
    				byteIndex += 2;
    			}

    			even = !even;

    			// Each channel is already between 0 and 240, so the masks only keep the packing in
    			// its lanes.
    			pixelData[i] = 0xFF000000 | (red << 16 & 0xFF0000) | (green << 8 & 0xFF00) | (blue & 0xFF);
    		}

    		image = createRgbImage(pixelData, rowLen, colLen, false);
    	} else if (format == 3) { // 8-bit palette index

    		// One byte per pixel, used as a palette row. Only rows 0 to 255 can be selected this
    		// way. Byte 0 picks row 0, white, and byte 0xFF picks row 255, black.
    		for (int i = 0; i < pixelData.length; i++) {

    			int b = imageData[i];

    			// The mask turns the signed byte into 0..255, so byte -1 reads row 255 instead of a
    			// negative index.
    			int colorIdx = b & 0xFF;

    			pixelData[i] = 0xFF000000 |
    					(palette[colorIdx][0] << 16 & 0xFF0000) |
    					(palette[colorIdx][1] << 8 & 0xFF00) |
    					(palette[colorIdx][2] & 0xFF);

    		}

    		image = createRgbImage(pixelData, rowLen, colLen, false);
    	}
    	else if (format == 4) {

    		for (int i = 0; i < pixelData.length; i++) {

    			// Red is the top 3 bits times 32, green the middle 3 bits times 32, and blue the
    			// low 2 bits times 64. Byte 0xFF gives 224, 224, 192. The shift right by 5
    			// sign-extends, but the 0x07 mask keeps only the three wanted bits. Multiplication
    			// binds before the shift, so 7 times 32 is shifted as a whole.
    			pixelData[i] = 0xFF000000 |
    					(((imageData[i] >> 5) & 0x07) * 32 << 16 & 0xFF0000) |

    					// Green bits.
    					((((imageData[i] >> 2) & 0x07) * 32) << 8 & 0xFF00) |

    					// Blue bits.
    					(((imageData[i] & 0x03) * 64) & 0xFF);
    		}

    		image = createRgbImage(pixelData, rowLen, colLen, false);

    	} else if (format == 5) {

    		for (int i = 0; i < pixelData.length; i++) {

    			// Each byte is a grey level copied into all three channels. The masks strip sign
    			// extension, so byte 0x80 gives 0xFF808080.
    			pixelData[i] = 0xFF000000 |
    					(imageData[i] << 16 & 0xFF0000) |
    					(imageData[i] << 8 & 0xFF00) |
    					(imageData[i] & 0xFF);
    		}

    		image = createRgbImage(pixelData, rowLen, colLen, false);

    	} else {
    		// Reached by codes above 5 and by negative codes.
    		image = createImage(rowLen, colLen);
    	}

    }

    /**
     * Scale and transform an image.
     *
     * @param image           Image to scale.
     * @param width           Scaled width.
     * @param height          Scaled height.
     * @param transformation  Sprite transformation applied to the scaled image.
     * @return                Scaled image.
     */
    private static Image transformImage(Image image, int width, int height, int transformation) {

    	// Scales by nearest neighbour in two passes, first across and then down. Each step sets a
    	// one-pixel clip strip, so drawImage copies a single source column or row into it.
    	int cw = image.getWidth();
    	int ch = image.getHeight();

    	// The intermediate image already has the target width but keeps the source height.
    	Image tmp = Image.createImage(width, ch);
    	Graphics g = tmp.getGraphics();

    	for (int i = 0; i < width; i++) {
    		// Source column for target column i. Because i stays below width, xi stays below cw.
    		// For example, with cw 100, width 50 and i 10, xi is 20. Drawing at x of -10 inside
    		// the one-pixel clip at x 10 puts source column 20 there. When widening, neighbouring
    		// target columns repeat a source column.
    		int xi = i * cw / width;
    		g.setClip(i, 0, 1, ch);
    		g.drawImage(image, i - xi, 0, Graphics.TOP | Graphics.LEFT);
    	}

    	// The second pass reads tmp, whose width is already the target width.
    	Image dst = Image.createImage(width, height);
    	g = dst.getGraphics();

    	for (int i = 0; i < height; i++) {
    		// Uses the same mapping for rows. With ch 200 and height 400, rows 10 and 11 both give
    		// yi 5, so each source row fills two target rows.
    		int yi = i * ch / height;
    		g.setClip(0, i, width, 1);
    		g.drawImage(tmp, 0, i - yi, Graphics.TOP | Graphics.LEFT);
    	}

    	// The transform runs on the already scaled image, so a quarter turn swaps its width and
    	// height. That is why paint() passes the sizes swapped for odd rotations.
    	dst = Image.createImage(dst, 0, 0, dst.getWidth(), dst.getHeight(), transformation);

    	return dst;
    }

	/**
	 * Returns the decoded image before any scaling or rotation.
	 */
	public final Image getImage() {
		return this.image;
	}

	public final String getTitle() {
		// Passes the call straight through to the source.
		return this.source.getTitle();
	}

	public final int getState() {
		// Raw code: -1 after exit, 0 while refreshing, 1 or 2 while suspended.
		return this.state;
	}

	public final boolean isInverted() {
		return this.inverted;
	}

	public final void setRefreshPending(boolean refreshPending) {
		// Only records the request. run() acts on it at its next check and only while state is 0.
		// A request made while state is positive is not acted on, and reset() clears it.
		this.refreshPending = refreshPending;
	}

	/**
	 * Returns to refreshing with no rotation. inverted keeps its value.
	 */
	public final void reset() {

		refreshPending = false;
		state = 0;
		rotation = 0;

		// Decodes at once on the caller's thread, without going through run(), whether or not a
		// refresh was pending.
		decodeImage();

	}

	/**
	 * Writes the 271 rows in order, advancing colorIdx after each row's blue value. Rows are
	 * grouped by red level, from 255 down to 0 in steps of 51, with blocks starting at rows 0, 43,
	 * 86, 129, 172 and 215. Inside a block, six green levels each hold six blues in steps of 51,
	 * and single rows with other values sit between the green groups. Rows 256 to 270 form a grey
	 * ramp.
	 */
	private static void initPalette() {

		int colorIdx = 0;

		// Row 0 is white, the colour format 3 shows for byte 0.
		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 255;
		palette[colorIdx++][2] = 255;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 255;
		palette[colorIdx++][2] = 204;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 255;
		palette[colorIdx++][2] = 153;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 255;
		palette[colorIdx++][2] = 102;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 255;
		palette[colorIdx++][2] = 51;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 255;
		palette[colorIdx++][2] = 0;

		// Row 6 follows the six rows with green 255. Similar single rows, with green 230, 179,
		// 128, 77 and 26, close every green group of a block except the last.
		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 230;
		palette[colorIdx++][2] = 0;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 204;
		palette[colorIdx++][2] = 255;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 204;
		palette[colorIdx++][2] = 204;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 204;
		palette[colorIdx++][2] = 153;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 204;
		palette[colorIdx++][2] = 102;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 204;
		palette[colorIdx++][2] = 51;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 204;
		palette[colorIdx++][2] = 0;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 179;
		palette[colorIdx++][2] = 6;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 153;
		palette[colorIdx++][2] = 255;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 153;
		palette[colorIdx++][2] = 204;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 153;
		palette[colorIdx++][2] = 153;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 153;
		palette[colorIdx++][2] = 102;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 153;
		palette[colorIdx++][2] = 51;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 153;
		palette[colorIdx++][2] = 0;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 128;
		palette[colorIdx++][2] = 12;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 102;
		palette[colorIdx++][2] = 255;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 102;
		palette[colorIdx++][2] = 204;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 102;
		palette[colorIdx++][2] = 153;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 102;
		palette[colorIdx++][2] = 102;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 102;
		palette[colorIdx++][2] = 51;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 102;
		palette[colorIdx++][2] = 0;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 77;
		palette[colorIdx++][2] = 18;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 51;
		palette[colorIdx++][2] = 255;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 51;
		palette[colorIdx++][2] = 204;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 51;
		palette[colorIdx++][2] = 153;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 51;
		palette[colorIdx++][2] = 102;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 51;
		palette[colorIdx++][2] = 51;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 51;
		palette[colorIdx++][2] = 0;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 26;
		palette[colorIdx++][2] = 24;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 255;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 204;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 153;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 102;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 51;

		palette[colorIdx][0] = 255;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 0;

		// Rows 41 and 42 close the red 255 block, and their red value is 230, not 255.
		palette[colorIdx][0] = 230;
		palette[colorIdx][1] = 50;
		palette[colorIdx++][2] = 30;

		palette[colorIdx][0] = 230;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 36;

		// Row 43 starts the red 204 block, which repeats the layout of rows 0 to 42.
		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 255;
		palette[colorIdx++][2] = 255;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 255;
		palette[colorIdx++][2] = 204;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 255;
		palette[colorIdx++][2] = 153;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 255;
		palette[colorIdx++][2] = 102;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 255;
		palette[colorIdx++][2] = 51;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 255;
		palette[colorIdx++][2] = 0;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 230;
		palette[colorIdx++][2] = 42;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 204;
		palette[colorIdx++][2] = 255;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 204;
		palette[colorIdx++][2] = 204;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 204;
		palette[colorIdx++][2] = 153;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 204;
		palette[colorIdx++][2] = 102;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 204;
		palette[colorIdx++][2] = 51;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 204;
		palette[colorIdx++][2] = 0;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 179;
		palette[colorIdx++][2] = 48;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 153;
		palette[colorIdx++][2] = 255;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 153;
		palette[colorIdx++][2] = 204;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 153;
		palette[colorIdx++][2] = 153;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 153;
		palette[colorIdx++][2] = 102;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 153;
		palette[colorIdx++][2] = 51;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 153;
		palette[colorIdx++][2] = 0;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 128;
		palette[colorIdx++][2] = 54;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 102;
		palette[colorIdx++][2] = 255;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 102;
		palette[colorIdx++][2] = 204;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 102;
		palette[colorIdx++][2] = 153;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 102;
		palette[colorIdx++][2] = 102;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 102;
		palette[colorIdx++][2] = 51;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 102;
		palette[colorIdx++][2] = 0;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 77;
		palette[colorIdx++][2] = 60;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 51;
		palette[colorIdx++][2] = 255;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 51;
		palette[colorIdx++][2] = 204;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 51;
		palette[colorIdx++][2] = 153;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 51;
		palette[colorIdx++][2] = 102;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 51;
		palette[colorIdx++][2] = 51;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 51;
		palette[colorIdx++][2] = 0;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 26;
		palette[colorIdx++][2] = 66;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 255;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 204;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 153;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 102;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 51;

		palette[colorIdx][0] = 204;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 0;

		palette[colorIdx][0] = 179;
		palette[colorIdx][1] = 100;
		palette[colorIdx++][2] = 72;

		palette[colorIdx][0] = 179;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 78;

		// Row 86 starts the red 153 block.
		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 255;
		palette[colorIdx++][2] = 255;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 255;
		palette[colorIdx++][2] = 204;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 255;
		palette[colorIdx++][2] = 153;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 255;
		palette[colorIdx++][2] = 102;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 255;
		palette[colorIdx++][2] = 51;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 255;
		palette[colorIdx++][2] = 0;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 230;
		palette[colorIdx++][2] = 84;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 204;
		palette[colorIdx++][2] = 255;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 204;
		palette[colorIdx++][2] = 204;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 204;
		palette[colorIdx++][2] = 153;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 204;
		palette[colorIdx++][2] = 102;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 204;
		palette[colorIdx++][2] = 51;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 204;
		palette[colorIdx++][2] = 0;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 179;
		palette[colorIdx++][2] = 90;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 153;
		palette[colorIdx++][2] = 255;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 153;
		palette[colorIdx++][2] = 204;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 153;
		palette[colorIdx++][2] = 153;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 153;
		palette[colorIdx++][2] = 102;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 153;
		palette[colorIdx++][2] = 51;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 153;
		palette[colorIdx++][2] = 0;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 128;
		palette[colorIdx++][2] = 96;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 102;
		palette[colorIdx++][2] = 255;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 102;
		palette[colorIdx++][2] = 204;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 102;
		palette[colorIdx++][2] = 153;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 102;
		palette[colorIdx++][2] = 102;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 102;
		palette[colorIdx++][2] = 51;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 102;
		palette[colorIdx++][2] = 0;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 77;
		palette[colorIdx++][2] = 102;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 51;
		palette[colorIdx++][2] = 255;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 51;
		palette[colorIdx++][2] = 204;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 51;
		palette[colorIdx++][2] = 153;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 51;
		palette[colorIdx++][2] = 102;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 51;
		palette[colorIdx++][2] = 51;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 51;
		palette[colorIdx++][2] = 0;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 26;
		palette[colorIdx++][2] = 108;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 255;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 204;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 153;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 102;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 51;

		palette[colorIdx][0] = 153;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 0;

		palette[colorIdx][0] = 128;
		palette[colorIdx][1] = 150;
		palette[colorIdx++][2] = 114;

		palette[colorIdx][0] = 128;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 120;

		// Row 129 starts the red 102 block.
		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 255;
		palette[colorIdx++][2] = 255;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 255;
		palette[colorIdx++][2] = 204;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 255;
		palette[colorIdx++][2] = 153;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 255;
		palette[colorIdx++][2] = 102;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 255;
		palette[colorIdx++][2] = 51;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 255;
		palette[colorIdx++][2] = 0;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 230;
		palette[colorIdx++][2] = 126;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 204;
		palette[colorIdx++][2] = 255;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 204;
		palette[colorIdx++][2] = 204;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 204;
		palette[colorIdx++][2] = 153;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 204;
		palette[colorIdx++][2] = 102;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 204;
		palette[colorIdx++][2] = 51;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 204;
		palette[colorIdx++][2] = 0;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 179;
		palette[colorIdx++][2] = 132;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 153;
		palette[colorIdx++][2] = 255;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 153;
		palette[colorIdx++][2] = 204;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 153;
		palette[colorIdx++][2] = 153;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 153;
		palette[colorIdx++][2] = 102;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 153;
		palette[colorIdx++][2] = 51;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 153;
		palette[colorIdx++][2] = 0;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 128;
		palette[colorIdx++][2] = 138;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 102;
		palette[colorIdx++][2] = 255;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 102;
		palette[colorIdx++][2] = 204;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 102;
		palette[colorIdx++][2] = 153;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 102;
		palette[colorIdx++][2] = 102;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 102;
		palette[colorIdx++][2] = 51;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 102;
		palette[colorIdx++][2] = 0;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 77;
		palette[colorIdx++][2] = 144;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 51;
		palette[colorIdx++][2] = 255;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 51;
		palette[colorIdx++][2] = 204;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 51;
		palette[colorIdx++][2] = 153;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 51;
		palette[colorIdx++][2] = 102;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 51;
		palette[colorIdx++][2] = 51;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 51;
		palette[colorIdx++][2] = 0;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 26;
		palette[colorIdx++][2] = 150;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 255;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 204;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 153;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 102;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 51;

		palette[colorIdx][0] = 102;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 0;

		palette[colorIdx][0] = 77;
		palette[colorIdx][1] = 200;
		palette[colorIdx++][2] = 156;

		palette[colorIdx][0] = 77;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 162;

		// Row 172 starts the red 51 block.
		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 255;
		palette[colorIdx++][2] = 255;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 255;
		palette[colorIdx++][2] = 204;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 255;
		palette[colorIdx++][2] = 153;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 255;
		palette[colorIdx++][2] = 102;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 255;
		palette[colorIdx++][2] = 51;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 255;
		palette[colorIdx++][2] = 0;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 230;
		palette[colorIdx++][2] = 168;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 204;
		palette[colorIdx++][2] = 255;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 204;
		palette[colorIdx++][2] = 204;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 204;
		palette[colorIdx++][2] = 153;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 204;
		palette[colorIdx++][2] = 102;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 204;
		palette[colorIdx++][2] = 51;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 204;
		palette[colorIdx++][2] = 0;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 179;
		palette[colorIdx++][2] = 174;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 153;
		palette[colorIdx++][2] = 255;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 153;
		palette[colorIdx++][2] = 204;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 153;
		palette[colorIdx++][2] = 153;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 153;
		palette[colorIdx++][2] = 102;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 153;
		palette[colorIdx++][2] = 51;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 153;
		palette[colorIdx++][2] = 0;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 128;
		palette[colorIdx++][2] = 180;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 102;
		palette[colorIdx++][2] = 255;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 102;
		palette[colorIdx++][2] = 204;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 102;
		palette[colorIdx++][2] = 153;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 102;
		palette[colorIdx++][2] = 102;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 102;
		palette[colorIdx++][2] = 51;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 102;
		palette[colorIdx++][2] = 0;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 77;
		palette[colorIdx++][2] = 186;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 51;
		palette[colorIdx++][2] = 255;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 51;
		palette[colorIdx++][2] = 204;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 51;
		palette[colorIdx++][2] = 153;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 51;
		palette[colorIdx++][2] = 102;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 51;
		palette[colorIdx++][2] = 51;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 51;
		palette[colorIdx++][2] = 0;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 26;
		palette[colorIdx++][2] = 192;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 255;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 204;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 153;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 102;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 51;

		palette[colorIdx][0] = 51;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 0;

		palette[colorIdx][0] = 26;
		palette[colorIdx][1] = 250;
		palette[colorIdx++][2] = 198;

		palette[colorIdx][0] = 26;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 204;

		// Row 215 starts the red 0 block. Unlike the earlier blocks, it has no two closing rows
		// after its last green group.
		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 255;
		palette[colorIdx++][2] = 255;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 255;
		palette[colorIdx++][2] = 204;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 255;
		palette[colorIdx++][2] = 153;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 255;
		palette[colorIdx++][2] = 102;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 255;
		palette[colorIdx++][2] = 51;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 255;
		palette[colorIdx++][2] = 0;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 230;
		palette[colorIdx++][2] = 210;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 204;
		palette[colorIdx++][2] = 255;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 204;
		palette[colorIdx++][2] = 204;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 204;
		palette[colorIdx++][2] = 153;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 204;
		palette[colorIdx++][2] = 102;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 204;
		palette[colorIdx++][2] = 51;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 204;
		palette[colorIdx++][2] = 0;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 179;
		palette[colorIdx++][2] = 216;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 153;
		palette[colorIdx++][2] = 255;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 153;
		palette[colorIdx++][2] = 204;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 153;
		palette[colorIdx++][2] = 153;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 153;
		palette[colorIdx++][2] = 102;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 153;
		palette[colorIdx++][2] = 51;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 153;
		palette[colorIdx++][2] = 0;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 128;
		palette[colorIdx++][2] = 222;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 102;
		palette[colorIdx++][2] = 255;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 102;
		palette[colorIdx++][2] = 204;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 102;
		palette[colorIdx++][2] = 153;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 102;
		palette[colorIdx++][2] = 102;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 102;
		palette[colorIdx++][2] = 51;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 102;
		palette[colorIdx++][2] = 0;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 77;
		palette[colorIdx++][2] = 228;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 51;
		palette[colorIdx++][2] = 255;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 51;
		palette[colorIdx++][2] = 204;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 51;
		palette[colorIdx++][2] = 153;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 51;
		palette[colorIdx++][2] = 102;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 51;
		palette[colorIdx++][2] = 51;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 51;
		palette[colorIdx++][2] = 0;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 26;
		palette[colorIdx++][2] = 234;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 255;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 204;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 153;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 102;

		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 51;

		// Row 255 is black, the highest row a format 3 byte can select.
		palette[colorIdx][0] = 0;
		palette[colorIdx][1] = 0;
		palette[colorIdx++][2] = 0;

		// Rows 256 to 270 hold equal red, green and blue values, running from 15 to 239 in steps
		// of 16.
		palette[colorIdx][0] = 15;
		palette[colorIdx][1] = 15;
		palette[colorIdx++][2] = 15;

		palette[colorIdx][0] = 31;
		palette[colorIdx][1] = 31;
		palette[colorIdx++][2] = 31;

		palette[colorIdx][0] = 47;
		palette[colorIdx][1] = 47;
		palette[colorIdx++][2] = 47;

		palette[colorIdx][0] = 63;
		palette[colorIdx][1] = 63;
		palette[colorIdx++][2] = 63;

		palette[colorIdx][0] = 79;
		palette[colorIdx][1] = 79;
		palette[colorIdx++][2] = 79;

		palette[colorIdx][0] = 95;
		palette[colorIdx][1] = 95;
		palette[colorIdx++][2] = 95;

		palette[colorIdx][0] = 111;
		palette[colorIdx][1] = 111;
		palette[colorIdx++][2] = 111;

		palette[colorIdx][0] = 127;
		palette[colorIdx][1] = 127;
		palette[colorIdx++][2] = 127;

		palette[colorIdx][0] = 143;
		palette[colorIdx][1] = 143;
		palette[colorIdx++][2] = 143;

		palette[colorIdx][0] = 159;
		palette[colorIdx][1] = 159;
		palette[colorIdx++][2] = 159;

		palette[colorIdx][0] = 175;
		palette[colorIdx][1] = 175;
		palette[colorIdx++][2] = 175;

		palette[colorIdx][0] = 191;
		palette[colorIdx][1] = 191;
		palette[colorIdx++][2] = 191;

		palette[colorIdx][0] = 207;
		palette[colorIdx][1] = 207;
		palette[colorIdx++][2] = 207;

		palette[colorIdx][0] = 223;
		palette[colorIdx][1] = 223;
		palette[colorIdx++][2] = 223;

		palette[colorIdx][0] = 239;
		palette[colorIdx][1] = 239;
		palette[colorIdx++][2] = 239;

	}
}
