// Stand-in for Minecraft 1.21.1's I18n (not the real class): asks the Component stand-in's language table.
package net.minecraft.client.resources.language;

import net.minecraft.network.chat.Component;

public final class I18n {
    private I18n() {
    }

    public static boolean exists(String key) {
        return !Component.translatable(key).getString().equals(key);
    }

    public static String get(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }
}
