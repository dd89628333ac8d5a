package com.nornetia.catalog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;

import com.nornetia.MyApplication;
import com.nornetia.jobs.BaseJob;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserConnectionResult;
import com.nornetia.model.user.UserLogin;
import com.nornetia.network.WebServicesModule;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.error.LoginException;
import com.nornetia.ui.event.BaseEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.BooleanSupplier;

/**
 * Test helpers for the catalog tests: logs the demo user in through the REST class the login job
 * uses and stores the session as the login screen does; runs jobs through the app's job queue and
 * waits for their events; opens screens and waits for a text to show.
 */
final class Catalog {

    private Catalog() {
    }

    static WebServicesModule api() {
        return MyApplication.getInstance().getDataHolder().getWebServicesModule();
    }

    static void logIn() {
        UserLogin login = new UserLogin();
        login.email = "demo@example.com";
        login.password = "demo1234";
        UserConnectionResult[] result = new UserConnectionResult[1];
        api().provideRestApiUser().loginUser(new RestApiUser.OnLoginUserListener() {
            @Override
            public void onResult(RestApiUser.LoginResultCode resultCode, UserConnectionResult response) {
                result[0] = response;
            }

            @Override
            public void onFailure(LoginException exception) {
                fail("login failed: " + exception);
            }
        }, login);
        assertNotNull(result[0]);
        MyApplication.getInstance().getDataHolder().setUserAccessToken(result[0].accessToken);
        MyApplication.getInstance().getDataHolder().setUserLogged(true);
        User.refreshUserLogged(result[0]);
    }

    /**
     * Runs the main looper, its clock 100 ms further each round (screens load after a delay),
     * until the condition holds, for at most ten seconds.
     */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Adds the job to the app's queue and returns the first event of that type it posts. */
    static <E extends BaseJob<?>.EventJob> E run(BaseJob<?> job, Class<E> eventType) {
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            MyApplication.getInstance().getJobManager().addJobInBackground(job);
            await(() -> events.first(eventType) != null);
            return events.first(eventType);
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    /** Makes the app's asynchronous REST call, handing it a sink for its answer, and waits for it. */
    static <T> T fetch(Consumer<Consumer<T>> call) {
        AtomicReference<T> result = new AtomicReference<>();
        call.accept(result::set);
        await(() -> result.get() != null);
        return result.get();
    }

    /** Launches the screen and waits until a view in it shows the text. */
    static ActivityScenario<Activity> openShowing(Intent intent, String text) {
        ActivityScenario<Activity> scenario = ActivityScenario.launch(intent);
        await(() -> {
            boolean[] shown = new boolean[1];
            scenario.onActivity(activity -> shown[0] = shows(activity.getWindow().getDecorView(), text));
            return shown[0];
        });
        return scenario;
    }

    static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof RecyclerView && listShows((RecyclerView) view, text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether a row of the list shows the text once bound, as the list binds it when it lays the
     * row out (here the screen is small and the row may lie out of sight).
     */
    @SuppressWarnings("unchecked")
    private static boolean listShows(RecyclerView list, String text) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        if (adapter == null) {
            return false;
        }
        for (int position = 0; position < adapter.getItemCount(); position++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
            adapter.bindViewHolder(holder, position);
            if (shows(holder.itemView, text)) {
                return true;
            }
        }
        return false;
    }

    public static class Events {
        final List<BaseEvent> mEvents = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(BaseEvent event) {
            mEvents.add(event);
        }

        <E> E first(Class<E> type) {
            for (BaseEvent event : mEvents) {
                if (type.isInstance(event)) {
                    return type.cast(event);
                }
            }
            return null;
        }
    }
}
