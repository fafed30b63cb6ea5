// Stand-in for the phone's Wireless Messaging API (JSR 205): what Booklet and the
// message centre's stand-in (org.microemu.cldc.sms.Connection) call.
package javax.wireless.messaging;

public class MessagePart
{
	private byte[] content;
	private String mimeType;
	private String contentLocation;
	private String encoding;

	/**
	 * contentId is dropped here. The real class keeps it for getContentID.
	 */
	public MessagePart(byte[] contents, int offset, int length, String mimeType,
			String contentId, String contentLocation, String encoding)
	{
		this.content = new byte[length];
		System.arraycopy(contents, offset, this.content, 0, length);
		this.mimeType = mimeType;
		this.contentLocation = contentLocation;
		this.encoding = encoding;
	}

	public byte[] getContent()
	{
		return content;
	}

	public String getMIMEType()
	{
		return mimeType;
	}

	public String getContentLocation()
	{
		return contentLocation;
	}

	public String getEncoding()
	{
		return encoding;
	}
}
