package hu.priviren.base.communication.model;

/**
 * Contains details about login object
 */
public class IsLoginData {

    /**
     * IsLogin field name
     */
    public static String ISLOGIN = "islogin";

    /**
     * IsLoginFaceBook field name
     */
    public static String ISLOGINFACEBOOK = "isloginfacebook";

    /**
     * Is the user logged in or not
     */
    private boolean isLogin;

    /**
     * Is the user logged in with FaceBook or not
     */
    private boolean isLoginFacebook;

    /**
     * Gets the login state
     *
     * @return the login state
     */
    public boolean isLogin() {
        // False until setLogin is called.
        return isLogin;
    }

    /**
     * Sets the login state
     *
     * @param isLogin the login state
     */
    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    /**
     * Gets the FaceBook login state
     *
     * @return the FaceBook login state
     */
    public boolean isLoginFacebook() {
        return isLoginFacebook;
    }

    /**
     * Sets the FaceBook login state
     *
     * @param isLoginFacebook the FaceBook login state
     */
    public void setLoginFacebook(boolean isLoginFacebook) {
        // Set independently of isLogin; nothing here stops this flag being true while isLogin is
        // false.
        this.isLoginFacebook = isLoginFacebook;
    }
}
