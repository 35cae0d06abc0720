/*
 * Playlist edit-mode actions: editing, track search and deletion, selection, save or cancel, and
 * menuHandle for a menu item id.
 */
package hu.priviren.base.communication.listener;

public interface IEditPlaylistListener {
	void startEditMode();
	void endEditMode();
	void searchTrack();
	void deleteTrack();
	void save();
	void cancel();

	void selectAll();
	void unSelectAll();

	void makeSelection();
	void disableSeletedMenu();
	void enableSeletedMenu();
	
	boolean menuHandle(int menuItemId);

}
