/*
 * Builds small JSONObject image-size descriptors with the keys Width, Height and BoxType, where
 * BoxType is one of the IMAGE_ constants. The Normal, Cropped and Hexa shortcuts all delegate to
 * the three-argument getImageSizeJson.
 */
package hu.priviren.base.communication.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageSizeHelper {
    public static final int IMAGE_NORMAL = 0;
    public static final int IMAGE_CROP = 1;
    public static final int IMAGE_HEXA = 2;
    public static final int IMAGE_ORIGIN = 4;

    public static JSONObject getImageSizeJsonNormal(int width, int height) {
        return getImageSizeJson(width, height, IMAGE_NORMAL);
    }

    public static JSONObject getImageSizeJsonCropped(int width, int height) {
        return getImageSizeJson(width, height, IMAGE_CROP);
    }

    public static JSONObject getImageSizeJsonHexa(int width, int height) {
        return getImageSizeJson(width, height, IMAGE_HEXA);
    }

    /**
     * Carries only BoxType 4, with no Width or Height keys.
     */
    public static JSONObject getImageSizeJsonOrigin() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("BoxType", IMAGE_ORIGIN);

        } catch (JSONException e) {
        }
        return jsonObj;
    }

    /**
     * A JSONException is caught and ignored, so the caller gets the object as filled so far; for
     * example, a cropped 200x100 request gives {"Width":200,"Height":100,"BoxType":1}.
     */
    public static JSONObject getImageSizeJson(int width, int height,
                                         int boxType) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("Width", width);
            jsonObj.put("Height", height);
            jsonObj.put("BoxType", boxType);
        } catch (JSONException e) {
        }
        return jsonObj;
    }

    /**
     * Same as the three-argument form but without a BoxType key.
     */
    public static JSONObject getImageSizeJson(int width, int height) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("Width", width);
            jsonObj.put("Height", height);
        } catch (JSONException e) {
        }
        return jsonObj;
    }
}
