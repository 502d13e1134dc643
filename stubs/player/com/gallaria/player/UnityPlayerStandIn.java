/*
 * Stand-in for the Unity player, the game that hosts this native layer (not available here). Run
 * under Robolectric, the Android host: the application starts from the manifest. Before CISActivity
 * is brought through create, start and resume, the start gives the device what every device gives
 * an installed app and Robolectric's does not: an ANDROID_ID (a random 64-bit hex value, as a
 * device makes one), the app's signing certificate (random bytes made here) and the definition of
 * each permission the manifest requests. Every message the app sends to the game through
 * INativeMethod is printed. Then each line of the session file named by -Dsession is one call the
 * game makes:
 *   call <json>       CISApiDispatcher.CISAPIProtocol_Receive_Call, printing the reply
 *   send <json>       CISApiDispatcher.CISAPIProtocol_Receive
 *   query <category>  CISApiDispatcher.CISAPIProtocol_QueryProtocols, printing the list
 * After each line the main looper runs the work that was posted to it.
 */
package com.gallaria.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Looper;
import android.provider.Settings;

import com.gallaria.cisframework.CISActivity;
import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApplication;
import com.gallaria.cisframework.INativeMethod;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerStandIn {
    /** The device's part: ANDROID_ID, the signing certificate and the requested permissions' definitions. */
    private static void giveDevice(Application app) throws PackageManager.NameNotFoundException {
        SecureRandom random = new SecureRandom();
        // A new value is made on every run, whereas a device keeps the same ANDROID_ID for an
        // installed app across launches.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, String.format("%016x", random.nextLong()));

        byte[] certificate = new byte[256];
        // The certificate is also new on each run, unlike an installed app, whose signing
        // certificate stays the same.
        random.nextBytes(certificate);
        SigningInfo signing = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(signing).setSignatures(new Signature[]{new Signature(certificate)});
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signingInfo = signing;

        String[] requested = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        for (String name : requested) {
            PermissionInfo info = new PermissionInfo();
            info.name = name;
            shadowOf(app.getPackageManager()).addPermissionInfo(info);
        }
    }

    @Test
    public void play() throws Exception {
        CISApplication.RegistNativeMothod(new INativeMethod() {
            @Override
            public void SendMessage(String target, String method, String msgJson) {
                System.out.println("  <= " + target + "." + method + " " + msgJson);
            }
        });
        giveDevice(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(CISActivity.class).setup();

        for (String line : Files.readAllLines(Paths.get(System.getProperty("session")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            String[] step = line.split(" ", 2);
            String arg = step.length > 1 ? step[1] : "";
            // Each step runs on the main looper's thread, while Unity calls into Java from its own
            // game thread, so work posted to the main looper runs only at the idle below.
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
