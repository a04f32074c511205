/*
 * Client-to-server request carrying one flag that chooses which screen the server opens:
 * RevealNetwork's handler calls IndexBookItem.openCodex when revealScreen is true and openIndex
 * when it is false. The codec writes and reads that flag as a single boolean, so there are no
 * other fields to keep in step.
 */
package com.gartafen.reveal.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RequestOpenInterfacePayload(boolean revealScreen) implements CustomPacketPayload {
    public static final Type<RequestOpenInterfacePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("reveal", "request_open_interface"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestOpenInterfacePayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public void encode(RegistryFriendlyByteBuf buffer, RequestOpenInterfacePayload payload) {
            ByteBufCodecs.BOOL.encode(buffer, payload.revealScreen());
        }

        @Override
        public RequestOpenInterfacePayload decode(RegistryFriendlyByteBuf buffer) {
            return new RequestOpenInterfacePayload(ByteBufCodecs.BOOL.decode(buffer));
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
