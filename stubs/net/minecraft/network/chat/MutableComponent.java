// Stand-in for Minecraft 1.21.1's MutableComponent (not the real class): resolves keys from every
// assets/*/lang/en_us.json on the classpath; an unknown key reads as the key itself.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
    private static Map<String, String> language;

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args == null ? new Object[0] : args;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent append(Component component) {
        siblings.add(component);
        return this;
    }

    /**
     * The formatting is ignored and the same component comes back unchanged, while Minecraft's
     * withStyle applies the formatting to the component's style.
     */
    public MutableComponent withStyle(ChatFormatting formatting) {
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(text != null ? text : translate());
        for (Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    /**
     * Here this gives the same plain text as getString, while Minecraft's toString gives a debug
     * form that names the contents, siblings and style.
     */
    @Override
    public String toString() {
        return getString();
    }

    private String translate() {
        String pattern = language().get(key);
        if (pattern == null) {
            return key;
        }
        Matcher matcher = FORMAT.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String value;
            if (matcher.group(2).equals("%")) {
                value = "%";
            } else {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                value = index < args.length ? argument(args[index]) : "";
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    private static String argument(Object arg) {
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    /** The language table, shared with I18n. */
    public static synchronized Map<String, String> language() {
        if (language == null) {
            Map<String, String> table = new HashMap<>();
            for (URL url : launcher.ClassScan.resources("assets", path -> path.endsWith("/lang/en_us.json")).values()) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject object = JsonParser.parseReader(reader).getAsJsonObject();
                    object.entrySet().forEach(entry -> table.put(entry.getKey(), entry.getValue().getAsString()));
                } catch (Exception exception) {
                    throw new IllegalStateException("Bad language file " + url, exception);
                }
            }
            language = table;
        }
        return language;
    }
}
