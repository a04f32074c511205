// Part of the stand-in host (not Minecraft): every line the console shows goes through here, and tests read it back.
package launcher;

import java.util.ArrayList;
import java.util.List;

public final class Out {
    private static final List<String> LINES = new ArrayList<>();
    private static boolean echo = true;

    private Out() {
    }

    public static synchronized void line(String line) {
        LINES.add(line);
        if (echo) {
            System.out.println(line);
        }
    }

    /** The lines printed since the last call, which clears them. */
    public static synchronized List<String> take() {
        List<String> lines = List.copyOf(LINES);
        LINES.clear();
        return lines;
    }

    public static void echo(boolean on) {
        echo = on;
    }
}
