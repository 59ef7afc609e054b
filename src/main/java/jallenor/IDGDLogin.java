/*
 * Contract for login modules that are initialized, shut down and issue per-user auth codes.
 */
package jallenor;

public interface IDGDLogin
{
	public void init(
		String[] params
	);
	
	public void destory();
	
	public String getAuthCode(
		String userId
	)
		throws DGDException;
}
