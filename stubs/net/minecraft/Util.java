// Stand-in for Minecraft 1.21.1's Util (not the real class): only the millisecond clock used by widget animations.
package net.minecraft;

public final class Util {
    private Util() {
    }

    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}
