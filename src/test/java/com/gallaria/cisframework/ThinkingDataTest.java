/*
 * Checks the analytics plug-in by reading the lines it logs under the ThinkingAnalytics tag.
 * Events logged before UseDebugApp picks a release or debug instance are held back and flushed
 * once one is chosen. SubmitData False stops further tracking. Both choices are persisted in
 * shared preferences.
 */
package com.gallaria.cisframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Analytics (com.gallaria.thinkingdata), with the stand-in for the analytics service. */
@RunWith(FreshAppRunner.class)
public class ThinkingDataTest {
    private static final String P = "com.gallaria.thinkingdata";
    /**
     * Each logged track line begins with one of these instance prefixes. The trailing space makes
     * startsWith match the whole token.
     */
    private static final String RELEASE = "app:4f1c2a9d7b3e4c8a9e0d1b2c3a4f5e6d ";
    private static final String DEBUG = "app:9e8d7c6b5a4f4e3d2c1b0a9f8e7d6c5b ";
    private GameSide game;

    @Before
    public void start() {
        game = GameSide.start();
    }

    /** What the analytics service was sent, one event a line. */
    private static List<String> tracked() {
        // removeIf needs the returned list to be mutable.
        List<String> events = GameSide.log("ThinkingAnalytics");
        events.removeIf(msg -> !msg.startsWith("track "));
        return events;
    }

    private static String lastTracked() {
        List<String> events = tracked();
        // Throws if nothing has been tracked yet, so callers assert emptiness through tracked()
        // instead.
        return events.get(events.size() - 1);
    }

    /**
     * SDKInit must come before the instance choice, and no event is tracked until the choice is
     * made.
     */
    private void initWith(String useDebugApp) {
        game.send(P, "SDKInit", "category", 3);
        game.send(P, "SetSDKConfig", "config", Map.of("UseDebugApp", useDebugApp));
    }

    @Test
    public void eventsAreCachedUntilAnInstanceIsChosenAndSubmitDataDropsThem() {
        assertEquals("ThinkingDataGASDKInfo", game.call(P, "GetSDKId", "category", 3).get("id").getAsString());
        assertNull(game.call(P, "GetSDKId", "category", 0));

        game.send(P, "SetSDKConfig", "config", Map.of("TrackingId", "player-7"));
        // TrackingId is set before init and later shows up as distinct_id on the cached event.
        game.send(P, "SDKInit", "category", 3);
        game.send(P, "LogEvent", "name", "login", "data", Map.of("level", "3", "timestamp", "1700000000"));
        // Nothing is tracked yet: the login event stays cached until an instance is chosen.
        assertTrue(tracked().isEmpty());

        // Choosing the release instance flushes the cached login in NORMAL mode.
        game.send(P, "SetSDKConfig", "config", Map.of("UseDebugApp", "False"));
        String login = lastTracked();
        assertTrue(login, login.startsWith("track " + RELEASE + "mode:NORMAL "));
        assertTrue(login, login.contains("event:login distinct_id:player-7 "));
        // The event's timestamp field, in seconds, is rendered as the time field with
        // milliseconds.
        assertTrue(login, login.contains("time:2023-11-14 22:13:20.000"));
        assertTrue(login, login.contains("\"level\":\"3\""));

        game.send(P, "SetSDKConfig", "config", Map.of("UseDebugApp", "True"));
        game.send(P, "LogEvent", "name", "battle", "data", Map.of("stage", "4-2"));
        assertTrue(lastTracked().startsWith("track " + DEBUG + "mode:DEBUG event:battle "));
        assertTrue(CISApplication.getSharedPrefernce().getBoolean("cis.thinkingdata.debug", false));

        // After SubmitData False, the shop event is dropped, so only login and battle remain.
        game.send(P, "SetSDKConfig", "config", Map.of("SubmitData", "False"));
        game.send(P, "LogEvent", "name", "shop", "data", Map.of());
        assertEquals(2, tracked().size());
        assertFalse(CISApplication.getSharedPrefernce().getBoolean("cis.thinkingdata.submit", true));
    }

