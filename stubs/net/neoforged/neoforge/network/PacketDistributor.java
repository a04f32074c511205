// Stand-in for NeoForge 21.1's PacketDistributor (not the real class): each payload is encoded with its registered
// STREAM_CODEC into a buffer, decoded, and handed to its handler on the other side, in order.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // Unlike NeoForge, which sends the payload to any given player's connection, this stub
        // drops it silently unless that player is the local client player.
        if (!player.isClientPlayer()) {
            return;
        }
        Player receiver = Minecraft.getInstance().player;
        deliver(payload, false, receiver);
        for (CustomPacketPayload next : payloads) {
            deliver(next, false, receiver);
        }
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer player = Minecraft.getInstance().player.serverPlayer();
        deliver(payload, true, player);
        for (CustomPacketPayload next : payloads) {
            deliver(next, true, player);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(T payload, boolean toServer, Player receiver) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.registration(payload.type().id());
        if (registration == null || registration.toServer() != toServer) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to go to the " + (toServer ? "server" : "client"));
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        registration.codec().encode(buf, payload);
        T decoded = registration.codec().decode(buf);
        if (buf.isReadable()) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        }
        IPayloadContext context = () -> receiver;
        // The handler runs at once on the calling thread, with the decoded copy, where NeoForge
        // handles payloads only after they arrive over the connection.
        registration.handler().handle(decoded, context);
    }
}
