package com.nornetia.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nornetia.MyApplication;
import com.nornetia.jobs.BaseJob;
import com.nornetia.model.food.Food;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserConnectionResult;
import com.nornetia.model.user.UserLogin;
import com.nornetia.network.RestApiNutrition;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.WebServicesModule;
import com.nornetia.network.error.GenericException;
import com.nornetia.network.error.LoginException;
import com.nornetia.ui.adapter.HFRecyclerViewAdapter;
import com.nornetia.ui.event.BaseEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.util.NetworkUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * What the tests share to drive the app: a login through the REST class the login screen's job
 * uses, the session kept as the app keeps it; a bounded wait on the paused main looper; screens
 * started and their shown texts; jobs run on the app's queue up to their event; and what the
 * stand-in server holds.
 */
public final class TestApp {

    private TestApp() {
    }

    public static WebServicesModule api() {
        return MyApplication.getInstance().getDataHolder().getWebServicesModule();
    }

    public static UserConnectionResult logIn() {
        return logIn("demo@example.com", "demo1234");
    }

    /**
     * Logs the user in and keeps the session as the login screen does (token, logged user), and as
     * the main screen's first init then marks it (user logged).
     */
    public static UserConnectionResult logIn(String email, String password) {
        UserLogin login = new UserLogin();
        login.email = email;
        login.password = password;
        // The listener hands the answer to fetch's sink. A null answer is never seen as an answer,
        // so the wait runs until it times out.
        UserConnectionResult result = fetch(sink -> api().provideRestApiUser().loginUser(new RestApiUser.OnLoginUserListener() {
            @Override
            public void onResult(RestApiUser.LoginResultCode resultCode, UserConnectionResult response) {
                sink.accept(response);
            }

            @Override
            public void onFailure(LoginException exception) {
                throw new AssertionError("login failed", exception);
            }
        }, login));
        // The token is stored first, because serverGet and the app's later calls send it as their
        // bearer.
        MyApplication.getInstance().getDataHolder().setUserAccessToken(result.accessToken);
        User.refreshUserLogged(result);
        MyApplication.getInstance().getDataHolder().setUserLogged(true);
        return result;
    }

    public static void waitUntil(BooleanSupplier condition) {
        waitUntil("the condition", condition);
    }

    /** Runs the main looper, its clock 50 ms a round, until the condition holds, for at most thirty seconds (a loaded machine runs the jobs slowly). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline is on the wall clock, not the looper's, because idleFor moves the looper's
        // clock forward without real time passing.
        long end = System.currentTimeMillis() + 30_000L;
        while (true) {
            // Each round moves the paused main looper's clock 50 ms ahead and runs whatever has
            // come due, including delayed posts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The condition is checked only after an idle round, so even a condition that already
            // holds costs 50 ms of looper time.
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition that comes true on the
            // last round still passes.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The real-time sleep gives the job threads and the server time to get on.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is set again before failing, so callers further up can still
                // see it.
                Thread.currentThread().interrupt();
                fail("interrupted");
            }
        }
    }

    /** As waitUntil, naming the texts the root shows when it times out. */
    public static void waitUntil(String what, View root, BooleanSupplier condition) {
        try {
            waitUntil(what, condition);
        } catch (AssertionError e) {
            StringBuilder shown = new StringBuilder();
            collectTexts(root, shown);
            throw new AssertionError(e.getMessage() + "; shown:" + shown);
        }
    }

