/*
 * Signal payload with no fields; only its packet type carries meaning.
 */
package com.gartafen.reveal.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ExportProgressPayload()
        implements CustomPacketPayload {
    public static final Type<ExportProgressPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("reveal", "export_progress"));
    /**
     * StreamCodec.unit writes no bytes and decodes to this one instance; because a record with no
     * components equals every other instance, any ExportProgressPayload passes the unit codec's
     * equality check when encoding.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ExportProgressPayload> STREAM_CODEC = StreamCodec.unit(new ExportProgressPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
