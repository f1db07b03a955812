package com.galveno.visual_third.parser.catcher.rcs;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Map;

/**
 * Reads the text to show from the JSON body of an RCS row: the "title", "description" and "text"
 * values anywhere in it, joined by new lines (e.g. a rich card's title and description).
 */
public class RcsParser {

    /** Returns null when the body is not JSON or holds no text. */
    public static String getDisplayText(String bodyJson) {
        try {
            ArrayList<String> texts = new ArrayList<>();
            collect(JsonParser.parseString(bodyJson), texts);
            return texts.isEmpty() ? null : TextUtils.join("\n", texts);
        } catch (Exception e) {
            return null;
        }
    }

    private static void collect(JsonElement element, ArrayList<String> texts) {
        if (element.isJsonArray()) {
            for (JsonElement e : element.getAsJsonArray()) collect(e, texts);
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                String key = entry.getKey();
                JsonElement value = entry.getValue();
                if (value.isJsonPrimitive() && ("title".equals(key) || "description".equals(key) || "text".equals(key))) {
                    texts.add(value.getAsString());
                } else {
                    collect(value, texts);
                }
            }
        }
    }
}
