import jallenor.DGDException;
import jallenor.DGDLoginFactory;
import jallenor.IDGDLogin;

public class AppMain {
    public static void main(String[] args) {
        DGDLoginFactory factory = null;

        factory = DGDLoginFactory.getInstance();

        IDGDLogin dgdLogin = null;
        String strAuthCode = null;

        try {
            dgdLogin = factory.getDGDLogin();
            strAuthCode = dgdLogin.getAuthCode("SEMS");
            strAuthCode = dgdLogin.getAuthCode("sems");

        } catch (DGDException e) {
            return ;
        } finally {
            if ( dgdLogin != null )
                factory.doFinal(dgdLogin);
        }
    }
}
