/*
 * Runs a MIDP reader for a bundled article feed. On the first startApp it loads UI strings from a
 * resource, the stored preferences and the feed. It then shows a list of article labels or, when
 * the JAD asks for it, the article for today. One command listener drives the list and the article
 * canvases, and it matches commands by identity against fields that getArticleCanvas rebuilds on
 * every call. The list's selected index is the shared cursor: select, next and prev move it and
 * read it back through getSelectedArticle. Preferences are one record, read at start and written
 * in destroyApp.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Booklet
extends MIDlet
implements CommandListener
{
	/**
	 * When true, the send commands get type SCREEN rather than ITEM.
	 */
	public static final boolean USE_MIDP20 = true;

	public static final String UI_PROPERTIES_FILE_NAME = "/ui.properties";
	public static final String SPLASH_ICON_FILE_NAME = "/splash.jpg";

	public static final String DATA_FILE_NAME = "/z.dat";

	public static final int FONT_SIZE_SMALL = 0;
	public static final int FONT_SIZE_MEDIUM = 1;
	public static final int FONT_SIZE_LARGE = 2;
	/**
	 * Indexed by FONT_SIZE_SMALL, FONT_SIZE_MEDIUM and FONT_SIZE_LARGE to turn a stored size into
	 * the matching Font size constant.
	 */
	public static final int[] FONT_SIZE_MAP = new int[] { Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE };
	public static int PREFS_FONT_SIZE = FONT_SIZE_SMALL;


	/**
	 * JAD attribute names read through getAppProperty; their values are compared with the
	 * ATTRIBUTE_ constants below.
	 */
	public static final String SEND_SMS_ON = "MB-Send-SMS";
	public static final String DISPLAY_TODAY = "MB-Show-Today";
	public static final String CREATOR_INFO = "MB-Creator-Info";


	public static final String ATTRIBUTE_MONTHLY = "MONTH";
	public static final String ATTRIBUTE_WEEKLY = "WEEK";
	public static final String ATTRIBUTE_TRUE = "TRUE";

	/**
	 * Set by SendMessageController when a send starts; sending is the worker thread that runs
	 * sender.
	 */
	public MessageSender sender = null;
	public Thread sending = null;
	public boolean sendComplete = true;

	/**
	 * Stored as one byte in the preferences record, so it must fit in a byte; this default stays
	 * when no record exists.
	 */
	public int fontSize = FONT_SIZE_MEDIUM;
	public boolean fullScreen = false; //default, show status bar

	private boolean initialized;

	private BookletFeed feed;
	/**
	 * Screen to show when startApp runs again; pauseApp saves whatever is on display so that a
	 * resume returns to it.
	 */
	private Displayable currentScreen;

	private Command exitCommand;
	private Command backCommand;
	private Command selectCommand; //handled like List.SELECT_COMMAND
	private Command prevCommand;
	private Command nextCommand;
	private Command sendSmsCommand;
	private Command sendMmsCommand;
	private Command preferencesCommand;
	private Command aboutCommand;

	private List articleList;
	private ArticleCanvas articleCanvas;

	/**
	 * Filled by loadUiProperties and read through getString; being static, it holds one set of
	 * strings for the whole process.
	 */
	public static Hashtable uiProperties = new Hashtable();

	public TocEntry currentArticle;
	public Display display;
	
		/**
		 * Read while the MIDlet is constructed. MB-Show-Today set to WEEK or MONTH picks a start
		 * page by day, and any other value shows the list.
		 */
		private boolean showWeekly = ATTRIBUTE_WEEKLY.equals(getAppProperty(DISPLAY_TODAY));
		private boolean showMonthly = ATTRIBUTE_MONTHLY.equals(getAppProperty(DISPLAY_TODAY));

		/**
		 * Only the exact value TRUE enables the send commands.
		 */
		private boolean smsEnabled = ATTRIBUTE_TRUE.equals(getAppProperty(SEND_SMS_ON));

	public Booklet()
	{
		initialized = false;
	}

	public void startApp()
	{
		if (display == null)
		{
			this.display = Display.getDisplay(this);
		}

		// Setup runs once; later calls, such as a resume after pauseApp, only show currentScreen
		// again.
		if (!initialized)
		{
			try
			{
				// currentScreen is still null on this first pass when it is handed to the splash
				// canvas. A missing splash image is ignored and setup continues.
				currentScreen = new SplashCanvas(SPLASH_ICON_FILE_NAME, display, currentScreen);

				display.setCurrent(currentScreen);
			}
			catch (IOException ioe)
			{
				//can't find icon, no biggie
			}

			// load resource file that contains user interface strings
			loadUiProperties();

			// read in any existing user preferences
			loadPreferences();

			// The constructor parses the bundled feed. The list below is filled in feed order, so
			// a list index equals an article index.
			feed = new BookletFeed();
			// setup commands for menu
			exitCommand = new Command(Booklet.getString("UI-Exit"),	Command.EXIT, 2);
			backCommand = new Command(Booklet.getString("UI-Back"),	Command.BACK, 1);
			selectCommand = new Command(Booklet.getString("UI-Select"), Command.ITEM, 3);
			aboutCommand = new Command(Booklet.getString("UI-About"), Command.SCREEN, 6);

			// popup list of articles
			String feedTitle = feed.getFeedTitle();
			articleList = new List(feedTitle, List.IMPLICIT);
			for (int i = 0; i < feed.articleCount(); i++)
			{
				TocEntry entry = feed.getArticle(i);
				articleList.append(entry.getLabel(), null);
			}
			articleList.addCommand(exitCommand);
			articleList.addCommand(selectCommand);
			articleList.addCommand(aboutCommand);
			articleList.setCommandListener(this);
			currentScreen = articleList;

			// if defined in JAD file, just show the day's content
			if (showWeekly || showMonthly)
			{
				if (showWeekly)
				{
					// Example: on a Tuesday DAY_OF_WEEK is 3, so the third article is shown; on
					// day 15 of the month MONTH mode shows the fifteenth. If the feed has fewer
					// articles than the day number, null comes back and the list stays the start
					// screen.
					currentArticle = feed.getWeekdayArticle();
				}
				else if (showMonthly)
				{
					currentArticle = feed.getTodayArticle();
				}
				if (currentArticle != null)
				{
					articleCanvas = getArticleCanvas(display, currentArticle);
					display.setCurrent(articleCanvas);
					// Moves the list cursor to the shown article so that next and prev step from
					// it rather than from the top.
					articleList.setSelectedIndex(currentArticle.getPageIndex(), true);
					currentScreen = articleCanvas;
				}
			}

			initialized = true;
		}

		// Also reached on every resume, restoring the screen that pauseApp saved.
		display.setCurrent(currentScreen);
	}

	public void pauseApp()
	{
		currentScreen = display.getCurrent();
	}

	public void destroyApp(boolean unconditional)
	{
		writePreferences();
	}

	/**
	 * Builds a fresh canvas for entry. Each call creates new back, next, prev, preferences and
	 * send commands and overwrites those fields. Because commandAction matches by identity, only
	 * these commands from the most recently built canvas are recognised; aboutCommand is reused as
	 * is.
	 */
	public ArticleCanvas getArticleCanvas(final Display display, final TocEntry entry)
	{
		// need to display content
		backCommand = new Command(Booklet.getString("UI-Back"), Command.BACK, 0);
		nextCommand = new Command(Booklet.getString("UI-Next"), Command.OK, 1);
		prevCommand = new Command(Booklet.getString("UI-Prev"), Command.OK, 2);
		preferencesCommand = new Command(Booklet.getString("UI-Preferences"),	Command.SCREEN, 5);

		ArticleCanvas canvas = new ArticleCanvas(this, display, entry);
		canvas.addCommand(backCommand);
		canvas.addCommand(prevCommand);
		canvas.addCommand(nextCommand);
		canvas.addCommand(preferencesCommand);
		canvas.addCommand(aboutCommand);

		// test app jad, don't show SMS/MMS items if not specified in JAD as 'true'
		if (smsEnabled)
		{				
			try
			{
				// Probes for the wireless messaging classes. If MessageConnection is absent,
				// neither send command is added; if only MessagePart is absent, SMS is added and
				// MMS is not.
				Class.forName("javax.wireless.messaging.MessageConnection");
				sendSmsCommand = new Command(Booklet.getString("UI-Send-SMS"), Booklet.USE_MIDP20 ? Command.SCREEN : Command.ITEM, 3);
				canvas.addCommand(sendSmsCommand);
							
				Class.forName("javax.wireless.messaging.MessagePart");
				sendMmsCommand = new Command(Booklet.getString("UI-Send-MMS"), Booklet.USE_MIDP20 ? Command.SCREEN : Command.ITEM, 4);	
				canvas.addCommand(sendMmsCommand);
			}
			catch(ClassNotFoundException cnfe)
			{
				//Do not display send option, not wireless API
			}
		}

		canvas.setCommandListener(this);

		return canvas;
	}

	/**
	 * Handles commands from the article list and from article canvases; the send screens use their
	 * own listener.
	 */
	public void commandAction(Command command, Displayable screen)
	{
		if(command == exitCommand)
		{
			notifyDestroyed();
		}
		else if(command == backCommand)
		{
			// Returns to the list, whose selection still marks the last article shown.
			display.setCurrent(articleList);
		}
		else if(command == List.SELECT_COMMAND || command == selectCommand)
		{
			// The selected row index is the article index, so the chosen row maps straight to its
			// feed entry.
			currentScreen = display.getCurrent();
			currentArticle = getSelectedArticle();
			articleCanvas = getArticleCanvas(display, currentArticle);
			display.setCurrent(articleCanvas);
		}
		else if(command == nextCommand)
		{
			int index = articleList.getSelectedIndex();

			// at the end of list, wrap around to first article
			if (index == (articleList.size() - 1))
			{
				articleList.setSelectedIndex(0, true);
			}
			else
			{
				articleList.setSelectedIndex((index + 1), true);
			}

			currentScreen = display.getCurrent();
			currentArticle = getSelectedArticle();
			articleCanvas = getArticleCanvas(display, currentArticle);
			display.setCurrent(articleCanvas);
		}
		else if(command == prevCommand)
		{
			int index = articleList.getSelectedIndex();

			// at top of list, wrap around to last article
			if (index == 0)
			{
				articleList.setSelectedIndex((articleList.size() - 1), true);
			}
			else
			{
				articleList.setSelectedIndex((index - 1), true);
			}

			currentScreen = display.getCurrent();
			currentArticle = getSelectedArticle();
			articleCanvas = getArticleCanvas(display, currentArticle);
			display.setCurrent(articleCanvas);
		}
		else if(command == preferencesCommand)
		{
			// Rebuilds the canvas for the current article before the form opens, which also
			// replaces the canvas command fields.
			articleCanvas = getArticleCanvas(display, currentArticle);
			PreferencesForm form = new PreferencesForm(this);
			display.setCurrent(form);
		}
		else if(command == aboutCommand)
		{
			// A JAD without MB-Creator-Info gives null, which is shown as an empty line.
			String info = getAppProperty(CREATOR_INFO);
			if (info == null)
			{
				info = "";
			}
			display.setCurrent(new Alert((Booklet.getString("UI-About") + " PocketPages"),
										 (info + "\r\n http://pocketpages.example"),
										 null,
										 AlertType.INFO));
		}
		//SHOW SMS UI
		else if(command == sendSmsCommand)
		{
			// Mode 0 selects SMS and 1 selects MMS; the controller takes its message from
			// currentArticle.
			SendMessageController smsCont = new SendMessageController(this, 0);

			//start the ui for sending article via sms
			display.setCurrent(smsCont.getSendCanvas());
		}
		//CODE SHOW MMS UI
		else if(command == sendMmsCommand)
		{
			SendMessageController mmsCont = new SendMessageController(this, 1);
			display.setCurrent(mmsCont.getSendCanvas());					
		}
	}

	/**
	 * Relies on list rows and feed articles sharing the same indexes.
	 */
	private TocEntry getSelectedArticle()
	{
		int index = articleList.getSelectedIndex();

		return feed.getArticle(index);
	}

	private void loadUiProperties()
	{
		try
		{
			// Reads the whole resource into a 32 KB buffer. A read may return fewer bytes than
			// asked, so the loop keeps appending at len until read reports -1 for end of stream.
			InputStream is = getClass().getResourceAsStream(UI_PROPERTIES_FILE_NAME);
			byte[] buffer = new byte[32768];

			int amt = 0;
			int len = 0;
			do
			{
				amt = is.read(buffer, len, buffer.length - len);
				if (amt > 0)
				{
					len += amt;
				}
			} while(amt >= 0);

			is.close();

			// Decodes as UTF-8 so that UI strings may hold non-ASCII text.
			String properties = new String(buffer, 0, len, "UTF-8");

			int pos = 0;
			// Splits on newline only; a carriage return from CRLF line ends is removed by the trim
			// in parseUiProperty. The text after the last newline is parsed too, so a final line
			// without a newline is kept.
			int eol = properties.indexOf('\n');
			while (eol != -1)
			{
				parseUiProperty(properties, pos, eol);
				pos = eol + 1;
				eol = properties.indexOf('\n', pos);
			}
			parseUiProperty(properties, pos, properties.length());
		}
		catch (final IOException ioe)
		{
			ioe.printStackTrace();
		}
	}

	/**
	 * Splits a line at its first colon, so a value may itself contain colons; lines without a
	 * colon, such as blank ones, are skipped. Example: UI-Exit : Quit stores key UI-Exit with
	 * value Quit. A repeated key overwrites the earlier value.
	 */
	private static void parseUiProperty(final String prop, final int beg, final int end)
	{
		String line = prop.substring(beg, end);
		int colon = line.indexOf(':');
		if (colon >= 0)
		{
			String key = line.substring(0, colon).trim();
			String val = line.substring(colon + 1, line.length()).trim();
			uiProperties.put(key, val);
		}
	}

	/**
	 * Falls back to the key itself when no string is loaded, so a missing entry shows its key
	 * instead of null.
	 */
	public static String getString(final String key)
	{
		String val = (String)uiProperties.get(key);
		if(val == null)
		{
			val = key;
		}
		return val;
	}

	private void loadPreferences()
	{
		try
		{
			// Record 1 holds one byte for fontSize followed by one boolean for fullScreen, in the
			// order writePreferences writes them. Any store or read error leaves the defaults in
			// place.
			RecordStore store = RecordStore.openRecordStore("Preferences", true);
			if (store.getNumRecords() > 0)
			{
				byte[] data = store.getRecord(1);
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
				fontSize = in.readByte();
				this.fullScreen = in.readBoolean();
				in.close();
			}
		}
		catch (IOException ioe)
		{
		}
		catch (RecordStoreException rse)
		{
		}
	}

	public void writePreferences()
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore("Preferences", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream out;
			out = new DataOutputStream(baos);
			
			// write(int) keeps only the low eight bits, which matches the readByte in
			// loadPreferences.
			out.write(fontSize);
			out.writeBoolean(fullScreen);
			out.close();
			
			byte[] data = baos.toByteArray();
			// Overwrites record 1 once it exists. In a new store the first addRecord gets ID 1,
			// the ID that loadPreferences reads.
			if (store.getNumRecords() > 0)
			{
				store.setRecord(1, data, 0, data.length);
			}
			else
			{
				store.addRecord(data, 0, data.length);
			}
		}
		catch (IOException ioe)
		{			
		}
		catch (RecordStoreException rse)
		{
		}
	}
}
