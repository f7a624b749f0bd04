/*
 * Holds the room's shared constants and enums in a single class that is never instantiated for its
 * state. Enums marked with SerializedName let Gson map wire strings to constants, for example "1"
 * to Teacher. Enums with an int field also keep a number for code to use. LPUserType.from turns
 * that number back into a constant.
 */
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

    /**
     * Here each type equals the ordinal, 0 to 2, so getType always indexes inside the three-entry
     * HOSTS_WEB array; a new constant needs a matching host entry.
     */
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
        /**
         * Each wire string matches the int it carries, so Gson's "2" and from(2) both give
         * Assistant.
         */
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

        /**
         * Scans the four constants in order and returns null for any number without a match, so
         * callers must handle null: from(3) gives Visitor, from(7) gives null.
         */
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

    public enum MessageType {
        @SerializedName("text") Text,
        @SerializedName("image") Image
    }

    /**
     * typeValue does not follow declaration order: _360 carries 4 although it sits between LOW (0)
     * and HIGH (1), and heights run 240, 360, 480, 720, 1080. Compare or persist by getTypeValue
     * or getResolutionHeight, never by ordinal or position.
     */
    public enum LPResolutionType {
        LOW(0, 240), _360(4, 360), HIGH(1, 480), _720(2, 720), _1080(3, 1080);

        private final int typeValue;
        private final int resolutionHeight;

        LPResolutionType(int typeValue, int resolutionHeight) {
            this.typeValue = typeValue;
            this.resolutionHeight = resolutionHeight;
        }

        public int getTypeValue() {
            return typeValue;
        }

        public int getResolutionHeight() {
            return resolutionHeight;
        }
    }

    public enum VideoDefinition {
        _720P
    }

    public enum LPAspectRatio {
        Fit, Fill
    }

    public enum VoiceType {
        VOICE_CALL, VOICE_MEDIA
    }

    public enum MediaState {
        @SerializedName("0") Normal,
        @SerializedName("1") PermissionDeny
    }

    public enum SmallClassTemplateType {
        @SerializedName("0") DEFAULT,
        @SerializedName("1") ONEONONE
    }

    /**
     * Wire values start at 1, not 0, so each ordinal is one less than its serialized value, for
     * example NewSmallGroup is ordinal 1 but "2".
     */
    public enum LPRoomType {
        @SerializedName("1") Multi,
        @SerializedName("2") NewSmallGroup,
        @SerializedName("3") StudyRoom
    }

    /** The study room's mode: self study and discussion show the seats as a gallery, tutoring a row beside the board. */
    public enum StudyRoomMode {
        @SerializedName("0") SelfStudy(true),
        @SerializedName("1") Discuss(true),
        @SerializedName("2") Tutor(false);

        private final boolean galleryLayout;

        StudyRoomMode(boolean galleryLayout) {
            this.galleryLayout = galleryLayout;
        }

        public boolean isGalleryLayout() {
            return galleryLayout;
        }
    }

    public enum ShapeType {
        Doodle, Arrow, DoubleArrow, StraightLine, Rect, RectSolid, Oval, OvalSolid,
        Triangle, TriangleSolid, Text, Bitmap, Point, Mouse
    }

    public enum LPMediaType {
        @SerializedName("0") Video,
        @SerializedName("1") Audio
    }

    public enum TemplateType {
    }

    public enum CloudRecordStatus {
        @SerializedName("0") Stop,
        @SerializedName("1") Start,
        @SerializedName("2") Pause
    }

    public enum RoomLayoutMode {
        @SerializedName("0") Normal,
        @SerializedName("1") Gallery
    }

    public enum LPDualTeacherInteractionEffect {
        @SerializedName("like") Like,
        @SerializedName("flower") Flower
    }

    public enum ComponentType {
        Responder
    }
}
