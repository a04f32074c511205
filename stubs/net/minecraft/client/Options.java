// Stand-in for Minecraft 1.21.1's Options (not the real class): only the inventory key binding (E).
package net.minecraft.client;

public class Options {
    public final KeyMapping keyInventory = new KeyMapping(69);
}
