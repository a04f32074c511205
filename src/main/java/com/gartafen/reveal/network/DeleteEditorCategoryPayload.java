/*
 * Carries one category id as a custom packet payload, written and read as a single UTF-8 string by
 * the hand-written codec below.
 */
package com.gartafen.reveal.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record DeleteEditorCategoryPayload(String id)
        implements CustomPacketPayload {
    public static final Type<DeleteEditorCategoryPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("reveal", "delete_editor_category"));
    /**
     * The id string is the entire wire form, so encode and decode must change together; a field
     * added to only one side would misalign every later read.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DeleteEditorCategoryPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public void encode(RegistryFriendlyByteBuf buf, DeleteEditorCategoryPayload value) {
            ByteBufCodecs.STRING_UTF8.encode(buf, value.id());
        }

        @Override
        public DeleteEditorCategoryPayload decode(RegistryFriendlyByteBuf buf) {
            return new DeleteEditorCategoryPayload(ByteBufCodecs.STRING_UTF8.decode(buf));
        }
    };

    /**
     * Every instance returns the same shared TYPE constant, so all payloads of this record share
     * one packet identity.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
