// Stand-in for the phone's Wireless Messaging API (JSR 205): only what Booklet calls.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection
extends Connection
{
	public static final String TEXT_MESSAGE = "text";
	public static final String MULTIPART_MESSAGE = "multipart";

	/**
	 * This stub lacks the real interface's binary messages and receiving.
	 */
	public Message newMessage(String type);

	public void send(Message message) throws IOException;
}
