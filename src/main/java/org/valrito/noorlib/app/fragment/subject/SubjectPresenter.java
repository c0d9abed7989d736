/*
 * Presenter for the subject list that adds only currentSubjectId, the subject being shown. It
 * starts at 0 and is set by the fragment when it pops its history.
 */
package org.valrito.noorlib.app.fragment.subject;

import org.valrito.noorlib.app.base.presenter.BasePresenterDevelop;
import org.valrito.noorlib.app.net.SubjectItem;

public class SubjectPresenter extends BasePresenterDevelop<SubjectItem> {
    /**
     * 0 is the value onStart checks before it restores an id from history.
     */
    public long currentSubjectId = 0;
}
