/*
 * Asks the Play age signals API for the user's age status and passes each outcome to one of two
 * handlers, either of which may be null. GetSignals uses a real manager built from the stored
 * context. The two test methods queue a chosen result or exception in a FakeAgeSignalsManager and
 * run the same listener logic without the store. A success with a user status reports its fields,
 * and a success without one reports fixed values. A failure reports the exception's text and code,
 * or fixed values for other exception types. Each outcome goes through ResultCallback or
 * ErrorCallback.
 */
package com.prirarix.plugins.signalsreceiverplugin;

import android.content.Context;

import com.google.android.play.agesignals.AgeSignalsException;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.agesignals.AgeSignalsResult;
import com.google.android.play.agesignals.testing.FakeAgeSignalsManager;

import java.util.Date;

public class SignalsReceiver {
    /**
     * Static, so all instances share one context, and each new receiver replaces it for every
     * other instance.
     */
    private static Context appContext;

    /**
     * Sent with wrongExceptionCode to the error handler when a failure is not an
     * AgeSignalsException.
     */
    String wrongException = "WRONG_EXCEPTION";
    /**
     * Sent as userStatus when a success carries no user status, so a handler can recognise that
     * case by this value.
     */
    int nullResultCode = 1000;
    int wrongExceptionCode = -1000;

    /**
     * Sent as both ageLower and ageUpper in the no-status case.
     */
    int nullResultAge = -1;

    /**
     * Approval date in epoch milliseconds, reported when the result has none or has no status.
     */
    long nullResultMostRecentApprovalDate = 0;

    /**
     * Both handlers may be null, and ResultCallback and ErrorCallback then drop the event.
     */
    ResultCallbackHandler resultCallbackHandler;
    ErrorCallbackHandler errorCallbackHandler;

    public SignalsReceiver(Context context, ResultCallbackHandler resultCallbackHandler, ErrorCallbackHandler errorCallbackHandler)
    {
        // Overwrites the shared static field, not a per-instance one.
        appContext = context;
        this.resultCallbackHandler = resultCallbackHandler;
        this.errorCallbackHandler = errorCallbackHandler;
    }

    /**
     * Returns at once, and the outcome arrives later through one of the listeners below.
     */
    public void GetSignals()
    {
        // A fresh manager is made on each call from the static context, so a receiver must have
        // been constructed first.
        AgeSignalsManager ageSignalsManager = AgeSignalsManagerFactory.create(appContext);
        ageSignalsManager
                .checkAgeSignals(AgeSignalsRequest.builder().build())
                .addOnSuccessListener(
                        ageSignalsResult -> {
                            // Handle successful Play Store response.
                            if(ageSignalsResult.userStatus() != null) {
                                // Starts at the default, so a result with a status but no approval
                                // date still sends a number.
                                long mostRecentApprovalDate = nullResultMostRecentApprovalDate;
                                if (ageSignalsResult.mostRecentApprovalDate() != null) {
                                    // getTime gives milliseconds since the epoch. A date one
                                    // second after the epoch gives 1000.
                                    mostRecentApprovalDate = ageSignalsResult.mostRecentApprovalDate().getTime();
                                }
                                ResultCallback(ageSignalsResult.installId(),
                                        mostRecentApprovalDate,
                                        ageSignalsResult.userStatus(),
                                        ageSignalsResult.ageLower(),
                                        ageSignalsResult.ageUpper());
                            }
                            else
                            {
                                // With no status, this sends a null install id, status 1000 and -1
                                // for both ages.
                                ResultCallback(null,
                                        nullResultMostRecentApprovalDate,
                                        nullResultCode,
                                        nullResultAge,
                                        nullResultAge);
                            }
                        })
                .addOnFailureListener(
                        exception -> {
                            // Handle Play Store exception.
                            if (exception instanceof AgeSignalsException) {
                                AgeSignalsException ase = (AgeSignalsException) exception;
                                // Passes the exception's string form and the API's numeric error
                                // code unchanged.
                                ErrorCallback(ase.toString(),
                                        ase.getErrorCode());
                            }
                            else
                            {
                                // Any other exception type loses its details, and only the fixed
                                // text and -1000 are sent.
                                ErrorCallback(wrongException, wrongExceptionCode);
                            }
                        });
    }


