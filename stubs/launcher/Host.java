// Part of the stand-in host (not NeoForge or Minecraft): boots the mod through its @Mod class in NeoForge's order,
// runs the integrated server and the one client, and plays each console line. Tests boot it the same way.
package launcher;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.advancements.AdvancementNode;
import net.minecraft.advancements.AdvancementTree;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Host {
    private static final Pattern CLICK_TEXT = Pattern.compile("click \"(.*)\"( shift)?");
    private static final Map<String, Integer> KEYS = Map.of("e", 69, "escape", 256, "space", 32, "tab", 258,
            "enter", 257, "backspace", 259, "up", 265, "down", 264, "left", 263, "right", 262);

    /** The player who hosts the world and logs in first; anyone else joins as a guest. */
    private static final String HOST_NAME = "Dev";

    private final MinecraftServer server = new MinecraftServer(ResourceManager.CLASSPATH, HOST_NAME);
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private final List<SimpleJsonResourceReloadListener> reloadListeners;
    private final Map<String, ServerPlayer> known = new HashMap<>();
    private final ClientLevel clientLevel = new ClientLevel(server.overworld());
    private int mouseX = -1;
    private int mouseY = -1;
    private int nextBiomeX;

    private Host() {
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        reloadListeners = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners();
        reload();
    }

    /** Boots the mod with its game directory at gameDir, starts the server and JEI, and logs Dev in. */
    public static Host boot(Path gameDir) {
        FMLPaths.loadAbsolutePaths(gameDir);
        // Always set to CLIENT, so code that checks for a dedicated server never takes that branch
        // here.
        FMLEnvironment.dist = Dist.CLIENT;
        IEventBus modBus = BusBuilder.builder().build();
        constructMod(modBus);
        // Only these three mod-bus events are posted. NeoForge also fires setup events such as
        // FMLCommonSetupEvent and FMLClientSetupEvent, so listeners for those never run under this
        // host.
        modBus.post(new RegisterEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterMenuScreensEvent());
        Host host = new Host();
        JeiHost.boot();
        host.login(HOST_NAME);
        return host;
    }

    private static void constructMod(IEventBus modBus) {
        for (Class<?> type : ClassScan.annotated(Mod.class)) {
            if (!type.getAnnotation(Mod.class).value().equals("reveal")) {
                continue;
            }
            try {
                Constructor<?> constructor = type.getConstructors()[0];
                Object[] args = new Object[constructor.getParameterCount()];
                for (int i = 0; i < args.length; i++) {
                    Class<?> parameter = constructor.getParameterTypes()[i];
                    // Only IEventBus and Dist parameters get values. Any other parameter, such as
                    // the ModContainer that NeoForge can also inject, gets null, and only the
                    // first public constructor is tried.
                    args[i] = parameter == IEventBus.class ? modBus : parameter == Dist.class ? Dist.CLIENT : null;
                }
                constructor.newInstance(args);
                return;
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Failed to construct mod " + type.getName(), exception);
            }
        }
        throw new IllegalStateException("No class annotated @Mod(\"reveal\") on the classpath");
    }

    public MinecraftServer server() {
        return server;
    }

    /** The server side of the player the client plays as. */
    public ServerPlayer player() {
        return Minecraft.getInstance().player.serverPlayer();
    }

    /** Plays one console line and returns what it printed. */
    public List<String> run(String line) {
        Out.take();
        try {
            play(line.trim());
        } catch (RuntimeException exception) {
            Out.line("[error] " + exception);
        }
        return Out.take();
    }

    private void play(String line) {
        String[] words = line.split(" +");
        switch (words[0]) {
            case "" -> {
            }
            case "op", "deop" -> {
                // op grants level 2, whereas a vanilla server's default op-permission-level is 4.
                player().setPermissionLevel(words[0].equals("op") ? 2 : 0);
                Out.line(words[0].equals("op") ? "Made " + name() + " a server operator" : "Made " + name() + " no longer a server operator");
            }
            case "creative" -> {
                player().getAbilities().instabuild = words.length > 1 && words[1].equals("on");
                Out.line("Creative mode " + (player().getAbilities().instabuild ? "on" : "off"));
            }
            case "give" -> {
                String[] item = line.substring(5).trim().split(" (?=\\d+$)");
                give(item[0], item.length > 1 ? Integer.parseInt(item[1]) : 1);
            }
            case "hold" -> {
                player().getInventory().selected = Math.max(0, Math.min(8, Integer.parseInt(words[1])));
                Out.line("Holding slot " + player().getInventory().selected + ": " + describe(player().getMainHandItem()));
            }
            case "inv" -> inventory();
            case "use" -> use(words.length > 1 && words[1].equals("sneak"));
            case "kill" -> kill(id(words[1]));
            case "advancement" -> advancement(id(words[1]));
            case "biome" -> biome(id(words[1]));
            case "login" -> login(words[1]);
            case "relog" -> relog();
            case "reload" -> {
                reload();
                Out.line("Reloaded the server's data");
            }
            case "tabs" -> tabs();
            case "jei" -> {
                if (words.length > 2 && words[1].equals("transfer")) {
                    JeiHost.transfer(Integer.parseInt(words[2]));
                } else {
                    JeiHost.printCategories();
                }
            }
            case "screen" -> printScreen();
            case "click" -> click(line);
            case "hover" -> {
                mouseX = Integer.parseInt(words[1]);
                mouseY = Integer.parseInt(words[2]);
                withScreen(screen -> screen.mouseMoved(mouseX, mouseY));
            }
            case "scroll" -> withScreen(screen -> screen.mouseScrolled(Integer.parseInt(words[1]), Integer.parseInt(words[2]), 0, Double.parseDouble(words[3])));
            case "key" -> key(words[1], words.length > 2 && words[2].equals("shift"));
            case "type" -> withScreen(screen -> line.substring(5).chars().forEach(c -> screen.charTyped((char) c, 0)));
            default -> {
                if (line.startsWith("/")) {
                    command(line.substring(1));
                } else {
                    Out.line("Unknown line: " + line + " (see the README for the lines the console takes)");
                }
            }
        }
    }

    private String name() {
        return player().getGameProfile().getName();
    }

    private static ResourceLocation id(String text) {
        return ResourceLocation.parse(text);
    }

    private void command(String command) {
        try {
            commands.execute(command, new CommandSourceStack(player()));
        } catch (CommandSyntaxException exception) {
            Out.line("[chat] " + exception.getMessage());
        }
    }

    /** give <item>[minecraft:custom_data={...}] [count], as the game's /give writes a stack with custom data. */
    private void give(String itemId, int count) {
        int bracket = itemId.indexOf('[');
        CompoundTag customData = bracket < 0 ? null : Snbt.parseComponent(itemId.substring(bracket));
        ResourceLocation id = id(bracket < 0 ? itemId : itemId.substring(0, bracket));
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            Out.line("Unknown item: " + itemId);
            return;
        }
        Item item = BuiltInRegistries.ITEM.get(id);
        ItemStack stack = new ItemStack(item, count);
        if (customData != null) {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(customData));
        }
        player().getInventory().add(stack);
        if (!stack.isEmpty()) {
            player().spawnAtLocation(stack);
        }
        Out.line("Gave " + count + " [" + id + "] to " + name());
    }

    private void inventory() {
        ServerPlayer player = player();
        List<ItemStack> items = player.getInventory().items;
        for (int slot = 0; slot < items.size(); slot++) {
            if (!items.get(slot).isEmpty()) {
                Out.line("slot " + slot + (slot == player.getInventory().selected ? " (held)" : "") + ": " + describe(items.get(slot)));
            }
        }
        ItemStack offhand = player.getOffhandItem();
        Out.line("offhand: " + (offhand.isEmpty() ? "empty" : describe(offhand)));
        Out.line("xp: " + player.totalExperience);
        List<ItemEntity> dropped = player.serverLevel().dropped();
        Out.line("dropped: " + (dropped.isEmpty() ? "none" : dropped.stream().map(entity -> entity.stack().toString()).toList()));
    }

    private static String describe(ItemStack stack) {
        if (stack.isEmpty()) {
            return "empty";
        }
        List<Component> lines = stack.getTooltipLines();
        StringBuilder text = new StringBuilder(stack + " \"" + lines.getFirst().getString() + "\"");
        lines.stream().skip(1).forEach(line -> text.append(" / ").append(line.getString()));
        return text.toString();
    }

    private void use(boolean sneak) {
        ServerPlayer player = player();
        ItemStack stack = player.getMainHandItem();
        if (stack.isEmpty()) {
            Out.line("Nothing in hand (slot " + player.getInventory().selected + ")");
            return;
        }
        player.setShiftKeyDown(sneak);
        try {
            stack.getItem().use(player.level(), player, InteractionHand.MAIN_HAND);
        } finally {
            player.setShiftKeyDown(false);
        }
    }

    private void kill(ResourceLocation id) {
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
            Out.line("Unknown entity: " + id);
            return;
        }
        LivingEntity victim = new LivingEntity(BuiltInRegistries.ENTITY_TYPE.get(id), player().level());
        Out.line(name() + " killed " + victim.getType().getDescription().getString());
        // The event is posted directly and its result is ignored, so cancelling it stops nothing.
        // In the game, a cancelled LivingDeathEvent aborts the entity's death. No drops or
        // experience follow the post either.
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(victim, new DamageSource(player())));
    }

    private void advancement(ResourceLocation id) {
        AdvancementNode node = AdvancementTree.VANILLA.get(id);
        if (node == null) {
            Out.line("Unknown advancement: " + id);
            return;
        }
        Out.line(name() + " has made the advancement [" + node.advancement().display().orElseThrow().getTitle().getString() + "]");
        NeoForge.EVENT_BUS.post(new AdvancementEvent.AdvancementEarnEvent(player(), node.holder()));
    }

    /** Moves the player to a new spot in that biome, then ticks the player 20 times. */
    private void biome(ResourceLocation id) {
        if (!BuiltInRegistries.BIOME.containsKey(id)) {
            Out.line("Unknown biome: " + id);
            return;
        }
        ServerPlayer player = player();
        BlockPos pos = new BlockPos(nextBiomeX += 100, 64, 0);
        player.serverLevel().setBiome(pos, id);
        player.setPos(pos);
        Out.line(name() + " is now in " + id);
        for (int tick = 0; tick < 20; tick++) {
            player.tickCount++;
            player.serverLevel().setDayTime(player.serverLevel().getDayTime() + 1);
            // Only the Post tick event is sent, whereas the game also posts PlayerTickEvent.Pre
            // before each player tick.
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
    }

    /** Joins as the named player (created on first login) or switches the client to them if already online. */
    public void login(String name) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) {
            minecraft.setScreen(null);
            player().closeContainer();
        }
        ServerPlayer player = known.computeIfAbsent(name.toLowerCase(),
                key -> new ServerPlayer(server, new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name)));
        minecraft.join(new LocalPlayer(clientLevel, player), clientLevel);
        if (!server.getPlayerList().getPlayers().contains(player)) {
            server.getPlayerList().getPlayers().add(player);
            Out.line(player.getGameProfile().getName() + " joined the game");
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        } else {
            Out.line("Now playing as " + player.getGameProfile().getName());
        }
    }

    private void relog() {
        ServerPlayer player = player();
        Minecraft.getInstance().setScreen(null);
        player.closeContainer();
        server.getPlayerList().getPlayers().remove(player);
        Out.line(name() + " left the game");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        login(player.getGameProfile().getName());
    }

    /** Runs every reload listener over the server's resources, as a data reload does. */
    public void reload() {
        // Each listener runs synchronously on the calling thread, whereas the game's data reload
        // prepares resources on a background executor before applying them.
        reloadListeners.forEach(listener -> listener.onResourceManagerReload(server.getResourceManager()));
    }

    private void tabs() {
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB.keySet().stream().map(BuiltInRegistries.CREATIVE_MODE_TAB::get).toList()) {
            Out.line("Tab " + BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab) + " \"" + tab.getDisplayName().getString() + "\": "
                    + tab.getDisplayItems().stream().map(stack -> stack.getItem() + " \"" + stack.getHoverName().getString() + "\"").toList());
        }
    }

    private void withScreen(Consumer<Screen> action) {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) {
            Out.line("No screen is open");
        } else {
            action.accept(screen);
        }
    }

    /** Renders the open screen once and returns what it drew. */
    public List<GuiGraphics.Drawn> render() {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) {
            return List.of();
        }
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, mouseX, mouseY, 0.0F);
        return graphics.drawn();
    }

    private void printScreen() {
        withScreen(screen -> {
            Out.line("Screen " + screen.getClass().getSimpleName() + " (854 x 480)");
            for (GuiGraphics.Drawn drawn : render()) {
                Out.line("  " + drawn.kind() + " \"" + drawn.text() + "\" at " + drawn.x() + "," + drawn.y());
            }
        });
    }

    private void click(String line) {
        Matcher text = CLICK_TEXT.matcher(line);
        if (text.matches()) {
            GuiGraphics.Drawn target = render().stream()
                    .filter(drawn -> drawn.kind().equals("text") && drawn.text().contains(text.group(1)))
                    .findFirst().orElse(null);
            if (target == null) {
                Out.line("No text \"" + text.group(1) + "\" on the screen");
                return;
            }
            click(target.x() + Math.max(1, target.width() / 2), target.y() + 4, text.group(2) != null, false);
            return;
        }
        String[] words = line.split(" +");
        click(Integer.parseInt(words[1]), Integer.parseInt(words[2]), line.contains(" shift"), line.contains(" right"));
    }

    private void click(int x, int y, boolean shift, boolean right) {
        mouseX = x;
        mouseY = y;
        withScreen(screen -> {
            Screen.setShiftDown(shift);
            try {
                screen.mouseClicked(x, y, right ? 1 : 0);
                screen.mouseReleased(x, y, right ? 1 : 0);
            } finally {
                Screen.setShiftDown(false);
            }
        });
    }

    private void key(String name, boolean shift) {
        Integer code = KEYS.get(name);
        if (code == null && name.length() == 1 && Character.isLetter(name.charAt(0))) {
            code = (int) Character.toUpperCase(name.charAt(0));
        }
        if (code == null) {
            Out.line("Unknown key: " + name);
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen == null) {
            // With no screen open, only the inventory key binding does anything here, whereas the
            // real client also acts on other bindings such as chat and the hotbar keys.
            if (minecraft.options.keyInventory.matches(code, 0)) {
                minecraft.setScreen(new InventoryScreen(minecraft.player));
            }
            return;
        }
        Screen.setShiftDown(shift);
        try {
            minecraft.screen.keyPressed(code, 0, shift ? 1 : 0);
        } finally {
            Screen.setShiftDown(false);
        }
    }
}
