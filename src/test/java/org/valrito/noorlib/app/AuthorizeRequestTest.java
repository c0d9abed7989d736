/*
 * Checks how the web API client handles a 401 answer. With a usable refresh token, the client
 * refreshes and replays the request exactly once. With a refused refresh, the client signs the
 * user out. Each test signs in and then overwrites the stored auth token, and in the second test
 * also the refresh token user data, so the server rejects the next call. visitedBooks makes a real
 * synchronous Retrofit call. signedOut counts UserNotLoggedInEvent posts, but only after a test
 * registers this instance on the default EventBus.
 */
package org.valrito.noorlib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.valrito.account.AccountGeneral;
import org.valrito.account.INoorAccount;
import org.valrito.noorlib.AppTestCase;
import org.valrito.noorlib.app.net.DataResult;
import org.valrito.noorlib.app.net.UserNotLoggedInEvent;
import org.valrito.noorlib.app.net.model.BookBigDetails;
import org.valrito.noorlib.app.net.model.request.BaseRequest;
import org.valrito.noorlib.service.Service;

import retrofit2.Response;

public class AuthorizeRequestTest extends AppTestCase {

    /**
     * Counts sign-out events. It stays zero in the first test, which never registers.
     */
    private int signedOut;

    @Subscribe
    public void onSignedOut(UserNotLoggedInEvent event) {
        signedOut++;
    }

    /**
     * Executes on the calling thread, so the Response and its OkHttp prior-response chain are
     * complete when the assertions read them.
     */
    private static Response<DataResult<List<BookBigDetails>>> visitedBooks() throws Exception {
        return Service.getInstance().webApi.getClientLastVisitedBooks(new BaseRequest(0, 10)).execute();
    }

    @Test
    public void aRequestAnswered401IsRetriedOnceWithARefreshedToken() throws Exception {
        signIn("reza", "reza-pass");
        INoorAccount account = INoorAccount.getInstance();
        String refreshToken = account.getRefreshToken();
        // Overwriting the stored token makes the server refuse the first attempt.
        account.accountManager.setAuthToken(account.currentAccount, "noorlib.ir", "expired");

        Response<DataResult<List<BookBigDetails>>> response = visitedBooks();

        assertTrue(response.isSuccessful());
        // The prior response is the refused attempt, and it has no prior response of its own, so
        // exactly one retry was made.
        assertEquals(401, response.raw().priorResponse().code());
        assertNull(response.raw().priorResponse().priorResponse());
        assertNotEquals("expired", account.getCurrentAuthToken());
        // The refresh replaced the refresh token as well as the auth token.
        assertNotEquals(refreshToken, account.getRefreshToken());
        // The replayed request carries the header that AccountGeneral.authHeader builds from the
        // new token.
        assertEquals(AccountGeneral.authHeader(account.getCurrentAuthToken()), response.raw().request().header("Authorization"));
        assertNotNull(response.raw().request().header("Device-id"));
    }

    @Test
    public void aRefusedRefreshSignsTheUserOut() throws Exception {
        signIn("sara", "sara-pass");
        INoorAccount account = INoorAccount.getInstance();
        account.accountManager.setAuthToken(account.currentAccount, "noorlib.ir", "expired");
        // A refresh token the server rejects makes the refresh step fail too.
        account.accountManager.setUserData(account.currentAccount, "refreshToken_noorlib.ir", "revoked");
        // Registering only now means only sign-outs caused by the call below are counted.
        EventBus.getDefault().register(this);

        Response<DataResult<List<BookBigDetails>>> response = visitedBooks();

        // Without a successful refresh, the 401 itself is what the caller receives.
        assertEquals(401, response.code());
        assertFalse(account.isLoggedIn());
        assertEquals(1, signedOut);
    }
}
