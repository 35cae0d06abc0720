/*
 * Drives a support-library action mode for an edit screen: it inflates the menu resource given to
 * the constructor and keeps that menu and its save item so callers can change them. It routes item
 * clicks to the IEditListener and calls its cancel when the mode is destroyed.
 */
package hu.priviren.gaan.helper;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import hu.priviren.gaan.R;
import hu.priviren.gaan.listener.IEditListener;

public class EditActionMode<T extends IEditListener> implements ActionMode.Callback {

    private T fragment;
    private int menuResId;

    /**
     * Null until onCreateActionMode runs, and stays null if the inflated menu has no R.id.save
     * item.
     */
    private MenuItem saveMenuItem;

    private Menu menu;

    public MenuItem getSaveMenuItem() {
        return saveMenuItem;
    }

    public EditActionMode(T fragment, int menuResId) {
        this.fragment = fragment;
        this.menuResId = menuResId;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(menuResId, menu);
        saveMenuItem = menu.findItem(R.id.save);
        setMenu(menu);
        // Returning true lets the action mode start; false would abort it.
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework the menu was not changed here.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == R.id.save) {
            if (fragment != null) {
                fragment.save();
            }
            // Save counts as handled even when no listener is set; any other item is handled only
            // if menuHandle says so.
            handled = true;
        } else if (fragment != null) {
            handled = fragment.menuHandle(item.getItemId());
        }

        return handled;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (fragment != null) {
            fragment.cancel();
        }
    }

    public Menu getMenu() {
        return menu;
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }
}
