/*
 * Checked exception that carries only a message text.
 */
package jallenor;

public class DGDException extends Exception
{
	public DGDException(String message)
	{
		super(message);
	}
}
