/*
 * Tests FeedParser on documents read from strings. assertEvent checks the event type next returns,
 * the name through require, and the depth. readToEnd pulls events until a FeedException and
 * returns its message.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import org.junit.Test;

public class FeedParserTest
{
	private static FeedParser parser(String xml)
	{
		FeedParser parser = new FeedParser();
		parser.setInput(new StringReader(xml));
		return parser;
	}

	private static void assertEvent(FeedParser parser, int type, String name, int depth) throws Exception
	{
		assertEquals(type, parser.next());
		parser.require(type, null, name);
		assertEquals(depth, parser.getDepth());
	}

	private static String readToEnd(String xml)
	{
		FeedParser parser = parser(xml);
		return assertThrows(FeedException.class, () -> { while (parser.next() != 1); }).getMessage();
	}

	@Test
	public void readsAFeedThroughToTheEndOfTheDocument() throws Exception
	{
		// The title mixes named entities, a comment, decimal and hex character references and a
		// CDATA section; the hex reference above 0xFFFF comes back as a surrogate pair, and CDATA
		// text is kept as written, its &amp; undecoded.
		FeedParser parser = parser("<?xml version=\"1.0\"?>\n<!-- a comment -->\n<rss version=\"2.0\">\n"
				+ " <channel><title>Salt &amp; <!-- c -->&lt;Time&gt; &#8211;&#x1F35E;<![CDATA[ <b>&amp;[1]]]></title>\n <item><link/></item></channel>\n</rss>\n");
		assertEvent(parser, 2, "rss", 1);
		assertEvent(parser, 2, "channel", 2);
		assertEvent(parser, 2, "title", 3);
		assertEquals("Salt & <Time> \u2013\uD83C\uDF5E <b>&amp;[1]", parser.getText());
		// getText leaves the parser on the title end tag at depth 3; the next call to next lowers
		// the depth to 2 before reading item, which brings it back to 3.
		parser.require(3, null, "title");
		assertEquals(3, parser.getDepth());
		assertEvent(parser, 2, "item", 3);
		// An empty tag such as <link/> yields a start event and then an end event, both at depth
		// 4.
		assertEvent(parser, 2, "link", 4);
		assertEvent(parser, 3, "link", 4);
		assertEvent(parser, 3, "item", 3);
		assertEvent(parser, 3, "channel", 2);
		assertEvent(parser, 3, "rss", 1);
		assertEquals(1, parser.next());
		assertNull(parser.getName());
	}

	@Test
	public void requireRejectsAnotherEventOrName() throws Exception
	{
		FeedParser parser = parser("<rss></rss>");
		parser.next();
		assertThrows(FeedException.class, () -> parser.require(3, null, null));
		assertThrows(FeedException.class, () -> parser.require(2, null, "channel"));
		parser.require(2, null, "rss");
	}

	@Test
	public void brokenFeedsFailWithTheirPosition() throws Exception
	{
		FeedParser parser = parser("<a><b>x</b></a>");
		parser.next();
		// The position counts the characters read when the nested tag was found: three for "<a>",
		// then '<', 'b' and '>' make 6.
		assertEquals("Element a holds an element (position:6) ",
				assertThrows(FeedException.class, () -> parser.getText()).getMessage());
		// A document that ends inside an open element fails instead of giving the end event.
		assertTrue(readToEnd("<rss><channel><title>x</title>").startsWith("Unexpected end of document"));
		assertTrue(readToEnd("<rss><></rss>").startsWith("Tag without a name"));
	}
}
