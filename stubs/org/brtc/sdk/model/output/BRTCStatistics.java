/*
 * Stand-in for the BRTC RTC SDK (outside code that cannot be had): one statistics tick, worked
 * out from what is published and subscribed. See BRTC.java.
 */
package org.brtc.sdk.model.output;

import java.util.ArrayList;

public class BRTCStatistics {

    public ArrayList<BRTCLocalStatistics> localArray = new ArrayList<>();
    public ArrayList<BRTCRemoteStatistics> remoteArray = new ArrayList<>();
    public float upLoss;
    public float downLoss;

    public static class BRTCLocalStatistics {
        public int width;
        public int height;
        public int frameRate;
        public int videoBitrate;
        public int audioBitrate;
    }

    public static class BRTCRemoteStatistics {
        public String userId;
        public int width;
        public int height;
        public int frameRate;
        public int videoBitrate;
        public int audioBitrate;
        public float finalLoss;
    }
}
