// Stand-in for NeoForge 21.1's FMLPaths (not the real enum): the config folder of the game directory (run/ unless
// the host says otherwise).
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config");

    private static Path gameDir = Path.of("run");
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public static void loadAbsolutePaths(Path root) {
        gameDir = root.toAbsolutePath();
    }

    public Path get() {
        try {
            return Files.createDirectories(gameDir.resolve(relative));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
