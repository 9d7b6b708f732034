/*
 * Callback with one Boolean result and no separate error path.
 */
package com.alsavan.fanspick.observers;

public interface SubmitTeamAsyncObserver {
    void onPostExecute(Boolean result);
}
