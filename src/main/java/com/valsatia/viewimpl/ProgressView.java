/*
 * Shows a progress overlay while a Callable runs on a new thread, then hands the result back on
 * the main thread. The overlay is attached in the constructor, after the base constructor has
 * built it. It is removed just before completeAction receives the result.
 */
package com.valsatia.viewimpl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valsatia.events.ProgressComplete;
import com.valsatia.model.CallResult;
import com.valsatia.view.ValsatiaAbstractView;
import com.valsatia.yumbrowser.R;

import java.util.concurrent.Callable;

public class ProgressView extends ValsatiaAbstractView {


    public ProgressView(Context c, ViewGroup _parentView, Callable<CallResult> progressTask, ProgressComplete completeAction) {
        super(c, _parentView);
        this.addToSuperView();//需要后添加
        new Thread(
                () -> {

                    CallResult r;
                    try {
                        r = progressTask.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An exception becomes a failed result carrying its message, so the caller
                        // still gets a result.
                        r = new CallResult(false, e.getMessage());
                    }
                    // Copied into a final local because r is reassigned and the posted lambda
                    // needs an effectively final value.
                    final CallResult cr = r;
                    new Handler(Looper.getMainLooper()).post(()-> {
                        //注意：不能在子线程中处理UI。
                        this.removeFromSuperView();
                        completeAction.onProgressComplete(cr);
                    });

                }
        ).start();


    }

    @Override
    protected ViewGroup initView() {

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        return (ViewGroup)layoutInflater.inflate(R.layout.progressview, getParentView(),false);

    }


}
