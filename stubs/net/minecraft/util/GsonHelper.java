// Stand-in for Minecraft 1.21.1's GsonHelper (not the real class): typed JSON member reads.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
    private GsonHelper() {
    }

    /**
     * Missing members here throw the same "Expected ..." message as wrong types, while the library
     * helper reports them as "Missing ...".
     */
    public static String getAsString(JsonObject object, String key) {
        JsonElement element = object.get(key);
        if (element == null || !element.isJsonPrimitive()) {
            throw new JsonSyntaxException("Expected " + key + " to be a string");
        }
        return element.getAsString();
    }

    public static int getAsInt(JsonObject object, String key, int fallback) {
        JsonElement element = object.get(key);
        if (element == null) {
            return fallback;
        }
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw new JsonSyntaxException("Expected " + key + " to be an int");
        }
        return element.getAsInt();
    }

    public static JsonArray getAsJsonArray(JsonObject object, String key) {
        JsonElement element = object.get(key);
        if (element == null || !element.isJsonArray()) {
            throw new JsonSyntaxException("Expected " + key + " to be a JsonArray");
        }
        return element.getAsJsonArray();
    }
}
