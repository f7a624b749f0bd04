/*
 * Stand-in for the BRTC RTC SDK (outside code that cannot be had): the room joined. See BRTC.java.
 */
package org.brtc.sdk.model.output;

public class BRTCRoomInfo {
}
