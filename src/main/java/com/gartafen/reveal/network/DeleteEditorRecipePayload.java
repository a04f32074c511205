/*
 * Carries one int index as a custom packet payload, sent as a single VarInt.
 */
package com.gartafen.reveal.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record DeleteEditorRecipePayload(int index)
        implements CustomPacketPayload {
    public static final Type<DeleteEditorRecipePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("reveal", "delete_editor_recipe"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DeleteEditorRecipePayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public void encode(RegistryFriendlyByteBuf buf, DeleteEditorRecipePayload value) {
            // VarInt is variable-length: values 0 to 127 take one byte and larger ones take more,
            // while any negative value takes the full five bytes, so small non-negative indexes
            // are the cheap case.
            ByteBufCodecs.VAR_INT.encode(buf, value.index());
        }

        @Override
        public DeleteEditorRecipePayload decode(RegistryFriendlyByteBuf buf) {
            return new DeleteEditorRecipePayload(ByteBufCodecs.VAR_INT.decode(buf));
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