    @Test
    public void firstEventsAreTrackedOncePerKeyAndCheckIdEvenAfterARestart() {
        // Presetting this key stands for first_open having been tracked in an earlier run, so it
        // must not be tracked again.
        CISApplication.getSharedPrefernce().edit().putBoolean("cis.td.firstevent.first_open", true).commit();
        initWith("False");

        game.send(P, "LogFirstEvent", "firstEventKey", "first_open", "extra", Map.of());
        game.send(P, "LogFirstEvent", "firstEventKey", "first_login", "extra", Map.of("level", "1"));
        game.send(P, "LogFirstEvent", "firstEventKey", "first_login", "extra", Map.of("level", "2"));
        // With a check id, the same key is tracked once per distinct id. c1, c2, then c1 again
        // yields two events.
        game.send(P, "LogFirstEventWithCheckId", "firstEventKey", "first_pay", "firstCheckId", "c1", "extra", Map.of());
        game.send(P, "LogFirstEventWithCheckId", "firstEventKey", "first_pay", "firstCheckId", "c2", "extra", Map.of());
        game.send(P, "LogFirstEventWithCheckId", "firstEventKey", "first_pay", "firstCheckId", "c1", "extra", Map.of());

        List<String> events = tracked();
        // first_login once, with level 1 rather than 2, plus first_pay for c1 and c2.
        assertEquals(events.toString(), 3, events.size());
        // Events logged without a check id still carry the first_check_id field, left empty.
        assertTrue(events.get(0).contains("event:first_login first_check_id:"));
        assertTrue(events.get(0).contains("\"level\":\"1\""));
        assertTrue(events.get(1).contains("event:first_pay first_check_id:c1 "));
        assertTrue(events.get(2).contains("event:first_pay first_check_id:c2 "));

        game.send(P, "SetSDKConfig", "config", Map.of("SubmitData", "False"));
        game.send(P, "LogFirstEvent", "firstEventKey", "first_share", "extra", Map.of());
        // A new first-event key is dropped once submitting is off.
        assertEquals(3, tracked().size());
    }

    @Test
    public void sessionsAndRegisteredAccountsLogTheAccountInAndOut() {
        initWith("False");
        game.send(P, "StartSession", "userId", "acc-1");
        game.send(P, "LogEvent", "name", "e1", "data", Map.of());
        // StartSession sets the account, EndSession clears it to null, and RegisterAccount sets it
        // again.
        assertTrue(lastTracked().contains(" account_id:acc-1 "));
        game.send(P, "EndSession", "userId", "acc-1");
        game.send(P, "LogEvent", "name", "e2", "data", Map.of());
        assertTrue(lastTracked().contains(" account_id:null "));
        game.send(P, "RegisterAccount", "userId", "acc-2");
        game.send(P, "LogEvent", "name", "e3", "data", Map.of());
        assertTrue(lastTracked().contains(" account_id:acc-2 "));
    }

    @Test
    public void routedMessagesTrackThroughTheEventPathAndSuperPropertiesReachBothInstances() {
        game.send(P, "SDKInit", "category", 3);
        // Registered before any instance is chosen, yet later found on both release and debug
        // events.
        game.send(P, "RegistSuperProperty", "data", Map.of("server", "asia"));
        game.send(P, "SetSDKConfig", "config", Map.of("UseDebugApp", "False"));

        // Each routed message is turned into a named event whose properties merge the message
        // fields, its data map and the super properties.
        game.send(P, "LogException", "desc", "NullReference", "isFatal", false, "exceptType", "System", "stackTrace", "at Battle.Update()", "data", Map.of("scene", "arena"));
        String exception = lastTracked();
        assertTrue(exception, exception.contains("event:exception "));
        assertTrue(exception, exception.contains("\"desc\":\"NullReference\"") && exception.contains("\"scene\":\"arena\"") && exception.contains("\"server\":\"asia\""));
        game.send(P, "LogUserData", "userId", "u-9", "gender", "f", "age", 27, "version", "1.0.5");
        // The age stays a JSON number, not a string.
        assertTrue(lastTracked().contains("event:user_data ") && lastTracked().contains("\"age\":27"));
        game.send(P, "LogSpecialEvent", "eventType", 1, "data", Map.of("level", "10"));
        // eventType 1 is tracked as the AchieveLevel event.
        assertTrue(lastTracked().contains("event:AchieveLevel ") && lastTracked().contains("\"level\":\"10\""));
        game.send(P, "LogTransection", "item", "Gem pack", "transId", "GPA.1", "sku", "gem_100", "price", 4.99, "currencyCode", "USD", "data", Map.of());
        String transaction = lastTracked();
        assertTrue(transaction, transaction.contains("event:transaction ") && transaction.contains("\"transId\":\"GPA.1\"") && transaction.contains("\"price\":4.99"));

        game.send(P, "SetSDKConfig", "config", Map.of("UseDebugApp", "True"));
        game.send(P, "LogEvent", "name", "e1", "data", Map.of());
        assertTrue(lastTracked().startsWith("track " + DEBUG) && lastTracked().contains("\"server\":\"asia\""));
        // Unregistering by key removes server from every later event.
        game.send(P, "UnregisterSuperProperty", "keys", new String[]{"server"});
        game.send(P, "LogEvent", "name", "e2", "data", Map.of());
        assertFalse(lastTracked().contains("server"));

        int count = tracked().size();
        game.send(P, "SetSDKConfig", "config", Map.of("SubmitData", "False"));
        game.send(P, "LogTransection", "item", "Gem pack", "transId", "GPA.2", "sku", "gem_100", "price", 4.99, "currencyCode", "USD", "data", Map.of());
        // Once SubmitData is False, the transaction adds no line.
        assertEquals(count, tracked().size());
    }
}
