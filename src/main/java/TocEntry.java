/**
 * A selectable item in the table of content form.
 *
 */
public final class TocEntry
{
	private String label;
	private String target;
	private int depth;
	private int pageIndex;

	
	/**
	 * filename and scrollPercentage are not kept, and depth is always 0.
	 */
	public static TocEntry create(String label, String target, String filename, int scrollPercentage, int pageIndex)
	{
		return new TocEntry(label, target, filename, 0, pageIndex);
	}
	
	public final String getLabel()
	{
	    return label;
	}

	public final String getTarget()
	{
		return target;
	}

	public final int getPageIndex()
	{
	    return pageIndex;
	}

	/**
	 * Constructs a new toc entry.
	 * 
	 * @param label     the text displayed in the table of content form
	 * @param target    the page this toc links to
	 * @param depth     the level or depth of this entry
	 */
	private TocEntry(String label,
			         String target,
			         String filename,
			         int depth,
			         int pageIndex)
	{
		this.label = label;
		this.target = target;
		this.depth = depth;
		this.pageIndex = pageIndex;
	}

	
	public final String toString()
	{
		// For example, a label "Intro" gives "Intro:0".
		return label + ":" + depth;
	}

}
