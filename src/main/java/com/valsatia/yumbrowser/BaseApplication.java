/*
 * Application subclass that keeps a static reference to itself and starts the X5 web kernel setup
 * at launch. initTbs registers a listener that prints kernel download and install progress. It
 * then starts environment initialization with a callback that prints whether the X5 kernel loaded.
 */
package com.valsatia.yumbrowser;

import android.app.Application;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

public class BaseApplication extends Application {
    private static BaseApplication instance;


    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("进来了");
        // Set here, so getInstance returns null until onCreate has run.
        instance = this;
        initTbs();
    }

    private void initTbs() {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean x5Loaded) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                System.out.println("onViewInitFinished is " + x5Loaded);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        // The integer arguments of the two finish callbacks are ignored; only the download
        // progress value is printed.
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {
                System.out.println("onDownloadFinish");
            }

            @Override
            public void onInstallFinish(int i) {
                System.out.println("onInstallFinish");
            }

            @Override
            public void onDownloadProgress(int progress) {
                System.out.println("onDownloadProgress:" + progress);
            }
        });
        // x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    public static BaseApplication getInstance() {
        return instance;
    }
}
