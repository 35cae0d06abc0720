/*
 * Shows a single checkbox that mirrors the boolean preference "playWfiOnly", which defaults to
 * false. The change listener is attached before setChecked loads the stored value. If that value
 * differs from the box's inflated state, the listener fires once and writes the same value back.
 */
package hu.priviren.gaan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import hu.priviren.base.communication.helper.SharedPreferenceHelper;
import hu.priviren.gaan.R;

public class NetworkSettingsFragment extends BaseMainFragment {

    private CheckBox playWifiCheckBox;

    public static NetworkSettingsFragment newInstance() {
        return new NetworkSettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.network_settings, container, false);

        playWifiCheckBox = (CheckBox) view.findViewById(R.id.playWifiCheckBox);
        playWifiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The key string must match wherever else this preference is read, including its
                // exact spelling.
                SharedPreferenceHelper.setBooleanValue(getActivity(), "playWfiOnly", isChecked);
            }
        });

        // Defaults to unchecked when the preference has never been stored.
        playWifiCheckBox.setChecked(SharedPreferenceHelper.getBooleanValue(getActivity(), "playWfiOnly", false));

        return view;
    }

    @Override
    public void initActionBarTitle() {
        setActionBarTitle(getString(R.string.SETTING_NETWORK));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
}
