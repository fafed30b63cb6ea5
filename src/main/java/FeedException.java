/**
 * Checked exception for feed parsing whose message joins an optional text, a parse position and a
 * cause. When a cause is given, printStackTrace prints that message and then the cause's own
 * trace.
 */
public final class FeedException
extends Exception
{
	private Throwable cause;

	public FeedException(String message)
	{
		super(message);
	}

	public FeedException(String message, ParsePosition position, Throwable cause)
	{
		super(			(message == null ? "" : (message + " ")) +
				(position == null ? "" : ("(position:" +
				position.getIndex() + ") ")) +
				(cause == null ? "" : ("caused by: " + cause)));
		this.cause = cause;
	}

	public final void printStackTrace()
	{
		if (cause == null)
		{
			super.printStackTrace();
		}
		else
		{
			synchronized (System.err)
			{
				System.err.println(super.getMessage() + "; nested exception is:");
				cause.printStackTrace();
			}
		}
	}
}
