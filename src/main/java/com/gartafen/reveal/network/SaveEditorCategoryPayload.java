/*
 * Carries the fields of one save-editor category over the network as a custom packet. A
 * hand-written codec writes seven values to a registry-aware buffer, and reads them back into a
 * new record. The buffer holds no field names, so encode and decode must handle the fields in
 * exactly the same order. Adding, removing or reordering a field means changing both halves
 * together.
 */
package com.gartafen.reveal.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SaveEditorCategoryPayload(String id, String displayName, String icon, String strategy,
                                        boolean hidden, int initialUnlocked,
                                        int experienceReward) implements CustomPacketPayload {

    /**
     * This id, reveal:save_editor_category, is how the packet is matched to its codec on both
     * sides. type() returns this same instance.
     */
    public static final Type<SaveEditorCategoryPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("reveal", "save_editor_category"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SaveEditorCategoryPayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public void encode(RegistryFriendlyByteBuf buf, SaveEditorCategoryPayload value) {
                    ByteBufCodecs.STRING_UTF8.encode(buf, value.id());
                    ByteBufCodecs.STRING_UTF8.encode(buf, value.displayName());
                    ByteBufCodecs.STRING_UTF8.encode(buf, value.icon());
                    ByteBufCodecs.STRING_UTF8.encode(buf, value.strategy());
                    // The flag goes out as a VarInt instead of a boolean, so 1 or 0 each take one
                    // byte. Decode maps any nonzero value back to true.
                    ByteBufCodecs.VAR_INT.encode(buf, value.hidden() ? 1 : 0);
                    // VarInt writes small non-negative numbers in fewer bytes; a negative count or
                    // reward always takes five bytes.
                    ByteBufCodecs.VAR_INT.encode(buf, value.initialUnlocked());
                    ByteBufCodecs.VAR_INT.encode(buf, value.experienceReward());
                }

                @Override
                public SaveEditorCategoryPayload decode(RegistryFriendlyByteBuf buf) {
                    // The constructor arguments are evaluated left to right, so the four strings
                    // and three ints are read in the same order encode wrote them.
                    return new SaveEditorCategoryPayload(
                            ByteBufCodecs.STRING_UTF8.decode(buf),
                            ByteBufCodecs.STRING_UTF8.decode(buf),
                            ByteBufCodecs.STRING_UTF8.decode(buf),
                            ByteBufCodecs.STRING_UTF8.decode(buf),
                            ByteBufCodecs.VAR_INT.decode(buf) != 0,
                            ByteBufCodecs.VAR_INT.decode(buf),
                            ByteBufCodecs.VAR_INT.decode(buf)
                    );
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
