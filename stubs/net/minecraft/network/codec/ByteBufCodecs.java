// Stand-in for Minecraft 1.21.1's ByteBufCodecs (not the real interface): VarInt, VarLong, UTF-8 and boolean codecs.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        @Override
        public void encode(ByteBuf buf, Integer value) {
            writeVarLong(buf, value & 0xFFFFFFFFL);
        }

        @Override
        public Integer decode(ByteBuf buf) {
            return (int) readVarLong(buf, 5);
        }
    };

    StreamCodec<ByteBuf, Long> VAR_LONG = new StreamCodec<>() {
        @Override
        public void encode(ByteBuf buf, Long value) {
            writeVarLong(buf, value);
        }

        @Override
        public Long decode(ByteBuf buf) {
            return readVarLong(buf, 10);
        }
    };

    StreamCodec<ByteBuf, Boolean> BOOL = new StreamCodec<>() {
        @Override
        public void encode(ByteBuf buf, Boolean value) {
            buf.writeBoolean(value);
        }

        @Override
        public Boolean decode(ByteBuf buf) {
            return buf.readBoolean();
        }
    };

    StreamCodec<ByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        @Override
        public void encode(ByteBuf buf, String value) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            VAR_INT.encode(buf, bytes.length);
            buf.writeBytes(bytes);
        }

        @Override
        public String decode(ByteBuf buf) {
            int length = VAR_INT.decode(buf);
            // Only the readable bytes limit the length here, and a bad length throws
            // IllegalStateException. Minecraft's STRING_UTF8 also caps strings at 32767 characters
            // on write and read, and throws Netty's EncoderException or DecoderException.
            if (length < 0 || length > buf.readableBytes()) {
                throw new IllegalStateException("Bad string length " + length);
            }
            byte[] bytes = new byte[length];
            buf.readBytes(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }
    };

    private static void writeVarLong(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
    }

    private static long readVarLong(ByteBuf buf, int maxBytes) {
        long value = 0;
        for (int i = 0; i < maxBytes; i++) {
            byte next = buf.readByte();
            value |= (long) (next & 0x7F) << (7 * i);
            if ((next & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }
}
