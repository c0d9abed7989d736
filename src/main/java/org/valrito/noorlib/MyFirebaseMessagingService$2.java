package org.valrito.noorlib;

import org.valrito.noorlib.service.ServiceResultCallback;

/**
 * Same shape as the callback in onNewToken. Only onSuccess touches the result, by casting it.
 */
class MyFirebaseMessagingService$2 implements ServiceResultCallback {
	public MyFirebaseMessagingService$2() {
	}

	@Override
	public final void onSuccess(final Object result) {
		Boolean response = (Boolean) result;
	}

	@Override
	public final void onError(final String message) {
	}

	@Override
	public final void onEmpty() {
	}
}
