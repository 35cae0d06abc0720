/*
 * Placeholder main fragment with no view, whose title setter leaves the title unchanged.
 */
package hu.priviren.gaan.fragment;

public class DummyFragment extends BaseMainFragment {

    public static DummyFragment newInstance(){
        return new DummyFragment();
    }

    @Override
    public void initActionBarTitle() {

    }


}
