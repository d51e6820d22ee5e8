/*
 * Shows an image above a centered message, with one command that leaves the screen. The command
 * goes to the item list or, when backMode is set, to the main screen. setup measures the canvas,
 * adds the command and loads the image, and paint uses these values to draw.
 */
package app.monitor;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageCanvas extends Canvas implements CommandListener {
	
	JMMMidlet midlet;
	private String message;
	private Command okCommand;

	private int canvasWidth;
	private int canvasHeight;
	
	private Image image;
	private int imageWidth;
	private int imageHeight;
	
	/**
	 * Selects where okCommand goes: false returns to the item list, true to the main screen.
	 */
	private boolean backMode;
	
	public MessageCanvas(JMMMidlet newMIDlet, String newMessage, boolean newBackMode) {
		
		midlet = newMIDlet;
		message = newMessage;
		backMode = newBackMode;
		
		setup();
		
	}
	
	private void setup() {
		
		byte i;
		int[] rgbData;
		
		canvasWidth = getWidth();
		canvasHeight = getHeight();
		
    	okCommand = new Command(LocalizedStrings.get(26), Command.SCREEN, 1);
    	addCommand(okCommand);
		setCommandListener(this);
		
		try {
			
    		image = Image.createImage("/" + LocalizedStrings.get(2) + "/" + LocalizedStrings.get(6));
			imageWidth = image.getWidth();
			imageHeight = image.getHeight();
			
		} catch (IOException ioe) {
			
			// If the image resource cannot be read, a 10 by 10 white image takes its place, and
			// imageWidth and imageHeight stay 0.
			rgbData = new int[100];
			
	        for (i = 0; i < 100; i++) {
	        	
	            rgbData[i] = 0xFFFFFF;
	            
	        }
	        
	        image = Image.createRGBImage(rgbData, 10, 10, false);
			
		}		
		
	}
	
	public final void commandAction(Command comm, Displayable dis) {
		
		if (comm == okCommand) {			
			
			if (!backMode) {
				
				midlet.showItemList();
				
			} else {
				
				midlet.showMain();
				
			}
			
		}
		
	}

	protected final void paint(Graphics g) {
		
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, canvasWidth, canvasHeight);
		
		int fontHeight = g.getFont().getHeight();

		// The image is centered and then raised by one font height. The message starts at the
		// vertical center, anchored by its top.
		g.drawImage(image, canvasWidth / 2 - imageWidth / 2, canvasHeight / 2 - imageHeight / 2 - fontHeight, Graphics.TOP | Graphics.LEFT);
		
		g.setColor(0x3A75AE);
		g.drawString(message, canvasWidth / 2, canvasHeight / 2, Graphics.HCENTER | Graphics.TOP);
		
	}

}
