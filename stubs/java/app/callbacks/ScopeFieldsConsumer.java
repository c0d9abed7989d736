package app.callbacks;

import io.sentry.ITransaction;
import io.sentry.IScope;
import io.sentry.Scope;
import io.sentry.android.core.internal.gestures.SentryGestureListener;

/**
 * Stand-in for the crash reporter's scope callback that merged code names (kind 5, from the gesture
 * listener): binds the gesture's transaction to the scope unless the scope already holds one.
 */
public final class ScopeFieldsConsumer implements Scope.IWithTransaction {
    public final int kind;
    public final SentryGestureListener listener;
    public final IScope scope;
    public final ITransaction transaction;

    public ScopeFieldsConsumer(int kind, SentryGestureListener listener, IScope scope, ITransaction transaction) {
        this.kind = kind;
        this.listener = listener;
        this.scope = scope;
        this.transaction = transaction;
    }

    @Override
    public void accept(ITransaction current) {
        if (current == null) scope.setTransaction(transaction);
    }
}
