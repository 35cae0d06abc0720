/*
 * Main-screen fragment with a factory method and an action bar title hook that sets nothing.
 */
package hu.priviren.gaan.fragment;

public class AccountSettingsFragment extends BaseMainFragment {


    public static AccountSettingsFragment newInstance() {
        AccountSettingsFragment fragment = new AccountSettingsFragment();
        return fragment;
    }


    @Override
    public void initActionBarTitle() {

    }

}
