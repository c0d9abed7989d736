/*
 * Checks Service's two ways of running a web API call: execute returns a DataResult filled from
 * the answer or from the error body, and enqueue answers later through a callback, which the
 * second test records as strings in a shared list and compares in order.
 */
package org.valrito.noorlib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.valrito.noorlib.AppTestCase;
import org.valrito.noorlib.app.net.DataResult;
import org.valrito.noorlib.app.net.RegisterFirebaseTokenRequest;
import org.valrito.noorlib.app.net.model.BookMetaData;
import org.valrito.noorlib.app.net.model.request.MetaDataRequest;

public class ServiceTest extends AppTestCase {

    /** execute hands back the answer's data, or the error body's code and message. */
    @Test
    public void executeGivesTheDataOrTheErrorBodysCodeAndMessage() {
        Service service = Service.getInstance();

        DataResult<BookMetaData> book = service.execute(service.webApi.getBookMetaData(new MetaDataRequest(101, "fa")));
        // Book 999 is missing, so execute does not throw; it returns a result with null data and
        // with the code and message taken from the error body.
        DataResult<BookMetaData> missing = service.execute(service.webApi.getBookMetaData(new MetaDataRequest(999, "fa")));

        assertEquals(101, book.data.getBookId());
        assertNull(missing.data);
        assertEquals(Integer.valueOf(404), missing.errorCode);
        assertEquals("No book 999", missing.message);
    }

    /** enqueue calls exactly one of its callbacks: data, an answer without data, or an error body's message. */
    @Test
    public void enqueueTellsSuccessEmptyAnswerAndErrorApart() throws Exception {
        signIn("reza", "reza-pass");
        Service service = Service.getInstance();
        List<String> calls = new ArrayList<>();
        // The nanoTime suffix makes a token not registered before; by the expected results, a new
        // token answers true, the same token sent again answers with no data, and a blank one
        // answers with an error body.
        String token = "token-" + System.nanoTime();

        service.enqueue(service.webApi.registerPushToken(new RegisterFirebaseTokenRequest(token)), recorder(calls));
        // Each call is awaited before the next is sent, so the list fills in call order and the
        // repeat goes out only after the first registration has finished.
        waitFor(() -> calls.size() == 1);
        service.enqueue(service.webApi.registerPushToken(new RegisterFirebaseTokenRequest(token)), recorder(calls));
        waitFor(() -> calls.size() == 2);
        service.enqueue(service.webApi.registerPushToken(new RegisterFirebaseTokenRequest(" ")), recorder(calls));
        waitFor(() -> calls.size() == 3);

        assertEquals(List.of("success true", "empty", "error firebaseToken is required"), calls);
    }

    private static <T> ServiceResultCallback<T> recorder(List<String> calls) {
        return new ServiceResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
                calls.add("success " + result);
            }

            @Override
            public void onError(String message) {
                calls.add("error " + message);
            }

            @Override
            public void onEmpty() {
                calls.add("empty");
            }
        };
    }
}
