// Stand-in for Minecraft 1.21.1's ClientPacketListener (not the real class): the client's connection.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
    private final ClientAdvancements advancements = new ClientAdvancements();

    public ClientAdvancements getAdvancements() {
        return advancements;
    }
}
