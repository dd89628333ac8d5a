/*
 * Abstract base for device connectors that combines three concerns: connection-changed events and
 * toasts on the default EventBus, an incremental import whose window starts from the previous
 * import, and editing a JSON list of per-user sessions. getData() reads the subclass-stored last
 * update time and picks a start. It then hands the window to the subclass fetch and afterwards
 * stores the window end. The session helpers take a JSON string and return a new one. They match
 * entries by the logged user's id written as a decimal string, and the caller must persist the
 * returned string.
 */
package com.nornetia.util.connector.device;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.nornetia.R;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.connector.ConnectorSession;
import com.nornetia.model.connector.ConnectorSessionsList;
import com.nornetia.model.user.User;
import com.nornetia.ui.event.ConnectorsUpdatedEvent;
import com.nornetia.ui.event.ShowToastMessageEvent;
import com.nornetia.util.GsonUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.StringUtils;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

public abstract class DeviceConnector {
    public static final String TAG = LogUtils.makeLogTag(DeviceConnector.class);

    /**
     * Assigned once per instance at construction from HelpUtils.generateUniqueInteger(), and
     * protected so subclasses can reach it.
     */
    protected long mUniqueId = HelpUtils.generateUniqueInteger();

    public abstract boolean connect(Activity activity);

    public abstract void disconnect(Activity activity, boolean forceDisconnect);

    public void saveLoggedUserSession(Context context) {
        // Posts ConnectorsUpdatedEvent first and then the connection_successful toast; no session
        // data is written here.
        adviceConnectionChanged();
        EventBus.getDefault().post(new ShowToastMessageEvent(context.getString(R.string.connection_successful)));
    }

    public void removeLoggedUserSession(Context context, boolean forceDisconnect) {
        adviceConnectionChanged();
        // A forced disconnect still posts ConnectorsUpdatedEvent but skips the
        // disconnection_successful toast.
        if (!forceDisconnect) {
            EventBus.getDefault().post(new ShowToastMessageEvent(context.getString(R.string.disconnection_successful)));
        }
    }

    /**
     * With no stored update (0), the window starts at local midnight 15 days ago. Otherwise
     * adjustFrom receives the day count from TimeUnits.getDaysBetween, made non-negative by
     * Math.abs, plus lastImport, and returns the start.
     */
    protected void getData(Context context) {
        long lastImport = getLastUpdate();
        // Read once, so the fetch window end and the stored last update are the same instant.
        long endInMillis = DateTime.now().getMillis(); 
        long pickerStartMs =
                lastImport == 0 ? DateTime.now()
                        .minusDays(15)
                        .withTimeAtStartOfDay()
                        .getMillis() : adjustFrom(
                        Math.abs(TimeUnits.getDaysBetween(new DateTime(lastImport), DateTime.now())), lastImport);

        getData(context, pickerStartMs, endInMillis);
        // Stored only after the subclass fetch returns, so an exception thrown there leaves the
        // old timestamp and the next run computes its start from it again.
        setLastUpdate(new DateTime(endInMillis).getMillis());
    }

    protected abstract void getData(Context context, long pickerStartMs, long endInMillis);

    protected abstract long getLastUpdate();

    protected abstract void setLastUpdate(long time);

    /**
     * Returns true only when a user is logged in, the JSON is non-empty and parses, and some
     * entry's id equals the logged user's id as a string; a parse IOException is logged and gives
     * false.
     */
    protected static boolean isLoggedUserConnected(String connectorSessions) {
        if (User.getLoggedUser(false) != null && !TextUtils.isEmpty(connectorSessions)) {
            try {
                ConnectorSessionsList requestBody =
                        GsonUtils.createGsonBuilder(true).getAdapter(ConnectorSessionsList.class).fromJson(
                                connectorSessions);

                if (requestBody != null) {
                    for (ConnectorSession session : requestBody) {
                        if (StringUtils.equals(session.id, Long.toString(User.getLoggedUser().id))) {
                            LOGD(TAG, "isLoggedUserConnected(): true");
                            return true;
                        }
                    }
                }
            } catch (IOException e) {
                LOGE(TAG, "Failed to convert json string to ConnectorSessionsList object: " + connectorSessions);
            }
        }

        LOGD(TAG, "isLoggedUserConnected(): false");
        return false;
    }

