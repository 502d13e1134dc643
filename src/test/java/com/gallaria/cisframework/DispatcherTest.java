/*
 * Tests the dispatcher in both directions on a new app that GameSide starts before each test. A
 * one-way message reaches every receiver registered for its protocol, while a call returns the
 * first non-null reply in registration order. QueryProtocols lists protocols by the categories
 * given at registration. Outgoing messages reach the game and the native receivers, with ids as
 * shown in the id test. The last test round-trips values of every supported kind through the
 * verify protocol.
 */
package com.gallaria.cisframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** CISApiDispatcher's entry points and its way out, and the verify protocol's echo. */
@RunWith(FreshAppRunner.class)
public class DispatcherTest {
    private GameSide game;

    @Before
    public void start() {
        // GameSide registers as the game before any receiver below is added.
        game = GameSide.start();
    }

    /** A receiver that records what reaches it and the message in context while it runs. */
    private static class Receiver implements CISApiDispatcher.CISApiProtocol {
        final List<String> seen = new ArrayList<>();
        CISApiDispatcher.CISApiMessage context;
        final String reply;

        Receiver(String reply) {
            this.reply = reply;
        }

        @Override
        public void processMessage(String method, CISApiDispatcher.CISApiMessage msg) {
            seen.add(method);
            // MsgCtx is read while processMessage runs; the test then checks that it holds the
            // message's id and is null again once the dispatch ends.
            context = CISApiDispatcher.MsgCtx();
        }

        @Override
        public CISApiDispatcher.CISApiMessage processMessageCall(String method, CISApiDispatcher.CISApiMessage msg) {
            seen.add("call " + method);
            // A null reply from a silent receiver makes the dispatcher ask the next receiver in
            // order.
            return reply == null ? null : CISApiDispatcher.CISApiMessage.create("com.example.echo", "ret").putProperty("from", reply);
        }
    }

    @Test
    public void messagesReachTheirReceiversAndTheFirstReplyWins() {
        Receiver silent = new Receiver(null), first = new Receiver("first"), second = new Receiver("second");
        // Only this first registration names a category, and that alone is enough for the protocol
        // to be listed under AD.
        CISApiDispatcher.RegistReceiver("com.example.echo", silent, new Defines.ProtocolCategory[]{Defines.ProtocolCategory.AD});
        CISApiDispatcher.RegistReceiver("com.example.echo", first);
        CISApiDispatcher.RegistReceiver("com.example.echo", second);
        assertEquals("[\"com.example.echo\"]", CISApiDispatcher.CISAPIProtocol_QueryProtocols("AD"));
        // No protocol is registered under GA, so the result is an empty JSON array.
        assertEquals("[]", CISApiDispatcher.CISAPIProtocol_QueryProtocols("GA"));

        Defines.ProtoVerifyClass item = new Defines.ProtoVerifyClass();
        item.fieldStr = "sword";
        // In a one-way send all three receivers get Ping; the objects in items are later read back
        // typed through getPropertyArray.
        long id = game.send("com.example.echo", "Ping", "n", 1, "items", List.of(item));
        assertEquals(List.of("Ping"), silent.seen);
        assertEquals(List.of("Ping"), second.seen);
        assertEquals(id, first.context.MessageId);
        assertEquals("sword", first.context.getPropertyArray("items", Defines.ProtoVerifyClass.class).get(0).fieldStr);
        // Outside a dispatch the message context is null again.
        assertNull(CISApiDispatcher.MsgCtx());

        // silent answers null, so first's reply is returned and second is never asked.
        assertEquals("first", game.call("com.example.echo", "Ask").get("from").getAsString());
        assertEquals(List.of("Ping", "call Ask"), silent.seen);
        assertEquals(List.of("Ping"), second.seen);

        // Empty text, malformed JSON and a message lacking @MID all give null instead of throwing.
        assertNull(CISApiDispatcher.CISAPIProtocol_Receive_Call(""));
        assertNull(CISApiDispatcher.CISAPIProtocol_Receive_Call("{not json"));
        assertNull(CISApiDispatcher.CISAPIProtocol_Receive_Call("{\"@PRTO\":\"com.example.echo\",\"@MET\":\"Ask\"}"));
        // A protocol with no receivers gives no reply.
        assertNull(game.call("com.example.nobody", "Ask"));
    }

