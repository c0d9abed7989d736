/*
 * MVP view contract that receives either a loaded result or an error value.
 */
package org.valrito.noorlib.app.base.view;

import com.hannesdorfmann.mosby3.mvp.MvpView;

public interface IBaseView<T> extends MvpView {

    void setResult(T data);

    void onError(T data);

}
