import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows a centred image. It moves to the next screen after 3 s, or earlier when a key or pointer
 * is released.
 */
public final class SplashCanvas
		extends Canvas
		implements Runnable
{
	private Image splashImage;
	private Display display;
	private Displayable nextDisplayable;

	/**
	 * Constructs a new SplashCanvas.
	 * 
	 * @param imageName   the resource name of the splash image
	 * @param display     this application's Display object
	 * @param next        the Displayable shown after the splash
	 */
	public SplashCanvas(String imageName,
			            Display display,
			            Displayable next)
			throws IOException
	{
		splashImage = Image.createImage(imageName);
		this.display = display;
		nextDisplayable = next;

		Thread t = new Thread(this);
		t.start();
	}

	
	// Canvas.paint
	public final void paint(Graphics g)
	{
		int windowWidth = getWidth();
		int windowHeight = getHeight();

		g.drawImage(splashImage, windowWidth / 2, windowHeight / 2,
				  Graphics.HCENTER | Graphics.VCENTER);
	}


	private void advance()
	{
		// Both the timer and user input call this method. Checking isShown means the switch
		// happens only while the splash is still on screen.
		if (isShown()) {
			display.setCurrent(nextDisplayable);
		}
	}


	// Runnable.run
	public final void run()
	{
		try {
			// An interrupt only makes the splash advance early.
			Thread.sleep(3000);
		} catch (InterruptedException ex) {}
		advance();
	}

	// Canvas.keyReleased
	public final void keyReleased(int keyCode)
	{
		advance();
	}

	// Canvas.pointerReleased
	public final void pointerReleased(int x, int y)
	{
		advance();
	}
}
