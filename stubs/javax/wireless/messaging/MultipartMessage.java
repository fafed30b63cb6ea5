// Stand-in for the phone's Wireless Messaging API (JSR 205): only what Booklet calls.
package javax.wireless.messaging;

public interface MultipartMessage
extends Message
{
	/**
	 * The stub only sets these. The real interface can also read subject and parts back.
	 */
	public void setSubject(String subject);

	public void addMessagePart(MessagePart part);

	public void setStartContentId(String contentId);
}
