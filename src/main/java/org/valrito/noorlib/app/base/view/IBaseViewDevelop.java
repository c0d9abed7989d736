/*
 * List view contract offering setData and setNewData, each taking a list.
 */
package org.valrito.noorlib.app.base.view;

import java.util.List;

public interface IBaseViewDevelop<T> {

    void setData(List<T> data);

    void setNewData(List<T> data);
}
