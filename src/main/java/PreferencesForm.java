/*
 * A preferences screen lets the user choose a text size and turn full-screen mode on or off,
 * starting from the current values held in the Booklet instance. Save writes both selections back
 * into that instance's fontSize and fullScreen fields, then falls through to the same exit path as
 * Cancel and Back. That exit asks the Booklet for the article canvas of the current article and
 * shows it.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;

public final class PreferencesForm
		extends Form
		implements CommandListener
{
	private Booklet booklet;
	private ChoiceGroup fontSizeGroup;
	private ChoiceGroup fullScreenGroup;
	private Command saveCommand = new Command(
			Booklet.getString("UI-Save"), Command.OK, 0);
	private Command cancelCommand = new Command(
			Booklet.getString("UI-Cancel"), Command.CANCEL, 0);

	
	/**
	 * Constructs a new PreferencesForm.
	 * 
	 * @param booklet   the Booklet instance using this form
	 */
	public PreferencesForm(Booklet booklet)
	{
		super(Booklet.getString("UI-Preferences"));

		this.booklet = booklet;
		
		fontSizeGroup = new ChoiceGroup(
			Booklet.getString("UI-Font-Size") + ":",
			ChoiceGroup.EXCLUSIVE,
			new String[] { Booklet.getString("UI-Small"),
					       Booklet.getString("UI-Medium"),
					       Booklet.getString("UI-Large") },
			null);
		// Booklet's FONT_SIZE_* constants are used here as element indices, so they must match the
		// Small, Medium, Large order of the choices above; each choice is drawn in the size it
		// names.
		fontSizeGroup.setFont(Booklet.FONT_SIZE_SMALL, Font.getFont(Font.FACE_SYSTEM,
											  Font.STYLE_PLAIN,
											  Font.SIZE_SMALL));
		fontSizeGroup.setFont(Booklet.FONT_SIZE_MEDIUM, Font.getFont(Font.FACE_SYSTEM,
											  Font.STYLE_PLAIN,
											  Font.SIZE_MEDIUM));
		fontSizeGroup.setFont(Booklet.FONT_SIZE_LARGE, Font.getFont(Font.FACE_SYSTEM,
											  Font.STYLE_PLAIN,
											  Font.SIZE_LARGE));
		// The stored fontSize doubles as the choice index, the same value ArticleCanvas uses to
		// index FONT_SIZE_MAP.
		fontSizeGroup.setSelectedIndex(this.booklet.fontSize, true);
		append(fontSizeGroup);

		fullScreenGroup = new ChoiceGroup(
			Booklet.getString("UI-Full-Screen") + ":",
					                          ChoiceGroup.EXCLUSIVE,
					                          new String[] { Booklet.getString("UI-On"),
					                        		  Booklet.getString("UI-Off") },
								              null);
		// Index 0 is "On" and 1 is "Off", so true maps to 0.
		fullScreenGroup.setSelectedIndex(this.booklet.fullScreen ? 0 : 1, true);
		append(fullScreenGroup);

		addCommand(saveCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
	}


	
	public final void commandAction(Command command,
			                        Displayable displayable)
	{
		// Commands are told apart by type, not by identity.
		switch (command.getCommandType()) {
		case Command.OK:
			booklet.fontSize = fontSizeGroup.getSelectedIndex();
			booklet.fullScreen = (fullScreenGroup.getSelectedIndex() == 0);
			// fall through
		case Command.BACK:
		// Back and Cancel reach here without saving anything.
		case Command.CANCEL:
			ArticleCanvas articleCanvas = booklet.getArticleCanvas(booklet.display, booklet.currentArticle);
			booklet.display.setCurrent(articleCanvas);
			break;
		}
	}
}
