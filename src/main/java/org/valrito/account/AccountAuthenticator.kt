/*
 * Supplies OkHttp with a retry after an authentication challenge. If the rejected request's
 * Authorization header matches the header built from the current token, the token is refreshed and
 * the request is rebuilt with the new header; otherwise null is returned and nothing is retried.
 */
package org.valrito.account

import com.google.gson.Gson
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class AccountAuthenticator : Authenticator {
    override fun authenticate(route: Route?, response: Response): Request? {
        val gson: Gson = INoorService.gson
        // Retry with a new token only when the rejected request carried the current one
        var request: Request? = null
        if (response.request.headers.names()
                .contains("Authorization") && response.request.header("Authorization") == AccountGeneral.authHeader(
                INoorAccount.getInstance().getCurrentAuthToken()
            )
        ) {
            // A failed refresh leaves request null, so OkHttp stops retrying and hands back the
            // challenge response.
            if (INoorAccount.getInstance().refreshToken()) {
                request = response.request.newBuilder()
                    .header("Authorization", AccountGeneral.authHeader(INoorAccount.getInstance().getCurrentAuthToken()))
                    .build()

            }
        }

        return request
    }
}
