/*
 * Holds a picture's identifier, its source URL and, once set, the loaded Drawable. The
 * two-argument constructor fills only the identifier and URL, so getPicture returns null until
 * setPicture is called.
 */
package hu.priviren.base.communication.model;

import android.graphics.drawable.Drawable;

public class ModelBasePictureModel {
	
    private String uid;
    private String pictureUrl;
    private Drawable picture;
    
    public ModelBasePictureModel() {
    }
    
    public ModelBasePictureModel(String uid, String pictureUrl) {
        this.uid = uid;
        this.pictureUrl = pictureUrl;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
    
    public String getUid() {
    	return uid;
    }
    
    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }
    
    public String getPictureUrl() {
        return pictureUrl;
    }
    
    public void setPicture(Drawable picture) {
    	this.picture = picture;
    }
    
    public Drawable getPicture() {
        return picture;
    }
}
