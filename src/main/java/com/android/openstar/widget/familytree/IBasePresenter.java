/*
 * Lets a presenter bind to a view and later release it.
 */
package com.android.openstar.widget.familytree;

public interface IBasePresenter<V> {

    void attachView(V view);

    void detachView();

}
