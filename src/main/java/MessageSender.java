/*
 * Sends one text as an SMS or MMS on its own thread, which keeps the blocking network calls off
 * the UI event thread. run picks the path from type, which the constructor sets once. Each path
 * opens a write connection to the phone number, builds and sends one message, and closes the
 * connection in a finally block. Any failure is printed with a trace of the steps that completed
 * and is shown to the user as an alert.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;
import javax.wireless.messaging.TextMessage;

public final class MessageSender
implements Runnable
{
	private Booklet midlet;
	// 0 = SMS, 1 = MMS
	private int type;
	private String phoneNumber = "";
	private String text = "";
	//mms
	private String subject = "";

	public MessageSender(Booklet midlet, int type, String phone, String message, String subject)
	{
		this.midlet = midlet;
		this.type = type;
		this.phoneNumber = phone;
		this.text = message;
		this.subject = subject;
	}

	public final void run() 
	{
		if (type == 0)
		{
			sendSMS();
		}
		else if (1 == type)
		{
			sendMMS();
		}
	}

	private void sendSMS()
	{
		// Records each completed step, so the trace printed on failure shows how far the send got.
		StringBuffer trace = new StringBuffer("Before try sendSMS");
		MessageConnection connection = null;
		try
		{
			// open SMS connection
			trace.append(":before Connector.open");
			// The URL is the scheme followed by the number as typed; the connection is opened
			// write-only because nothing is received.
			connection = (MessageConnection) Connector.open(("sms://" + this.phoneNumber),	Connector.WRITE);
			trace.append(":Connector.open");

			// create message
			TextMessage smsMessage = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			trace.append(":newMessage");

			// add text to message
			smsMessage.setPayloadText(this.text);
			trace.append(":setPayloadText");

			// send message
			connection.send(smsMessage);
			trace.append(":send");
		}
		catch (Throwable th)
		{
			System.out.println(trace.toString());
			th.printStackTrace();
			showFailure(th);
		}
		finally
		{
			if (connection != null)
			{
				try
				{
					connection.close();
				}
				catch (IOException ioe)
				{
					ioe.printStackTrace();
				}
			}
		}
	}

	private void sendMMS()
	{
		StringBuffer trace = new StringBuffer(" sendMMS:");
		String encoding = "UTF-8";
		trace.append(":Encoding=" + encoding);
		MessageConnection connection = null;
		try
		{
			// open MMS connection
			trace.append(":before Connector.open");
			connection = (MessageConnection) Connector.open(("mms://" + this.phoneNumber), Connector.WRITE);
			trace.append(":before newMessage");
			// create message
			MultipartMessage mmsMessage = (MultipartMessage) connection.newMessage(MessageConnection.MULTIPART_MESSAGE);
			trace.append(":before setSubject");

			mmsMessage.setSubject(this.subject);

			// Part 1. - SMIL layout
			String SMIL = "<smil><head><layout>"
				+ "<root-layout /><region id=\"Text\" /></layout></head><body>"
				+ "<par><text src=\"message.txt\" region=\"Text\" dur=\"15s\" /></par>"
				+ "</body></smil>";
			byte[] SMILData = SMIL.getBytes(encoding);


			trace.append(":before addMessagePart");
			// The content ID start given here is the ID that setStartContentId names as the
			// message's first part.
			mmsMessage.addMessagePart(new MessagePart(SMILData, 0, SMILData.length, "application/smil", "start", "index.smil", encoding));

			trace.append(":before setStartContentId");
			// set reference to SMIL file
			mmsMessage.setStartContentId("start");


			// Part 2. - save message as byte array
			byte[] body = this.text.getBytes(encoding);
			//add text part to body
			mmsMessage.addMessagePart(new MessagePart(body, 0, body.length, "text/plain", "txt", "message.txt", encoding));

			// send message
			connection.send(mmsMessage);
		}
		catch (Throwable th)
		{
			System.out.println(trace.toString());
			th.printStackTrace();
			showFailure(th);
		}
		finally
		{
			if (connection != null)
			{
				try
				{
					connection.close();
				}
				catch (IOException ioe)
				{
					ioe.printStackTrace();
				}
			}
		}

	}

	/** Tells the user that the message was not sent; callSerially shows it after the command that sent it. */
	private void showFailure(final Throwable th)
	{
		// Queues the UI change on the event thread, since this method runs on the sending thread.
		midlet.display.callSerially(new Runnable()
		{
			public void run()
			{
				// After the alert is dismissed, a newly built canvas for the current article is
				// shown.
				midlet.display.setCurrent(new Alert("Throwable", th.toString(), null, AlertType.ERROR),
										  midlet.getArticleCanvas(midlet.display, midlet.currentArticle));
			}
		});
	}
}
