package jallenor;

import java.io.IOException;

/*
 * IDGDLogin 객체를 만들어 주고 사용이 끝나면 정리한다.
 */
public class DGDLoginFactory
{
	private static DGDLoginFactory _factory = null;

	public synchronized static DGDLoginFactory getInstance()
	{
		if(_factory == null)
			_factory = new DGDLoginFactory();

		return _factory;
	}

	public IDGDLogin getDGDLogin()
		throws DGDException
	{
		try
		{
			// 웹에서는 DGDplugIn 이 이미 초기화했고, 단독 실행(AppMain)에서는 시스템 속성으로 초기화한다.
			DGDProperty.getInstance(System.getProperty("config.dir"), System.getProperty("home.dir"));
		}
		catch(IOException _e)
		{
			throw new DGDException(_e.getMessage());
		}

		IDGDLogin login = new DGDLogin();
		login.init(null);
		return login;
	}

	public void doFinal(
		IDGDLogin login
	)
	{
		login.destory();
	}
}
