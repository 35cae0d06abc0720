/*
 * Stores and reads booleans, ints and strings by key through Android SharedPreferences, plus a
 * pair of login flags. Each generic setter opens an editor, writes or removes one key and calls
 * commit. Each generic getter returns defValue when context is null. SetIsLogin writes the login
 * pair under the keys ISLOGIN and ISLOGINFACEBOOK, and IsLogin reads it back.
 */
package hu.priviren.base.communication.helper;

import android.content.Context;
import android.content.SharedPreferences;

import hu.priviren.base.communication.model.IsLoginData;

/**
 * Every value lives in the one preferences file SHAREDPREFERNCEDATA, in private mode.
 */
public class SharedPreferenceHelper {
	 public static final String SHAREDPREFERNCEDATA = "sharedpreferencedata";
         /**
          * Not final, so these key names can be reassigned at runtime; SetIsLogin and IsLogin read
          * the current values on each call.
          */
         public static String ISLOGIN = "IsLogin";
         public static String ISLOGINFACEBOOK = "IsLoginFacebook";
	
	 public static void setBooleanValue(Context context,String key,boolean newBoolValue){
		   // A null context makes the write a silent no-op.
		   if(context!=null){
			   SharedPreferences mySharedPreferences = 
				        context.getSharedPreferences(SHAREDPREFERNCEDATA, Context.MODE_PRIVATE);
				    if(mySharedPreferences!=null)
				    {
					    SharedPreferences.Editor editor = 
					      mySharedPreferences.edit();
					     editor.putBoolean(key, newBoolValue);
					     // commit writes to storage synchronously before returning, so the value
					     // is persisted once this method ends.
					     editor.commit();
				    }
		   }
	  }
	 public static void removeValue(Context context,String key){
		   if(context!=null){
			   SharedPreferences mySharedPreferences = 
				        context.getSharedPreferences(SHAREDPREFERNCEDATA, Context.MODE_PRIVATE);
				    if(mySharedPreferences!=null)
				    {
					    SharedPreferences.Editor editor = 
					      mySharedPreferences.edit();
					      // Removing an absent key leaves the stored data unchanged.
					      editor.remove(key);
					     editor.commit();
				    }
		   }
	  }
	 public static boolean getBooleanValue(Context context,String key,boolean defValue){
		   boolean boolValue=defValue;
		   if(context!=null){
				   SharedPreferences mySharedPreferences = context.getSharedPreferences(SHAREDPREFERNCEDATA, Context.MODE_PRIVATE);
				    if(mySharedPreferences!=null)
				    {
				    	// A missing key yields defValue; a key stored with another type makes
				    	// getBoolean throw ClassCastException.
				    	boolValue=mySharedPreferences.getBoolean(key, defValue);
				    }
				    else
				    {
				    	boolValue=false;
				    }
		   }
		   return boolValue;
	  }
	 public static void setIntValue(Context context,String key,int newIntValue){
		   if(context!=null){
			   SharedPreferences mySharedPreferences = 
				        context.getSharedPreferences(SHAREDPREFERNCEDATA, Context.MODE_PRIVATE);
				    if(mySharedPreferences!=null)
				    {
					    SharedPreferences.Editor editor = 
					      mySharedPreferences.edit();
					      editor.putInt(key, newIntValue);
					     editor.commit();
				    }
		   }
	  }
	 public static int getIntValue(Context context, String key,int defValue){
		   int intValue=defValue;
		   if(context!=null){
				   SharedPreferences mySharedPreferences = context.getSharedPreferences(SHAREDPREFERNCEDATA, Context.MODE_PRIVATE);
				    if(mySharedPreferences!=null)
				    {
				    	// For example, after setIntValue(ctx, "k", 7), getIntValue(ctx, "k", 0)
				    	// returns 7, while an unknown key returns the 0 passed as defValue.
				    	intValue=mySharedPreferences.getInt(key, defValue);
				    }
				    else
				    {
				    	intValue=0;
				    }
		   }
		   return intValue;
	  }
	 public static void setStringValue(Context context,String key,String value){
		   if(context!=null){
			   SharedPreferences mySharedPreferences = 
				        context.getSharedPreferences(SHAREDPREFERNCEDATA, Context.MODE_PRIVATE);
				    if(mySharedPreferences!=null)
				    {
					    SharedPreferences.Editor editor = 
					      mySharedPreferences.edit();
					      // Passing null as the value removes the key, so a later getStringValue
					      // returns defValue.
					      editor.putString(key, value);
					     editor.commit();
				    }
		   }
	  }
	 public static String getStringValue(Context context, String key,String defValue){
		   String stringValue=defValue;
		   if(context!=null){
				   SharedPreferences mySharedPreferences = context.getSharedPreferences(SHAREDPREFERNCEDATA, Context.MODE_PRIVATE);
				    if(mySharedPreferences!=null)
				    {
				    	stringValue=mySharedPreferences.getString(key, defValue);
				    }
				    else
				    {
				    	stringValue=null;
				    }
		   }
		   return stringValue;
	  }

    /**
     * Both flags go through one editor and one commit, so they are stored together; data must not
     * be null, and context is not null-checked here.
     */
    public static void SetIsLogin(Context context, IsLoginData data){
        SharedPreferences mySharedPreferences = context.getSharedPreferences(SHAREDPREFERNCEDATA, Context.MODE_PRIVATE);
        if(mySharedPreferences!=null)
        {
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putBoolean(ISLOGIN, data.isLogin());
            editor.putBoolean(ISLOGINFACEBOOK, data.isLoginFacebook());
            editor.commit();
        }
    }

    public static IsLoginData IsLogin(Context context){
        SharedPreferences mySharedPreferences = context.getSharedPreferences(SHAREDPREFERNCEDATA, Context.MODE_PRIVATE);
        // A fresh IsLoginData is returned even when nothing was stored, with both flags read as
        // false by default.
        IsLoginData result = new IsLoginData();
        if(mySharedPreferences!=null)
        {
            boolean login=mySharedPreferences.getBoolean(ISLOGIN, false);
            boolean facebookLogin=mySharedPreferences.getBoolean(ISLOGINFACEBOOK, false);
            result.setLogin(login);
            result.setLoginFacebook(facebookLogin);
        }
        return result;
    }


}
