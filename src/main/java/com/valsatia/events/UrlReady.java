/*
 * Single-method callback that is handed a URL string to navigate to.
 */
package com.valsatia.events;

public interface UrlReady {
    void gotoUrl(String url);
}
