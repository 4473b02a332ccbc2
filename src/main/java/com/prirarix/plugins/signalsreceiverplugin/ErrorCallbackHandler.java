package com.prirarix.plugins.signalsreceiverplugin;

/**
 * Receives the error that SignalsReceiver gets in place of age signals. The Unity game implements it.
 */
public interface ErrorCallbackHandler {
    void onErrorReceived(String exception, int errorCode);
}
