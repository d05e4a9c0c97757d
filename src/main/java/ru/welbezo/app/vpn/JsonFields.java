package ru.welbezo.app.vpn;

import org.json.JSONObject;

/** Null-tolerant JSON field reads. */
public final class JsonFields {
    private JsonFields() {}

    /** Returns the field as a string, or "" when the object/field is missing or JSON null. */
    public static String str(JSONObject json, String name) {
        if (json == null || name == null || json.isNull(name)) return "";
        String value = json.optString(name, "");
        // A field whose string value is literally "null" also reads as "".
        return "null".equals(value) ? "" : value;
    }
}
