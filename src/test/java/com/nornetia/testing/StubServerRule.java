package com.nornetia.testing;

import com.nornetia.MyApplication;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.util.NetworkUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;

import stubserver.StubServer;

/**
 * Starts the stand-in REST server (stubs/server) on a free loopback port, from a fresh copy of its
 * seed data, and points the app at it through the server-base setting, as the start command does
 * (and the muscle statistics' address at the user's ones there).
 */
public class StubServerRule extends ExternalResource {

    @Override
    protected void before() throws Throwable {
        // Each test starts with a fresh event bus, as the app does: the bus outlives the test in
        // this JVM with the earlier tests' screens still subscribed, and Robolectric empties the
        // main looper between tests, so an event left waiting there for the main thread would keep
        // the bus from delivering any later one to the main thread.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        // The static field is private; set to null, the next EventBus.getDefault() builds a new
        // bus.
        bus.setAccessible(true);
        bus.set(null, null);
        // Port 0 lets the system choose a free port; the returned base URL carries it.
        String url = StubServer.start(0);
        System.setProperty(NetworkUtils.SERVER_URL_PROPERTY, url);
        // The muscle statistics address is the server base plus the user's path there.
        System.setProperty(NetworkUtils.MUSCLES_STATS_URL_PROPERTY, url + "/users/me/stats/muscles");
    }

    @Override
    protected void after() {
        // The app's job queue outlives the test in this JVM: its jobs would go on calling a
        // server that is gone and post their failures into the next test.
        MyApplication.getInstance().getJobManager().stop();
        // The app's cached setup outlives the test as well, with this server's answer in it.
        RemoteSetup.refreshRemoteSetup(null);
        StubServer.stop();
        // Cleared once the server is stopped, so no later test reaches this server's address.
        System.clearProperty(NetworkUtils.SERVER_URL_PROPERTY);
        System.clearProperty(NetworkUtils.MUSCLES_STATS_URL_PROPERTY);
    }
}
