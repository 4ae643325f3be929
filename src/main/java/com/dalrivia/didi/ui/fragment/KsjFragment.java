/*
 * Hosts a web page inside the app. findView enables JavaScript, loads Urls.URL_SQ into wvKsj and
 * installs a client that keeps link navigation in the same view and hides progressBar when a page
 * finishes. tvBack and tvRefresh drive that view's history and reload through one shared listener
 * class.
 */
package com.dalrivia.didi.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrivia.didi.ui.R;
import com.dalrivia.didi.util.Urls;

/**
 * @ClassName KsjFragment
 * @Description 快说见fragament
 */
public class KsjFragment extends Fragment {
    private WebView wvKsj;

    private ProgressBar progressBar;
    private TextView tvBack;
    private TextView tvRefresh;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ksj, container, false);
        findView(v);

        return v;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void findView(View v) {
        wvKsj = (WebView) v.findViewById(R.id.wvKsj);
        tvBack = (TextView) v.findViewById(R.id.tvBack);
        tvRefresh = (TextView) v.findViewById(R.id.tvRefresh);

        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        wvKsj.getSettings().setJavaScriptEnabled(true);
        wvKsj.loadUrl(Urls.URL_SQ);
        wvKsj.setWebViewClient(new HelloWebViewClient());
        tvBack.setOnClickListener(new TextViewOnclickListener());
        tvRefresh.setOnClickListener(new TextViewOnclickListener());
    }

    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every link in wvKsj itself and returns true, so the system does not hand the
            // URL to another app.
            view.loadUrl(url);
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Nothing in this class shows the bar again, so it stays hidden for later loads and
            // reloads.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 内部类，申明点击事件
     */
    class TextViewOnclickListener implements View.OnClickListener {

        @Override
       public  void onClick(View v) {
            // One listener class serves both buttons; the view id decides between stepping back in
            // wvKsj's history and reloading the current page.
            switch(v.getId()) {
                case R.id.tvBack:
                    wvKsj.goBack();
                    break;
                case R.id.tvRefresh:
                    wvKsj.reload();
                    break;

                default:break;

            }
        }
    }
}
