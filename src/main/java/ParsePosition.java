/**
 * Carries the count of characters FeedParser had read when it failed.
 */
public final class ParsePosition
{
	private int index;

	public ParsePosition(int index)
	{
		this.index = index;
	}

	public final int getIndex()
	{
		return index;
	}
}
