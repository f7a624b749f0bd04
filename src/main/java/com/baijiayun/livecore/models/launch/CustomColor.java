/*
 * Declares no fields, so Gson fills an instance with nothing from its JSON.
 */
package com.baijiayun.livecore.models.launch;

public class CustomColor {
}
