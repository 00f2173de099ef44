/*
 * Callback given the signed-in account name, or an empty string after logout or revoke.
 */
package com.valvirio.android_googleplay.FFVI;

interface SuccessLoginEvent {
    void event(String accountName);
}
