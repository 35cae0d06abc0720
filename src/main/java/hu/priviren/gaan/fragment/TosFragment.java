package hu.priviren.gaan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hu.priviren.gaan.R;
import hu.priviren.gaan.communication.CommunicationBase;

/**
 * Shows the terms of use page. Opened from the information screen and from the sign-up forms.
 */
public class TosFragment extends BaseDialogFragment {

    public static TosFragment newInstance() {
        return new TosFragment();
    }

    @Override
    protected void initTitle() {
        title = getString(R.string.TOS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tos, container, false);

        WebView webView = (WebView) view.findViewById(R.id.webView);
        // Links open inside the view instead of leaving the app.
        webView.setWebViewClient(new WebViewClient());
        // The instance sets the URL from the service address.
        CommunicationBase.getInstance(getActivity());
        webView.loadUrl(CommunicationBase.TERMS_OF_USE_URL);
        return view;
    }
}
