/*
 * Callback with the persons a search found, or an error code and message.
 */
package com.alsavan.fanspick.observers.chat;

import com.alsavan.fanspick.objects.Person;

import java.util.List;

public interface SearchObserver {
    void onSuccess(List<Person> persons);

    void onError(int errorCode, String errorString);
}
