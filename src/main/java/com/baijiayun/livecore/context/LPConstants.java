package com.baijiayun.livecore.context;

import com.google.gson.annotations.SerializedName;

/**
 * Constants and enums of the room. Enums read from the servers carry their wire value in
 * {@link SerializedName}.
 */
public class LPConstants {

    /**
     * The web host of each deploy type, indexed by {@link LPDeployType#getType()}.
     */
    public static final String[] HOSTS_WEB = {
            "http://127.0.0.1:8090/",
            "http://127.0.0.1:8090/",
            "http://127.0.0.1:8090/"
    };

    public enum LPDeployType {
        Test(0), Beta(1), Product(2);

        private final int type;

        LPDeployType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum LPUserType {
        @SerializedName("0") Student(0),
        @SerializedName("1") Teacher(1),
        @SerializedName("2") Assistant(2),
        @SerializedName("3") Visitor(3);

        private final int type;

        LPUserType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public static LPUserType from(int type) {
            for (LPUserType userType : values()) {
                if (userType.type == type) {
                    return userType;
                }
            }
            return null;
        }
    }

    /**
     * The kind of client a login comes from.
     */
    public enum LPEndType {
        @SerializedName("0") PC(0),
        @SerializedName("1") Android(1),
        @SerializedName("2") iOS(2),
        @SerializedName("3") Web(3);

        private final int type;

        LPEndType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum LPForbidChatType {
        TYPE_GROUP
    }

    public enum LPResolutionType {
        LOW, _360, HIGH, _720, _1080
    }

    public enum SmallClassTemplateType {
        @SerializedName("0") DEFAULT,
        @SerializedName("1") ONEONONE
    }

    public enum LPRoomType {
        @SerializedName("1") Multi,
        @SerializedName("2") NewSmallGroup
    }

    public enum LPMediaType {
    }

    public enum TemplateType {
    }

    public enum CloudRecordStatus {
    }

    public enum RoomLayoutMode {
    }

    public enum LPDualTeacherInteractionEffect {
    }

    public enum ComponentType {
        Responder
    }
}
