package com.gallaria.cisframework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's side of the app, as the Unity player joins it: it registers itself as the
 * INativeMethod, brings up the main activity, sends messages through CISApiDispatcher and records
 * every message the app sends back.
 */
public class GameSide implements INativeMethod {
    private static final Gson gson = new Gson();
    public final List<JsonObject> received = new ArrayList<>();
    public ActivityController<CISActivity> activity;
    /**
     * Ids are positive and rise by one for each message built, whether it is later called or sent.
     */
    private long nextId = 1;

    public static GameSide start() {
        GameSide game = new GameSide();
        // Registered before the activity is built, so nothing the app sends during setup is lost.
        CISApplication.RegistNativeMothod(game);
        game.activity = Robolectric.buildActivity(CISActivity.class).setup();
        return game;
    }

    @Override
    public void SendMessage(String target, String method, String msgJson) {
        // Every outgoing message must go to this one dispatcher entry; anything else fails the
        // test at once.
        assertEquals("CIS.API.APIDispatcher.OnReceiveMsg", target + "." + method);
        received.add(JsonParser.parseString(msgJson).getAsJsonObject());
    }

    /** A message as the game writes it: keys and values alternate in keyValues. */
    public String message(String protocol, String method, Object... keyValues) {
        JsonObject msg = new JsonObject();
        msg.addProperty(CISApiDispatcher.KEY_PROTOCOL, protocol);
        msg.addProperty(CISApiDispatcher.KEY_METHOD, method);
        msg.addProperty(CISApiDispatcher.KEY_MID, nextId++);
        for (int i = 0; i < keyValues.length; i += 2) {
            // Values go through Gson's default serialization. Example: message(p, "Ping", "n", 1)
            // adds "n":1, while an odd number of keyValues throws ArrayIndexOutOfBoundsException.
            msg.add((String) keyValues[i], gson.toJsonTree(keyValues[i + 1]));
        }
        return msg.toString();
    }

    /** A request; the reply, or null when there is none. */
    public JsonObject call(String protocol, String method, Object... keyValues) {
        String reply = CISApiDispatcher.CISAPIProtocol_Receive_Call(message(protocol, method, keyValues));
        return reply == null ? null : JsonParser.parseString(reply).getAsJsonObject();
    }

    /** A one-way message, then the main looper runs what it posted; the message's id. */
    public long send(String protocol, String method, Object... keyValues) {
        // Read before message() increments it, so this is the id the message is sent with.
        long id = nextId;
        CISApiDispatcher.CISAPIProtocol_Receive(message(protocol, method, keyValues));
        // Idling lets the work the receivers posted run before the test inspects received.
        idle();
        return id;
    }

    public void idle() {
        // Runs every task already due on the main looper, without moving the clock forward to
        // delayed ones.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages of that method the app has sent to the game. */
    public List<JsonObject> received(String method) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject msg : received) {
            // Every recorded message is expected to carry a method key; one without it throws
            // NullPointerException here.
            if (msg.get(CISApiDispatcher.KEY_METHOD).getAsString().equals(method)) {
                found.add(msg);
            }
        }
        return found;
    }

    /** The last message of that method the app has sent, or null. */
    public JsonObject last(String method) {
        List<JsonObject> found = received(method);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** Another app on the device that handles the action for the scheme; its activity. */
    public static ComponentName installHandler(String action, String scheme) {
        // The package and class names are built from the scheme; only the package manager's
        // records of them matter.
        ComponentName handler = new ComponentName("handler." + scheme, "Handler");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        // The activity is added first, so the filter has an activity to attach to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(handler);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(handler, filter);
        return handler;
    }

    /** The Android log's messages under the tag. */
    public static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        // Only messages logged under exactly this tag are returned, in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
