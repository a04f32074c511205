package com.gartafen.reveal;

import java.nio.file.Path;
import java.util.List;

import launcher.Host;
import launcher.Out;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Boots the mod on the stand-in host, as the console launcher does, and reads back what a player would see. */
public final class TestHost {
    private TestHost() {
    }

    public static Host boot(Path gameDir) {
        Out.echo(false);
        return Host.boot(gameDir);
    }

    static String text(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    /** How many of the item the current player holds in the inventory. */
    static int count(Host host, String itemId) {
        return host.player().getInventory().items.stream()
                .filter(stack -> stack.is(BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId))))
                .mapToInt(ItemStack::getCount).sum();
    }

    /** Clicks the centre of the first item of that id drawn on the open screen. */
    static List<String> clickItem(Host host, String itemId, String modifiers) {
        GuiGraphics.Drawn drawn = host.render().stream()
                .filter(entry -> entry.kind().equals("item") && entry.text().startsWith(itemId))
                .findFirst().orElseThrow(() -> new AssertionError(itemId + " is not drawn"));
        return host.run("click " + (drawn.x() + 8) + " " + (drawn.y() + 8) + " " + modifiers);
    }

    static boolean drawnText(Host host, String text) {
        return texts(host).stream().anyMatch(drawn -> drawn.contains(text));
    }

    static List<String> texts(Host host) {
        return host.render().stream().filter(entry -> entry.kind().equals("text")).map(GuiGraphics.Drawn::text).toList();
    }

    static List<GuiGraphics.Drawn> drawn(Host host, String kind) {
        return host.render().stream().filter(entry -> entry.kind().equals(kind)).toList();
    }

    /** Turns the open index to the page that lists the category, then opens it. */
    static void openCategory(Host host, String displayName) {
        for (int page = 0; page < 5 && !drawnText(host, displayName); page++) {
            host.run("click \"" + text("button.reveal.next_short") + "\"");
        }
        host.run("click \"" + displayName + "\"");
    }

    /** Clicks into the edit box under a label drawn on the open screen. */
    static void clickField(Host host, String label) {
        GuiGraphics.Drawn drawn = host.render().stream().filter(entry -> entry.kind().equals("text") && entry.text().equals(label))
                .findFirst().orElseThrow(() -> new AssertionError(label + " is not drawn"));
        host.run("click " + (drawn.x() + 4) + " " + (drawn.y() + 19));
    }

    /** Clicks into the edit box under the label, clears it and types the value. */
    static void fill(Host host, String label, String value) {
        clickField(host, label);
        for (int i = 0; i < 40; i++) {
            host.run("key backspace");
        }
        host.run("type " + value);
    }

    static void click(Host host, String key) {
        host.run("click \"" + text(key) + "\"");
    }

    /** Logs in as a new player, who starts with only the Index Book, held. */
    static void newPlayer(Host host, String name) {
        host.run("login " + name);
        host.run("hold 0");
    }
}
