/*
 * Holds stored auto-login credentials and persists them in the default shared preferences from
 * SettingsFragment, under four fixed keys. save writes all four keys, and getAutoLogin builds a
 * fresh model from them with null for each absent key. reset removes all four. The login type is
 * stored as its enum constant name and parsed back with valueOf.
 */
package hu.priviren.gaan.model;

import android.content.Context;
import android.content.SharedPreferences;

import hu.priviren.gaan.fragment.SettingsFragment;

public class AutoLoginModel {

    private static final String SSO_ID="ssoid";
    private static final String USERNAME="username";
    private static final String PASSWORD="password";
    private static final String LOGIN_TYPE="logintype";

    private String username;
    private String password;
    private String ssoId;
    private LoginType type;

    public void setUsername(String username){
        this.username=username;
    }

    public void setPassword(String password){
        this.password=password;
    }

    public void setSsoId(String ssoId){
        this.ssoId=ssoId;
    }

    public void setType(LoginType type){
        this.type=type;
    }

    public String getUsername(){
        return username;
    }

    public String getPassword(){
        return password;
    }

    public String getSsoId(){
        return ssoId;
    }

    public LoginType getType(){return type;}

    public void save(Context context){
        SharedPreferences sharedPreferences=SettingsFragment.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString(USERNAME,this.username);
        editor.putString(PASSWORD,this.password);
        editor.putString(SSO_ID,this.ssoId);
        // toString on an enum constant gives its name, for example "FACEBOOK", which valueOf in
        // getAutoLogin turns back into the constant.
        editor.putString(LOGIN_TYPE,this.type.toString());
        editor.commit();
    }

    public static AutoLoginModel getAutoLogin(Context context){
        AutoLoginModel result=new AutoLoginModel();
        SharedPreferences sharedPreferences=SettingsFragment.getDefaultSharedPreferences(context);
        result.setUsername(sharedPreferences.getString(USERNAME,null));
        result.setPassword(sharedPreferences.getString(PASSWORD,null));
        result.setSsoId(sharedPreferences.getString(SSO_ID,null));
        String tempType=sharedPreferences.getString(LOGIN_TYPE,null);
        // With no stored type the model's type stays null; a stored string that names no LoginType
        // constant makes valueOf throw IllegalArgumentException.
        if(tempType!=null) {
            LoginType type = LoginType.valueOf(tempType);
            result.setType(type);
        }
        return result;
    }

    public static void reset(Context context){
        SharedPreferences sharedPreferences=SettingsFragment.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        // Removes the same four keys that save writes, so a later getAutoLogin returns a model
        // with every field null.
        editor.remove(USERNAME);
        editor.remove(PASSWORD);
        editor.remove(SSO_ID);
        editor.remove(LOGIN_TYPE);
        editor.commit();
    }

    public enum LoginType{
        SIMPLE,
        FACEBOOK,
        GOOGLEPLUS;
    }
}
