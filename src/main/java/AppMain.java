/*
 * Gets a login object from the factory's shared instance and prints the auth codes returned for an
 * upper-case and a lower-case key.
 */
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
            System.out.println(strAuthCode);
            strAuthCode = dgdLogin.getAuthCode("sems");
            System.out.println(strAuthCode);

        } catch (DGDException e) {
            System.out.println(e.getMessage());
            // Returning here still runs the finally block, so a login object that was obtained is
            // handed back to the factory even on failure.
            return ;
        } finally {
            if ( dgdLogin != null )
                factory.doFinal(dgdLogin);
        }
    }
}
