/*
 * Runs the send flow for the current article: a preview canvas of the message, then a phone number
 * box, then a worker thread that sends it. The text and subject are fixed when the controller is
 * built, from the target and label of currentArticle. Its command listener handles both the
 * preview canvas and the phone box, and cancel from either returns to a new article canvas.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class SendMessageController
implements CommandListener
{
	// 0 = SMS, 1 = MMS
	private int mode = 0;

	private Booklet midlet;
	private ArticleCanvas formCanvas;
	private Command sendToCommand = new Command(Booklet.getString("UI-Send-To"), Command.OK, 0);
	private Command cancelCommand = new Command(Booklet.getString("UI-Cancel"), Command.CANCEL, 0);
	private TextBox phoneBox;
	private Command sendCommand = new Command(Booklet.getString("UI-Send"), Command.OK, 0);
	private String messageText;
	private String messageSubject;

	public SendMessageController(final Booklet currentMidlet, final int sendMode)
	{
		mode = sendMode;
		midlet = currentMidlet;
		// The message is the article's target with a fixed suffix appended. For MMS the label
		// becomes the subject, and a blank label gets a default.
		messageText = midlet.currentArticle.getTarget() + " (pocketpages.example)";
		messageSubject = midlet.currentArticle.getLabel();

		if (messageSubject.trim().length() == 0)
		{
			messageSubject = "A message for you.";
		}

		// Wraps the message in a TocEntry so the article canvas class can preview it.
		TocEntry content = TocEntry.create(Booklet.getString("UI-Send-This-Content"),
										   messageText,
										   "Link",
										   0,
										   0);


		this.formCanvas = new ArticleCanvas(this.midlet, midlet.display, content, true);

		// add buttons to screen
		this.formCanvas.addCommand(this.sendToCommand);
		this.formCanvas.addCommand(this.cancelCommand);

		// listen for button events
		this.formCanvas.setCommandListener(this);
	}

	public final ArticleCanvas getSendCanvas()
	{
		return this.formCanvas;
	}

	public final void commandAction(Command command, Displayable screen) 
	{
		// Commands are grouped by type and then matched by identity; a BACK command falls through
		// and does nothing here.
		switch(command.getCommandType()) 
		{
		case Command.CANCEL:
		case Command.BACK:
			if (command == cancelCommand)
			{
				ArticleCanvas articleCanvas = midlet.getArticleCanvas(midlet.display, midlet.currentArticle);
				midlet.display.setCurrent(articleCanvas);			
			}
			break;

		case Command.OK:
			if (command == sendToCommand)
			{
				// Allows up to 20 characters with the phone number input constraint; cancelCommand
				// is shared with the preview canvas.
				phoneBox = new TextBox(Booklet.getString("UI-Phone-Number"), null, 20, TextField.PHONENUMBER);
				phoneBox.addCommand(sendCommand); 
				phoneBox.addCommand(cancelCommand);
				phoneBox.setCommandListener(this);
				midlet.display.setCurrent(phoneBox);
			}
			else if (command == sendCommand)
			{
				String phone = phoneBox.getString();

				//SEND SMS
				Alert alert = null;
				// Only thread creation and start happen here. The sent alert therefore appears as
				// soon as the thread starts, before delivery, and a later send failure is reported
				// by the alert from MessageSender.
				try
				{
					// spawn worker thread to handle sending
					if (this.mode == 0)
					{
						midlet.sender = new MessageSender(midlet, 0, phone, messageText, "");
						midlet.sending = new Thread(midlet.sender);
						midlet.sending.start();
					}
					else if (this.mode == 1)
					{
						midlet.sender = new MessageSender(midlet, 1, phone, messageText, messageSubject);
						midlet.sending = new Thread(midlet.sender);
						midlet.sending.start();
					}

					alert = new Alert(Booklet.getString("UI-Send-SMS"),
									  Booklet.getString("UI-Message-Sent"),
									  null,
									  AlertType.INFO);
				}
				catch(SecurityException se)
				{
					alert = new Alert("SecurityException", se.getMessage(), null, AlertType.ERROR);
				}
				catch (IllegalArgumentException iae)
				{
					alert = new Alert("IllegalArgumentException", iae.getMessage(), null, AlertType.ERROR);
				}
				catch(Throwable e)
				{
					alert = new Alert("Throwable", e.toString(), null, AlertType.ERROR);
				}
				finally
				{
					// Whatever the outcome, the alert is shown first, then a newly built article
					// canvas.
					ArticleCanvas articleCanvas = midlet.getArticleCanvas(midlet.display, midlet.currentArticle);
					midlet.display.setCurrent(alert, articleCanvas);
				}
			}
			break;

		default:
			break;
		}
	}
}
