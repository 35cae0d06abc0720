/*
 * Loads every genre once and lists them so the user can pick one for the calling activity.
 * onCreateView builds the list and its tap handler, onActivityCreated starts the call behind a
 * loading dialog, and the callbacks hide the dialog and either fill the list or show a toast.
 * Tapping a genre returns it under ENTITY with result code 100 and finishes the activity. The call
 * is cancelled when the view is destroyed.
 */
package hu.priviren.gaan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import hu.priviren.base.communication.listener.AllGenreCallListener;
import hu.priviren.base.communication.model.GenreModel;
import hu.priviren.base.communication.withtoken.AllGenreCall;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.GenreAdapter;
import hu.priviren.gaan.communication.CommunicationBase;

import java.util.ArrayList;

public class AddGenreMyMoodFragment extends BaseFragment implements AllGenreCallListener {


    /**
     * Created in onActivityCreated and cancelled in onDestroyView.
     */
    private AllGenreCall getAllGenreCall;
    public static final String ENTITY = "entity";
    private ListView listView;
    /**
     * Null until the genre list arrives; the list has no rows to tap before then.
     */
    private GenreAdapter adapter;

    public static AddGenreMyMoodFragment newInstance() {
        return new AddGenreMyMoodFragment();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);


        // onActivityCreated runs after onCreateView, so listView exists when the callback fills
        // it.
        getAllGenreCall = new AllGenreCall(getActivity(), CommunicationBase.getInstance(getActivity()), this);

        showLoadingDialog();

        getAllGenreCall.call();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.radio_addgenre, container, false);

        listView = (ListView) view.findViewById(R.id.listView);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                GenreModel entity = adapter.getItem(position);

                Intent data = new Intent();
                data.putExtra(ENTITY, entity);

                // Result code 100 tells the caller that ENTITY holds a genre.
                getActivity().setResult(100, data);
                getActivity().finish();

            }
        });


        return view;
    }

    @Override
    public void allGenreCallOnSuccess(ArrayList<GenreModel> genres) {

        hideLoadingDialog();

        // The answer can come after the fragment has left its activity, when getActivity gives
        // null.
        if (isAdded()) {
            adapter = new GenreAdapter(getActivity(), genres);
            listView.setAdapter(adapter);

        }
    }

    @Override
    public void allGenreCallOnFailure(String error) {

        hideLoadingDialog();
        if (isAdded()) {
            // The error text from the server is not shown, only a fixed message.
            Toast.makeText(getActivity(), R.string.SERVER_ERROR, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelServerRequest(getAllGenreCall);
    }

}
