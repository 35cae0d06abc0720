/*
 * Shows featured moods for a category in a grid, and a tap opens the mood's detail screen.
 * onActivityCreated reads the category from the arguments, if there is one, and starts the
 * category request. categoryCallOnSuccess then sends the featured request or ends the chain, and
 * featuredMoodCallOnSuccess builds the grid adapter. The options menu is cleared, so this screen
 * shows no menu items. onDestroyView cancels the featured and like requests.
 */
package hu.priviren.gaan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import hu.priviren.base.communication.listener.CategoryCallListener;
import hu.priviren.base.communication.listener.FeaturedMoodCallListener;
import hu.priviren.base.communication.listener.LikeCallListener;
import hu.priviren.base.communication.model.CategoryItemModel;
import hu.priviren.base.communication.model.MoodItemModel;
import hu.priviren.base.communication.withtoken.CategoryCall;
import hu.priviren.base.communication.withtoken.FeaturedMoodCall;
import hu.priviren.base.communication.withtoken.LikeCall;
import hu.priviren.base.communication.withtoken.OpinionType;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.RadioListAdapter;
import hu.priviren.gaan.communication.CommunicationBase;
import hu.priviren.gaan.player.MusicPlayerService;

import java.util.ArrayList;

/**
 * Loads in two steps. First the "FeaturedMood" category list is fetched, then the featured moods
 * for the chosen category, or else the first one, are shown in a grid.
 */
public class FeaturedMoodFragment extends BaseMainFragment implements FeaturedMoodCallListener, CategoryCallListener {
    /**
     * Arguments key under which newInstance stores the parcelable category; onActivityCreated
     * reads it back.
     */
    public final static String CATEGORYITEM = "categoryitem";

    private GridView gridView;

    private RadioListAdapter adapter;
    /**
     * Category whose moods are shown. It stays null until the arguments or the first fetched
     * category supply one.
     */
    private CategoryItemModel categoryItem;
    private CategoryCall categoryCall;
    private FeaturedMoodCall featuredCall;
    private int currentPosition;

    private LikeCall likeCall;
    private MoodItemModel currentMoodItem;

    /**
     * With a given category its moods are shown; the argument-less newInstance leaves the choice
     * to the first fetched category.
     */
    public static FeaturedMoodFragment newInstance(CategoryItemModel categoryItem) {
        FeaturedMoodFragment fragment = new FeaturedMoodFragment();
        Bundle args = new Bundle();
        args.putParcelable(CATEGORYITEM, categoryItem);
        fragment.setArguments(args);
        return fragment;
    }

    public FeaturedMoodFragment() {

    }

    public static FeaturedMoodFragment newInstance() {
        FeaturedMoodFragment fragment = new FeaturedMoodFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.featured_moods, container, false);

        gridView = (GridView) inflatedView.findViewById(R.id.gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
                if (adapter != null) {
                    MoodItemModel item = adapter.getItem(i);
                    // A click always opens the mood detail screen, as not one of the user's own
                    // radios.
                    mainActivity.onAddOpenSubFragment(MoodMainFragment.newMoodInstance(item, false), true);
                }
            }
        });

        return inflatedView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments, categoryItem stays null and categoryCallOnSuccess later picks the
        // first category.
        categoryItem = getArguments() == null ? null : getArguments().getParcelable(CATEGORYITEM);

        // Needed so onCreateOptionsMenu is called, where the menu is cleared.
        setHasOptionsMenu(true);

        // The loading dialog shown here stays up across both requests, unless the first one brings
        // no category.
        categoryCall = new CategoryCall(getActivity(), CommunicationBase.getInstance(getActivity()), "FeaturedMood", this);
        showLoadingDialog();
        categoryCall.call();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing removes any items already placed in the menu, so this screen shows none.
        if (menu != null)
            menu.clear();
    }

    /**
     * A null item is ignored; otherwise the mood is played with the SIMPLEMOOD play type.
     */
    public void PlayRadio(MoodItemModel item) {
        if (item != null) {
            Play(item, MusicPlayerService.PlayTypeEnum.SIMPLEMOOD);
        }
    }

    private void LikeMood() {
        // On success, the toast is shown only for a MOOD_OPINION result.
        likeCall = LikeCall.getInstance(getActivity(), CommunicationBase.getInstance(getActivity()), currentMoodItem.getUid(), OpinionType.MOOD_OPINION, new LikeCallListener() {
            @Override
            public void likeCallOnSuccess(boolean alreadyAdded, OpinionType type) {
                if (type == OpinionType.MOOD_OPINION) {
                    Toast.makeText(getActivity(), R.string.ADD_TO_FAVORITE_SAVED, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void likeCallOnFailure(String error) {

            }
        });
        likeCall.call();
    }

    @Override
    public void categoryCallOnSuccess(ArrayList<CategoryItemModel> categoryItems) {
        if (isAdded()) {
            // A null or empty category list stops the chain: no featured moods are requested, and
            // the loading dialog is hidden.
            if (categoryItems != null && categoryItems.size() > 0) {
                // The chosen category, or else the first one. It also supplies the action bar
                // title through initActionBarTitle.
                if (categoryItem == null) {
                    categoryItem = categoryItems.get(0);
                }
                if (categoryItem != null) {
                    // The featured request is keyed by the category uid. The dialog stays open
                    // until featuredMoodCallOnSuccess hides it.
                    featuredCall = new FeaturedMoodCall(getActivity(), CommunicationBase.getInstance(getActivity()), categoryItem.getUid(), this);
                    featuredCall.call();
                    // Returning here skips the hideLoadingDialog below, which keeps the dialog up
                    // for the second request.
                    return;
                }
            }
        }
        // Reached when the fragment is detached or the list is null or empty.
        hideLoadingDialog();
    }

    @Override
    public void categoryCallOnFailure(String error) {
        serverErrorAlert(error);
    }

    @Override
    public void featuredMoodCallOnSuccess(ArrayList<MoodItemModel> featuredMoods) {
        hideLoadingDialog();
        // A null result, or a detached fragment, leaves the grid without a new adapter.
        if (isAdded() && featuredMoods != null) {
            adapter = new RadioListAdapter(getActivity(), featuredMoods);
            gridView.setAdapter(adapter);
        }
    }

    @Override
    public void featuredMoodCallOnFailure(String error) {
        serverErrorAlert(error);
    }

    @Override
    public void initActionBarTitle() {
        // Without a category yet, the title is left as it was.
        if (categoryItem != null) {
            setActionBarTitle(categoryItem.getName());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the second-step request and any like request when the view goes away.
        cancelServerRequest(featuredCall);
        cancelServerRequest(likeCall);
    }
}
