/*
 * Carries a category id and an entry id as a custom packet payload, written as two consecutive
 * UTF-8 strings.
 */
package com.gartafen.reveal.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record DeleteEditorEntryPayload(String category, String entry)
        implements CustomPacketPayload {
    public static final Type<DeleteEditorEntryPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("reveal", "delete_editor_entry"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DeleteEditorEntryPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public void encode(RegistryFriendlyByteBuf buf, DeleteEditorEntryPayload value) {
            ByteBufCodecs.STRING_UTF8.encode(buf, value.category());
            ByteBufCodecs.STRING_UTF8.encode(buf, value.entry());
        }

        @Override
        public DeleteEditorEntryPayload decode(RegistryFriendlyByteBuf buf) {
            // Java evaluates constructor arguments left to right, so the first decode call yields
            // category and the second yields entry, matching the order encode writes them;
            // swapping the arguments would swap the two ids silently.
            return new DeleteEditorEntryPayload(ByteBufCodecs.STRING_UTF8.decode(buf), ByteBufCodecs.STRING_UTF8.decode(buf));
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
