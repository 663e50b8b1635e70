/*
 * Builds the form where the user enters the start address or leaves the app. The field is
 * prefilled from saved preferences. On start, the entry is validated, normalized and probed by a
 * TryLoadUrl inside a ProgressView. Only a successful probe saves the address, hands it to the
 * UrlReady callback and removes this form.
 */
package com.valsatia.viewimpl;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.valsatia.events.UrlReady;
import com.valsatia.model.TryLoadUrl;
import com.valsatia.utils.T;
import com.valsatia.utils.Utils;
import com.valsatia.view.ValsatiaAbstractView;
import com.valsatia.yumbrowser.R;

public class ConfigView extends ValsatiaAbstractView {

    /**
     * Assigned after the base constructor has already run initView, which is why it is read only
     * inside the click handler and not while the view is built.
     */
    private UrlReady callback;

    public ConfigView(Context c, ViewGroup _parentView, UrlReady cb) {
        super(c, _parentView);
        this.callback = cb;
    }

    @Override
    protected ViewGroup initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        ViewGroup v = (ViewGroup)layoutInflater.inflate(R.layout.configview, getParentView(), false);

        Button  button_start = v.findViewById(R.id.button_start);
        Button  button_exit = v.findViewById(R.id.button_exit);
        EditText editText_url = v.findViewById(R.id.editText_url);

        String configUrl = Utils.loadUrlfromPreferences(getContext());
        if ( Utils.validUrl(configUrl,false)) {
            editText_url.setText(configUrl);
        }


        button_start.setOnClickListener((v1) -> {
            String inputUrl = editText_url.getText().toString();
            if ( Utils.validUrl(inputUrl, true)) {
                new ProgressView(getContext(), getParentView(), new TryLoadUrl(Utils.normalUrl(inputUrl)), (result) -> {
                    if ( result.isSuccess() ) {
                        // On success the result message carries the address that is saved and then
                        // opened.
                        Utils.saveUrltoPreferences(getContext(), result.getResultMsg());
                        callback.gotoUrl(result.getResultMsg());
                        removeFromSuperView();
                    }
                    else {
                        T.showShort(getContext(), String.format(getContext().getResources().getString(R.string.httpfailed), result.getResultMsg()));
                    }
                });
            }
        });
        button_exit.setOnClickListener((v2) -> {

            // Nothing happens when the context cannot be resolved to an Activity.
            Activity a = Utils.getActivityByContext(getContext());
            if (a != null) {
                a.finish();
            }

        });
        return v;
    }
}
