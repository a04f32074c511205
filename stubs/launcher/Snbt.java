// Part of the stand-in host (not Minecraft): reads the [minecraft:custom_data={...}] part of a give line, in the
// game's text NBT form (strings, whole numbers, lists and compounds).
package launcher;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

final class Snbt {
    private final String text;
    private int at;

    private Snbt(String text) {
        this.text = text;
    }

    static CompoundTag parseComponent(String component) {
        Snbt reader = new Snbt(component);
        reader.expect('[');
        String name = reader.until('=');
        if (!name.equals("custom_data") && !name.equals("minecraft:custom_data")) {
            throw new IllegalArgumentException("Only the custom_data component can be given: " + name);
        }
        reader.expect('=');
        CompoundTag tag = reader.compound();
        reader.expect(']');
        return tag;
    }

    private CompoundTag compound() {
        CompoundTag tag = new CompoundTag();
        expect('{');
        while (peek() != '}') {
            String key = until(':').trim();
            expect(':');
            Object value = value();
            if (value instanceof Tag nested) {
                tag.put(key, nested);
            } else if (value instanceof Long number) {
                tag.putLong(key, number);
            } else if (value instanceof Boolean flag) {
                tag.putBoolean(key, flag);
            } else {
                tag.putInt(key, (Integer) value);
            }
            if (peek() == ',') {
                at++;
            }
        }
        expect('}');
        return tag;
    }

    private Object value() {
        char next = peek();
        if (next == '{') {
            return compound();
        }
        if (next == '[') {
            at++;
            ListTag list = new ListTag();
            while (peek() != ']') {
                list.add((Tag) value());
                if (peek() == ',') {
                    at++;
                }
            }
            expect(']');
            return list;
        }
        if (next == '"') {
            StringBuilder value = new StringBuilder();
            for (at++; text.charAt(at) != '"'; at++) {
                value.append(text.charAt(at) == '\\' ? text.charAt(++at) : text.charAt(at));
            }
            at++;
            return StringTag.valueOf(value.toString());
        }
        // Unlike Minecraft's SNBT reader, a bare word or single-quoted text goes to
        // Integer.parseInt and throws, and only the L and b suffixes are known, so 1.5 or 3d also
        // throw.
        String number = until(',', '}', ']').trim();
        if (number.endsWith("L")) {
            return Long.parseLong(number.substring(0, number.length() - 1));
        }
        if (number.endsWith("b")) {
            // Any b value not starting with 0 becomes true, whereas Minecraft keeps 2b as the byte
            // 2.
            return !number.startsWith("0");
        }
        return Integer.parseInt(number);
    }

    private char peek() {
        while (Character.isWhitespace(text.charAt(at))) {
            at++;
        }
        return text.charAt(at);
    }

    private void expect(char expected) {
        if (peek() != expected) {
            throw new IllegalArgumentException("Expected '" + expected + "' at " + at + " in " + text);
        }
        at++;
    }

    private String until(char... stops) {
        int start = at;
        while (new String(stops).indexOf(text.charAt(at)) < 0) {
            at++;
        }
        return text.substring(start, at);
    }
}
