/*
 * An abstract AsyncTask takes Object arguments and produces a JsonHolder. It gives each subclass
 * an HTTP connection tied to one access token, plus an event dispatcher for reporting results.
 * Every IEventDispatcher method forwards unchanged to the EventDispatcher built in the
 * constructor. So handlers registered on the task receive whatever events the subclass fires, as
 * CheckInRequest does from onPostExecute.
 */
package com.ixtaren.android;

import android.os.AsyncTask;

import com.miravel.api.event.Event;
import com.miravel.api.event.EventType;
import com.miravel.api.event.common.ArgParameter;
import com.miravel.api.event.common.handler.IEventHandler;
import com.miravel.api.event.common.handler.INotificationHandler;
import com.miravel.api.event.dispatcher.EventDispatcher;
import com.miravel.api.event.dispatcher.IEventDispatcher;
import com.miravel.api.json.JsonHolder;

public abstract class BaseAsyncProvider extends AsyncTask<Object, Object, JsonHolder> implements IEventDispatcher{

    /**
     * Holds the access token for every request this task makes; a null token makes requests use
     * client_id and client_secret instead.
     */
    private BaseProvider provider;
    private EventDispatcher eventDispatcher;

    public BaseAsyncProvider(String accessToken) {
        this.provider = new BaseProvider(accessToken);
        this.eventDispatcher = new EventDispatcher(this);
    }

    /**
     * Returns the same connection object on every call, because BaseProvider creates it on first
     * use and caches it.
     */
    public BaseProvider.HttpConnection getConnection(){

        return this.provider.getConnection();
    }

    @Override
    public void addNotificationHandler(EventType eventType, INotificationHandler handler) {
        eventDispatcher.addNotificationHandler(eventType, handler);
    }

    @Override
    public void removeNotificationHandler(EventType eventType, INotificationHandler handler) {
        eventDispatcher.removeNotificationHandler(eventType, handler);
    }

    @Override
    public void sendNotification(EventType eventType, ArgParameter... args) {
        eventDispatcher.sendNotification(eventType, args);
    }

    @Override
    public void removeHandlers(EventType eventType) {
        eventDispatcher.removeHandlers(eventType);
    }

    @Override
    public void addHandler(EventType eventType, String handlerName, IEventHandler handler) {
        eventDispatcher.addHandler(eventType, handlerName, handler);
    }

    @Override
    public void removeHandler(EventType eventType, String handlerName, IEventHandler handler) {
        eventDispatcher.removeHandler(eventType, handlerName, handler);
    }

    @Override
    public void fireEvent(Event event, IEventHandler... exludeHandlers) {
        // The event and any handlers to leave out are handed to the dispatcher as they are, so
        // exclusion follows the dispatcher's own rules.
        eventDispatcher.fireEvent(event, exludeHandlers);
    }

    @Override
    public void removeAllHandlers() {
        eventDispatcher.removeAllHandlers();
    }
}
