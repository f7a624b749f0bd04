/*
 * Pairs a type string with a value string. The nested InterfaceType enum maps its constants to the
 * strings "1" and "2": getType gives the string for a constant, and from gives the constant for a
 * string.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPDualTeacherStarChangeModel {

    @SerializedName("type")
    public String type;
    @SerializedName("value")
    public String value;

    public LPDualTeacherStarChangeModel(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public enum InterfaceType {
        VideoWall("1"),
        Blackboard("2");

        private final String type;

        InterfaceType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        /**
         * A linear scan over values(). It returns null for an unknown string, and also for null,
         * since a constant's string never equals null: from("2") gives Blackboard, while from("3")
         * gives null.
         */
        public static InterfaceType from(String type) {
            for (InterfaceType interfaceType : values()) {
                if (interfaceType.type.equals(type)) {
                    return interfaceType;
                }
            }
            return null;
        }
    }
}
