import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** Drives Booklet as MicroEmulator runs it, with no display. */
public class BookletTest
{
	private static final String SHIPPED_JAD = "target/Booklet.jad";
	/**
	 * Under this JAD, as weekOpensTodaysArticleWithoutCreatorInfoOrSendCommands asserts, Booklet
	 * starts on today's article, with no send commands and without the creator text in About.
	 */
	private static final String WEEK_JAD = "src/test/resources/week.jad";
	/**
	 * Titles in feed order with Sunday at index 0, so Calendar.DAY_OF_WEEK, which counts Sunday as
	 * 1, minus one picks today's title: Tuesday is 3, giving TITLES[2].
	 */
	private static final String[] TITLES = { "Sunday: Rest", "Monday: Plans", "Tuesday: Bread & Butter",
			"Wednesday: Letters", "Thursday: Walking", "Friday: Tidy Up", "Saturday: Market" };

	/**
	 * Runs the MIDlet through Headless.main with the JAD's properties and the system class loader,
	 * then settles so the first screen is up; the MIDlet returned is the one MIDletBridge holds,
	 * which every other helper reaches through display().
	 */
	private static Booklet start(String jad) throws InterruptedException
	{
		Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", jad, "Booklet" });
		settle();
		return (Booklet) MIDletBridge.getMIDletAccess().midlet;
	}

	/** Waits until the display has handled what was asked of it. */
	private static void settle() throws InterruptedException
	{
		// callSerially runs the callback after the events already queued for the display, so when
		// the latch opens they have all been handled; the five-second bound turns a hung event
		// thread into a failed assertion rather than a hung test.
		CountDownLatch done = new CountDownLatch(1);
		display().getDisplay().callSerially(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	private static void key(int gameAction) throws InterruptedException
	{
		// Key codes differ from device to device, so the game action is first mapped to the
		// canvas's own key code; the current screen must be a Canvas or the cast fails.
		display().keyPressed(((Canvas) display().getCurrent()).getKeyCode(gameAction));
		settle();
	}

	private static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/**
	 * Returns the first command of the current screen whose label matches exactly, or null when
	 * none does; tests use the null to show a command is absent.
	 */
	private static Command find(String label)
	{
		Vector commands = display().getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++)
		{
			Command command = ((CommandUI) commands.elementAt(i)).getCommand();
			if (command.getLabel().equals(label))
			{
				return command;
			}
		}
		return null;
	}

	private static void command(String label) throws InterruptedException
	{
		Command command = find(label);
		// A missing command fails here with its label as the message, before commandAction is
		// reached.
		assertNotNull(label, command);
		// Delivers the command to the current screen as a softkey press would.
		display().commandAction(command, display().getCurrent());
		settle();
	}

	/**
	 * Selects the list entry at index and fires Select; indexes follow TITLES, so 2 opens the
	 * Tuesday article.
	 */
	private static Booklet openArticle(String jad, int index) throws InterruptedException
	{
		Booklet booklet = start(jad);
		((List) display().getCurrent()).setSelectedIndex(index, true);
		command("Select");
		return booklet;
	}

	/**
	 * Paints the canvas into an off-screen image and returns its pixels row by row, width times
	 * height ints, so two renders can be compared value for value.
	 */
	private static int[] pixels(ArticleCanvas canvas)
	{
		Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
		canvas.paint(image.getGraphics());
		int[] rgb = new int[canvas.getWidth() * canvas.getHeight()];
		image.getRGB(rgb, 0, canvas.getWidth(), 0, 0, canvas.getWidth(), canvas.getHeight());
		return rgb;
	}

	private static void assertArticleShows()
	{
		assertTrue(display().getCurrent() instanceof ArticleCanvas);
		// Next is a command of the article view, so finding it confirms the article's commands are
		// back as well as the canvas.
		assertNotNull(find("Next"));
	}

	@Test
	public void startListsTheFeedsArticles() throws Exception
	{
		start(SHIPPED_JAD);
		List list = (List) display().getCurrent();
		assertEquals("PocketPages Weekly", list.getTitle());
		assertEquals(TITLES.length, list.size());
		for (int i = 0; i < TITLES.length; i++)
		{
			assertEquals(TITLES[i], list.getString(i));
		}
	}

	@Test
	public void selectOpensTheArticleAndDownAndUpScrollIt() throws Exception
	{
		Booklet booklet = openArticle(SHIPPED_JAD, 1);
		assertEquals(TITLES[1], booklet.currentArticle.getLabel());
		ArticleCanvas canvas = (ArticleCanvas) display().getCurrent();
		int[] first = pixels(canvas);
		// Down must change the picture and Up must restore it pixel for pixel, so the scroll
		// returns exactly to the top.
		key(Canvas.DOWN);
		assertFalse(Arrays.equals(first, pixels(canvas)));
		key(Canvas.UP);
		assertArrayEquals(first, pixels(canvas));
	}

	@Test
	public void nextAndPrevWrapRoundAndBackShowsTheList() throws Exception
	{
		// Index 6 is the last article, so Next wraps to 0 and Prev from 0 wraps back to 6.
		Booklet booklet = openArticle(SHIPPED_JAD, 6);
		command("Next");
		assertEquals(TITLES[0], booklet.currentArticle.getLabel());
		command("Prev");
		assertEquals(TITLES[6], booklet.currentArticle.getLabel());
		assertTrue(display().getCurrent() instanceof ArticleCanvas);
		command("Back");
		assertTrue(display().getCurrent() instanceof List);
	}

	@Test
	public void preferencesAreSavedAppliedAndReadBackAtTheNextStart() throws Exception
	{
		Booklet booklet = openArticle(SHIPPED_JAD, 0);
		command("Preferences");
		// Item 0 holds the font sizes, selected by Booklet's FONT_SIZE constants; in item 1,
		// choice 0 turns full screen on, as the assertions after Save show.
		Form form = (Form) display().getCurrent();
		((ChoiceGroup) form.get(0)).setSelectedIndex(Booklet.FONT_SIZE_LARGE, true);
		((ChoiceGroup) form.get(1)).setSelectedIndex(0, true);
		command("Save");
		assertEquals(Booklet.FONT_SIZE_LARGE, booklet.fontSize);
		assertTrue(booklet.fullScreen);
		assertTrue(display().getCurrent() instanceof ArticleCanvas);
		assertTrue(display().isFullScreenMode());

		command("Preferences");
		((ChoiceGroup) ((Form) display().getCurrent()).get(0)).setSelectedIndex(Booklet.FONT_SIZE_SMALL, true);
		// A changed choice followed by Cancel must leave the saved size and go back to the
		// article.
		command("Cancel");
		assertEquals(Booklet.FONT_SIZE_LARGE, booklet.fontSize);
		assertTrue(display().getCurrent() instanceof ArticleCanvas);

		// Destroying the MIDlet must leave record 1 of the Preferences store as the font size
		// followed by 1 for full screen.
		MIDletBridge.getMIDletAccess().destroyApp(true);
		RecordStore store = RecordStore.openRecordStore("Preferences", false);
		assertArrayEquals(new byte[] { Booklet.FONT_SIZE_LARGE, 1 }, store.getRecord(1));
		store.closeRecordStore();

		// A new Booklet started through the bridge must read that record back and take both values
		// without the form.
		Booklet next = new Booklet();
		MIDletBridge.getMIDletAccess(next).startApp();
		assertEquals(Booklet.FONT_SIZE_LARGE, next.fontSize);
		assertTrue(next.fullScreen);
	}

	@Test
	public void aboutShowsTheCreatorInfoAndTheAddress() throws Exception
	{
		start(SHIPPED_JAD);
		command("About");
		Alert about = (Alert) display().getCurrent();
		assertEquals("About PocketPages", about.getTitle());
		assertEquals("Booklet, a pocket reader of the day's articles.\r\n http://pocketpages.example", about.getString());
	}

	@Test
	public void weekOpensTodaysArticleWithoutCreatorInfoOrSendCommands() throws Exception
	{
		Booklet booklet = start(WEEK_JAD);
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		assertTrue(display().getCurrent() instanceof ArticleCanvas);
		assertEquals(TITLES[today - 1], booklet.currentArticle.getLabel());
		// find gives null for an absent command, so these check that both send commands are
		// missing.
		assertNull(find("Send SMS"));
		assertNull(find("Send MMS"));
		command("About");
		// Without the creator info, only the line break and the second line remain.
		assertEquals("\r\n http://pocketpages.example", ((Alert) display().getCurrent()).getString());
	}

	@Test
	public void exitEndsTheMidlet() throws Exception
	{
		start(SHIPPED_JAD);
		command("Exit");
		// After Exit the bridge no longer holds a Booklet, so the MIDlet has been destroyed.
		assertFalse(MIDletBridge.getMIDletAccess().midlet instanceof Booklet);
	}

	private String send(String kind) throws Exception
	{
		Booklet booklet = openArticle(SHIPPED_JAD, 2);
		command(kind);
		command("Send To");
		((TextBox) display().getCurrent()).setString("5551234");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			command("Send");
			// The alert is up at once while the sending thread runs; the join waits for it so the
			// print is complete before System.out is restored.
			assertTrue(display().getCurrent() instanceof Alert);
			booklet.sending.join();
		}
		finally
		{
			System.setOut(out);
		}
		command("OK");
		assertArticleShows();
		assertEquals(TITLES[2], booklet.currentArticle.getLabel());
		return printed.toString();
	}

