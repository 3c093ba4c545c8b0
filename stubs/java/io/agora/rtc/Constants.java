/*
 * Stand-in for Agora's Constants (io.agora.rtc), whose served SDK is native Android code: the
 * values the app passes.
 */
package io.agora.rtc;

public class Constants {
    public static final int CHANNEL_PROFILE_COMMUNICATION = 0;
    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;
}
