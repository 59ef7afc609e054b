package jallenor;

/*
 * IDGDLogin 구현
 * DGDDbConnManager 의 설정 파일에 사용자 ID 로 저장된 인증코드를 돌려준다.
 */
public class DGDLogin implements IDGDLogin
{
	private DGDDbConnManager _manager = null;

	public void init(
		String[] params
	)
	{
		_manager = DGDDbConnManager.getInstance();
	}

	public void destory()
	{
		_manager = null;
	}

	public String getAuthCode(
		String userId
	)
		throws DGDException
	{
		String authCode = _manager.searchValue(userId);
		if(authCode == null)
			throw new DGDException("사용자의 인증코드가 존재하지 않습니다. : userId = " + userId);

		return authCode;
	}
}
