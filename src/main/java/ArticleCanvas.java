import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows one article: its title at the top, then a body that pages up and down. Both texts are
 * wrapped to the canvas width once, in the constructor.
 */
public final class ArticleCanvas
		extends Canvas
{
	private Booklet booklet;
	
	/** The width of this canvas. */
	private int canvasWidth;
	/** The height of this canvas. */
	private int canvasHeight;

	/** The y coordinate of the topmost scrolling text line. */
	private int topY;
	/** The height of the down-arrow image. */
	private int downArrowHeight;
	/** The font used to draw texts. */
	private Font font;
	/** The height of the font used to draw texts. */
	private int lineHeight;
	/** The index of the article text line at the top. */
	private int topLine;
	/**
	 * The index of the last article text line that's visible at the time.
	 * This value is updated at every {@link Canvas#paint(Graphics)} call.
	 */
	private int lastVisibleLine;
	/** The number of line to scroll. */
	private int scrollStep;
	
	/** The title's lines of this article. */
	private Vector titleLines;
	/** The body's lines of this article. */
	private Vector bodyLines;
	
	/** The up-arrow image. */
	private static Image upArrowImage;
	/** The down-arrow image. */
	private static Image downArrowImage;
	/** The left-arrow image. */
	private static Image leftArrowImage;
	

	/**
	 * Constructs a new ArticleCanvas with the specified article.
	 *
	 * @param booklet    the Booklet instance using this canvas
	 * @param display    this application's Display object
	 * @param toc        the ToC entry of this article
	 */
	public ArticleCanvas(Booklet booklet,
			             Display display,
			             TocEntry toc)
	{
		this(booklet, display, toc, false);
	}
	
	/**
	 * Constructs a new ArticleCanvas with the specified article.
	 *
	 * @param booklet    the Booklet instance using this canvas
	 * @param display    this application's Display object
	 * @param toc        the ToC entry of this article
	 * @param dialog     true if this canvas is going to be a dialog
	 */
	public ArticleCanvas(Booklet booklet,
			             Display display,
			             TocEntry toc,
			             boolean dialog)
	{
		this.booklet = booklet;

		// The arrow images are static, so they are loaded only by the first instance and then
		// shared by all later ones.
		if (upArrowImage == null) {
			try {
				upArrowImage = Image.createImage("/up.png");
				downArrowImage = Image.createImage("/down.png");
				leftArrowImage = Image.createImage("/left.png");
				Image.createImage("/right.png");
			} catch (IOException ex) {
				System.out.println(ex);
			}
		}

		// A dialog always keeps its title and command area. Other canvases follow the full-screen
		// preference.
		if (dialog) {
			setFullScreenMode(false);
		} else {
			setFullScreenMode(this.booklet.fullScreen);
		}
		
		// This is a provisional value. paint() sets the real value below the title block.
		topY = upArrowImage.getHeight(); // just temporarily set it
		downArrowHeight = downArrowImage.getHeight();

		// The size is read after setFullScreenMode because full-screen mode changes it. wrapText
		// below depends on this width.
		canvasWidth = getWidth();
		canvasHeight = getHeight();
		
		// fontSize is used as an index into FONT_SIZE_MAP, so it must be a valid index of that
		// array.
		font = Font.getFont(Font.FACE_SYSTEM,
				            Font.STYLE_PLAIN,
				            Booklet.FONT_SIZE_MAP[this.booklet.fontSize]);
		lineHeight = font.getHeight();

		if (titleLines == null) {
			titleLines = new Vector();
		}

		if (bodyLines == null) {
			bodyLines = new Vector();
		}

		wrapText(toc.getLabel(), titleLines, true);
		wrapText(toc.getTarget(), bodyLines, false);

		topLine = 0;
	}

	
	public final void paint(Graphics g)
	{
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, canvasWidth, canvasHeight);
		
		g.setColor(0, 0, 0);
		g.setFont(font);
		
		
		/* First, draw the title at the top of the screen */

		int currentY = 0; // the current y coordinate
		boolean moreLines = true;
		int idx = 0; // the current title line index
		
		// Only the first title line is shifted right to leave room for the left arrow. Later title
		// lines start at x = 0.
		int x = leftArrowImage.getWidth();
		g.drawImage(leftArrowImage, 0, lineHeight / 2, Graphics.LEFT | Graphics.VCENTER);

		for ( ; moreLines; ) {
			if (idx >= titleLines.size()) {
				moreLines = false;
				continue;
			}

			char[] titleChars = (char[]) titleLines.elementAt(idx);
			g.drawChars(titleChars, 0, titleChars.length,
					x, currentY, Graphics.TOP | Graphics.LEFT);

			idx++;
			currentY += lineHeight;
			x = 0;
		}

		g.drawLine(0, currentY, canvasWidth, currentY);

		if (topLine != 0) {
			g.drawImage(upArrowImage, canvasWidth / 2, currentY + 1,
					Graphics.HCENTER | Graphics.TOP);
		}
		
		// Space for the up arrow below the separator is reserved even when the arrow is not drawn,
		// so the body never moves.
		topY = currentY + upArrowImage.getHeight() + 1;
		

		/* Second, draw the body of the text */
		currentY = topY;
		moreLines = true;
		idx = topLine;

		for ( ; moreLines; ) {
			if (idx >= bodyLines.size()) {
				moreLines = false;
				continue;
			} else if (currentY + lineHeight > canvasHeight - downArrowHeight) {
				moreLines = false;
				continue;
			}

			char[] chars = (char[]) bodyLines.elementAt(idx);
			// A line holding only '\n' uses up one line of height but draws nothing.
			if ((chars.length == 1) && (chars[0] == '\n')) {
				// empty line, just skip
				idx++;
				currentY += lineHeight;
				continue;
			}
			
			g.drawChars(chars, 0, chars.length,
					3, currentY, Graphics.TOP | Graphics.LEFT);

			idx++;
			currentY += lineHeight;
		}

		// This is topLine - 1 if no line fits. keyPressed relies on this value, so paging works
		// only after a paint.
		lastVisibleLine = idx - 1;

		/*
		 * If the bottom of the text is not currently visible, draw a
		 * down-arrow image.
		 */
		if (lastVisibleLine < bodyLines.size() - 1) {
			g.drawImage(downArrowImage,
					canvasWidth / 2, canvasHeight - downArrowHeight,
					Graphics.HCENTER | Graphics.TOP);
		}	
	}


	/**
	 * Copies numChars characters starting at srcOffset. The caller must keep that range inside
	 * srcChars.
	 */
	private static char[] copyChars(char[] srcChars,
			                        int srcOffset, int numChars)
	{
		char[] chars = new char[numChars];
		
		for (int i = 0; i < numChars; i++) {
			chars[i] = srcChars[srcOffset + i];
		}
		
		return chars;
	}
	
	/**
	 * Wraps a paragraph into multiple lines.
	 * 
	 * @param text      a text
	 * @param lines     a Vector to which lines of <tt>text</tt> are appended
	 * @param isTitle   true if <tt>text</tt> is the title of an article
	 */
	private void wrapText(String text, Vector lines, boolean isTitle)
	{
		if (text == null) {
			return;
		}
		char[] chars = text.toCharArray();
		
		int startIdx = 0;
		int lastSpaceIdx = -1;

		for (int i = 0; i < chars.length; i++) {
			int charsWidth = font.charsWidth(chars, startIdx, i - startIdx); 

			if (isTitle ? (charsWidth + leftArrowImage.getWidth() > canvasWidth - 5) : (charsWidth > canvasWidth - 5)) {
				// line wrap
				if (lastSpaceIdx > 0) {
					lines.addElement(
							copyChars(chars, startIdx, lastSpaceIdx + 1 - startIdx));
					startIdx = lastSpaceIdx + 1;
					lastSpaceIdx = -1;
				} else {
					// no space to break at: cut the line at the current position
					lines.addElement(
							copyChars(chars, startIdx, i - startIdx - 1));
					startIdx = i - 1;
					lastSpaceIdx = -1;
				}
			}

			// Only a plain space counts as a break point.
			switch (chars[i]) {
			case ' ':
				lastSpaceIdx = i;
			}

			// The rest of the text is flushed at the last character. A trailing '\n' is turned
			// into a space first.
			if (i == chars.length - 1) {
				if (chars[i] == '\n') {
					chars[i] = ' ';
				}
				lines.addElement(copyChars(chars, startIdx, i - startIdx + 1));
				startIdx = i - 1;
				lastSpaceIdx = -1;
			} else if (chars[i] == '\n') {
				// A '\n' ends the line without being included. The next line starts just after it.
				lines.addElement(copyChars(chars, startIdx, i - startIdx));
				startIdx = i + 1;
				lastSpaceIdx = -1;
			}
		}
	}

	
	protected final void keyPressed(int keyCode)
	{
		switch (getGameAction(keyCode)) {
		case UP:
			if (topLine > 0) {
				// topLine can only be above 0 after a DOWN, so scrollStep is already set here. The
				// result is clamped at 0.
				topLine -= scrollStep;
				if (topLine < 0) {
					topLine = 0;
				}
				repaint();
			}
			break;
			
		case DOWN:
			if (lastVisibleLine < bodyLines.size() - 1) {
				// Pages forward so the first hidden line becomes the top line.
				topLine = lastVisibleLine + 1;
				if (scrollStep == 0) {
					// scrollStep is fixed once, to the number of lines on the first page.
					scrollStep = lastVisibleLine + 1;
				}
				repaint();
			}
			break;
			
		}
	}
	
}
