/*
 * Binds the system to a new INoorAuthenticator each time onBind is called.
 */
package org.valrito.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class INoorAuthenticatorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        INoorAuthenticator authenticator = new INoorAuthenticator(this);
        return authenticator.getIBinder();
    }

}
