/*
 * Parses the bundled feed resource once, in the constructor, into an ordered list of TocEntry
 * articles plus the feed title. It then serves those articles by index or by calendar day. Read or
 * parse errors are printed and keep whatever was parsed before the failure.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Vector;

public final class BookletFeed
{
	private Vector articles;
	private String title;

	public BookletFeed()
	{
		articles = new Vector();
		title = "";

		InputStream content = null;
		try
		{
			content = getClass().getResourceAsStream(Booklet.DATA_FILE_NAME);
			parseFeed(content);
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
		catch (FeedException fe)
		{
			fe.printStackTrace();
		}
		finally
		{
			try
			{
				if (content != null)
				{
					content.close();
				}
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
			}
		}
	}

	public final int articleCount()
	{
		return articles.size();
	}

	/**
	 * Header elements before the first item are skipped, keeping only the title text. Reaching
	 * depth 1 again before any item ends parsing with an IOException.
	 */
	private void parseFeed(final InputStream source) throws FeedException, IOException
	{
		FeedParser feed = new FeedParser();
		feed.setInput(new InputStreamReader(source));
		feed.next();

		// skip past initial header info to 'item' (2 = start tag)

		feed.require(2, null, null);
		while (!"item".equals(feed.getName()))
		{
			if ("title".equals(feed.getName()))
			{
				title = feed.getText();
			}
			else if ("copyright".equals(feed.getName()))
			{
				// copyright text is read but not kept
				feed.getText();
			}
			
			feed.next();
			if (feed.getDepth() == 1)
			{
				throw new IOException("No items in Booklet feed!");
			}
		}
		int index = 0;
		do
		{
			feed.require(2, null, null);
			String ttl = "";
			String desc = "";
			String lnk = "";
			// read child elements until the item's end tag (3)
			while (feed.next() != 3)
			{
				// Each child must be a simple element: start tag, text, then the matching end tag.
				// Children with other names are read and dropped.
				feed.require(2, null, null);
				String name = feed.getName();
				String value = feed.getText();
				if (name.equals("title"))
				{
					ttl = value;
				}
				else if (name.equals("description"))
				{
					desc = value;
				}
				else if (name.equals("link"))
				{
					lnk = value;
				}
				feed.require(3, null, name);
			}

			// The index is the article's position in the feed, which startApp uses as its list
			// row.
			TocEntry entry = TocEntry.create(ttl, desc, lnk, 0, index++);
			articles.addElement(entry);

			// Moves past the item's end tag; parsing stops at the first following element not
			// named item.
			feed.next();
		} while ("item".equals(feed.getName()));
	}

	public final TocEntry getTodayArticle()
	{
		Calendar now = Calendar.getInstance();
		return getArticleByDay(now.get(Calendar.DAY_OF_MONTH));
	}

	public final TocEntry getWeekdayArticle()
	{
		Calendar now = Calendar.getInstance();
		return getArticleByDay(now.get(Calendar.DAY_OF_WEEK));
	}

	private TocEntry getArticleByDay(final int day)
	{
		// Days count from 1, so a day maps to index day - 1. Example: with 7 articles, day 7
		// returns the last one and day 8 returns null.
		if (day > articles.size())
		{
			return null;
		}

		return (TocEntry) articles.elementAt(day - 1);
	}

	public final TocEntry getArticle(final int index)
	{
		return (TocEntry) articles.elementAt(index);
	}

	public final String getFeedTitle()
	{
		return title;
	}
}
