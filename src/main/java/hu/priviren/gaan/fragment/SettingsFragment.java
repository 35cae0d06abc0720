/*
 * Builds the settings list from MenuItemModels whose ids, not their positions, choose what a click
 * does: three rows open sub-fragments through mainActivity and one opens a language dialog. A
 * language choice is always written to the default preferences under CULTURE, and for a signed-in
 * user it is also sent to the server by a SetMyUICultureCall behind a loading dialog. The call is
 * kept in a field so onDestroyView can cancel it if it is still running.
 */
package hu.priviren.gaan.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import hu.priviren.base.communication.helper.CultureHelper;
import hu.priviren.base.communication.listener.SetMyUICultureCallListener;
import hu.priviren.base.communication.withtoken.SetMyUICultureCall;
import hu.priviren.gaan.GoogleTracker;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.LanguageAdapter;
import hu.priviren.gaan.adapter.SettingsListAdapter;
import hu.priviren.gaan.communication.CommunicationBase;
import hu.priviren.gaan.model.MenuItemModel;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Settings list: network, language, change password (signed-in users only) and information.
 */
public class SettingsFragment extends BaseMainFragment {

    /**
     * Preference key of the chosen UI culture.
     */
    public static final String CULTURE = "culture";

    /**
     * Order matches the dialog rows: row 0 is English and row 1 Hungarian, and the clicked row's
     * index picks from this array.
     */
    private static final String[] CULTURES = {"en", "hu"};

    /**
     * These ids are the switch keys in the click listener and must stay distinct.
     */
    private static final int NETWORK_ID = 0;
    private static final int LANGUAGE_ID = 1;
    private static final int CHANGE_PASSWORD_ID = 2;
    private static final int INFORMATION_ID = 3;

    private ListView listView;
    private SettingsListAdapter adapter;
    private SetMyUICultureCall setMyUICultureCall;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * The app's one preferences file; the client id and the remembered login live here.
     */
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        ArrayList<MenuItemModel> items = new ArrayList<MenuItemModel>();
        items.add(new MenuItemModel(NETWORK_ID, getString(R.string.SETTING_NETWORK)));
        items.add(new MenuItemModel(LANGUAGE_ID, getString(R.string.LANGUAGE)));
        MenuItemModel changePassword = new MenuItemModel(CHANGE_PASSWORD_ID, getString(R.string.CHANGE_PASSWORD));
        // The row takes its enabled state from whether the user is signed in when the view is
        // built.
        changePassword.setEnable(CommunicationBase.getInstance(getActivity()).IsAuthenticated());
        items.add(changePassword);
        items.add(new MenuItemModel(INFORMATION_ID, getString(R.string.INFORMATIONS)));
        adapter = new SettingsListAdapter(getActivity(), items);

        listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switching on the id keeps each action tied to its row even if rows are
                // reordered; an unknown id does nothing.
                switch (adapter.getItem(position).getId()) {
                    case NETWORK_ID:
                        mainActivity.onAddOpenSubFragment(NetworkSettingsFragment.newInstance(), true);
                        break;
                    case LANGUAGE_ID:
                        showLanguageDialog();
                        break;
                    case CHANGE_PASSWORD_ID:
                        mainActivity.onAddOpenSubFragment(ChangePasswordFragment.newInstance(), true);
                        break;
                    case INFORMATION_ID:
                        mainActivity.onAddOpenSubFragment(InformationFragment.newInstance(), true);
                        break;
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GoogleTracker.getInsance(getActivity()).sendScreen(GoogleTracker.SETTING_PAGE);
    }

    /**
     * The saved choice is checked; before any choice, the device language.
     */
    private void showLanguageDialog() {
        // With nothing saved yet, CultureHelper.getCurrentCulture supplies the default.
        String culture = getDefaultSharedPreferences(getActivity()).getString(CULTURE, CultureHelper.getCurrentCulture());

        // indexOf gives the row to check; a culture outside CULTURES, such as "de", gives -1.
        LanguageAdapter languageAdapter = new LanguageAdapter(getActivity(), Arrays.asList(CULTURES).indexOf(culture));
        languageAdapter.addItem(new MenuItemModel(0, getString(R.string.LANGUAGE_EN)));
        languageAdapter.addItem(new MenuItemModel(1, getString(R.string.LANGUAGE_HU)));

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.LANGUAGE)
                .setAdapter(languageAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row index, so 0 gives "en" and 1 gives "hu", as the rows
                        // were added in CULTURES order.
                        setCulture(CULTURES[which]);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Keeps the choice, and saves it on the server for a signed-in user.
     */
    private void setCulture(String culture) {
        // commit writes before any server call, so the local choice stays even if that call fails.
        getDefaultSharedPreferences(getActivity()).edit().putString(CULTURE, culture).commit();

        // Signed-out users only get the local preference, with no loading dialog or toast.
        if (CommunicationBase.getInstance(getActivity()).IsAuthenticated()) {
            setMyUICultureCall = new SetMyUICultureCall(getActivity(), CommunicationBase.getInstance(getActivity()), culture, new SetMyUICultureCallListener() {
                @Override
                public void setMyUICultureCallOnSuccess(String result) {
                    // The dialog is hidden first; the toast needs an attached activity, so it is
                    // skipped once the fragment is detached.
                    hideLoadingDialog();
                    if (isAdded()) {
                        Toast.makeText(getActivity(), R.string.SAVED, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void setMyUICultureCallOnFailure(String reason) {
                    serverErrorAlert(reason);
                }
            });
            // The loading dialog goes up before the call starts, so a quick reply cannot arrive
            // before it shows.
            showLoadingDialog();
            setMyUICultureCall.call();
        }
    }

    @Override
    public void initActionBarTitle() {
        setActionBarTitle(getString(R.string.SETTINGS));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // setMyUICultureCall stays null unless a signed-in user picked a language in this
        // fragment.
        cancelServerRequest(setMyUICultureCall);
    }
}
