/*
 * Displays an image that may be larger than the screen and rotates it in quarter turns. Arrow keys
 * move a small cursor, and when the cursor passes a screen edge the visible region scrolls by half
 * a view. The view size, the source offset and the cursor are shared state: layoutView sets them,
 * keyPressed changes them and rotate resets them. paint reads them to copy the region with
 * drawRegion. Commands route exit, rotate, info and back actions to the midlet.
 */
package app.monitor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageViewCanvas extends Canvas implements CommandListener {
	
	private JMMMidlet midlet;
	private Command exitCommand;
	private Command backCommand;
	private Command rotateCommand;
	private Command infoCommand;
	
	private int viewWidth;
	private int viewHeight;
	private Image picture;
	private int imageWidth;
	private int imageHeight;
		
	/**
	 * Indexed by rotation 0 to 3; each entry turns the image a further quarter turn.
	 */
	private int[] transforms = { Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270 };
	private int rotation = 0;
	
	// per direction (left, right, up, down) and rotation: offset axis * 2 + (0 = scroll back, 1 = scroll forward)
	private int[][] neighborTable = 
		
		{ 
		  { 0, 3, 1, 2 }, 
		  { 1, 2, 0, 3 },
		  { 2, 0, 3, 1 },
		  { 3, 1, 2, 0 } 
		};
	
	/**
	 * Cursor position for each zone (left, right, up, down) once scrolling reaches the image edge
	 * on that side. The values come from the full canvas size, taken before the view is clipped.
	 */
	private int[] edgeLimits = new int[4];
	/**
	 * offset is the top-left of the shown region in image coordinates; cursor is in screen
	 * coordinates.
	 */
	private int[] offset = new int[2];
	private int[] cursor = new int[2];
	/**
	 * Counts the axes, 0 to 2, on which the image is smaller than the view. At 2 the whole image
	 * is shown, no cursor is drawn and arrow keys do nothing.
	 */
	private int fitCount = 0;

	public ImageViewCanvas(JMMMidlet newMIDlet, Image newImage) {	
		
		midlet = newMIDlet;
		picture = newImage;	
		layoutView();
		createCommands();
		
	}
	
	private void layoutView() {
		
		viewWidth = getWidth();
		viewHeight = getHeight();

		edgeLimits[0] = 0;
		edgeLimits[1] = viewWidth;
		edgeLimits[2] = 0;
		edgeLimits[3] = viewHeight;
		
		imageWidth = picture.getWidth();
		imageHeight = picture.getHeight();
		
		// Clipping the view to the image keeps drawRegion's source region inside the picture; for
		// example, a 100 px wide image on a 240 px screen gives viewWidth 100.
		if (imageWidth < viewWidth) {
			
			viewWidth = imageWidth;
			fitCount++;
			
		}
		
		if (imageHeight < viewHeight) {
			
			viewHeight = imageHeight;
			fitCount++;
			
		}
		
		offset[0] = offset[1] = 0;
		
		cursor[0] = viewWidth / 2;
		cursor[1] = viewHeight / 2;
		
	}		
	
    private void createCommands() {
    	
    	exitCommand = new Command(LocalizedStrings.get(16), Command.EXIT, 1);
    	rotateCommand = new Command(LocalizedStrings.get(160), Command.SCREEN, 1);
    	infoCommand = new Command(LocalizedStrings.get(161), Command.SCREEN, 2);
    	backCommand = new Command(LocalizedStrings.get(26), Command.SCREEN, 3);
    	
    	addCommand(exitCommand);
    	addCommand(rotateCommand);
    	addCommand(infoCommand);
    	addCommand(backCommand);
    	
    	setCommandListener(this);
    	
    }
	
	public final void commandAction(Command comm, Displayable dis) {
		
		if (comm == exitCommand) {
			
			// The midlet's destroyApp runs first, then notifyDestroyed tells the platform that the
			// MIDlet has finished.
			midlet.destroyApp(false);
			midlet.notifyDestroyed();
			return;
			
		} else if (comm == rotateCommand) {
			
			rotate();
			repaint();
			// serviceRepaints makes the repaint complete before the handler returns.
			serviceRepaints();
			return;
			
		} else if (comm == infoCommand) {
			
			midlet.showInfo();
			return;
			
		} else if (comm == backCommand) {
			
			midlet.showItemList();
			
		}
		
	}
	
    public final void paint(Graphics g) {
    	
    	g.setColor(0x3A75AE);
    	// The whole canvas is filled so that any area the drawn region does not cover is painted
    	// over.
    	g.fillRect(0, 0, getWidth(), getHeight());
    		
    	// Source coordinates are in the unrotated image and the transform turns the region. This
    	// is why rotate swaps the view size on odd rotations.
    	g.drawRegion(picture, offset[0], offset[1], viewWidth, viewHeight, transforms[rotation], 0, 0, Graphics.TOP | Graphics.LEFT);

    	if (fitCount !=2 ) {
    		
    		g.setColor(0xFFFFFF);
    		
    		// The cursor is a small cross of white double lines, with a black X drawn over its
    		// center.
    		g.drawLine(cursor[0] - 1, cursor[1] - 3, cursor[0] - 1, cursor[1] + 3);
    		g.drawLine(cursor[0] + 1, cursor[1] - 3, cursor[0] + 1, cursor[1] + 3);

    		g.drawLine(cursor[0] - 3, cursor[1] - 1, cursor[0] + 3, cursor[1] - 1);
    		g.drawLine(cursor[0] - 3, cursor[1] + 1, cursor[0] + 3, cursor[1] + 1);

    		g.setColor(0x0);
    		g.drawLine(cursor[0] - 1, cursor[1] - 1, cursor[0] + 1, cursor[1] + 1);
    		g.drawLine(cursor[0] + 1, cursor[1] - 1, cursor[0] - 1, cursor[1] + 1);
    		
    	}
    	
    }
    
    /**
     * A held key repeats the same move, so holding an arrow scrolls continuously.
     */
    public final void keyRepeated(int keyCode) {
    	
    	keyPressed(keyCode);
    	
    }
    
    public final void keyPressed(int keyCode) {
    	
    	int offsetAxis = 0, cursorAxis = 0;
    	int direction = 0;
		int zone = -1;
		    	
    	// Each arrow moves the cursor 5 px. Only when the cursor leaves the canvas is a zone
    	// chosen and the table entry for that direction and rotation split into axis (value / 2)
    	// and scroll direction (value % 2); for example, LEFT at rotation 1 reads 3, giving axis
    	// 1, forward.
    	switch (getGameAction(keyCode)) {
    	
    		case Canvas.LEFT:
    			
    			if (fitCount == 2) {
    				
    				return;
    				
    			}
    			
    			cursor[0] -= 5;    			
    			
    			if (cursor[0] < 0) {
    				
    				offsetAxis = neighborTable[0][rotation] / 2;
    				direction = neighborTable[0][rotation] % 2;
    				zone = 0;
    				
    			}
    			
    			cursorAxis = 0;
    			
    		break;
    		
    		case Canvas.RIGHT:

    			if (fitCount == 2) {
    				
    				return;
    				
    			}

    			cursor[0] += 5;
    			
    			if (cursor[0] > getWidth()) {
    				
    				offsetAxis = neighborTable[1][rotation] / 2;
    				direction = neighborTable[1][rotation] % 2;
    				zone = 1;
    				
    			}
    			
    			cursorAxis = 0;
    			
    		break;
    		
    		case Canvas.UP:
    			
    			if (fitCount == 2) {
    				
    				return;
    				
    			}

    			cursor[1] -= 5;
    			
    			if (cursor[1] < 0) {
    				
    				offsetAxis = neighborTable[2][rotation] / 2;
    				direction = neighborTable[2][rotation] % 2;
    				zone = 2;
    				
    			}
    			
    			cursorAxis = 1;
    			
    		break;    		
    		
    		case Canvas.DOWN:
    			
    			if (fitCount == 2) {
    				
    				return;
    				
    			}
    			
    			cursor[1] += 5;
    			
    			if (cursor[1] > getHeight()) {
    				
    				offsetAxis = neighborTable[3][rotation] / 2;
    				direction = neighborTable[3][rotation] % 2;
    				zone = 3;
    				
    			}
    			
    			cursorAxis = 1;
    			
    		break;
    		
    		default:
    			
    			// Key '5' rotates the image, as the rotate command does.
    			if (keyCode == '5') {
    				
    				rotate();
    				
    			}
    			
    		break;    		
    		
    	}

    	// zone stays -1 unless the cursor crossed an edge, so ordinary moves only repaint.
    	if (zone >= 0) {
    		
    		if (direction == 0) {
    			
    			if (offsetAxis == 0) {
    					
    				offset[offsetAxis] -= viewWidth / 2;
    				// After scrolling back by half a view, the cursor returns to the screen center
    				// along the axis it was moving on. When the image is rotated, that axis can
    				// differ from the offset axis.
    				cursor[cursorAxis] = (cursorAxis == 0 ? getWidth() : getHeight()) / 2;
    				    				
    			} else if (offsetAxis == 1) {
    				
    				offset[offsetAxis] -= viewHeight / 2;
    				cursor[cursorAxis] = (cursorAxis == 0 ? getWidth() : getHeight()) / 2;    				
    				
    			}
    			
    			// When clamped at 0, the cursor is set to that edge's limit, so repeated presses
    			// leave it pinned at the edge.
    			if (offset[offsetAxis] < 0) {
    				
    				offset[offsetAxis] = 0;				
    				cursor[cursorAxis] = edgeLimits[zone];
    				
    			}
    			
    		} else if (direction == 1) {
    			
    			if (offsetAxis == 0) {
    				
    				offset[offsetAxis] += viewWidth / 2;
    				
    				if (cursorAxis == 0) {
    				
    					cursor[0] = getWidth() / 2;
    					
    				} else if (cursorAxis == 1) {
    					
    					cursor[1] = getHeight() / 2;
    					
    				}

    				// Example: a 600 px wide image on a 240 px screen. Each RIGHT crossing adds
    				// 120 to offset[0], giving 120, 240, 360. The next crossing would give 480,
    				// which exceeds 600 - 240 = 360, so the offset is held at 360 and the cursor
    				// pinned at the right edge, 240.
    				if (offset[offsetAxis] > imageWidth - viewWidth) {
        				
    					offset[offsetAxis] = imageWidth - viewWidth;
    					cursor[cursorAxis] = edgeLimits[zone];
    					
    				}
    				
    			} else if (offsetAxis == 1) {
    				
    					offset[offsetAxis] += viewHeight / 2;
    	    			
        				if (cursorAxis == 0) {
        				
        					cursor[0] = getWidth() / 2;
        					
        				} else if (cursorAxis == 1) {
        					
        					cursor[1] = getHeight() / 2;
        					
        				}
        				
        				if (offset[offsetAxis] > imageHeight - viewHeight) {
            				
        					offset[offsetAxis] = imageHeight - viewHeight;
        					cursor[cursorAxis] = edgeLimits[zone];
        					
        				}
    				
    			}
    		
    		}
    		
    	}
    	
		repaint();
		serviceRepaints();
    	
    }
    
    /**
     * rotation advances 0, 1, 2, 3 and wraps to 0. The view size and fitCount are recomputed for
     * the new orientation, and offset and cursor are reset so that the view starts at the image's
     * top-left.
     */
    private void rotate() {
    	
    	fitCount = 0;
    	
    	if (rotation++ == 3) {
    		
    		rotation = 0;
    		
		}
    	
    	// On odd rotations the region's width appears vertically, so the source view takes the
    	// canvas height as its width and the canvas width as its height.
    	if (rotation % 2 == 0) {
    		
    		viewWidth = getWidth();
    		viewHeight = getHeight();
    		
    	} else {
    		
    		viewWidth = getHeight();    		
    		viewHeight = getWidth();
    		
    	}
    	
		if (imageWidth < viewWidth) {
			
			viewWidth = imageWidth;
			fitCount++;
			
		}
		
		if (imageHeight < viewHeight) {
			
			viewHeight = imageHeight;
			fitCount++;
			
		}
    	
    	offset[1] = offset[0] = 0;
		cursor[0] = getWidth() / 2;
		cursor[1] = getHeight() / 2;
    	
    }
    
}
