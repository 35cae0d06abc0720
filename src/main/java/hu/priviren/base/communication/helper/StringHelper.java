/*
 * String utilities for URL encoding, unwrapping a JSON string literal or an outer bracket pair,
 * and formatting seconds as mm:ss.
 */
package hu.priviren.base.communication.helper;

import java.net.URLEncoder;

import org.json.JSONArray;

public class StringHelper {


    /**
     * Modify string, to use in url
     *
     * @param str
     *            input string
     * @return replaced string
     * @throws Exception
     *             UnsupportedEncodingException
     */
    public static String encode(String str) throws Exception {
        // URLEncoder encodes a space as +; replacing that gives %20, so "a b" becomes "a%20b",
        // while a literal plus is already %2B.
        return URLEncoder.encode(str, "UTF-8").replace("+", "%20");
    }


    public static String RemoveOuterQuote(String str){
        String ret=null;
        try{
            if(str!=null){
                // Wrapping the input in brackets lets JSONArray parse and unescape a quoted value;
                // a parse error returns null.
                String concatStr="["+str+"]";
                JSONArray arr=new JSONArray(concatStr);
                ret= arr.getString(0);
            }
        }catch(Exception e){

        }
        return ret;
    }
    public static String RemoveOuterArray(String str){
        String ret=str;
        try{
            if(str!=null){
                // Strings shorter than 3 come back unchanged; otherwise the first and last
                // characters are dropped, so "[x]" becomes "x".
                if(str.length()>=3) {
                    ret = str.substring(1, str.length() - 1);
                }
            }
        }catch(Exception e){

        }
        return ret;
    }
     public static String TimeConverter(long inSeconds){
        // 125 seconds gives 2 and 5, formatted as "02:05".
        int minutes = (int) (inSeconds / 60);
        int seconds = (int) (inSeconds % 60);
         return TwoDigit(minutes)+":"+TwoDigit(seconds);
    }
     public static String TwoDigit(int number){
        return String.format("%02d",number);
    }
}
