/*
 * Reports a click on one notification id to a single shared NotifyService, which is created on
 * first use. The null check and the creation happen inside one lock on NotifyService.class, so two
 * threads running this task cannot both create an instance.
 */
package app.notify.service;

import org.valrito.noorlib.MyFirebaseMessagingService;
import org.valrito.noorlib.service.NotifyService;

public final class NotifyRunnable implements Runnable {
    public final int notificationId;

    public NotifyRunnable(int notificationId) {
        this.notificationId = notificationId;
    }

    @Override
    public void run() {
        int id = this.notificationId;
        int defaultId = MyFirebaseMessagingService.DEFAULT_ID;

        NotifyService service;
        synchronized (NotifyService.class) {
            if (NotifyService.instance == null) {
                NotifyService.instance = new NotifyService();
            }
            service = NotifyService.instance;
        }
        // The id comes from the constructor and is passed through unchanged.
        service.reportNotificationClick(id);
    }
}