    /**
     * Upserts the logged user's session by replacing the session of the first entry with a
     * matching id, or appending a new entry when none matches or the input is empty. For example,
     * with user 5 logged in, an existing entry for 5 gets the new session, while for user 6 a
     * second entry is added. Returns null when no user is logged in, userSession is empty or
     * parsing throws IOException.
     */
    protected String addLoggedUserSession(String userSession, String connectorSessions) {
        LOGD(TAG, "addLoggedUserSession(): session=" + userSession + " stream=" + connectorSessions);
        if (User.getLoggedUser(false) != null && !TextUtils.isEmpty(userSession)) {
            try {
                ConnectorSessionsList requestBody;

                if (!TextUtils.isEmpty(connectorSessions)) {
                    requestBody =
                            GsonUtils.createGsonBuilder(true).getAdapter(ConnectorSessionsList.class).fromJson(
                                    connectorSessions);
                } else {
                    requestBody = new ConnectorSessionsList();
                }
                boolean found = false;
                if (requestBody != null) {
                    for (ConnectorSession session : requestBody) {
                        if (StringUtils.equals(session.id, Long.toString(User.getLoggedUser().id))) {
                            session.session = userSession;
                            found = true;
                            break;
                        }
                    }
                }
                if (!found) {
                    ConnectorSession newSession = new ConnectorSession();
                    newSession.session = userSession;
                    newSession.id = Long.toString(User.getLoggedUser().id);
                    requestBody.add(newSession);
                }
                String result =
                        GsonUtils.createGsonBuilder(false).toJson(requestBody);
                LOGD(TAG, "addLoggedUserSession() - stream:" + result);
                return result;
            } catch (IOException e) {
                LOGE(TAG, "Failed to convert json string to ConnectorSessionsList object: " + connectorSessions);
            }
        }
        return null;
    }

    /**
     * Removes only the first entry whose id matches the logged user; with no match the list is
     * serialized back unchanged. Returns null for no logged user, empty input or an IOException
     * while parsing.
     */
    protected String removeLoggedUserSession(String connectorSessions) {
        LOGD(TAG, "removeLoggedUserSession(): stream=" + connectorSessions);
        if (User.getLoggedUser(false) != null && !TextUtils.isEmpty(connectorSessions)) {
            try {
                ConnectorSessionsList requestBody =
                        GsonUtils.createGsonBuilder(true).getAdapter(ConnectorSessionsList.class).fromJson(
                                connectorSessions);
                if (requestBody != null) {
                    for (int i = 0; i < requestBody.size(); i++) {
                        ConnectorSession session = requestBody.get(i);
                        if (StringUtils.equals(session.id, Long.toString(User.getLoggedUser().id))) {
                            requestBody.remove(i);
                            break;
                        }
                    }
                }
                String result =
                        GsonUtils.createGsonBuilder(false).toJson(requestBody);
                LOGD(TAG, "removeLoggedUserSession() - stream:" + result);
                return result;
            } catch (IOException e) {
                LOGE(TAG, "Failed to convert json string to ConnectorSessionsList object: " + connectorSessions);
            }
        }
        return null;
    }

    /**
     * Shared by the save and remove paths so subscribers refresh connector state.
     */
    protected void adviceConnectionChanged() {
        EventBus.getDefault().post(new ConnectorsUpdatedEvent());
    }

    /**
     * Receives the non-negative day gap between the last import and now, plus the last import
     * time, and returns the window start in epoch milliseconds.
     */
    protected abstract long adjustFrom(int abs, long lastImport);
}
