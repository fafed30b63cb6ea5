// Stand-in for the operator's message centre: MicroEmulator's Connector opens it for
// sms:// addresses; it delivers a message by printing it to standard output.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection
implements ClosedConnection, MessageConnection
{
	private String address;

	public javax.microedition.io.Connection open(String name)
	{
		if (name.endsWith("//"))
		{
			throw new IllegalArgumentException("No number to send to: " + name);
		}
		address = name;
		return this;
	}

	public Message newMessage(String type)
	{
		if (TEXT_MESSAGE.equals(type))
		{
			return new Text();
		}
		if (MULTIPART_MESSAGE.equals(type))
		{
			return new Multipart();
		}
		throw new IllegalArgumentException("Unknown message type: " + type);
	}

	public void send(Message message) throws IOException
	{
		StringBuffer out = new StringBuffer("Message to " + address + "\n");
		if (message instanceof Text)
		{
			out.append(((Text) message).text).append('\n');
		}
		else
		{
			Multipart multipart = (Multipart) message;
			out.append("Subject: " + multipart.subject + "\n");
			out.append("Start: " + multipart.startContentId + "\n");
			for (int i = 0; i < multipart.parts.size(); i++)
			{
				MessagePart part = (MessagePart) multipart.parts.elementAt(i);
				out.append("Part " + part.getMIMEType() + " " + part.getContentLocation() + ": ");
				out.append(new String(part.getContent(), part.getEncoding())).append('\n');
			}
		}
		// This stub prints the message to standard output, where a Wireless Messaging API
		// connection sends it to the address.
		System.out.print(out.toString());
	}

	public void close()
	{
	}

	private static final class Text
	implements TextMessage
	{
		private String text;

		public void setPayloadText(String text)
		{
			this.text = text;
		}
	}

	private static final class Multipart
	implements MultipartMessage
	{
		private String subject;
		private String startContentId;
		private Vector parts = new Vector();

		public void setSubject(String subject)
		{
			this.subject = subject;
		}

		public void addMessagePart(MessagePart part)
		{
			parts.addElement(part);
		}

		public void setStartContentId(String contentId)
		{
			startContentId = contentId;
		}
	}
}
