/*
 * Callback that receives a CallResult once some work completes.
 */
package com.valsatia.events;

import com.valsatia.model.CallResult;

public interface ProgressComplete {
    void onProgressComplete(CallResult result);
}
