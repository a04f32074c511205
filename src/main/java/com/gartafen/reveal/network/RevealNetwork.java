/*
 * Registers every custom payload of the mod and handles each one. Server-bound handlers check that
 * the sender is a ServerPlayer, queue their work through the payload context, and then open
 * screens, export progress, reveal, serve stories or change editor data; every editor change is
 * gated by canEdit and ends by resending the full editor snapshot through sendEditor. Client-bound
 * handlers forward each payload to CLIENT_BRIDGE, which is chosen once when the class loads: a
 * reflectively created client implementation on a client, and ClientPayloadBridge.NOOP elsewhere.
 */
package com.gartafen.reveal.network;

import com.gartafen.reveal.RecordStore;
import com.gartafen.reveal.data.PlayerRevealData;
import com.gartafen.reveal.data.RevealConfig;
import com.gartafen.reveal.data.StoryDatabase;
import com.gartafen.reveal.item.IndexBookItem;
import com.gartafen.reveal.menu.RevealCodexMenu;
import com.gartafen.reveal.registry.ModItems;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;

public final class RevealNetwork {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Built by the static initializer, so a failure in createClientBridge surfaces as an
     * ExceptionInInitializerError the first time RevealNetwork is used on a client.
     */
    private static final ClientPayloadBridge CLIENT_BRIDGE = createClientBridge();

    private RevealNetwork() {
    }

