/*
 * Has no annotation, so by default Gson reads the flag under its field name.
 */
package com.baijiayun.livecore.models.launch;

public class LPFeatureConfig {

    public boolean enableCloudRecord;
}
