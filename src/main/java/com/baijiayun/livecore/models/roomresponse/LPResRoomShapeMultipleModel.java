/*
 * Declares no fields or methods, so an instance carries no data of its own.
 */
package com.baijiayun.livecore.models.roomresponse;

public class LPResRoomShapeMultipleModel {
}
