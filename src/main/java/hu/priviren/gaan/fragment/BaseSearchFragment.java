/*
 * Base for paged search fragments. Subclasses implement searchCore and keep startIndex and
 * pageCount, and IsMoreCalculate decides whether another page of PAGESIZE results remains.
 */
package hu.priviren.gaan.fragment;

import android.view.View;

/**
 *
 * Mindenféle keresési fragmenteknek
 */
public abstract class BaseSearchFragment extends BaseMainFragment {

	protected boolean isMore;

	protected boolean isMoreRunning;

	protected int mCurrentScrollState;

	protected int pageCount;

	protected int startIndex;

	protected final int IMAGESIZE = 512;

	protected final int PAGESIZE = 10;

    protected View footerView;

    /**
     * Ha a keresési query-t szeretnénk eltárolni
     */
    protected String queryPrefix;


	protected abstract void searchCore(String query);

    /**
     * Example: pageCount 3 and startIndex 20 give 20 < 30, so isMore is true; startIndex 30 gives
     * false.
     */
    protected synchronized void IsMoreCalculate(){
        if(startIndex < (pageCount * PAGESIZE ) ){
            isMore = true;
        }
        else
            isMore = false;
    }

}
