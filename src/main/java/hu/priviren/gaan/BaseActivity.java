package hu.priviren.gaan;

import android.app.ProgressDialog;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import hu.priviren.gaan.custom.TextViewWithFont;

/**
 * Base of the app's activities: the shared loading dialog and the custom action bar title.
 */
public class BaseActivity extends AppCompatActivity {

    private ProgressDialog loadingDialog;

    protected TextViewWithFont titleTextView;

    /**
     * Creates and shows a dialog when none exists or the last one is no longer showing. It does
     * nothing while one is up, so repeated calls never stack dialogs.
     */
    public synchronized void showLoadingDialog(){
        if(loadingDialog==null||!loadingDialog.isShowing()){
            loadingDialog = new ProgressDialog(this,R.style.GaanDialog);
            loadingDialog.setMessage(getString(R.string.LOADING));
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }
    }

    public synchronized void hideLoadingDialog() {
        if(loadingDialog!=null&&loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    /**
     * Shows the given layout as the action bar, with the Up button; its R.id.title shows the
     * activity title.
     */
    protected View initCustomActionBar(int layoutRes) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        View v = getLayoutInflater().inflate(layoutRes, null);
        titleTextView = (TextViewWithFont) v.findViewById(R.id.title);
        actionBar.setCustomView(v);
        return v;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if(titleTextView!=null){
            titleTextView.setText(title);
        }
    }

    @Override
    protected void onDestroy() {
        hideLoadingDialog();
        super.onDestroy();
    }
}