    /**
     * Repeats GetSignals' handling against a fake manager filled with the given values. It does
     * not touch appContext, so it works without a constructed context.
     */
    public void GetSignalsResultTest(long mostRecentApprovalDate, int userStatus, int ageLower, int ageUpper){
        AgeSignalsResult fakeResult =
                AgeSignalsResult.builder()
                        .setMostRecentApprovalDate(new Date(mostRecentApprovalDate))
                        .setUserStatus(userStatus) // fake value for testver
                        .setAgeLower(ageLower) // fake value for testver
                        .setAgeUpper(ageUpper) // fake value for testver
                        .setInstallId("fake_install_id")
                        .build();

        // A new fake on each call, so no queued result carries over between calls.
        FakeAgeSignalsManager ageSignalsManagerFake = new FakeAgeSignalsManager();
        // The fake hands this result to the next checkAgeSignals call below.
        ageSignalsManagerFake.setNextAgeSignalsResult(fakeResult);

         ageSignalsManagerFake
                .checkAgeSignals(AgeSignalsRequest.builder().build())
                .addOnSuccessListener(
                        ageSignalsResult -> {
                            // Handle successful Play Store response.
                            if(ageSignalsResult.userStatus() != null) {
                                long resultMostRecentApprovalDate = nullResultMostRecentApprovalDate;
                                if (ageSignalsResult.mostRecentApprovalDate() != null) {
                                    resultMostRecentApprovalDate = ageSignalsResult.mostRecentApprovalDate().getTime();
                                }
                                ResultCallback(ageSignalsResult.installId(),
                                        resultMostRecentApprovalDate,
                                        ageSignalsResult.userStatus(),
                                        ageSignalsResult.ageLower(),
                                        ageSignalsResult.ageUpper());
                            }
                            else
                            {
                                ResultCallback(null,
                                        nullResultMostRecentApprovalDate,
                                        nullResultCode,
                                        nullResultAge,
                                        nullResultAge);
                            }
                        })
                .addOnFailureListener(
                        exception -> {
                            // Handle Play Store exception.
                            if (exception instanceof AgeSignalsException) {
                                AgeSignalsException ase = (AgeSignalsException) exception;
                                ErrorCallback(ase.toString(),
                                        ase.getErrorCode());
                            }
                            else
                            {
                                ErrorCallback(wrongException, wrongExceptionCode);
                            }
                        });
    }
    /**
     * Queues an exception with the given code, so the failure listener reports that code together
     * with the exception's string.
     */
    public void GetSignalsExceptionTest(int errorCode){
        FakeAgeSignalsManager ageSignalsManagerFake = new FakeAgeSignalsManager();
        ageSignalsManagerFake.setNextAgeSignalsException(new AgeSignalsException(errorCode));

        ageSignalsManagerFake
                .checkAgeSignals(AgeSignalsRequest.builder().build())
                .addOnSuccessListener(
                        ageSignalsResult -> {
                            // Reached only if the fake succeeds anyway, and then sends the same
                            // values as a no-status result.
                            ResultCallback(null,
                                    nullResultMostRecentApprovalDate,
                                    nullResultCode,
                                    nullResultAge,
                                    nullResultAge);
                        })
                .addOnFailureListener(
                        exception -> {
                            // Handle Play Store exception.
                            if (exception instanceof AgeSignalsException) {
                                AgeSignalsException ase = (AgeSignalsException) exception;
                                ErrorCallback(ase.toString(),
                                        ase.getErrorCode());
                            }
                            else
                            {
                                ErrorCallback(wrongException, wrongExceptionCode);
                            }
                        });
    }

    /**
     * Passes the values through without checking them. The ages and status arrive just as the
     * result or defaults gave them.
     */
    void ResultCallback(String installId, long mostRecentApprovalDate, int userStatus, int ageLower, int ageUpper)
    {
        if(resultCallbackHandler != null)
        {
            resultCallbackHandler.onResultReceived(installId,  mostRecentApprovalDate, userStatus, ageLower, ageUpper);
        }
    }
    /**
     * The exception parameter is text, either the exception's string form or the fixed
     * wrongException text.
     */
    void ErrorCallback(String exception, int errorCode)
    {
        if(errorCallbackHandler != null)
        {
            errorCallbackHandler.onErrorReceived(exception, errorCode);
        }
    }
}
