// Stand-in for Mojang's InputConstants (not the real class): the GLFW key code the mod names.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_ESCAPE = 256;

    private InputConstants() {
    }
}
