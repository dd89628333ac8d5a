/*
 * Checks the notifications model in two ways. One test parses a three-item list with the app's
 * Gson and inspects each item's read flag and content class. The other registers the test instance
 * on the default EventBus and drives DataHolder's unseen counter, counting the
 * RefreshNotificationsCountEvent posts it receives in mEvents.
 */
package com.nornetia.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.MyApplication;
import com.nornetia.model.notification.NotificationContentLikePost;
import com.nornetia.model.notification.NotificationContentUnknown;
import com.nornetia.model.notification.NotificationsList;
import com.nornetia.model.user.UserPreview;
import com.nornetia.provider.DataHolder;
import com.nornetia.ui.event.RefreshNotificationsCountEvent;
import com.nornetia.util.GsonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules notifications rest on: how the server's list is read (the content kind from its type,
 * whatever its case; an unknown kind kept, an empty one dropped) and the unseen count, which tells
 * the screens only when it changes.
 */
@RunWith(AndroidJUnit4.class)
public class NotificationsRulesTest {

    /**
     * Filled only between register and unregister in the counter test, so the parsing test never
     * adds to it.
     */
    private final List<RefreshNotificationsCountEvent> mEvents = new ArrayList<>();

    @Subscribe
    public void onEvent(RefreshNotificationsCountEvent event) {
        // EventBus calls this for each posted count event, so the list size is the number of
        // change notices.
        mEvents.add(event);
    }

    @Test
    public void contentKindComesFromItsType() {
        NotificationsList list = GsonUtils.createGsonBuilder(true).fromJson("{\"total_count\":3,\"items\":["
                + "{\"id\":1,\"message\":\"Lina liked your post\",\"is_read\":true,\"content\":{\"type\":\"LIKE_POST\",\"author\":{\"type\":\"user\",\"id\":2}}},"
                + "{\"id\":2,\"is_read\":false,\"content\":{\"type\":\"some_future_kind\"}},"
                + "{\"id\":3,\"content\":{\"type\":\"\"}}]}", NotificationsList.class);

        // is_read maps to read, which is true here and false for the second item.
        assertTrue(list.items.get(0).read);
        // The type "LIKE_POST" in capitals still selects the like-post content, and its author is
        // read as a user preview with id 2.
        assertTrue(list.items.get(0).content instanceof NotificationContentLikePost);
        assertEquals(2, ((UserPreview) list.items.get(0).content.author).id);
        assertFalse(list.items.get(1).read);
        // An unrecognised type is kept as unknown content so the item still exists, while an empty
        // type leaves content null.
        assertTrue(list.items.get(1).content instanceof NotificationContentUnknown);
        assertNull(list.items.get(2).content);
    }

    @Test
    public void unseenCountTellsOnlyItsChanges() {
        DataHolder dataHolder = MyApplication.getInstance().getDataHolder();
        EventBus.getDefault().register(this);
        try {
            // Setting 3 twice posts one event because the second call changes nothing. Clearing
            // twice likewise adds only one, for two events in all.
            dataHolder.setNbUnseenNotifs(3);
            dataHolder.setNbUnseenNotifs(3);
            assertEquals(1, mEvents.size());
            assertEquals(3, dataHolder.getNbUnseenNotifs());
            dataHolder.clearUnseenNotifs();
            dataHolder.clearUnseenNotifs();
            assertEquals(2, mEvents.size());
            assertEquals(0, dataHolder.getNbUnseenNotifs());
        } finally {
            // Unregistering in finally keeps this instance off the default bus even when an
            // assertion fails, so later tests do not feed it events.
            EventBus.getDefault().unregister(this);
        }
    }
}
