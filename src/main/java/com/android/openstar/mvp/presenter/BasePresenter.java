/*
 * Empty base class with no members, extended by OthersExpPresenter.
 */
package com.android.openstar.mvp.presenter;

public class BasePresenter {


}
