/*
 * A dialog fragment whose only logic is supplying its title through the initTitle override and
 * inflating a fixed layout.
 */
package hu.priviren.gaan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hu.priviren.gaan.R;

/**
 * Shows the privacy statement.
 */
public class PrivacyFragment extends BaseDialogFragment {

    public static PrivacyFragment newInstance() {
        return new PrivacyFragment();
    }

    @Override
    protected void initTitle() {
        // initTitle fills the inherited title field instead of returning a value.
        title = getString(R.string.PRIVACY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_privacy, container, false);
    }
}
