/*
 * Severity levels passed to LogListener, ordered from most verbose to most severe.
 */
package com.garleno.sdk.nativeads.listener;

public enum LogLevel {
    TRACE, DEBUG, INFO, WARN, ERROR
}
