// Stand-in for the phone's Wireless Messaging API (JSR 205): only what Booklet calls.
package javax.wireless.messaging;

public interface TextMessage
extends Message
{
	/**
	 * The stub has only the setter. The real interface also has getPayloadText.
	 */
	public void setPayloadText(String text);
}
