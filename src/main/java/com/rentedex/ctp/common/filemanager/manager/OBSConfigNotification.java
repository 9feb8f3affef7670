/*
 * Announces added, updated or deleted configuration paths both on this node and across the
 * cluster. Each notify method expands the ${ctp.base.folder} placeholder in its paths, builds the
 * matching message, hands it straight to the nested listener for local handling, and only then
 * sends it through the notification manager under OBS_CONFIG_NOTIFICATION. The same listener is
 * registered with the manager in the constructor. When it receives a message of that type from the
 * manager, it routes it by message class to the same per-kind handlers, each of which feeds a
 * fresh ConfigEventSource.
 */
package com.rentedex.ctp.common.filemanager.manager;

import com.rentedex.ctp.cluster.notification.NotificationFactory;
import com.rentedex.ctp.cluster.notification.NotificationListener;
import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.file.event.AddConfigEventListener;
import com.rentedex.ctp.common.file.event.AddConfigEventMessage;
import com.rentedex.ctp.common.file.event.ConfigEventSource;
import com.rentedex.ctp.common.file.event.DeleteConfigEventListener;
import com.rentedex.ctp.common.file.event.DeleteConfigEventMessage;
import com.rentedex.ctp.common.file.event.UpdateConfigEventListener;
import com.rentedex.ctp.common.file.event.UpdateConfigEventMessage;

public class OBSConfigNotification {

    /**
     * Used both for direct local dispatch in the notify methods and by the manager, which receives
     * it in the constructor.
     */
    private OBSConfigNotificationListener listener;

    private NotificationFactory manager;

    public OBSConfigNotification(){
        // Registration happens at construction, so each instance adds its own listener to the
        // manager returned by NotificationManager.getInstance().
        manager = NotificationManager.getInstance();
        listener = new OBSConfigNotificationListener();
        manager.register(listener);
    }

    public void notifyUpdate(String originalPath, String newPath) {
        UpdateConfigEventMessage msg = new UpdateConfigEventMessage(transferPath(originalPath), transferPath(newPath));
        // Local handling comes before the send, so this node has already processed the change even
        // if sending throws.
        this.listener.handleUpdateAction(msg);
        this.manager.send(NotificationType.OBS_CONFIG_NOTIFICATION, msg);
    }

    public void notifyDelete(String path) {
        DeleteConfigEventMessage msg = new DeleteConfigEventMessage(transferPath(path));
        this.listener.handleDeleteAction(msg);
        this.manager.send(NotificationType.OBS_CONFIG_NOTIFICATION, msg);
    }

    public void notifyAdd(String path) {
        AddConfigEventMessage msg = new AddConfigEventMessage(transferPath(path));
        this.listener.handleAddAction(msg);
        this.manager.send(NotificationType.OBS_CONFIG_NOTIFICATION, msg);
    }

    static String transferPath(String path){
        // Plain text replacement of every occurrence of the placeholder; a null path throws
        // NullPointerException here.
        return path.replace("${ctp.base.folder}", SystemEnvironment.getBaseFolder());
    }

    static final class OBSConfigNotificationListener implements NotificationListener {

        @Override
        public void handle(Object o) {
            // Objects of any other class are silently ignored.
            if (o instanceof AddConfigEventMessage) {
                handleAddAction((AddConfigEventMessage) o);
            } else if (o instanceof UpdateConfigEventMessage) {
                handleUpdateAction((UpdateConfigEventMessage) o);
            } else if (o instanceof DeleteConfigEventMessage) {
                handleDeleteAction((DeleteConfigEventMessage) o);
            }
        }

        @Override
        public NotificationType getType() {
            return NotificationType.OBS_CONFIG_NOTIFICATION;
        }

        private void handleAddAction(AddConfigEventMessage msg) {
            ConfigEventSource eventSource = new ConfigEventSource();
            // Each message gets a new source holding only the listener for its kind, registered
            // before the message is set.
            eventSource.register(new AddConfigEventListener());
            eventSource.setEventMessage(msg);
        }

        private void handleUpdateAction(UpdateConfigEventMessage msg) {
            ConfigEventSource eventSource = new ConfigEventSource();
            eventSource.register(new UpdateConfigEventListener());
            eventSource.setEventMessage(msg);
        }

        private void handleDeleteAction(DeleteConfigEventMessage msg) {
            ConfigEventSource eventSource = new ConfigEventSource();
            eventSource.register(new DeleteConfigEventListener());
            eventSource.setEventMessage(msg);
        }
    }
}
