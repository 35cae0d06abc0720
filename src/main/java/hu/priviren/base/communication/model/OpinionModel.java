/*
 * Plain holder that pairs an entity identifier with liked and banned flags. Both flags are false
 * until they are set.
 */
package hu.priviren.base.communication.model;

public class OpinionModel {
	
	private String entityUID;
	private boolean liked;
	private boolean banned;

	public boolean isBanned() {
		return banned;
	}

	public void setBanned(boolean banned) {
		this.banned = banned;
	}

	public String getEntityUID() {
		return entityUID;
	}

	public void setEntityUID(String entityUID) {
		this.entityUID = entityUID;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}
	
}
