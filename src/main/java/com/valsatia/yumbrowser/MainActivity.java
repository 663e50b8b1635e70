/*
 * Hosts the browser and its settings form in one FrameLayout. Startup adds the browser view, then
 * either probes the saved address behind a progress overlay or shows the form. A successful probe
 * or a confirmed form loads the address. Whether the form is up is decided by looking up its
 * layout id in the root, which drives Back, right-click and state saving.
 */
package com.valsatia.yumbrowser;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.valsatia.model.TryLoadUrl;
import com.valsatia.utils.Utils;
import com.valsatia.viewimpl.BrowserView;
import com.valsatia.viewimpl.ConfigView;
import com.valsatia.viewimpl.ProgressView;

public class MainActivity extends Activity {

    private FrameLayout rootLayout;
    private BrowserView browserView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        rootLayout = this.findViewById(R.id.root_layout);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // permitAll turns off every StrictMode thread check for the main thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        initView();


    }


    @Override
    public void onSaveInstanceState(Bundle b) {
        Log.d("MainActivity", "onSaveInstanceState");
        super.onSaveInstanceState(b);

        // Only the true case is stored; the restore step checks for the key's presence, not its
        // value.
        if (viewExists(R.id.configview_layout)) {
            b.putBoolean("configview_visible", true);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle b) {
        Log.d("MainActivity", "onRestoreInstanceState");
        super.onRestoreInstanceState(b);
        if (b.containsKey("configview_visible")) {
            // initView in onCreate may already have added the form, and the existence check in
            // addConfigView keeps a second copy out.
            addConfigView();
        }

    }

    @Override
    public void onBackPressed() {
        System.out.println("按下back，显示配置界面或者退出。");
        // With the form showing, Back gets the default handling; otherwise Back only brings the
        // form up.
        if (viewExists(R.id.configview_layout)) {
            super.onBackPressed();
        }
        else {
            addConfigView();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int btnState = ev.getButtonState();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // Releasing the secondary mouse button opens the form and consumes the event; if
                // the form is already up, the event is dispatched normally.
                if (btnState == MotionEvent.BUTTON_SECONDARY) {
                    if (! viewExists(R.id.configview_layout) ) {
                        addConfigView();
                        return true;
                    }
                }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void addWebView(){
        if ( ! viewExists(R.id.webview_layout)) {
            browserView = new BrowserView(this, rootLayout);
            browserView.addToSuperView();
        }
    }
    private boolean viewExists(int _layoutId) {
        return rootLayout.findViewById(_layoutId) != null;
    }

    private void addConfigView() {
        if ( ! viewExists(R.id.configview_layout)) {
            ConfigView configView = new ConfigView(this, rootLayout, (url) -> {
                // browserView is set by addWebView in initView before any form can be created.
                browserView.loadUrl(url);
            });
            configView.addToSuperView();

        }
    }



    private void initView() {

        // Added first so that the overlays and forms added later to the FrameLayout draw above it.
        addWebView();
        String url = Utils.loadUrlfromPreferences(this);
        if ( Utils.validUrl(url, false)) {

            new ProgressView(MainActivity.this, rootLayout, new TryLoadUrl(Utils.normalUrl(url)), (result) -> {
                if (result.isSuccess()) {
                    browserView.loadUrl(result.getResultMsg());
                } else {
                    addConfigView();
                }
            });


        }
        else {
            addConfigView();
        }

    }


}