    //注册网络包，注册自定义发包格式，说明包编码解析规则，绑定包接收事件
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // All payloads below are registered through this one registrar and so share the version
        // string given to it; playToServer entries are handled on the server, playToClient entries
        // on the client.
        PayloadRegistrar registrar = event.registrar("11");
        registrar.playToServer(RevealButtonPayload.TYPE, RevealButtonPayload.STREAM_CODEC, RevealNetwork::handleRevealButton);
        registrar.playToServer(RequestOpenInterfacePayload.TYPE, RequestOpenInterfacePayload.STREAM_CODEC, RevealNetwork::handleRequestOpenInterface);
        registrar.playToServer(ExportProgressPayload.TYPE, ExportProgressPayload.STREAM_CODEC, RevealNetwork::handleExportProgress);
        registrar.playToServer(RequestStoryPayload.TYPE, RequestStoryPayload.STREAM_CODEC, RevealNetwork::handleRequestStory);
        //保存编辑器条目网络注册
        registrar.playToServer(SaveEditorEntryPayload.TYPE, SaveEditorEntryPayload.STREAM_CODEC, RevealNetwork::handleSaveEditorEntry);
        //删除编辑器条目网络注册
        registrar.playToServer(DeleteEditorEntryPayload.TYPE, DeleteEditorEntryPayload.STREAM_CODEC, RevealNetwork::handleDeleteEditorEntry);
        //保存编辑器类别/章节网络注册
        registrar.playToServer(SaveEditorCategoryPayload.TYPE, SaveEditorCategoryPayload.STREAM_CODEC, RevealNetwork::handleSaveEditorCategory);
        //删除编辑器类别/章节网络注册
        registrar.playToServer(DeleteEditorCategoryPayload.TYPE, DeleteEditorCategoryPayload.STREAM_CODEC, RevealNetwork::handleDeleteEditorCategory);
        //保存编辑器配方网络注册
        registrar.playToServer(SaveEditorRecipePayload.TYPE, SaveEditorRecipePayload.STREAM_CODEC, RevealNetwork::handleSaveEditorRecipe);
        //删除编辑器配方网络注册
        registrar.playToServer(DeleteEditorRecipePayload.TYPE, DeleteEditorRecipePayload.STREAM_CODEC, RevealNetwork::handleDeleteEditorRecipe);
        //下面的是服务端发往客户端的
        registrar.playToClient(OpenStoryPayload.TYPE, OpenStoryPayload.STREAM_CODEC, RevealNetwork::handleOpenStory);
        registrar.playToClient(OpenIndexPayload.TYPE, OpenIndexPayload.STREAM_CODEC, RevealNetwork::handleOpenIndex);
        //给客户端，打开编辑器界面
        registrar.playToClient(OpenEditorPayload.TYPE, OpenEditorPayload.STREAM_CODEC, RevealNetwork::handleOpenEditor);
        //服务端同步揭示状态到客户端
        registrar.playToClient(SyncCodexStatusPayload.TYPE, SyncCodexStatusPayload.STREAM_CODEC, RevealNetwork::handleSyncCodexStatus);
    }

    /**
     * Opens the codex or the chapter index for the requesting player; a sender that is not a
     * ServerPlayer is ignored and nothing is queued.
     */
    private static void handleRequestOpenInterface(RequestOpenInterfacePayload payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player) {
            context.enqueueWork(() -> {
                if (payload.revealScreen()) {
                    //打开揭示图鉴（发送客户端）
                    IndexBookItem.openCodex(player);
                } else {
                    //打开章节索引（发送客户端）
                    IndexBookItem.openIndex(player);
                }
            });
        }
    }

    /**
     * Builds a shared story page from everything the player has revealed, hands it to the player
     * and logs the export.
     */
    private static void handleExportProgress(ExportProgressPayload payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player) {
            context.enqueueWork(() -> {
                PlayerRevealData data = PlayerRevealData.get(player);
                //揭示记录，来源于个人+背包书
                Set<String> records = new java.util.LinkedHashSet<>(data.records());
                // Only the main inventory list and the offhand are scanned, so an index book held
                // anywhere else contributes nothing.
                for (var stack : player.getInventory().items) {
                    if (stack.is(ModItems.INDEX_BOOK.get())) {
                        records.addAll(RecordStore.records(stack));
                    }
                }
                var offhand = player.getOffhandItem();
                if (offhand.is(ModItems.INDEX_BOOK.get())) {
                    records.addAll(RecordStore.records(offhand));
                }
                // Ids are split on the first slash only, so lore/a/b becomes category lore and
                // entry a/b; an id with no slash, or one whose entry StoryDatabase does not have,
                // is dropped before the page is made.
                records.removeIf(id -> {
                    String[] parts = id.split("/", 2);
                    return parts.length != 2 || StoryDatabase.get(parts[0], parts[1]).isEmpty();
                });
                //以玩家名称生成共享页面
                ItemStack page = RecordStore.createSharedStoryPage(player.getGameProfile().getName(), records);
                //导出页面，有背包给背包没有掉落地上
                if (!player.getInventory().add(page)) {
                    player.spawnAtLocation(page);
                }
                //记录单次导出日志记录
                data.addLog("export", "", records.size(), player.level().getDayTime());
                // Saving comes after addLog so the new log entry is persisted with the data.
                PlayerRevealData.save(player, data);
                //客户端声音
                player.level().playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 0.55F, 1.0F);
            });
        }
    }

    /**
     * Sends every entry in StoryDatabase at once; the editor handlers call it after each change,
     * so the client receives a whole snapshot rather than a diff.
     */
    public static void sendEditor(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, OpenEditorPayload.from(StoryDatabase.allEntries()));
    }

    /**
     * List.copyOf gives the payload an unmodifiable copy, so later changes to the caller's list
     * don't reach it; it throws NullPointerException if args holds a null.
     */
    public static void sendCodexStatus(ServerPlayer player, String key, List<String> args, boolean matched) {
        PacketDistributor.sendToPlayer(player, new SyncCodexStatusPayload(key, List.copyOf(args), matched));
    }

    /**
     * Sends nothing when the category/entry pair isn't in StoryDatabase.
     */
    public static void sendStory(ServerPlayer player, String category, String entry) {
        StoryDatabase.get(category, entry).ifPresent(story -> PacketDistributor.sendToPlayer(player, OpenStoryPayload.from(story)));
    }

    /**
     * Triggers a reveal in the player's open RevealCodexMenu; with any other menu open the press
     * is ignored.
     */
    private static void handleRevealButton(RevealButtonPayload payload, IPayloadContext context) {
        //转换类型
        if (context.player() instanceof ServerPlayer player) {
            //切换到服务端主线程执行实际操作
            context.enqueueWork(() -> {
                if (player.containerMenu instanceof RevealCodexMenu menu) {
                    //没放物品，返回
                    if (menu.inputs().getItem(0).isEmpty() && menu.inputs().getItem(1).isEmpty()) {
                        //客户端给个提示
                        player.level().playSound(null, player.blockPosition(), SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 0.45F, 0.75F);
                        player.sendSystemMessage(Component.translatable("message.reveal.put_inputs"));
                        // This return leaves only the queued lambda, so no reveal runs.
                        return;
                    }
                    // reveal does the work and returns the Component shown to the player as its
                    // result message.
                    player.sendSystemMessage(menu.reveal(player));
                }
            });
        }
    }

    /**
     * Saves one edited entry; the permission check runs inside the queued work, before anything is
     * written.
     */
    private static void handleSaveEditorEntry(SaveEditorEntryPayload payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player) {
            context.enqueueWork(() -> {
                if (!canEdit(player)) {
                    player.sendSystemMessage(Component.translatable("command.reveal.editor_no_permission"));
                    return;
                }
                try {
                    StoryDatabase.saveEditedEntry(
                            payload.category(),
                            payload.entry(),
                            payload.title(),
                            payload.icon(),
                            payload.weight(),
                            payload.order(),
                            //条目经验奖励
                            payload.experienceReward(),
                            payload.lines()
                    );
                    // The id in the message is category/entry, the same form used for records
                    // elsewhere in this class.
                    player.sendSystemMessage(Component.translatable("command.reveal.editor_saved", payload.category() + "/" + payload.entry()));

                    // Resends the full editor snapshot so the client shows the saved entry.
                    sendEditor(player);
                } catch (RevealConfig.EditorValidationException exception) {
                    player.sendSystemMessage(Component.translatable(exception.key(), exception.args()));
                } catch (Exception exception) {
                    // Any other failure is logged with its stack trace and reported to the player
                    // by its message text, which can be null.
                    LOGGER.warn("Failed to save Reveal editor entry", exception);
                    player.sendSystemMessage(Component.translatable("command.reveal.editor_save_failed", exception.getMessage()));
                }
            });
        }
    }

    /**
     * Deletes one entry; the result picks between the deleted and missing messages, and the editor
     * is resent either way.
     */
    private static void handleDeleteEditorEntry(DeleteEditorEntryPayload payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player) {
            context.enqueueWork(() -> {
                if (!canEdit(player)) {
                    player.sendSystemMessage(Component.translatable("command.reveal.editor_no_permission"));
                    return;
                }
                try {
                    boolean deleted = StoryDatabase.deleteEditedEntry(payload.category(), payload.entry());
                    if (deleted) {
                        player.sendSystemMessage(Component.translatable("command.reveal.editor_deleted", payload.category() + "/" + payload.entry()));
                    } else {
                        player.sendSystemMessage(Component.translatable("command.reveal.editor_delete_missing", payload.category() + "/" + payload.entry()));
                    }
                    sendEditor(player);
                } catch (Exception exception) {
                    LOGGER.warn("Failed to delete Reveal editor entry", exception);
                    player.sendSystemMessage(Component.translatable("command.reveal.editor_delete_failed", exception.getMessage()));
                }
            });
        }
    }

    /**
     * Saves a category's settings, validated by RevealConfig and reported back the same way as the
     * entry save.
     */
    private static void handleSaveEditorCategory(SaveEditorCategoryPayload payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player) {
            context.enqueueWork(() -> {
                if (!canEdit(player)) {
                    player.sendSystemMessage(Component.translatable("command.reveal.editor_no_permission"));
                    return;
                }
                try {
                    RevealConfig.saveEditorCategory(
                            payload.id(),
                            payload.displayName(),
                            payload.icon(),
                            payload.strategy(),
                            payload.hidden(),
                            payload.initialUnlocked(),
                            payload.experienceReward()
                    );
                    // Reloading comes before sendEditor so the snapshot is taken from the reloaded
                    // database.
                    StoryDatabase.reloadFromConfig();
                    player.sendSystemMessage(Component.translatable("command.reveal.editor_category_saved", payload.id()));
                    sendEditor(player);
                } catch (RevealConfig.EditorValidationException exception) {
                    player.sendSystemMessage(Component.translatable(exception.key(), exception.args()));
                } catch (Exception exception) {
                    LOGGER.warn("Failed to save Reveal editor category", exception);
                    player.sendSystemMessage(Component.translatable("command.reveal.editor_category_save_failed", exception.getMessage()));
                }
            });
        }
    }

    private static void handleDeleteEditorCategory(DeleteEditorCategoryPayload payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player) {
            context.enqueueWork(() -> {
                if (!canEdit(player)) {
                    player.sendSystemMessage(Component.translatable("command.reveal.editor_no_permission"));
                    return;
                }
                try {
                    // 不止删除配置，还要删除所有条目
                    boolean deletedEntries = StoryDatabase.deleteCategory(payload.id());
                    boolean deletedCategory = RevealConfig.deleteEditorCategory(payload.id());
                    // Missing is reported only when neither call removed anything; one successful
                    // removal counts as deleted.
                    if (!deletedEntries && !deletedCategory) {
                        player.sendSystemMessage(Component.translatable("command.reveal.editor_category_delete_missing", payload.id()));
                    } else {
                        player.sendSystemMessage(Component.translatable("command.reveal.editor_category_deleted", payload.id()));
                    }
                    sendEditor(player);
                } catch (Exception exception) {
                    LOGGER.warn("Failed to delete Reveal editor category", exception);
                    player.sendSystemMessage(Component.translatable("command.reveal.editor_category_delete_failed", exception.getMessage()));
                }
            });
        }
    }

    /**
     * Saves a recipe at payload.index through RevealConfig, then reloads StoryDatabase before
     * resending the editor, in the same order as the category save.
     */
    private static void handleSaveEditorRecipe(SaveEditorRecipePayload payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player) {
            context.enqueueWork(() -> {
                if (!canEdit(player)) {
                    player.sendSystemMessage(Component.translatable("command.reveal.editor_no_permission"));
                    return;
                }
                try {
                    RevealConfig.saveEditorRecipe(
                            payload.index(),
                            payload.target(),
                            payload.targetEntry(),
                            payload.inputs(),
                            payload.consumeInputs(),
                            payload.hintVisibility(),
                            payload.unlockType(),
                            payload.triggerValue()
                    );
                    StoryDatabase.reloadFromConfig();
                    player.sendSystemMessage(Component.translatable("command.reveal.editor_recipe_saved", payload.target()));
                    sendEditor(player);
                } catch (RevealConfig.EditorValidationException exception) {
                    player.sendSystemMessage(Component.translatable(exception.key(), exception.args()));
                } catch (Exception exception) {
                    LOGGER.warn("Failed to save Reveal editor recipe", exception);
                    player.sendSystemMessage(Component.translatable("command.reveal.editor_recipe_save_failed", exception.getMessage()));
                }
            });
        }
    }

    private static void handleDeleteEditorRecipe(DeleteEditorRecipePayload payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player) {
            context.enqueueWork(() -> {
                if (!canEdit(player)) {
                    player.sendSystemMessage(Component.translatable("command.reveal.editor_no_permission"));
                    return;
                }
                try {
                    boolean deleted = RevealConfig.deleteEditorRecipe(payload.index());
                    // The reload runs whether or not a recipe was removed, before the result
                    // message is chosen.
                    StoryDatabase.reloadFromConfig();
                    if (deleted) {
                        player.sendSystemMessage(Component.translatable("command.reveal.editor_recipe_deleted"));
                    } else {
                        player.sendSystemMessage(Component.translatable("command.reveal.editor_recipe_delete_missing"));
                    }
                    sendEditor(player);
                } catch (Exception exception) {
                    LOGGER.warn("Failed to delete Reveal editor recipe", exception);
                    player.sendSystemMessage(Component.translatable("command.reveal.editor_recipe_delete_failed", exception.getMessage()));
                }
            });
        }
    }

    /**
     * Editing needs permission level 2, or being the host of a singleplayer world; getServer is
     * null-checked before use.
     */
    private static boolean canEdit(ServerPlayer player) {
        // The || stops at hasPermissions when it is true, so the server lookup only happens for
        // players below that level.
        return player.hasPermissions(2) || (player.getServer() != null && player.getServer().isSingleplayerOwner(player.getGameProfile()));
    }

    /**
     * Serves a story the client asked for, marking it read first.
     */
    private static void handleRequestStory(RequestStoryPayload payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player) {
            context.enqueueWork(() -> {
                String[] parts = payload.id().split("/", 2);
                // The id must split into exactly two parts on its first slash and name an existing
                // entry; otherwise the request is dropped with no reply.
                if (parts.length == 2 && StoryDatabase.get(parts[0], parts[1]).isPresent()) {
                    PlayerRevealData data = PlayerRevealData.get(player);
                    //标记已读并保存
                    if (data.markRead(payload.id())) {
                        PlayerRevealData.save(player, data);
                    }
                    //发送客户端
                    sendStory(player, parts[0], parts[1]);
                }
            });
        }
    }

    /**
     * On the client the bridge opens the story screen inside queued work, and exceptionally logs
     * any throwable from it and returns null so the failure ends there.
     */
    private static void handleOpenStory(OpenStoryPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> CLIENT_BRIDGE.openStory(payload)).exceptionally(throwable -> {
            LOGGER.error("Failed to open Reveal story screen", throwable);
            return null;
        });
    }

    /**
     * Same pattern as handleOpenStory, for the chapter index screen.
     */
    private static void handleOpenIndex(OpenIndexPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> CLIENT_BRIDGE.openIndex(payload)).exceptionally(throwable -> {
            LOGGER.error("Failed to open Reveal index screen", throwable);
            return null;
        });
    }

    private static void handleSyncCodexStatus(SyncCodexStatusPayload payload, IPayloadContext context) {
        // Forwards the reveal status to the client bridge inside queued work.
        context.enqueueWork(() -> CLIENT_BRIDGE.syncCodexStatus(payload));
    }

    /**
     * Hands the full editor snapshot built by sendEditor to the bridge, logging failures like the
     * other screen handlers.
     */
    private static void handleOpenEditor(OpenEditorPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> CLIENT_BRIDGE.openEditor(payload)).exceptionally(throwable -> {
            LOGGER.error("Failed to open Reveal editor screen", throwable);
            return null;
        });
    }

    //客户端界面桥接处理中心：openIndex、openStory、syncStatus、openEditor都是由这个包出发去调用的
    private static ClientPayloadBridge createClientBridge() {
        // On a dedicated server the NOOP bridge is used, and the client class is never looked up.
        if (!FMLEnvironment.dist.isClient()) {
            return ClientPayloadBridge.NOOP;
        }
        try {
            // The implementation is loaded by name, so this class holds no direct reference to
            // client code and a server never needs it.
            Class<?> implementationClass = Class.forName("com.gartafen.reveal.client.ClientPayloadBridgeImpl");
            // The class must be a ClientPayloadBridge with a no-argument constructor that can be
            // invoked; a missing class, a missing constructor or a throwing constructor all land
            // in the catch below.
            return (ClientPayloadBridge) implementationClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            // Wrapped as IllegalStateException; thrown during static initialization, it leaves
            // RevealNetwork unusable on that client.
            throw new IllegalStateException("Failed to initialize Reveal client payload bridge", exception);
        }
    }
}
