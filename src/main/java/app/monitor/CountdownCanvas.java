/*
 * Shows a centered image over a progress bar while a background thread counts down a given number
 * of seconds. The bar's cursor steps across it during the wait; at the end the bar fills, a finish
 * message appears and a command is offered that hands control to the supplied callback. The
 * constructor measures the canvas, loads the image and starts the thread. run advances the shared
 * frame, tick and finished fields every 200 ms, and paint draws from them. stop ends the loop
 * through the volatile running flag.
 */
package app.monitor;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CountdownCanvas extends Canvas implements Runnable, CommandListener {
	
	private Continuation callback;
	private Command continueCommand;
	
	private int canvasWidth;
	private int canvasHeight;
	
	private Image image;
	private int imageWidth;
	private int imageHeight;
	
	private int barWidth;
	private int cursorWidth;
	private int stepWidth;
		
	private int frame = 0;
	private int waitSeconds;
	private int elapsedTicks = 0;
	private volatile boolean running;
	private boolean finished;

	public CountdownCanvas(Continuation newCallback, int newWaitSeconds, boolean newDestroyOnFinish) {
		
		callback = newCallback;
		waitSeconds = newWaitSeconds;
		setup();
		
	}
	
	private void setup() {
		
		canvasWidth = getWidth();
		canvasHeight = getHeight();

		barWidth = canvasWidth / 2;
		cursorWidth = barWidth / 6;
		// Example: a canvas 240 px wide gives barWidth 120, cursorWidth 20 and stepWidth (120 -
		// 20) / 6 = 16. Frames 1 to 5 then place the cursor 16 to 80 px in, and its right edge, at
		// most 100, stays inside the bar.
		stepWidth = (barWidth - cursorWidth) / 6;
		
		running = true;
		finished = false;
		
		continueCommand = new Command(LocalizedStrings.get(26), Command.SCREEN, 1);

		// The listener is set now, but continueCommand is added only when the countdown ends, so
		// it cannot fire earlier.
		setCommandListener(this);
		
		byte i;
		int[] rgbData;
		
		try {
			
    		image = Image.createImage("/" + LocalizedStrings.get(2) + "/" + LocalizedStrings.get(6));
			imageWidth = image.getWidth();
			imageHeight = image.getHeight();
			
			new Thread(this).start();
			
		} catch (IOException ioe) {
			
			// When the image resource cannot be read, a plain 10 by 10 white image is used.
			// imageWidth and imageHeight then stay 0, so layout treats the image as having no
			// size.
			rgbData = new int[100];
			
	        for (i = 0; i < 100; i++) {
	        	
	            rgbData[i] = 0xFFFFFF;
	            
	        }
	        
	        image = Image.createRGBImage(rgbData, 10, 10, false);
	        
	        new Thread(this).start();
	        
		}
		
	}	
	
	public final void run() {		
		
		running = true;
		
		while (running) {
			
			try {
				
				// frame cycles 1 to 5; 0 is only its starting value.
				if (++frame == 6) {
					
					frame = 1;
					
				}
				
				repaint();
				// If sleep is interrupted, control jumps to the catch and the elapsedTicks
				// increment is skipped, so that tick does not count toward the wait.
				Thread.sleep(200);
				
				elapsedTicks++;
				
				// five ticks of 200 ms make one second
				if (elapsedTicks / 5 >= waitSeconds) {
					
					// With waitSeconds 3 the loop ends on tick 15, about 3 s, and the thread exits
					// after one last repaint.
					addCommand(continueCommand);
					finished = true;
					repaint();
					break;
					
				}
				
			} catch (InterruptedException e) {}
			
		}
				
	}
		
	public final void stop() {
		
		running = false;
		
	}
	
	public final void commandAction(Command comm, Displayable dis) {
		
		if (comm == continueCommand) {
			
			callback.proceed();
			
		}
		
	}

	protected final void paint(Graphics g) {
		
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, canvasWidth, canvasHeight);
				
		int fontHeight = g.getFont().getHeight();
		
		g.drawImage(image, canvasWidth / 2 - imageWidth / 2, canvasHeight / 2 - imageHeight / 2 - fontHeight, Graphics.TOP | Graphics.LEFT);
		
		g.setColor(0x3A75AE);
		g.drawRect(canvasWidth / 2 - barWidth / 2, canvasHeight / 2 - imageHeight / 2 + 5, barWidth, fontHeight);
				
		if (!finished) {
			
			g.fillRect(canvasWidth / 2 - barWidth / 2 + frame * stepWidth, canvasHeight / 2 - imageHeight / 2 + 7, cursorWidth, fontHeight - 4);
			
		} else {
			
			// When finished, the bar is filled from half a step in, leaving stepWidth / 2 on each
			// side: 8 to 112 px in the 120 px example.
			g.fillRect(canvasWidth / 2 - barWidth / 2 + stepWidth / 2, canvasHeight / 2 - imageHeight / 2 + 7, barWidth - stepWidth, fontHeight - 4);
			
		}
		
		g.setColor(0x0);
		
		if (!finished) {
		
			// The remaining time counts whole seconds: after 7 ticks with waitSeconds 3 it shows 3
			// - 1 = 2s.
			g.drawString(LocalizedStrings.get(156) + (waitSeconds - elapsedTicks / 5) + "s", canvasWidth / 2, canvasHeight / 2 - imageHeight / 2 + fontHeight + 10, Graphics.HCENTER | Graphics.TOP);
			
		} else {
			
			g.drawString(LocalizedStrings.get(157), canvasWidth / 2, canvasHeight / 2 - imageHeight / 2 + fontHeight + 10, Graphics.HCENTER | Graphics.TOP);
			
		}
		
	}
	
}
