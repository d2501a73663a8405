package com.ss.union.login.sdk.entity.constant;

/**
 * How a user logged in: getValue() is what is stored and sent, getName() is what events show.
 */
public enum LoginType {
    /**
     * Only the guest type differs: the value "guest" is stored and sent, the name "visitor" is
     * logged.
     */
    LOGIN_TYPE_GUEST("guest", "visitor"),
    LOGIN_TYPE_PHONE("phone", "phone"),
    LOGIN_TYPE_CLOUD_PHONE("cloud_phone", "cloud_phone"),
    LOGIN_TYPE_DY("douyin", "douyin"),
    LOGIN_TYPE_TT("toutiao", "toutiao");

    private final String value;
    private final String name;

    LoginType(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    /**
     * This is the event name, not Enum.name(), which would give "LOGIN_TYPE_GUEST".
     */
    public String getName() {
        return name;
    }

    /** The type stored under this value, or null. */
    public static LoginType fromValue(String value) {
        // A null or unknown value matches no type and gives null.
        for (LoginType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
