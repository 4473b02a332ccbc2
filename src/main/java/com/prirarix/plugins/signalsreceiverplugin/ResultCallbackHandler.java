package com.prirarix.plugins.signalsreceiverplugin;

/**
 * Receives the age signals that SignalsReceiver gets. The Unity game implements it.
 */
public interface ResultCallbackHandler {
    void onResultReceived(String installId, long mostRecentApprovalDate, int userStatus, int ageLower, int ageUpper);
}
