/*
 * Carries one save-editor entry as a custom network packet. The entry has its owning category,
 * display strings, three integers and a variable list of text lines. The codec writes the fixed
 * fields first, then a line count followed by that many strings. Decode reads them back in the
 * same order and wraps the lines in an unmodifiable list. Any new field must be added at the same
 * position in both encode and decode.
 */
package com.gartafen.reveal.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SaveEditorEntryPayload(String category, String entry, String title, String icon, int weight,
                                     int order, int experienceReward,
                                     List<String> lines) implements CustomPacketPayload {

    public static final Type<SaveEditorEntryPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("reveal", "save_editor_entry"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SaveEditorEntryPayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public void encode(RegistryFriendlyByteBuf buf, SaveEditorEntryPayload value) {
                    ByteBufCodecs.STRING_UTF8.encode(buf, value.category());
                    ByteBufCodecs.STRING_UTF8.encode(buf, value.entry());
                    ByteBufCodecs.STRING_UTF8.encode(buf, value.title());
                    ByteBufCodecs.STRING_UTF8.encode(buf, value.icon());
                    ByteBufCodecs.VAR_INT.encode(buf, value.weight());
                    ByteBufCodecs.VAR_INT.encode(buf, value.order());
                    ByteBufCodecs.VAR_INT.encode(buf, value.experienceReward());
                    // The count prefix is what tells decode where the list ends. For lines ["a",
                    // "b"], encode writes 2, then "a", then "b".
                    ByteBufCodecs.VAR_INT.encode(buf, value.lines().size());
                    for (String line : value.lines()) {
                        ByteBufCodecs.STRING_UTF8.encode(buf, line);
                    }
                }

                @Override
                public SaveEditorEntryPayload decode(RegistryFriendlyByteBuf buf) {
                    String category = ByteBufCodecs.STRING_UTF8.decode(buf);
                    String entry = ByteBufCodecs.STRING_UTF8.decode(buf);
                    String title = ByteBufCodecs.STRING_UTF8.decode(buf);
                    String icon = ByteBufCodecs.STRING_UTF8.decode(buf);
                    int weight = ByteBufCodecs.VAR_INT.decode(buf);
                    int order = ByteBufCodecs.VAR_INT.decode(buf);
                    int experienceReward = ByteBufCodecs.VAR_INT.decode(buf);
                    // The count is read only after the three integers, because that is where
                    // encode wrote it.
                    int lineCount = ByteBufCodecs.VAR_INT.decode(buf);
                    List<String> lines = new ArrayList<>();
                    // A count of zero, or a negative one, skips the loop and yields an empty list.
                    for (int i = 0; i < lineCount; i++) {
                        lines.add(ByteBufCodecs.STRING_UTF8.decode(buf));
                    }
                    // List.copyOf makes the record's list unmodifiable, so code receiving the
                    // decoded entry cannot change its lines.
                    return new SaveEditorEntryPayload(category, entry, title, icon, weight, order,
                            experienceReward, List.copyOf(lines));
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
