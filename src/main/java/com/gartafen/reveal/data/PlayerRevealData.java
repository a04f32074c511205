/*
 * Holds one player's reveal progress in memory and moves it to and from the player's persistent
 * NBT, nested under a "PlayerPersisted" compound. get builds a fresh object from the tag on every
 * call, so changes reach the player only when that object is passed to save. The owned story ids
 * sit in records, and unread and recent follow them as add is called. recent is capped at 12 ids
 * and logs at 50 entries, both newest first. Progress stored directly under the persistent root is
 * read once, rewritten to the nested place, and its old key removed.
 */
package com.gartafen.reveal.data;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;

public final class PlayerRevealData {
    private static final String ROOT = "reveal_progress";
    private static final String RECORDS = "Records";
    private static final String STARTER_GIVEN = "StarterGiven";
    private static final String UNREAD = "Unread";
    private static final String RECENT = "Recent";
    private static final String LOGS = "Logs";
    /**
     * Cap on recent, applied both when loading and in add.
     */
    private static final int RECENT_LIMIT = 12;
    /**
     * Cap on logs, applied both when loading and in addLog.
     */
    private static final int LOG_LIMIT = 50;

    private final Set<String> records = new LinkedHashSet<>();
    private final Set<String> unread = new LinkedHashSet<>();
    /**
     * Newest id first; add pushes to the front and trims from the back.
     */
    private final LinkedList<String> recent = new LinkedList<>();
    /**
     * Newest entry first, the same as recent.
     */
    private final LinkedList<LogEntry> logs = new LinkedList<>();
    private boolean starterGiven;

    /**
     * Reads the nested root if present and otherwise the old top-level one. A missing compound
     * reads as empty, so a new player gets false and empty collections.
     */
    public static PlayerRevealData get(ServerPlayer player) {
        PlayerRevealData data = new PlayerRevealData();
        CompoundTag persistentData = player.getPersistentData();
        CompoundTag persisted = persistentData.getCompound("PlayerPersisted");
        boolean hasPersistedData = persisted.contains(ROOT, Tag.TAG_COMPOUND);
        // True only when the nested copy is absent, so an old copy is ignored once migrated.
        boolean hasLegacyData = !hasPersistedData && persistentData.contains(ROOT, Tag.TAG_COMPOUND);
        CompoundTag root = hasPersistedData
                ? persisted.getCompound(ROOT)
                : persistentData.getCompound(ROOT);
        data.starterGiven = root.getBoolean(STARTER_GIVEN);
        if (root.contains(RECORDS, Tag.TAG_LIST)) {
            ListTag list = root.getList(RECORDS, Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) {
                data.records.add(list.getString(i));
            }
        }
        readStrings(root, UNREAD, data.unread);
        if (root.contains(RECENT, Tag.TAG_LIST)) {
            ListTag list = root.getList(RECENT, Tag.TAG_STRING);
            for (int i = 0; i < list.size() && data.recent.size() < RECENT_LIMIT; i++) {
                String id = list.getString(i);
                // Loaded recent ids must be owned and not repeated, and loading stops at 12. For
                // example, ["a","x","a"] with records {a} gives ["a"].
                if (data.records.contains(id) && !data.recent.contains(id)) {
                    data.recent.add(id);
                }
            }
        }
        if (root.contains(LOGS, Tag.TAG_LIST)) {
            ListTag list = root.getList(LOGS, Tag.TAG_COMPOUND);
            // Entries past the first 50 are dropped, keeping the newest since save writes them
            // front first.
            for (int i = 0; i < list.size() && data.logs.size() < LOG_LIMIT; i++) {
                CompoundTag log = list.getCompound(i);
                data.logs.add(new LogEntry(
                        log.getString("Type"),
                        log.getString("Detail"),
                        log.getInt("Count"),
                        log.getLong("GameTime")));
            }
        }
        // Writing back moves old data to the nested location and deletes the top-level copy.
        if (hasLegacyData) {
            save(player, data);
        }
        return data;
    }

    /**
     * Rebuilds the whole root, so nothing stored under it survives that this class doesn't read.
     * Records are written sorted, so their insertion order is lost after a reload.
     */
    public static void save(ServerPlayer player, PlayerRevealData data) {
        CompoundTag root = new CompoundTag();
        root.putBoolean(STARTER_GIVEN, data.starterGiven);
        ListTag list = new ListTag();
        data.records.stream().sorted().forEach(id -> list.add(StringTag.valueOf(id)));
        root.put(RECORDS, list);
        root.put(UNREAD, stringList(data.unread));
        root.put(RECENT, stringList(data.recent));
        ListTag logs = new ListTag();
        for (LogEntry entry : data.logs) {
            CompoundTag log = new CompoundTag();
            log.putString("Type", entry.type());
            log.putString("Detail", entry.detail());
            log.putInt("Count", entry.count());
            log.putLong("GameTime", entry.gameTime());
            logs.add(log);
        }
        root.put(LOGS, logs);
        CompoundTag persistentData = player.getPersistentData();
        CompoundTag persisted = persistentData.getCompound("PlayerPersisted");
        persisted.put(ROOT, root);
        // Puts the compound back, since getCompound on a missing key yields a tag that isn't
        // attached to its parent.
        persistentData.put("PlayerPersisted", persisted);
        persistentData.remove(ROOT);
    }

    /**
     * Returns the live set, so changes by callers are saved with this object.
     */
    public Set<String> records() {
        return records;
    }

    /**
     * A duplicate returns false and leaves unread and recent alone. A new id is marked unread and
     * moved to the front of recent; with 12 already there, the oldest is dropped.
     */
    public boolean add(String id) {
        if (!records.add(id)) {
            return false;
        }
        unread.add(id);
        recent.remove(id);
        recent.addFirst(id);
        while (recent.size() > RECENT_LIMIT) {
            recent.removeLast();
        }
        return true;
    }

    /**
     * Adds to records only, so these ids are neither unread nor in recent.
     */
    public void addAll(Set<String> ids) {
        records.addAll(ids);
    }

    public Set<String> unread() {
        return unread;
    }

    public List<String> recent() {
        return List.copyOf(recent);
    }

    public List<LogEntry> logs() {
        return List.copyOf(logs);
    }

    /**
     * A null detail is stored as "" so save can write it as a string.
     */
    public void addLog(String type, String detail, int count, long gameTime) {
        logs.addFirst(new LogEntry(type, detail == null ? "" : detail, count, gameTime));
        while (logs.size() > LOG_LIMIT) {
            logs.removeLast();
        }
    }

    /**
     * Returns true only if the id was unread.
     */
    public boolean markRead(String id) {
        return unread.remove(id);
    }

    public boolean starterGiven() {
        return starterGiven;
    }

    public void setStarterGiven(boolean starterGiven) {
        this.starterGiven = starterGiven;
    }

    private static void readStrings(CompoundTag root, String key, Set<String> destination) {
        if (!root.contains(key, Tag.TAG_LIST)) {
            return;
        }
        ListTag list = root.getList(key, Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            destination.add(list.getString(i));
        }
    }

    private static ListTag stringList(Iterable<String> values) {
        ListTag list = new ListTag();
        for (String value : values) {
            list.add(StringTag.valueOf(value));
        }
        return list;
    }

    public record LogEntry(String type, String detail, int count, long gameTime) {}
}
