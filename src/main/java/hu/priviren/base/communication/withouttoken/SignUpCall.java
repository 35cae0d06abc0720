package hu.priviren.base.communication.withouttoken;

import android.content.Context;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.listener.SignUpCallListener;

import org.json.JSONObject;

/**
 * Base of the sign-up calls: a POST without token to urlPart. A subclass builds the JSON body from
 * the parameters in createJson and sends it in call(); the reply is an integer result code.
 */
public abstract class SignUpCall extends AsyncRestAPICall {

    /**
     * The data typed in the register form.
     */
    public static class SignUpParameter {

        private String username;
        private String email;
        private String password;
        private String culture;

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getCulture() {
            return culture;
        }

        public void setCulture(String culture) {
            this.culture = culture;
        }
    }

    protected SignUpCallListener listener;
    protected JSONObject jsonObj;

    public SignUpCall(Context context, CommunicationBase communicationBase, SignUpParameter param, String urlPart, SignUpCallListener listener) {
        super(context, communicationBase, urlPart);
        this.listener = listener;
    }

    /**
     * Builds jsonObj, the request body, from param.
     */
    protected abstract void createJson(SignUpParameter param);
}
