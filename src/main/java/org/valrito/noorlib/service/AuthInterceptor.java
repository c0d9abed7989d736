/*
 * Adds the current account's Authorization and Device-id headers to each outgoing OkHttp request
 * while the account is logged in; otherwise the request passes through unchanged.
 */
package org.valrito.noorlib.service;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.RealInterceptorChain;

import java.io.IOException;

import org.valrito.account.AccountGeneral;
import org.valrito.account.INoorAccount;
import org.valrito.noorlib.app.Configuration;

public final class AuthInterceptor implements Interceptor {

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request originalRequest = chain.request();
		Request request;
		// Login state and token are read on every request, so a new token is used on the next call
		// without rebuilding the client.
		if(INoorAccount.getInstance().isLoggedIn()){
			Request.Builder builder = originalRequest.newBuilder();
			builder.addHeader("Authorization", AccountGeneral.authHeader(INoorAccount.getInstance().getCurrentAuthToken()));
			builder.addHeader("Device-id", Configuration.getInstance().getDeviceId2());
			request = builder.build();
		}else{
			request = originalRequest;

		}
		return chain.proceed(request);

	}

}
