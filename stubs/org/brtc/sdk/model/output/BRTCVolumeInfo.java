/*
 * Stand-in for the BRTC RTC SDK (outside code that cannot be had): a user's voice volume. The
 * stand-in carries no media, so it reports none. See BRTC.java.
 */
package org.brtc.sdk.model.output;

public class BRTCVolumeInfo {
}
