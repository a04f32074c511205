/*
 * Carries one story entry from server to client so the client can open its page-reading screen:
 * from flattens a StoryEntry into an id, a title and a list of pages, each page an image string
 * plus its text lines. The hand-written STREAM_CODEC writes these fields in a fixed order and
 * decode reads them back in the same order, so a change to either method must be mirrored in the
 * other. TYPE names the id under which the network registers this codec.
 */
package com.gartafen.reveal.network;

import com.gartafen.reveal.data.StoryEntry;
import com.gartafen.reveal.data.StoryPageData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

//给客户端的页面内容：进入页内容界面
public record OpenStoryPayload(String id, String title, List<PagePayload> pages) implements CustomPacketPayload {
    public static final Type<OpenStoryPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("reveal", "open_story"));
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenStoryPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public void encode(RegistryFriendlyByteBuf buffer, OpenStoryPayload payload) {
            ByteBufCodecs.STRING_UTF8.encode(buffer, payload.id());
            ByteBufCodecs.STRING_UTF8.encode(buffer, payload.title());
            // Each list is prefixed by its size as a var-int so decode knows how many items
            // follow; for two pages with three and zero lines the stream is id, title, 2, image,
            // 3, three lines, image, 0.
            ByteBufCodecs.VAR_INT.encode(buffer, payload.pages().size());
            for (PagePayload page : payload.pages()) {
                ByteBufCodecs.STRING_UTF8.encode(buffer, page.image());
                ByteBufCodecs.VAR_INT.encode(buffer, page.lines().size());
                for (String line : page.lines()) {
                    ByteBufCodecs.STRING_UTF8.encode(buffer, line);
                }
            }
        }

        @Override
        public OpenStoryPayload decode(RegistryFriendlyByteBuf buffer) {
            String id = ByteBufCodecs.STRING_UTF8.decode(buffer);
            String title = ByteBufCodecs.STRING_UTF8.decode(buffer);
            int pageCount = ByteBufCodecs.VAR_INT.decode(buffer);
            // A negative count read here makes the ArrayList constructor throw
            // IllegalArgumentException, so malformed input fails the decode.
            List<PagePayload> pages = new ArrayList<>(pageCount);
            for (int index = 0; index < pageCount; index++) {
                String image = ByteBufCodecs.STRING_UTF8.decode(buffer);
                int lineCount = ByteBufCodecs.VAR_INT.decode(buffer);
                List<String> lines = new ArrayList<>(lineCount);
                for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
                    lines.add(ByteBufCodecs.STRING_UTF8.decode(buffer));
                }
                pages.add(new PagePayload(image, lines));
            }
            return new OpenStoryPayload(id, title, pages);
        }
    };

    public static OpenStoryPayload from(StoryEntry entry) {
        List<PagePayload> pages = new ArrayList<>();
        // A page without an image is sent as an empty string, because the codec writes a plain
        // string for every page.
        for (StoryPageData page : entry.pages()) {
            //页面内容文本段落
            pages.add(new PagePayload(page.image().orElse(""), page.text()));
        }
        return new OpenStoryPayload(entry.id(), entry.title(), pages);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public record PagePayload(String image, List<String> lines) {
    }
}
