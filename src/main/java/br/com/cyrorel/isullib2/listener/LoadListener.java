/*
 * Callback contract for an asynchronous load: a list of results on success, or a message on
 * failure.
 */
package br.com.cyrorel.isullib2.listener;

import java.util.List;

public interface LoadListener<T> {
    void onSuccess(List<T> list);

    void onFailed(String message);
}
