/*
 * Callback receiving a severity level, message and exception for each log entry.
 */
package com.garleno.sdk.nativeads.listener;

public interface LogListener {
    void log(LogLevel logLevel, String s, Exception e);
}
