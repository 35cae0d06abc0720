/*
 * Callbacks for a screen with an edit mode; EditActionMode calls save, cancel and menuHandle on
 * it.
 */
package hu.priviren.gaan.listener;

public interface IEditListener {
    void startEditMode();
    void endEditMode();
    void cancel();
    void save();
    void selectAll();
    void unSelectAll();
    void makeSelection();
    void enableSeletedMenu();
    void disableSeletedMenu();
    boolean menuHandle(int menuItemId);
}
