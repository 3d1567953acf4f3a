/*
 * Tracks posted notification IDs with their creation times and, when run by a Timer, cancels those
 * older than NOTIFICATION_DURATION through the NotificationManager it holds. IDs come from a
 * synchronized counter, and trackers are queued in the order added, so the oldest sits at the
 * head. run does nothing until setNotificationManager supplies a manager.
 */
package com.dorrario.android.atmsapp.fcm;

import android.app.NotificationManager;

import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NotificationCleanupTask extends TimerTask {

    private class NotificationTracker {
        private long    createdAt;
        private int     notificationId;

        public NotificationTracker(int notificationId) {
            // The age is measured from when the tracker is created, just after the notification is
            // posted.
            this.createdAt = System.currentTimeMillis();
            this.notificationId = notificationId;
        }

        public long getCreatedAt() {
            return createdAt;
        }

        public int getNotificationId() {
            return notificationId;
        }
    }

    private ConcurrentLinkedQueue<NotificationTracker>  notifications;
    /**
     * Starts at 1 and grows by one per call; past Integer.MAX_VALUE it wraps to negative values.
     */
    private int                                         nextNotificationId;
    private NotificationManager                         notificationManager;


    public NotificationCleanupTask(NotificationManager notificationManager) {
        nextNotificationId = 1;
        notifications = new ConcurrentLinkedQueue<>();
        this.notificationManager = notificationManager;
    }

    public synchronized int getNextNotificationId() {
        return nextNotificationId++;
    }

    /**
     * Head-first expiry relies on callers adding trackers in creation order.
     */
    public void addNotification(int notificationId) {
        notifications.offer(new NotificationTracker(notificationId));
    }

    private synchronized  NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public synchronized void setNotificationManager(NotificationManager notificationManager) {
        this.notificationManager = notificationManager;
    }


    @Override
    public void run() {
        NotificationManager nm = getNotificationManager();
        if (nm == null) {
            // the notification manager has not been set yet
            return;
        }
        // Example: at 10:31, NOTIFICATION_DURATION gives 10:01, so anything created before 10:01
        // is cancelled.
        long expired_time = System.currentTimeMillis() - MyFcmListenerService.NOTIFICATION_DURATION;

        // the notifications are in a queue with the earliest at the head
        NotificationTracker tracker = notifications.peek();
        // Stops at the first unexpired tracker, since every later one is at least as young.
        while ((tracker != null) && (tracker.getCreatedAt() < expired_time)) {
            nm.cancel(tracker.getNotificationId());
            notifications.poll();
            tracker = notifications.peek();
        }
    }
}
