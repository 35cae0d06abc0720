package hu.priviren.gaan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import hu.priviren.gaan.fragment.AddArtistMyMoodFragment;
import hu.priviren.gaan.fragment.AddGenreMyMoodFragment;
import hu.priviren.gaan.fragment.AddTracksMyPlaylistFragment;

/**
 * Hosts one picker, named by the "fragment" extra (a FragmentName name), under the "title" extra.
 * The picker sets the result and finishes this activity itself.
 */
public class DetailActivity extends BaseActivity {

    public static final String TITLE = "title";
    public static final String FRAGMENT = "fragment";

    public enum FragmentName {
        ADDARTISTFRAGMENT,
        ADDGENREFRAGMENT,
        ADDTRACKFRAGMENT
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail);

        initCustomActionBar(R.layout.custom_actionbar);

        Bundle b = getIntent().getExtras();
        setTitle(b.getString(TITLE));

        if (savedInstanceState == null) {
            Fragment fragment = null;
            switch (FragmentName.valueOf(b.getString(FRAGMENT))) {
                case ADDARTISTFRAGMENT:
                    fragment = AddArtistMyMoodFragment.newInstance();
                    break;
                case ADDGENREFRAGMENT:
                    fragment = AddGenreMyMoodFragment.newInstance();
                    break;
                case ADDTRACKFRAGMENT:
                    fragment = AddTracksMyPlaylistFragment.newInstance();
                    break;
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
