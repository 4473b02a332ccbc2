package com.prirarix.plugins.signalsreceiverplugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Stands in for the Unity game, the host that loads this plug-in: builds a SignalsReceiver with
 * two handlers that print what they get, calls the method that -Dcall names with the numbers that
 * follow it, and lets the main looper deliver the answer. Robolectric stands in for the device.
 * Start it with: mvn -q test -Dtest=UnityHostExample -Dcall="GetSignalsResultTest 1700000000000 1 13 15"
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void call() throws Exception {
        SignalsReceiver receiver = new SignalsReceiver(RuntimeEnvironment.getApplication(),
                (installId, mostRecentApprovalDate, userStatus, ageLower, ageUpper) ->
                        System.out.println("onResultReceived " + installId + " " + mostRecentApprovalDate
                                + " " + userStatus + " " + ageLower + " " + ageUpper),
                (exception, errorCode) -> System.out.println("onErrorReceived " + exception + " " + errorCode));

        String[] words = System.getProperty("call", "GetSignals").trim().split("\\s+");
        Method method = null;
        for (Method candidate : SignalsReceiver.class.getMethods()) {
            if (candidate.getName().equals(words[0]) && candidate.getParameterCount() == words.length - 1) {
                method = candidate;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException("SignalsReceiver has no method " + words[0]
                    + " taking " + (words.length - 1) + " numbers");
        }
        Object[] args = new Object[words.length - 1];
        for (int i = 0; i < args.length; i++) {
            args[i] = method.getParameterTypes()[i] == long.class
                    ? (Object) Long.valueOf(words[i + 1]) : Integer.valueOf(words[i + 1]);
        }
        method.invoke(receiver, args);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
