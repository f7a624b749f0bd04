/*
 * Stand-in for the BRTC RTC SDK (outside code that cannot be had): its constants and enums.
 * See BRTC.java.
 */
package org.brtc.sdk;

public class BRTCDef {

    public static final int BRTCVideoStreamTypeBig = 0;
    public static final int BRTCVideoStreamTypeSmall = 1;

    public enum BRTCUserOfflineReason {
        Quit
    }

    public enum BRTCStreamState {
        Inited, Connecting, Failed, Disconnected, Connected, Closed
    }
}