    private static void collectTexts(View view, StringBuilder out) {
        // Views that are gone or invisible are skipped together with everything under them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Starts the activity of the intent, as far as resumed. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A open(Intent intent) {
        try {
            // The class comes from the intent's component, so an intent without a component throws
            // a NullPointerException here.
            Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the fragment of the type in GenericActivity, as the app starts it. */
    public static GenericActivity open(GenericActivity.GenericType type, Bundle args) {
        return open(GenericActivity.newInstance(type, args));
    }

    /** Waits until the activity's window shows the text, and hands the activity back. */
    public static <A extends Activity> A waitShows(A activity, String text) {
        View root = activity.getWindow().getDecorView();
        waitUntil("\"" + text + "\"", root, () -> shows(root, text));
        return activity;
    }

    public static boolean shows(View root, String text) {
        return findText(root, text) != null;
    }

    /**
     * The shown text view (anywhere under the root) whose text holds the given one, or null. A list's
     * rows count once bound, as the list binds them when it lays them out: the screen here is small
     * and the rows may lie out of sight.
     */
    public static TextView findText(View root, String text) {
        // A null root is allowed, so the result of findViewById can be passed in directly.
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is on a substring, and the first view found depth first wins; a short text can
        // therefore match a longer one.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // The list's laid-out children are searched first, then every adapter position, including
        // rows that were never laid out.
        if (root instanceof RecyclerView && ((RecyclerView) root).getAdapter() != null) {
            return findInRows((RecyclerView) root, text);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static TextView findInRows(RecyclerView list, String text) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // Every position gets a new holder that is bound but never attached to the list, so a
            // found view may lie outside the window.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
            adapter.bindViewHolder(holder, position);
            TextView found = findText(holder.itemView, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the shown text, or the nearest clickable view holding it. */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            // fail throws, so a null view never reaches the loop below.
            fail("no shown text " + text);
        }
        // If no ancestor is clickable, the top view is clicked and the click may do nothing.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** How many data rows a list shows, headers and footers left out. */
    public static int rows(RecyclerView list) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // This adapter counts headers and footers in getItemCount, so its data count is used
        // instead.
        if (adapter instanceof HFRecyclerViewAdapter) {
            return ((HFRecyclerViewAdapter<?, ?>) adapter).getDataItemCount();
        }
        return adapter != null ? adapter.getItemCount() : 0;
    }

    /** Adds the job to the app's queue and returns the first event of that type it posts. */
    public static <E extends BaseEvent> E run(BaseJob<?> job, Class<E> eventType) {
        // The job is queued inside event's action, so the subscriber is already registered before
        // the job can post.
        return event(eventType, () -> MyApplication.getInstance().getJobManager().addJobInBackground(job));
    }

    /** Does the action and returns the first event of that type posted on the app's bus since. */
    public static <E extends BaseEvent> E event(Class<E> eventType, Runnable action) {
        Events events = new Events();
        // Events are collected only while registered: anything posted before the action, or after
        // the return, is not seen.
        EventBus.getDefault().register(events);
        try {
            action.run();
            waitUntil(eventType.getSimpleName(), () -> events.first(eventType) != null);
            return events.first(eventType);
        } finally {
            // The subscriber is unregistered even when the wait times out, so it does not keep
            // collecting events into later tests.
            EventBus.getDefault().unregister(events);
        }
    }

    /** Makes the app's REST call, handing it a sink for its answer, and waits for the answer. */
    public static <T> T fetch(Consumer<Consumer<T>> call) {
        AtomicReference<T> result = new AtomicReference<>();
        // The sink may run on another thread; the first non-null answer ends the wait, and later
        // answers only overwrite it.
        call.accept(result::set);
        // The main looper runs during the wait, so answers delivered on the main thread still
        // arrive.
        waitUntil("the answer", () -> result.get() != null);
        return result.get();
    }

    /** The food as the app's REST call reads it. */
    public static Food food(long id) {
        return fetch(sink -> api().provideRestApiNutrition().getFood(new RestApiNutrition.OnGetFoodListener() {
            @Override
            public void onResult(Food food) {
                sink.accept(food);
            }

            @Override
            public void onFailure(GenericException exception) {
                throw new AssertionError(exception);
            }
        }, id));
    }

    /** What the stand-in server answers to a GET of the path (under the server base), read with the stored session. */
    public static String serverGet(String path) {
        try {
            // The path is joined with "/", so it must be passed without a leading slash.
            HttpURLConnection connection = (HttpURLConnection) new URL(NetworkUtils.getServerUrl() + "/" + path).openConnection();
            connection.setRequestProperty("Authorization", "Bearer " + MyApplication.getInstance().getDataHolder().getUserAccessToken());
            // HttpURLConnection throws an IOException here for HTTP error statuses, so an error
            // answer fails the test instead of returning its body.
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                connection.disconnect();
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    public static JsonObject serverJson(String path) {
        // The answer must be a JSON object; an array makes getAsJsonObject throw.
        return JsonParser.parseString(serverGet(path)).getAsJsonObject();
    }

    public static class Events {
        /**
         * Events can be delivered on the posting thread while the test thread reads the list, so
         * the list is one that is safe to read and write at the same time.
         */
        final List<BaseEvent> mEvents = new CopyOnWriteArrayList<>();

        /**
         * EventBus delivers subclasses to a BaseEvent subscriber by default, so every app event
         * lands here.
         */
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
