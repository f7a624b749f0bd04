package com.baijiayun.livecore.models;

import com.google.gson.JsonObject;

/**
 * The data of a web API answer, as it came.
 */
public class LPShortResult {

    public JsonObject data;
}
