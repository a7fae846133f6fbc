/*
 * Shows a web page in a WebView inside a toolbar fragment. The page address and an optional title
 * come from the fragment arguments, which onCreate reads. onCreateView inflates the layout and
 * sets up the WebView, and onStart loads the address. Every link the user follows is loaded in the
 * same WebView and counted in jumpCount. onBackPressed uses that count to step back through those
 * pages before it pops the fragment. A progress bar tracks each page load.
 */
package com.welnonor.smartalarm.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

public class WebFragment extends BaseFragment {
    @BindView(R.id.tb_web)
    BaseToolBar mToolbar;

    /**
     * Holds the inflated layout so initWebView can find the progress bar and WebView; it is set in
     * onCreateView before setupViews runs.
     */
    private View rootView;
    private String url;
    private String title;
    private WebView webView;
    private ProgressBar progressBar;
    // Number of pages loaded inside the WebView, used for back navigation
    private int jumpCount = 0;

    /**
     * Needs rootView to be inflated first, so it is reached only through setupViews from
     * onCreateView.
     */
    private void initWebView() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_web);
        webView = (WebView) rootView.findViewById(R.id.wv_web);
        webView.requestFocusFromTouch();
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);

        // Loading every clicked link here keeps navigation inside this WebView instead of handing
        // it to another app. Returning true tells the WebView the load is already handled, and
        // each such load raises jumpCount by one.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                logger.info("mJumpCount =  " + jumpCount);
                view.loadUrl(url);
                jumpCount++;
                return true;
            }
        });

        // Feeds load progress in the 0 to 100 range straight into the progress bar.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }
        });
    }

    private void setupViews() {
        initWebView();
    }

    /**
     * Stores no title, so onActivityCreated falls back to the default web title string.
     */
    public static WebFragment newInstance(String url) {
        WebFragment fragment = new WebFragment();

        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);

        return fragment;
    }

    public static WebFragment newInstance(String title, String url) {
        WebFragment fragment = new WebFragment();

        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        fragment.setArguments(args);

        return fragment;
    }

    // Walks back through the pages loaded in the WebView before leaving
    @Override
    public boolean onBackPressed() {
        // jumpCount counts only link loads routed through shouldOverrideUrlLoading, not the
        // loadUrl in onStart. The WebView steps back only while the count is above 0; otherwise
        // the host activity navigates away.
        if (jumpCount > 0) {
            webView.goBack();
            jumpCount--;
        } else {
            getHostActivity().popFragment();
        }
        // The back press is consumed in both branches, so the host never applies its own default
        // back handling on top.
        return true;
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // title is null when the fragment was built with the single-argument newInstance or
        // without arguments.
        setToolbarTitle(title == null ? getString(R.string.home_web_title) : title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when the fragment was constructed directly; url and title then
        // stay null.
        if (getArguments() != null) {
            url = getArguments().getString("url");
            title = getArguments().getString("title");
            logger.debug("网址 = " + url);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_web, container, false);

        setupViews();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.reload();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateView, so webView exists; it loads the argument URL each time the
        // fragment starts.
        webView.loadUrl(url);
    }
}
