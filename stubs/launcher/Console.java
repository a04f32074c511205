// Part of the stand-in host (not Minecraft): the console launcher. Boots the mod in run/ and reads one line at a time.
package launcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public final class Console {
    private Console() {
    }

    public static void main(String[] args) throws IOException {
        Host host = Host.boot(Path.of(args.length > 0 ? args[0] : "run"));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        System.out.print("> ");
        System.out.flush();
        for (String line = input.readLine(); line != null && !line.trim().equals("quit"); line = input.readLine()) {
            host.run(line);
            System.out.print("> ");
            System.out.flush();
        }
    }
}
