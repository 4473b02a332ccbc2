/*
 * Tests SignalsReceiver under Robolectric by giving it handlers that record each call's arguments
 * into two lists. Each test drives a test hook or the real request, drains the main looper, then
 * checks which list got entries and what they hold. Each test builds its own receiver, and
 * asserting on one list while the other stays empty shows that exactly one kind of answer arrived.
 */
package com.prirarix.plugins.signalsreceiverplugin;

import static com.google.android.play.agesignals.model.AgeSignalsErrorCode.NETWORK_ERROR;
import static com.google.android.play.agesignals.model.AgeSignalsErrorCode.PLAY_STORE_NOT_FOUND;
import static com.google.android.play.agesignals.model.AgeSignalsVerificationStatus.SUPERVISED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.play.agesignals.AgeSignalsException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignalsReceiverTest {
    /**
     * Each inner list holds one handler call's arguments in order. JUnit makes a new test instance
     * per test, so both lists start empty each time.
     */
    private final List<List<Object>> results = new ArrayList<>();
    private final List<List<Object>> errors = new ArrayList<>();

    /** Built as the game builds it: the application context and two handlers. */
    private SignalsReceiver receiver() {
        return new SignalsReceiver(RuntimeEnvironment.getApplication(),
                (installId, date, status, lower, upper) ->
                        results.add(Arrays.asList(installId, date, status, lower, upper)),
                (exception, code) -> errors.add(Arrays.asList(exception, code)));
    }

    /**
     * Runs the tasks queued on the Robolectric main looper, so answers posted there reach the
     * handlers before the asserts.
     */
    private static void runMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void resultTestReportsTheGivenSignals() {
        receiver().GetSignalsResultTest(1700000000000L, SUPERVISED, 13, 15);
        runMainLooper();

        // The install id is expected as "fake_install_id", while the date, status and age bounds
        // come back exactly as passed in.
        assertEquals(Arrays.asList(Arrays.asList("fake_install_id", 1700000000000L, SUPERVISED, 13, 15)), results);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void exceptionTestReportsTheGivenCode() {
        receiver().GetSignalsExceptionTest(NETWORK_ERROR);
        runMainLooper();

        // The reported message is compared with the toString of an exception built from the same
        // code.
        assertEquals(Arrays.asList(Arrays.asList(new AgeSignalsException(NETWORK_ERROR).toString(), NETWORK_ERROR)), errors);
        assertTrue(results.isEmpty());
    }

    @Test
    public void getSignalsReportsTheLibrarysErrorWithoutPlayStore() {
        // The Robolectric device has no Play Store, so the real request ends in that library
        // error; only the code is checked.
        receiver().GetSignals();
        runMainLooper();

        assertEquals(1, errors.size());
        assertEquals(PLAY_STORE_NOT_FOUND, errors.get(0).get(1));
        assertTrue(results.isEmpty());
    }

    @Test
    public void answersWithoutHandlersAreDropped() {
        // There is no assertion: the test passes as long as neither the calls nor the looper throw
        // when both handlers are null.
        SignalsReceiver receiver = new SignalsReceiver(RuntimeEnvironment.getApplication(), null, null);
        receiver.GetSignalsResultTest(0, SUPERVISED, 13, 15);
        receiver.GetSignalsExceptionTest(NETWORK_ERROR);
        runMainLooper();
    }
}
