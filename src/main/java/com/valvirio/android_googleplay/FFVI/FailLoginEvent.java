/*
 * Callback a manager runs when sign-in, silent sign-in, logout or revoke fails.
 */
package com.valvirio.android_googleplay.FFVI;

interface FailLoginEvent {
    void event();
}