	private static final String TEXT = "Good bread needs flour, water, salt & time. "
			+ "The time is the part most recipes leave out. (pocketpages.example)";

	@Test
	public void sendSmsSendsTheArticlesText() throws Exception
	{
		String printed = send("Send SMS");
		assertTrue(printed, printed.contains("sms://5551234"));
		assertTrue(printed, printed.contains(TEXT));
	}

	@Test
	public void sendMmsSendsASmilAndATextPartUnderTheTitle() throws Exception
	{
		String printed = send("Send MMS");
		assertTrue(printed, printed.contains("mms://5551234"));
		assertTrue(printed, printed.contains("Subject: " + TITLES[2]));
		assertTrue(printed, printed.contains("Part application/smil index.smil: <smil>"));
		assertTrue(printed, printed.contains("Part text/plain message.txt: " + TEXT));
	}

	@Test
	public void aSendThatFailsEndsOnAnErrorAlert() throws Exception
	{
		Booklet booklet = openArticle(SHIPPED_JAD, 2);
		command("Send SMS");
		command("Send To");
		// with no number; on the event thread, as a phone delivers commands
		TextBox phoneBox = (TextBox) display().getCurrent();
		display().getDisplay().callSerially(() -> display().commandAction(find("Send"), phoneBox));
		// The first settle lets the command start the send, the join waits for the sending thread,
		// and the second settle lets the alert it leaves be shown before its type is checked.
		settle();
		booklet.sending.join();
		settle();
		assertEquals(AlertType.ERROR, ((Alert) display().getCurrent()).getType());
		command("OK");
		assertArticleShows();
	}

	@Test
	public void cancelOnTheSendScreenReturnsToTheArticle() throws Exception
	{
		openArticle(SHIPPED_JAD, 2);
		command("Send SMS");
		// Send To confirms that the send screen is up before Cancel.
		assertNotNull(find("Send To"));
		command("Cancel");
		assertArticleShows();
	}
}
