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
final class TestHost {
    private TestHost() {
    }

    static Host boot(Path gameDir) {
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
        return host.render().stream().anyMatch(entry -> entry.kind().equals("text") && entry.text().contains(text));
    }
}
