/*
 * Stand-in for the Unity player, the game that hosts this native layer (not available here). Run
 * under Robolectric, the Android host: the application starts from the manifest, CISActivity is
 * brought through create, start and resume, and every message the app sends to the game through
 * INativeMethod is printed. Then each line of the session file named by -Dsession is one call the
 * game makes:
 *   call <json>       CISApiDispatcher.CISAPIProtocol_Receive_Call, printing the reply
 *   send <json>       CISApiDispatcher.CISAPIProtocol_Receive
 *   query <category>  CISApiDispatcher.CISAPIProtocol_QueryProtocols, printing the list
 * After each line the main looper runs the work that was posted to it.
 */
package com.gallaria.player;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gallaria.cisframework.CISActivity;
import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApplication;
import com.gallaria.cisframework.INativeMethod;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerStandIn {
    @Test
    public void play() throws Exception {
        CISApplication.RegistNativeMothod(new INativeMethod() {
            @Override
            public void SendMessage(String target, String method, String msgJson) {
                System.out.println("  <= " + target + "." + method + " " + msgJson);
            }
        });
        Robolectric.buildActivity(CISActivity.class).setup();

        for (String line : Files.readAllLines(Paths.get(System.getProperty("session")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            String[] step = line.split(" ", 2);
            String arg = step.length > 1 ? step[1] : "";
            switch (step[0]) {
                case "call":
                    String reply = CISApiDispatcher.CISAPIProtocol_Receive_Call(arg);
                    System.out.println("  reply: " + (reply != null ? reply : "none"));
                    break;
                case "send":
                    CISApiDispatcher.CISAPIProtocol_Receive(arg);
                    break;
                case "query":
                    System.out.println("  protocols: " + CISApiDispatcher.CISAPIProtocol_QueryProtocols(arg));
                    break;
                default:
                    System.out.println("  unknown step: " + step[0]);
                    break;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
