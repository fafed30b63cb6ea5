import java.io.IOException;
import java.io.Reader;

/**
 * A small pull parser over the feed's XML: 2 = start tag, 3 = end tag,
 * 1 = end of the document.
 */
public final class FeedParser
{
	private static final String[] ENTITY_NAMES = { "amp", "lt", "gt", "quot", "apos" };
	private static final String ENTITY_CHARS = "&<>\"'";

	private Reader reader;
	private int offset;
	private int type;
	private String name;
	private int depth;
	private boolean emptyTag;

	public final void setInput(Reader input)
	{
		reader = input;
	}

	public final int next() throws FeedException, IOException
	{
		// The end tag is reported at its element's depth, so depth drops only on the call after
		// it. For "<link/>" both events give 4.
		if (type == 3)
		{
			depth--;
		}
		// After "<link/>" the start tag comes first, then this end tag, which reads no input.
		if (emptyTag)
		{
			emptyTag = false;
			type = 3;
			return type;
		}
		int c = read();
		while (c != '<')
		{
			// Text between tags is skipped. The document may end here only outside every element.
			if (c == -1)
			{
				if (depth > 0)
				{
					throw fail("Unexpected end of document");
				}
				name = null;
				type = 1;
				return type;
			}
			c = read();
		}
		// A 0 means a declaration, comment, CDATA section or doctype. These are passed over by
		// reading on.
		return readTag(null) == 0 ? next() : type;
	}

	public final void require(int type, String namespace, String name) throws FeedException
	{
		if (type != this.type || (name != null && !name.equals(this.name)))
		{
			throw fail("Expected event " + type + (name == null ? "" : " " + name)
					+ ", found " + this.type + " " + this.name);
		}
	}

	public final String getName()
	{
		return name;
	}

	public final int getDepth()
	{
		return depth;
	}

	/** Reads the text of the current element and leaves the parser on its end tag. */
	public final String getText() throws FeedException, IOException
	{
		// An empty tag has no text. The call moves the parser onto its end tag, as the text path
		// does.
		if (emptyTag)
		{
			next();
			return "";
		}
		StringBuffer text = new StringBuffer();
		String element = name;
		int event = 0;
		while (event == 0)
		{
			int c = readInside();
			while (c != '<')
			{
				if (c == '&')
				{
					text.append(readEntity());
				}
				else
				{
					text.append((char) c);
				}
				c = readInside();
			}
			// Comments and CDATA give 0, so the text goes on after them. Any other tag ends the
			// loop.
			event = readTag(text);
		}
		if (event != 3)
		{
			throw fail("Element " + element + " holds an element");
		}
		return text.toString();
	}

	/** Reads a tag; the text of a CDATA section goes to text, unless it is null. */
	private int readTag(StringBuffer text) throws FeedException, IOException
	{
		int c = readInside();
		if (c == '?' || c == '!')
		{
			// XML declaration, comment, CDATA section or doctype
			c = (c == '?') ? c : readInside();
			// After "<![" only "[" is skipped, which consumes "CDATA[". The section's content is
			// collected next. The second '-' is read only when the first one matched.
			skipPast(c == '?' ? "?>" : c == '[' ? "[" : (c == '-' && read() == '-') ? "-->" : ">", null);
			if (c == '[')
			{
				skipPast("]]>", text);
			}
			type = 0;
			return type;
		}
		boolean endTag = (c == '/');
		if (endTag)
		{
			c = readInside();
		}
		StringBuffer tag = new StringBuffer();
		while (c > ' ' && c != '/' && c != '>')
		{
			tag.append((char) c);
			c = readInside();
		}
		// This holds the character before '>', so a '/' there marks an empty tag such as
		// "<link/>".
		int last = c;
		// pass over the attributes
		while (c != '>')
		{
			last = c;
			c = readInside();
		}
		if (tag.length() == 0)
		{
			throw fail("Tag without a name");
		}
		name = tag.toString();
		if (endTag)
		{
			type = 3;
			return type;
		}
		emptyTag = (last == '/');
		depth++;
		type = 2;
		return type;
	}

	private String readEntity() throws FeedException, IOException
	{
		StringBuffer entity = new StringBuffer();
		int c = read();
		// An entity name is capped at 8 characters, so a stray '&' cannot read on through the
		// document.
		while (c != ';' && c != -1 && entity.length() < 8)
		{
			entity.append((char) c);
			c = read();
		}
		String name = entity.toString();
		if (c == ';' && name.length() > 1 && name.charAt(0) == '#')
		{
			// a character reference, &#decimal; or &#xhex;
			try
			{
				int code = (name.charAt(1) == 'x') ? Integer.parseInt(name.substring(2), 16)
						: Integer.parseInt(name.substring(1));
				// Code points past 0xFFFF become a surrogate pair. For 0x1F35E: 0xD7C0 + 0x7C =
				// 0xD83C, and 0xDC00 + 0x35E = 0xDF5E.
				return (code < 0x10000) ? String.valueOf((char) code)
						: new String(new char[] { (char) (0xD7C0 + (code >> 10)), (char) (0xDC00 + (code & 0x3FF)) });
			}
			catch (NumberFormatException nfe)
			{
				// not a number: an unknown entity
			}
		}
		for (int i = 0; i < ENTITY_NAMES.length; i++)
		{
			if (c == ';' && ENTITY_NAMES[i].equals(name))
			{
				return ENTITY_CHARS.substring(i, i + 1);
			}
		}
		throw fail("Unknown entity &" + entity);
	}

	/** Reads past end; what stood before it goes to text, unless it is null. */
	private void skipPast(String end, StringBuffer text) throws FeedException, IOException
	{
		int matched = 0;
		while (matched < end.length())
		{
			int c = readInside();
			// end is a run of one character and a last one, as "]]>": one more of the run keeps the match
			matched = (c == end.charAt(matched)) ? matched + 1 : (c == end.charAt(0) ? matched : 0);
			if (text != null)
			{
				text.append((char) c);
			}
		}
		if (text != null)
		{
			// The end marker was copied with the rest. It is cut off here.
			text.setLength(text.length() - end.length());
		}
	}

	private int read() throws IOException
	{
		int c = reader.read();
		if (c != -1)
		{
			// This counts characters read. It is the position given in errors; after "<a><b>" it
			// is 6.
			offset++;
		}
		return c;
	}

	/** Reads a character inside an element or tag, where the document may not end. */
	private int readInside() throws FeedException, IOException
	{
		int c = read();
		if (c == -1)
		{
			throw fail("Unexpected end of document");
		}
		return c;
	}

	private FeedException fail(String message)
	{
		return new FeedException(message, new ParsePosition(offset), null);
	}
}
