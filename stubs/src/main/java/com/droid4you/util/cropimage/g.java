package com.droid4you.util.cropimage;

/**
 * Stand-in for the listener type `g` of the CropImage library (com.droid4you.util.cropimage), which
 * is not served. The app only holds and passes it (AutoResizeTextView's resize listener, the
 * executor hooks of util/MonitoredExecutor and TaskDurationLogger) and calls none of its members.
 */
public interface g {
}
