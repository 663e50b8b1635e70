/*
 * Wraps the SDK WebView from the webview layout and points it at an address. initView inflates the
 * layout without attaching it and keeps the WebView it contains, and loadUrl sets the WebView up
 * and starts the navigation. The view only shows once addToSuperView has attached it.
 */
package com.valsatia.viewimpl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.valsatia.view.ValsatiaAbstractView;
import com.valsatia.yumbrowser.R;

public class BrowserView extends ValsatiaAbstractView {

    private WebView webView;
    public BrowserView(Context c, ViewGroup _parentView) {
        super(c, _parentView);
    }

    @Override
    protected ViewGroup initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // attachToRoot is false so that attaching is left to the base class's addToSuperView.
        ViewGroup v = (ViewGroup)layoutInflater.inflate(R.layout.webview, getParentView(), false);
        webView = v.findViewById(R.id.tbsContent);
        return v;


    }

    public void loadUrl(String url) {


        webView.getSettings().setJavaScriptEnabled(true);


        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in the same view and returning true keeps each followed link
                // inside this WebView.
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(url);


        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                if (newProgress == 100) {
                    System.out.println("加载完成");

                }
            }
        });

    }
}
