/*
 * Shows the user's own moods in a list loaded from the server through MyMoodsCall, and lets the
 * user open one or start a new one. onActivityCreated turns on the options menu and starts the
 * first load, and changeFragment reloads only when the static refresh flag has been set from
 * outside. A successful reply replaces the whole adapter, and tapping a row opens MoodMainFragment
 * for that item. The menu's add item opens a name dialog whose OK builds an empty MoodItemModel
 * and opens it in the edit fragment. The pending call is cancelled when the view is destroyed.
 */
package hu.priviren.gaan.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import hu.priviren.base.communication.listener.MyMoodsCallListener;
import hu.priviren.base.communication.model.MoodItemModel;
import hu.priviren.base.communication.withtoken.MyMoodsCall;
import hu.priviren.gaan.GoogleTracker;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.MyRadioListAdapter;
import hu.priviren.gaan.communication.CommunicationBase;
import hu.priviren.gaan.custom.EditTextWithFont;
import hu.priviren.gaan.player.MusicPlayerService;

import java.util.ArrayList;

public class MyMoodFragment extends BaseMainFragment implements MyMoodsCallListener {

    /**
     * Static, so it is shared by every instance; it is set from outside and consumed by
     * changeFragment.
     */
    private static boolean isRefresh;

    private ListView listView;

    private MyRadioListAdapter adapter;

    /**
     * The most recent load request; each getDataFromServer replaces it, and onDestroyView cancels
     * whichever one it holds.
     */
    private MyMoodsCall myMoodsCall;

    public static boolean isRefresh() {
        return isRefresh;
    }

    public static void setRefresh(boolean isRefresh) {
        MyMoodFragment.isRefresh = isRefresh;
    }

    public static MyMoodFragment newInstance() {
        MyMoodFragment fragment = new MyMoodFragment();
        return fragment;
    }

    /**
     * A null item is ignored; any other item is handed to the inherited Play with the SIMPLEMOOD
     * play type.
     */
    public void PlayRadio(MoodItemModel item) {
        if (item != null) {
            Play(item, MusicPlayerService.PlayTypeEnum.SIMPLEMOOD);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myradio_list, container, false);

        listView = (ListView) view.findViewById(R.id.listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is null until the first successful load, so taps before then do
                // nothing.
                if (adapter != null) {
                    final MoodItemModel item = adapter.getItem(position);
                    if (item != null) {
                        mainActivity.onAddOpenSubFragment(MoodMainFragment.newMoodInstance(item, true), true);
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Only the request held in myMoodsCall, the latest one started, is cancelled.
        cancelServerRequest(myMoodsCall);
    }

    private void getDataFromServer() {
        myMoodsCall = new MyMoodsCall(getActivity(), CommunicationBase.getInstance(getActivity()), this);
        // The loading dialog is hidden again in getMyMoodsCallonSuccess.
        showLoadingDialog();
        myMoodsCall.call();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called, and the add item never
        // appears.
        setHasOptionsMenu(true);

        getDataFromServer();

        GoogleTracker.getInsance(getActivity()).sendScreen(GoogleTracker.MYRADIO_PAGE);
    }

    @Override
    public void changeFragment() {
        super.changeFragment();
        // The flag is cleared after the reload, so one setRefresh(true) gives one reload on the
        // next fragment change.
        if (isRefresh()) {
            getDataFromServer();
            setRefresh(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            // The menu is shared with the host activity, so it is cleared first to keep items from
            // other screens from piling up next to this one.
            menu.clear();
        }

        inflater.inflate(R.menu.myradiolist, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add_radio_menu:
                createMyMood();
                break;
        }

        // Only the add item is handled here, but every item is still passed to the superclass, and
        // its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void getMyMoodsCallonSuccess(ArrayList<MoodItemModel> list) {
        hideLoadingDialog();
        // The reply can arrive after the fragment is detached, so the list is only bound while it
        // is added; a null list keeps whatever adapter is already shown.
        if (isAdded() && list != null) {
            adapter = new MyRadioListAdapter(getActivity(), list);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void getMyMoodsCallonFailure(String error) {
        serverErrorAlert(error);
    }

    /**
     * Builds a dialog with a styled custom title and a single text field; nothing is sent to the
     * server from here.
     */
    private void createMyMood() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        TextView titleTextView = new TextView(getActivity());
        titleTextView.setText(getString(R.string.MOOD_CREATE));
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(20);
        Typeface mTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        titleTextView.setTypeface(mTypeface);
        titleTextView.setPadding(30, 30, 30, 30);
        builder.setCustomTitle(titleTextView);

        // Inflated with no parent because the dialog supplies the container through setView.
        LinearLayout linearLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.custom_alert_dialog_edit_text, null);
        final EditTextWithFont editText = (EditTextWithFont) linearLayout.findViewById(R.id.editText);
        editText.setHint(getString(R.string.MOOD_CREATE_NAME_HINT));

        builder.setView(linearLayout);
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, final int which) {


                final MoodItemModel moodItem = new MoodItemModel();
                // The OK button is enabled only while the field is non-empty, so the name has at
                // least one character, though it may be only spaces.
                String name = new String(editText.getEditableText().toString());
                moodItem.setName(name);

                // Empty artist and genre lists mean the edit fragment starts from a mood with no
                // content.
                moodItem.setArtists(new ArrayList<>());
                moodItem.setGenres(new ArrayList<>());

                mainActivity.onAddOpenSubFragment(MoodMainFragment.newEditMoodInstance(moodItem), true);

                dialog.dismiss();

            }
        });

        builder.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The dialog is created rather than shown by the builder, so the show listener and
        // keyboard mode can be set before show().
        AlertDialog dialog = builder.create();

        // The OK button stays disabled until a name is typed
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        });

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();

        // AlertDialog has no buttons until it is shown, so getButton is only used in callbacks
        // that run after show().
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing "a" enables OK; deleting back to an empty field disables it again.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(s.length() > 0);
            }
        });
    }

    @Override
    public void initActionBarTitle() {
        setActionBarTitle(getString(R.string.MYRADIOS));
    }

}
