/*
 * Edit-mode actions, plus menuHandle, which maps a menu item id to a boolean.
 */
package hu.priviren.base.communication.listener;

public interface IEditInterfaceListener {
	void endEditMode();

	void editRadioName();
	void addGenres();
	void addArtists();
	void deleteMyMood();
	void save();
	void cancel();
	
	boolean menuHandle(int menuItemId);
	
}