    @Test
    public void outgoingMessagesTakeTheNextIdOnceAndReachNativeReceivers() {
        List<String> firstReceiver = new ArrayList<>(), secondReceiver = new ArrayList<>();
        // ArrayList.add returns true, so this receiver answers true exactly for Stop.
        CISApiDispatcher.RegistNativeReceiver("com.example.events", (method, msg) -> firstReceiver.add(method) && method.equals("Stop"));
        CISApiDispatcher.RegistNativeReceiver("com.example.events", (method, msg) -> secondReceiver.add(method));

        // The app's first message keeps its own id.
        CISApiDispatcher.SendMessage("com.example.events", "FromGame", null, 12L);
        // The next outgoing message sent without an id takes 77, and only that one.
        CISApiDispatcher.SetNextSendMsgId(77);
        // Map entries become top-level keys of the sent message, as speed shows.
        CISApiDispatcher.SendMessage("com.example.events", "Go", new HashMap<>(Map.of("speed", 3)), null);
        CISApiDispatcher.SendMessage("com.example.events", "Stop", null, null);
        assertEquals(12, game.received.get(0).get("@MID").getAsLong());
        assertEquals(77, game.received.get(1).get("@MID").getAsLong());
        assertEquals(3, game.received.get(1).get("speed").getAsInt());
        // After 77 is used, the dispatcher falls back to its own ids, which are negative.
        assertTrue(game.received.get(2).get("@MID").getAsLong() < 0);

        // The first receiver to answer true stops the rest; messages with the game's ids stay out.
        assertEquals(List.of("Stop"), firstReceiver);
        // FromGame (12) and Go (77) reached neither receiver, and Stop reached only the first.
        assertEquals(List.of(), secondReceiver);
    }

    @Test
    public void verifyProtocolEchoesItsArguments() {
        String P = CISProtocolVerify.PROTOCOL;
        // Each value comes back under its own key, covering ints, booleans, floats, doubles, a
        // long above the int range and a non-ASCII string.
        JsonObject primitive = game.call(P, "VerifyPrimitive", "intval", -7, "boolval", true, "floatval", 1.5f, "doubleval", 2.25, "longval", 9000000000L, "strval", "héllo");
        assertEquals(-7, primitive.get("intval").getAsInt());
        assertTrue(primitive.get("boolval").getAsBoolean());
        assertEquals(1.5f, primitive.get("floatval").getAsFloat(), 0);
        assertEquals(2.25, primitive.get("doubleval").getAsDouble(), 0);
        assertEquals(9000000000L, primitive.get("longval").getAsLong());
        assertEquals("héllo", primitive.get("strval").getAsString());

        // Arrays, lists and a map go out as JSON arrays and an object and come back unchanged.
        JsonObject complex = game.call(P, "VerifyComplex", "intary", new int[]{1, 2}, "strary", new String[]{"a"}, "intlist", List.of(3, 4), "strlist", List.of("b", "c"), "hashtbl", Map.of("k", "v"));
        assertEquals(2, complex.getAsJsonArray("intary").get(1).getAsInt());
        assertEquals("a", complex.getAsJsonArray("strary").get(0).getAsString());
        assertEquals(4, complex.getAsJsonArray("intlist").get(1).getAsInt());
        assertEquals("c", complex.getAsJsonArray("strlist").get(1).getAsString());
        assertEquals("v", complex.getAsJsonObject("hashtbl").get("k").getAsString());

        Defines.ProtoVerifyClass data = new Defines.ProtoVerifyClass();
        data.fieldStr = "dragon";
        data.fieldInt = 5;
        data.vecary = new float[]{0.5f, 1f};
        // Failed is sent as its getValue, which the reply shows to be -1; the same object fills
        // both the struct field and the class field.
        JsonObject model = game.call(P, "VerifyDataModel", "enumval", Defines.ProtoVerifyEnum.Failed.getValue(), "structval", data, "classval", data);
        assertEquals(-1, model.get("enumval").getAsInt());
        assertEquals("dragon", model.getAsJsonObject("structval").get("fieldStr").getAsString());
        assertEquals(1f, model.getAsJsonObject("classval").getAsJsonArray("vecary").get(1).getAsFloat(), 0);
        // A call carrying only enumval still gets a reply, echoing 1.
        assertEquals(1, game.call(P, "VerifyDataModel", "enumval", 1).get("enumval").getAsInt());

        // VerifyAPIResult wraps the data in an APIResult under result; VerifyAPIResultT puts it
        // under data, so the typed object sits at data.data.
        assertEquals("ok", game.call(P, "VerifyAPIResult", "data", "ok").getAsJsonObject("result").get("data").getAsString());
        JsonObject typed = game.call(P, "VerifyAPIResultT", "data", data).getAsJsonObject("data").getAsJsonObject("data");
        assertEquals(5, typed.get("fieldInt").getAsInt());
        // VerifyPrimitive with only intval gets no reply, unlike VerifyDataModel with only
        // enumval.
        assertNull(game.call(P, "VerifyPrimitive", "intval", 1));
    }
}
