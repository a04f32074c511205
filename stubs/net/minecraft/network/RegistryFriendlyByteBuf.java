// Stand-in for Minecraft 1.21.1's RegistryFriendlyByteBuf (not the real class): the buffer payloads are encoded into.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
