/*
 * No-op LogListener that silently discards every log call.
 */
package com.garleno.sdk.nativeads.listener;

public class DefaultLogListener implements LogListener {
    @Override
    public void log(LogLevel logLevel, String s, Exception e) {
        // Do nothing
    }
}
