/*
 * Draws a paged, book-style index of unlockable entries from an OpenIndexPayload on a fixed
 * 640×370 logical surface that is uniformly scaled and centred in the window. init groups payload
 * entries into per-category summaries and fixed-width old-style rows, clamps the page, then builds
 * invisible screen-space widgets for keyboard and narration access. render recomputes the layout
 * each frame and picks one of four views (research log, old-style overview, source index or source
 * detail) from the configured style and selectedCategory. Mouse clicks are hit-tested in logical
 * pixels, while Tab and Enter reach the same actions through the invisible widgets. Opening an
 * unlocked entry sends a story request to the server, and the header buttons send export or
 * open-interface requests.
 */
package com.gartafen.reveal.client;

import com.gartafen.reveal.data.RevealConfig;
import com.gartafen.reveal.network.ExportProgressPayload;
import com.gartafen.reveal.network.OpenIndexPayload;
import com.gartafen.reveal.network.RequestOpenInterfacePayload;
import com.gartafen.reveal.network.RequestStoryPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** Logical-size book screen scaled uniformly to remain visible at higher Minecraft GUI scales. */
public class IndexBookScreen extends Screen {
    /**
     * All drawing and hit-testing use this 640×370 logical surface. computeLayout maps it onto the
     * real screen with one uniform scale, so every other coordinate constant here is in logical
     * pixels.
     */
    private static final int DESIGN_W = 640;
    private static final int DESIGN_H = 370;
    private static final int ICON_SIZE = 24;
    /**
     * Horizontal distance between icon slots. With GRID_START_X 96, the slot in column c starts at
     * 96 + 36·c, so column 3 starts at 204.
     */
    private static final int ICON_STEP_X = 36;
    /**
     * SAFE_LEFT and SAFE_RIGHT bound the text and divider lines of list rows. Highlights extend a
     * few pixels beyond them.
     */
    private static final int SAFE_LEFT = 94;
    private static final int SAFE_RIGHT = 582;
    private static final int GRID_START_X = 96;
    /**
     * Read only by oldColumns, which uses it to decide how many icons fit on one old-style row.
     */
    private static final int ICON_RIGHT_LIMIT = 582;
    private static final int GRID_START_Y = 116;
    /**
     * The source detail grid shows ENTRY_COLUMNS × ENTRY_ROWS = 56 slots per page. pageCount and
     * pageIndexForEntry rely on this same product.
     */
    private static final int ENTRY_COLUMNS = 14;
    private static final int ENTRY_ROWS = 4;
    private static final int SOURCES_PER_PAGE = 4;
    private static final int OLD_ROWS_PER_PAGE = 4;
    /**
     * Height of one old-style row: a label line, plus one line of icons placed 29 pixels below the
     * row top.
     */
    private static final int OLD_ROW_H = 58;
    private static final int LOGS_PER_PAGE = 8;
    /**
     * Marker value stored in selectedCategory to select the research-log view instead of a real
     * category. isResearchLog compares against it.
     */
    private static final String RESEARCH_LOG = "@research_log";
    private static final ResourceLocation UNREAD_STAR =
            ResourceLocation.fromNamespaceAndPath("reveal", "textures/gui/unread_star.png");
    /**
     * Drawn at its full 10×10 texture size beside entries and sources that have unread content.
     */
    private static final int UNREAD_STAR_SIZE = 10;

    /**
     * Snapshot received from the server. sources, oldRows and all tooltips are derived from it,
     * and nothing here sends it back.
     */
    private final OpenIndexPayload payload;
    /**
     * Rebuilt in init from the payload, in first-seen category order. It is List.of() until then.
     */
    private List<SourceSummary> sources = List.of();
    /**
     * Old-style rows built from sources in init. They are kept so that render, click handling and
     * widget rebuilding all see the same split.
     */
    private List<OldRow> oldRows = List.of();
    /**
     * Item stacks keyed by id string and filled lazily by itemStack. A bad id is stored as its
     * paper fallback, so each id is parsed at most once per screen.
     */
    private final Map<String, ItemStack> itemCache = new HashMap<>();
    /**
     * Empty selects the source index, a category key selects its detail grid, and RESEARCH_LOG
     * selects the log view. In the old style, clampPage drops any category other than the log.
     */
    private String selectedCategory = "";
    /**
     * Zero-based page within the current view. clampPage and turnPage keep it within
     * 0..pageCount()-1.
     */
    private int pageIndex;
    /**
     * Placeholder until computeLayout runs in init or render.
     */
    private Layout layout = Layout.identity();
    /** Accessibility-only actions keyed by control id. */
    private final Map<String, InvisibleNarrationButton> accessibilityControls =
            new LinkedHashMap<>();
    /** Absolute logical-surface tooltip coordinates used by keyboard-focused controls. */
    private int fixedTooltipX = -1;
    /**
     * Both are reset to -1 at the start of each frame. render falls back to the mouse position
     * when they stay negative.
     */
    private int fixedTooltipY = -1;
    /** Set by navigation keys and cleared by mouse input. */
    private boolean keyboardNavigationActive;

    /**
     * Starts on page 0 of the source index; init later fits this state to the payload.
     */
    public IndexBookScreen(OpenIndexPayload payload) {
        super(Component.translatable("screen.reveal.index"));
        this.payload = payload;
    }

    public IndexBookScreen(OpenIndexPayload payload, int pageIndex) {
        this(payload, pageIndex, "");
    }

    /**
     * A negative page becomes 0 and a null category becomes the index view. A page that is too
     * large, or a category that is unknown, is corrected in init by clampPage.
     */
    public IndexBookScreen(OpenIndexPayload payload, int pageIndex, String selectedCategory) {
        this(payload);
        this.pageIndex = Math.max(0, pageIndex);
        this.selectedCategory = selectedCategory == null ? "" : selectedCategory;
    }

    /**
     * Screen calls this on open and on every resize. The layout comes first because the
     * accessibility widgets are placed in screen pixels derived from it. oldRows depends on
     * sources, and clampPage must run before the widget rebuild so that controls are created only
     * for a valid page.
     */
    @Override
    protected void init() {
        computeLayout();
        sources = buildSources();
        oldRows = buildOldRows(sources);
        clampPage();
        rebuildAccessibilityControls();
    }

    /**
     * Returning false keeps the game running instead of pausing it while the book is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void renderBlurredBackground(float partialTick) {
        // No blur; the screen dims the world itself in render.
    }

    /**
     * Left empty because super.render calls renderBackground, and the default would paint over the
     * book drawn earlier in render.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /**
     * Draws the book in logical coordinates under a translate-and-scale pose. It then restores the
     * pose, so that the widgets and the tooltip are drawn in plain screen pixels. The layout is
     * recomputed every frame so a size change applies at once, and mouse positions are converted
     * to logical pixels for all hover tests.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        computeLayout();
        RevealUi.dim(graphics, width, height);
        int logicalMouseX = this.layout.toLogicalX(mouseX);
        int logicalMouseY = this.layout.toLogicalY(mouseY);
        // Cleared before the view renders, so only a keyboard-focused control drawn in this frame
        // can anchor the tooltip.
        fixedTooltipX = -1;
        fixedTooltipY = -1;
        graphics.pose().pushPose();
        graphics.pose().translate(this.layout.x(), this.layout.y(), 0.0F);
        graphics.pose().scale(this.layout.scale(), this.layout.scale(), 1.0F);
        RevealUi.bookPanel(graphics, 0, 0, DESIGN_W, DESIGN_H);
        drawReadableSurface(graphics);
        drawTitle(graphics, screenTitle());

        // Each view returns the tooltip for whatever it found hovered or focused, or an empty
        // list.
        List<Component> tooltip = isResearchLog()
                ? renderResearchLog(graphics)
                : isOldStyle()
                ? renderOldOverview(graphics, logicalMouseX, logicalMouseY)
                : selectedCategory.isBlank()
                ? renderSourceIndex(graphics, logicalMouseX, logicalMouseY)
                : renderSourceDetail(graphics, logicalMouseX, logicalMouseY);
        drawButton(graphics, "close", Rect.close(), Component.translatable("button.reveal.close"),
                true, logicalMouseX, logicalMouseY);
        drawButton(graphics, "style", Rect.style(), Component.translatable("button.reveal.ui_style"),
                true, logicalMouseX, logicalMouseY);
        drawButton(graphics, "reveal", Rect.reveal(), Component.translatable("button.reveal.reveal"),
                true, logicalMouseX, logicalMouseY);
        drawButton(graphics, "share", Rect.share(), Component.translatable("button.reveal.share"),
                true, logicalMouseX, logicalMouseY);
        drawButton(graphics, "log", Rect.log(), Component.translatable("button.reveal.log"),
                true, logicalMouseX, logicalMouseY);
        // The page buttons are drawn inactive at either end. mouseClicked and
        // rebuildAccessibilityControls test the same conditions.
        drawButton(graphics, "previous", Rect.prev(), Component.translatable("button.reveal.previous_short"),
                this.pageIndex > 0, logicalMouseX, logicalMouseY);
        drawButton(graphics, "next", Rect.next(), Component.translatable("button.reveal.next_short"),
                this.pageIndex + 1 < pageCount(), logicalMouseX, logicalMouseY);
        // Back is shown in the source detail and research log views. The old style has no detail
        // view, so there only the log offers it.
        if (!selectedCategory.isBlank() && (!isOldStyle() || isResearchLog())) {
            drawButton(graphics, "back", Rect.back(),
                    Component.translatable("button.reveal.back_to_index_short"), true, logicalMouseX, logicalMouseY);
        }
        // The header tooltips are assigned after the view's tooltip, so they take precedence when
        // both apply.
        if (isInside(logicalMouseX, logicalMouseY, Rect.style())) {
            tooltip = List.of(Component.translatable("tooltip.reveal.ui_style"));
        }
        if (isInside(logicalMouseX, logicalMouseY, Rect.reveal())) {
            tooltip = List.of(Component.translatable("tooltip.reveal.open_codex"));
        }
        // Page label centred under the book; for example, page index 1 of 3 pages reads "2 / 3".
        RevealUi.pageNumber(graphics, this.font,
                Component.literal((this.pageIndex + 1) + " / " + Math.max(1, pageCount())),
                DESIGN_W / 2, 313);
        graphics.pose().popPose();
        // Runs after popPose so the invisible accessibility buttons render in screen space.
        // renderBackground is empty, so this call does not paint over the book.
        super.render(graphics, mouseX, mouseY, partialTick);
        if (!tooltip.isEmpty()) {
            // A keyboard-focused control stored its anchor in logical pixels, so it is converted
            // back to screen pixels. Otherwise the tooltip follows the mouse.
            int tooltipX = fixedTooltipX >= 0 ? layout.toScreenX(fixedTooltipX) : mouseX;
            int tooltipY = fixedTooltipY >= 0 ? layout.toScreenY(fixedTooltipY) : mouseY;
            graphics.renderTooltip(this.font, tooltip, Optional.empty(), tooltipX, tooltipY);
        }
    }

    private void drawReadableSurface(GuiGraphics graphics) {
    }

    private void drawTitle(GuiGraphics graphics, Component title) {
        int titleY = isOldStyle() ? 41 : 39;
        RevealUi.titlePlaque(graphics, this.font, ellipsize(title, 142, 1.0F), DESIGN_W / 2, titleY);
    }

    /**
     * The research log has its own title. The old style and the index view use the screen's title.
     * A detail view uses the source's display name, and falls back to the title if the category is
     * not found.
     */
    private Component screenTitle() {
        if (isResearchLog()) {
            return Component.translatable("screen.reveal.research_log");
        }
        if (selectedCategory.isBlank() || isOldStyle()) return title;
        return source(selectedCategory).<Component>map(source -> Component.literal(source.displayName()))
                .orElse(title);
    }

    /**
     * Lists four sources per page in 54-pixel rows starting at y 72; for example, page 1 shows
     * sources 4 to 7. The 508×48 hitbox at (SAFE_LEFT-10, y-6) is repeated in clickSource and
     * rebuildAccessibilityControls and must stay identical in all three.
     */
    private List<Component> renderSourceIndex(GuiGraphics graphics, int mouseX, int mouseY) {
        if (sources.isEmpty()) {
            graphics.drawCenteredString(this.font, Component.translatable("message.reveal.empty_index"),
                    DESIGN_W / 2, 88, RevealUi.INK_FADED);
            return List.of();
        }

        List<Component> tooltip = List.of();
        int start = this.pageIndex * SOURCES_PER_PAGE;
        int end = Math.min(sources.size(), start + SOURCES_PER_PAGE);
        int y = 72;
        for (int index = start; index < end; index++) {
            SourceSummary source = sources.get(index);
            boolean mouseHovered = isInside(mouseX, mouseY, SAFE_LEFT - 10, y - 6, 508, 48);
            boolean keyboardFocused = isKeyboardFocused(sourceControlId(source));
            boolean hovered = mouseHovered || keyboardFocused;
            if (hovered) {
                graphics.fill(SAFE_LEFT - 13, y - 8, SAFE_RIGHT + 13, y + 44, 0x18B7773D);
                graphics.fill(SAFE_LEFT - 13, y - 8, SAFE_LEFT - 10, y + 44, 0xCCB7773D);
            }
            if (hovered) {
                tooltip = sourceTooltip(source);
                // When a row is highlighted by keyboard focus alone, the tooltip is pinned to a
                // point inside the row instead of the stale mouse position.
                if (keyboardFocused && !mouseHovered) {
                    fixedTooltipX = SAFE_LEFT + 300;
                    fixedTooltipY = y + 3;
                }
            }
            graphics.fill(SAFE_LEFT, y + 38, SAFE_RIGHT, y + 39, 0x55A87542);
            renderScaledItem(graphics, itemStack(source.icon()), SAFE_LEFT + 12, y + 3, 1.45F);
            if (source.hasUnread()) {
                drawUnreadStar(graphics, SAFE_LEFT + 37, y + 2);
            }
            // Source names are drawn slightly larger than the configured index text scale.
            // ellipsize gets the same scale, so the name still ends within 244 visual pixels.
            float indexScale = RevealConfig.current().indexTextScale() + 0.08F;
            drawScaledString(graphics, ellipsize(Component.literal(source.displayName()), 244, indexScale),
                    SAFE_LEFT + 54, y + 2, indexScale, RevealUi.INK);
            drawScaledString(graphics, Component.translatable("screen.reveal.source_summary",
                            source.unlockedCount(), source.totalCount()),
                    SAFE_LEFT + 54, y + 22, 1.0F, RevealUi.INK_FADED);
            y += 54;
        }
        return tooltip;
    }

    /**
     * Shows eight log lines per page, 29 pixels apart from y 70. The view has no hover behaviour
     * and always returns an empty tooltip.
     */
    private List<Component> renderResearchLog(GuiGraphics graphics) {
        if (payload.logs().isEmpty()) {
            graphics.drawCenteredString(this.font,
                    Component.translatable("screen.reveal.research_log_empty"),
                    DESIGN_W / 2, 92, RevealUi.INK_FADED);
            return List.of();
        }
        int start = pageIndex * LOGS_PER_PAGE;
        int end = Math.min(payload.logs().size(), start + LOGS_PER_PAGE);
        int y = 70;
        for (int index = start; index < end; index++) {
            OpenIndexPayload.LogPayload log = payload.logs().get(index);
            graphics.fill(SAFE_LEFT, y + 25, SAFE_RIGHT, y + 26, 0x44A87542);
            drawScaledString(graphics, logTime(log.gameTime()), 98, y, 0.82F, RevealUi.INK_FADED);
            drawScaledString(graphics, ellipsize(logText(log), 480, 0.92F),
                    98, y + 11, 0.92F, RevealUi.INK);
            y += 29;
        }
        return List.of();
    }

    /**
     * Turns an absolute tick count into a day number and a clock time at 24000 ticks per day. For
     * example, gameTime 30000 gives day 2 and dayTicks 6000, which is shifted to 12000; minutes =
     * 12000·1440/24000 = 720, so the clock reads 12:00. floorDiv and floorMod keep dayTicks in
     * 0..23999 even for negative times.
     */
    private static Component logTime(long gameTime) {
        long day = Math.floorDiv(gameTime, 24000L) + 1L;
        long dayTicks = Math.floorMod(gameTime, 24000L);
        /* World time zero is 06:00, so shift by a quarter day before converting to a clock. */
        int minutes = (int) ((dayTicks + 6000L) % 24000L * 1440L / 24000L);
        String clock = String.format(Locale.ROOT, "%02d:%02d", minutes / 60, minutes % 60);
        return Component.translatable("screen.reveal.log_time", day, clock);
    }

    /**
     * Known types use translated templates filled with the detail or the count. Any other type
     * shows the raw detail text.
     */
    private static Component logText(OpenIndexPayload.LogPayload log) {
        return switch (log.type()) {
            case "unlock" -> Component.translatable("screen.reveal.log.unlock", log.detail());
            case "export" -> Component.translatable("screen.reveal.log.export", log.count());
            case "import" -> Component.translatable("screen.reveal.log.import", log.detail(), log.count());
            default -> Component.literal(log.detail());
        };
    }

    /**
     * In the old-style view, each OldRow gets a 58-pixel band holding the source icon and label,
     * with up to oldColumns() entry icons beneath. The whole row highlights when the mouse is in
     * it or one of its entries has keyboard focus, but only the small icon area at the left gives
     * the source tooltip.
     */
    private List<Component> renderOldOverview(GuiGraphics graphics, int mouseX, int mouseY) {
        List<OldRow> rows = oldRows();
        if (rows.isEmpty()) {
            graphics.drawCenteredString(this.font, Component.translatable("message.reveal.empty_index"), DESIGN_W / 2, 88, RevealUi.INK_FADED);
            return List.of();
        }
        List<Component> tooltip = List.of();
        int start = pageIndex * OLD_ROWS_PER_PAGE;
        int end = Math.min(rows.size(), start + OLD_ROWS_PER_PAGE);
        int y = 72;
        for (int index = start; index < end; index++) {
            OldRow row = rows.get(index);
            SourceSummary source = row.source();
            boolean rowFocused = row.entries().stream()
                    .anyMatch(entry -> isKeyboardFocused(entryControlId(entry)));
            if (isInside(mouseX, mouseY, SAFE_LEFT - 12, y, 512, OLD_ROW_H)
                    || rowFocused) {
                graphics.fill(SAFE_LEFT - 14, y - 3, SAFE_RIGHT + 14, y + OLD_ROW_H - 3, 0x18B7773D);
                graphics.fill(SAFE_LEFT - 14, y - 3, SAFE_LEFT - 11, y + OLD_ROW_H - 3, 0xCCB7773D);
            }
            if (isInside(mouseX, mouseY, SAFE_LEFT - 8, y - 1, 30, 26)) {
                graphics.fill(SAFE_LEFT - 11, y - 4, SAFE_LEFT + 25, y + 25, 0x335C3927);
                tooltip = sourceTooltip(source);
            }
            graphics.fill(SAFE_LEFT, y + 20, SAFE_RIGHT, y + 21, 0x55A87542);
            renderScaledItem(graphics, itemStack(source.icon()), SAFE_LEFT - 4, y + 1, 1.2F);
            // Split sources get a part marker. For example, part 2 of 3 with 5 of 30 unlocked
            // reads "Name  2/3  5/30".
            String suffix = row.totalParts() > 1 ? "  " + row.part() + "/" + row.totalParts() : "";
            float labelScale = RevealConfig.current().indexTextScale();
            Component rowLabel = Component.literal(source.displayName() + suffix + "  "
                    + source.unlockedCount() + "/" + source.totalCount());
            drawScaledString(graphics, ellipsize(rowLabel, 450, labelScale),
                    126, y + 5, labelScale, RevealUi.INK);
            List<OpenIndexPayload.EntryPayload> rowEntries = row.entries();
            for (int column = 0; column < rowEntries.size(); column++) {
                OpenIndexPayload.EntryPayload entry = rowEntries.get(column);
                int x = GRID_START_X + column * ICON_STEP_X;
                int itemY = y + 29;
                boolean iconHovered = isInside(mouseX, mouseY, x - 4, itemY - 4, 32, 32);
                boolean keyboardFocused = isKeyboardFocused(entryControlId(entry));
                if (iconHovered || keyboardFocused) {
                    graphics.fill(x - 5, itemY - 5, x + 29, itemY + 29, 0x665C3927);
                    tooltip = entryTooltip(entry);
                    if (keyboardFocused && !iconHovered) {
                        fixedTooltipX = x;
                        fixedTooltipY = itemY + 28;
                    }
                }
                // Locked entries never show their real icon, only a silhouette derived from the
                // id.
                if (entry.unlocked()) {
                    renderEntryIcon(graphics, entry.icon(), x + 2, itemY + 2);
                    if (entry.unread()) {
                        drawUnreadStar(graphics, x + 19, itemY - 1);
                    }
                } else {
                    drawSilhouette(graphics, x, itemY, entry.id());
                }
            }
            y += OLD_ROW_H;
        }
        return tooltip;
    }

    /**
     * Detail view: a header with the source icon and unlocked count, then a 14×4 grid of entries
     * for the current page. For example, on page 0, index 17 lands in column 3 and row 1, at x 204
     * and y 162; on page 1 the first slot holds index 56. If the category is not among the
     * sources, nothing is drawn.
     */
    private List<Component> renderSourceDetail(GuiGraphics graphics, int mouseX, int mouseY) {
        Optional<SourceSummary> maybe = source(selectedCategory);
        if (maybe.isEmpty()) return List.of();
        SourceSummary source = maybe.get();
        List<Component> tooltip = List.of();
        renderScaledItem(graphics, itemStack(source.icon()), SAFE_LEFT, 72, 1.35F);
        drawScaledString(graphics, Component.translatable("screen.reveal.source_detail_summary",
                source.unlockedCount(), source.totalCount()), SAFE_LEFT + 36, 76, 1.0F, RevealUi.INK_FADED);
        graphics.fill(SAFE_LEFT, 102, SAFE_RIGHT, 103, 0x55A87542);

        List<OpenIndexPayload.EntryPayload> entries = source.entries();
        int perPage = ENTRY_COLUMNS * ENTRY_ROWS;
        int start = pageIndex * perPage;
        int end = Math.min(entries.size(), start + perPage);
        for (int index = start; index < end; index++) {
            OpenIndexPayload.EntryPayload entry = entries.get(index);
            int local = index - start;
            int column = local % ENTRY_COLUMNS;
            int row = local / ENTRY_COLUMNS;
            int x = GRID_START_X + column * ICON_STEP_X;
            int y = GRID_START_Y + row * 46;
            boolean iconHovered = isInside(mouseX, mouseY, x - 4, y - 4, 32, 32);
            boolean keyboardFocused = isKeyboardFocused(entryControlId(entry));
            if (iconHovered || keyboardFocused) {
                graphics.fill(x - 5, y - 5, x + 29, y + 29, 0x665C3927);
                tooltip = entryTooltip(entry);
                if (keyboardFocused && !iconHovered) {
                    fixedTooltipX = x;
                    fixedTooltipY = y + 28;
                }
            }
            if (entry.unlocked()) {
                renderEntryIcon(graphics, entry.icon(), x + 2, y + 2);
                if (entry.unread()) {
                    drawUnreadStar(graphics, x + 19, y - 1);
                }
            } else drawSilhouette(graphics, x, y, entry.id());
        }
        return tooltip;
    }

    /**
     * Icons are drawn at 1.25× so a 16-pixel item fills most of its 24-pixel slot. An empty stack
     * is skipped.
     */
    private void renderEntryIcon(GuiGraphics graphics, String icon, int x, int y) {
        ItemStack stack = itemStack(icon);
        if (!stack.isEmpty()) {
            renderScaledItem(graphics, stack, x, y, 1.25F);
        }
    }

    private static void drawUnreadStar(GuiGraphics graphics, int x, int y) {
        graphics.blit(UNREAD_STAR, x, y, 0.0F, 0.0F,
                UNREAD_STAR_SIZE, UNREAD_STAR_SIZE, UNREAD_STAR_SIZE, UNREAD_STAR_SIZE);
    }

    /**
     * The push and pop confine the scale to this item, leaving the caller's pose, including the
     * book scale, intact.
     */
    private void renderScaledItem(GuiGraphics graphics, ItemStack stack, float x, float y, float scale) {
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.renderItem(stack, 0, 0);
        graphics.pose().popPose();
    }

    /**
     * Draws text without a shadow. The text is placed at the origin after the translation, so
     * scaling does not move its position.
     */
    private void drawScaledString(GuiGraphics graphics, Component text,
                                  float x, float y, float scale, int color) {
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.drawString(this.font, text, 0, 0, color, false);
        graphics.pose().popPose();
    }

    /** Keeps enlarged text inside its visual card instead of letting Minecraft's text clip it. */
    private Component ellipsize(Component text,
                                                           int maximumVisualWidth, float scale) {
        // Converts the visual limit into unscaled font pixels; for example, 244 at scale 1.22
        // allows 200. Text that fits is returned unchanged. Otherwise the plain string is cut
        // short to leave room for the ellipsis, so the result drops the original styling. Scales
        // near zero are clamped to 0.01, and widths to at least 1.
        int availableWidth = Math.max(1, Math.round(maximumVisualWidth / Math.max(0.01F, scale)));
        if (this.font.width(text) <= availableWidth) {
            return text;
        }
        String ellipsis = "…";
        int contentWidth = Math.max(1, availableWidth - this.font.width(ellipsis));
        return Component.literal(
                this.font.plainSubstrByWidth(text.getString(), contentWidth) + ellipsis);
    }

    /**
     * Draws a dark outline for a locked entry. Three fixed blocks form a core, and each of the low
     * three bits of the id's hashCode, when set, removes one optional block. The shape therefore
     * varies between ids but stays the same for a given id.
     */
    private void drawSilhouette(GuiGraphics graphics, int x, int y, String id) {
        int hash = id.hashCode();
        int shadow = 0xFF050403;
        graphics.fill(x + 5, y + 3, x + 18, y + 19, shadow);
        graphics.fill(x + 3, y + 7, x + 20, y + 16, shadow);
        graphics.fill(x + 7, y + 1, x + 15, y + 21, shadow);
        if ((hash & 1) == 0) graphics.fill(x + 1, y + 11, x + 8, y + 18, shadow);
        if ((hash & 2) == 0) graphics.fill(x + 14, y + 4, x + 22, y + 10, shadow);
        if ((hash & 4) == 0) graphics.fill(x + 10, y + 17, x + 19, y + 23, shadow);
        graphics.fill(x + 4, y + 20, x + 16, y + 22, 0x22000000);
    }

    /**
     * Hover styling applies only to active buttons. Rectangles no larger than 32×28, which are the
     * close and style buttons, pass true as bookButton's last argument, and wider buttons pass
     * false.
     */
    private void drawButton(GuiGraphics graphics, String controlId, Rect rect,
                            Component label, boolean active, int mouseX, int mouseY) {
        boolean hover = active && (isInside(mouseX, mouseY, rect.x(), rect.y(), rect.w(), rect.h())
                || isKeyboardFocused(controlId));
        RevealUi.bookButton(graphics, this.font, rect.x(), rect.y(), rect.w(), rect.h(),
                label, active, hover, rect.w() <= 32 && rect.h() <= 28);
    }

    /**
     * Rebuilds the screen-space focusable action layer whenever the visible book view changes,
     * so Tab and Enter can reach every control drawn on the book.
     */
    private void rebuildAccessibilityControls() {
        // Removing every widget before adding new ones keeps hitboxes from earlier pages or views
        // from staying reachable. The order of adding sets the Tab order: header actions first,
        // then the view's items, then back and paging. The content hitboxes repeat the rectangles
        // used by the render and click methods.
        clearWidgets();
        accessibilityControls.clear();
        addAccessibilityControl("style", Component.translatable("button.reveal.ui_style"),
                Rect.style(), this::cycleStyle);
        addAccessibilityControl("reveal", Component.translatable("button.reveal.reveal"),
                Rect.reveal(), this::openRevealScreen);
        addAccessibilityControl("share", Component.translatable("button.reveal.share"),
                Rect.share(), this::shareProgress);
        addAccessibilityControl("log", Component.translatable("button.reveal.log"),
                Rect.log(), this::openResearchLog);
        addAccessibilityControl("close", Component.translatable("button.reveal.close"),
                Rect.close(), this::closeIndex);
        // The research log is checked before the old style, so the log keeps its back control in
        // both styles, matching render.
        if (isResearchLog()) {
            addAccessibilityControl("back", Component.translatable("button.reveal.back_to_index_short"),
                    Rect.back(), this::backToIndex);
        } else if (isOldStyle()) {
            int start = pageIndex * OLD_ROWS_PER_PAGE;
            int end = Math.min(oldRows().size(), start + OLD_ROWS_PER_PAGE);
            int y = 72;
            for (int row = start; row < end; row++) {
                List<OpenIndexPayload.EntryPayload> entries = oldRows().get(row).entries();
                for (int x = 0; x < entries.size(); x++) {
                    OpenIndexPayload.EntryPayload entry = entries.get(x);
                    int iconX = GRID_START_X + x * ICON_STEP_X;
                    int iconY = y + 29;
                    // Old-style entries activate with an empty category, so the stored index state
                    // points at the overview rather than at a detail view.
                    addAccessibilityControl(entryControlId(entry), entryControlLabel(entry),
                            new Rect(iconX - 4, iconY - 4, 32, 32), () -> activateEntry(entry, ""));
                }
                y += OLD_ROW_H;
            }
        } else if (selectedCategory.isBlank()) {
            int start = pageIndex * SOURCES_PER_PAGE;
            int end = Math.min(sources.size(), start + SOURCES_PER_PAGE);
            int y = 72;
            for (int row = start; row < end; row++) {
                SourceSummary source = sources.get(row);
                addAccessibilityControl(sourceControlId(source), sourceControlLabel(source),
                        new Rect(SAFE_LEFT - 10, y - 6, 508, 48), () -> openSource(source));
                y += 54;
            }
        } else {
            source(selectedCategory).ifPresent(source -> {
                int start = pageIndex * ENTRY_COLUMNS * ENTRY_ROWS;
                int end = Math.min(source.entries().size(), start + ENTRY_COLUMNS * ENTRY_ROWS);
                for (int index = start; index < end; index++) {
                    OpenIndexPayload.EntryPayload entry = source.entries().get(index);
                    int local = index - start;
                    int x = GRID_START_X + (local % ENTRY_COLUMNS) * ICON_STEP_X;
                    int y = GRID_START_Y + (local / ENTRY_COLUMNS) * 46;
                    addAccessibilityControl(entryControlId(entry), entryControlLabel(entry),
                            new Rect(x - 4, y - 4, 32, 32), () -> activateEntry(entry, selectedCategory));
                }
            });
            addAccessibilityControl("back", Component.translatable("button.reveal.back_to_index_short"),
                    Rect.back(), this::backToIndex);
        }
        // Paging controls exist only when that direction is possible, mirroring the active state
        // drawn in render.
        if (pageIndex > 0) {
            addAccessibilityControl("previous", Component.translatable("button.reveal.previous_short"),
                    Rect.prev(), () -> turnPage(-1));
        }
        if (pageIndex + 1 < pageCount()) {
            addAccessibilityControl("next", Component.translatable("button.reveal.next_short"),
                    Rect.next(), () -> turnPage(1));
        }
    }

    /**
     * Converts the logical rectangle into screen pixels with the current layout, so widgets depend
     * on the layout in effect when they are built. init rebuilds them after every resize.
     */
    private void addAccessibilityControl(String id, Component label, Rect rect, Runnable action) {
        InvisibleNarrationButton button = new InvisibleNarrationButton(
                layout.toScreenX(rect.x()), layout.toScreenY(rect.y()),
                layout.toScreenWidth(rect.w()), layout.toScreenHeight(rect.h()), label, action);
        accessibilityControls.put(id, button);
        addRenderableWidget(button);
    }

    /**
     * Ids with no widget, such as a page button that was not added on the first or last page,
     * count as unfocused.
     */
    private boolean isControlFocused(String id) {
        InvisibleNarrationButton widget = accessibilityControls.get(id);
        return widget != null && widget.isFocused();
    }

    /** True only while keyboard navigation is active and the control has focus. */
    private boolean isKeyboardFocused(String id) {
        // Mouse input clears the flag, so a widget that keeps focus after a click stops drawing a
        // highlight.
        return keyboardNavigationActive && isControlFocused(id);
    }

    /**
     * Ids are prefixed by kind, so a category and an entry with the same text map to different
     * controls.
     */
    private static String sourceControlId(SourceSummary source) {
        return "source:" + source.category();
    }

    private static String entryControlId(OpenIndexPayload.EntryPayload entry) {
        return "entry:" + entry.id();
    }

    /**
     * The narration label combines the name with the translated unlocked/total summary.
     */
    private static Component sourceControlLabel(SourceSummary source) {
        return Component.literal(source.displayName()).append(" ")
                .append(Component.translatable("screen.reveal.source_summary",
                        source.unlockedCount(), source.totalCount()));
    }

    /**
     * Locked entries still narrate their title, followed by the locked marker.
     */
    private static Component entryControlLabel(OpenIndexPayload.EntryPayload entry) {
        if (entry.unlocked()) {
            return Component.literal(entry.title());
        }
        return Component.literal(entry.title()).append(" ")
                .append(Component.translatable("tooltip.reveal.locked"));
    }

    /**
     * Shared by the close button, its widget and the inventory key.
     */
    private void closeIndex() {
        RevealUi.playBookClose();
        onClose();
    }

    /**
     * Asks the server to open another interface, with true as the payload flag. This screen does
     * not close itself here.
     */
    private void openRevealScreen() {
        RevealUi.playBookOpen();
        PacketDistributor.sendToServer(new RequestOpenInterfacePayload(true));
    }

    /**
     * Sends an export request. No local state changes, so the widgets are not rebuilt.
     */
    private void shareProgress() {
        RevealUi.playButton();
        PacketDistributor.sendToServer(new ExportProgressPayload());
    }

    /**
     * Saves the next UI style to the config. Switching into the old style clears any selected
     * category, including the research log. The page is then clamped to the new view's count
     * before the widgets are rebuilt.
     */
    private void cycleStyle() {
        RevealUi.playButton();
        RevealConfig.UiStyle next = RevealConfig.current().uiStyle().next();
        RevealConfig.setUiStyle(next);
        if (next == RevealConfig.UiStyle.BOOK_OLD) selectedCategory = "";
        clampPage();
        rebuildAccessibilityControls();
    }

    /**
     * Switches to the detail grid at its first page.
     */
    private void openSource(SourceSummary source) {
        RevealUi.playBookOpen();
        selectedCategory = source.category();
        pageIndex = 0;
        rebuildAccessibilityControls();
    }

    /**
     * Uses the marker category, which works in both styles.
     */
    private void openResearchLog() {
        RevealUi.playBookOpen();
        selectedCategory = RESEARCH_LOG;
        pageIndex = 0;
        rebuildAccessibilityControls();
    }

    private boolean isResearchLog() {
        return RESEARCH_LOG.equals(selectedCategory);
    }

    private void backToIndex() {
        RevealUi.playBookClose();
        selectedCategory = "";
        pageIndex = 0;
        rebuildAccessibilityControls();
    }

    /**
     * Returns false with no side effects when the target page is out of range, which lets
     * mouseScrolled pass the event on. A successful turn plays a sound and rebuilds the widgets
     * for the new page.
     */
    private boolean turnPage(int delta) {
        int next = pageIndex + delta;
        if (next < 0 || next >= pageCount()) {
            return false;
        }
        RevealUi.playPageTurn();
        pageIndex = next;
        rebuildAccessibilityControls();
        return true;
    }

    /**
     * Locked entries only play the denied sound. For unlocked ones, the category and page are
     * first stored through ClientPayloadBridgeImpl, then the story is requested from the server by
     * entry id. sourceCategory is empty in the old style.
     */
    private void activateEntry(OpenIndexPayload.EntryPayload entry, String sourceCategory) {
        if (!entry.unlocked()) {
            RevealUi.playDenied();
            return;
        }
        RevealUi.playPageTurn();
        ClientPayloadBridgeImpl.setLastIndexState(sourceCategory, pageIndex);
        PacketDistributor.sendToServer(new RequestStoryPayload(entry.id()));
    }

    /**
     * Only the left button is handled here, and super is not called for it, so the invisible
     * widgets never take left clicks. The book's own logical-pixel hit tests run instead: header
     * buttons first, then back and paging, then the current view's content. The first match wins.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        keyboardNavigationActive = false;
        if (button != 0) return super.mouseClicked(mouseX, mouseY, button);
        int x = layout.toLogicalX(mouseX);
        int y = layout.toLogicalY(mouseY);
        if (isInside(x, y, Rect.close())) {
            closeIndex();
            return true;
        }
        if (isInside(x, y, Rect.style())) {
            cycleStyle();
            return true;
        }
        if (isInside(x, y, Rect.reveal())) {
            openRevealScreen();
            return true;
        }
        if (isInside(x, y, Rect.share())) {
            shareProgress();
            return true;
        }
        if (isInside(x, y, Rect.log())) {
            openResearchLog();
            return true;
        }
        // Uses the same visibility rule as render, so a back button that is not drawn cannot be
        // clicked.
        if (!selectedCategory.isBlank() && (!isOldStyle() || isResearchLog())
                && isInside(x, y, Rect.back())) {
            backToIndex();
            return true;
        }
        if (pageIndex > 0 && isInside(x, y, Rect.prev())) {
            return turnPage(-1);
        }
        if (pageIndex + 1 < pageCount() && isInside(x, y, Rect.next())) {
            return turnPage(1);
        }

        // Log lines have no click action.
        if (isResearchLog()) {
            return false;
        }
        if (isOldStyle()) {
            return clickOldEntry(x, y);
        }
        return selectedCategory.isBlank() ? clickSource(x, y) : clickEntry(x, y);
    }

    /**
     * Hit-tests the entry icons of the visible old-style rows, using the same geometry as
     * renderOldOverview.
     */
    private boolean clickOldEntry(int mouseX, int mouseY) {
        List<OldRow> rows = oldRows();
        int start = pageIndex * OLD_ROWS_PER_PAGE;
        int end = Math.min(rows.size(), start + OLD_ROWS_PER_PAGE);
        int y = 72;
        for (int row = start; row < end; row++) {
            List<OpenIndexPayload.EntryPayload> entries = rows.get(row).entries();
            for (int column = 0; column < entries.size(); column++) {
                int x = GRID_START_X + column * ICON_STEP_X;
                int itemY = y + 29;
                OpenIndexPayload.EntryPayload entry = entries.get(column);
                if (isInside(mouseX, mouseY, x - 4, itemY - 4, 32, 32)) {
                    activateEntry(entry, "");
                    return true;
                }
            }
            y += OLD_ROW_H;
        }
        return false;
    }

    /**
     * Uses the same rows and hitboxes as renderSourceIndex.
     */
    private boolean clickSource(int mouseX, int mouseY) {
        int start = pageIndex * SOURCES_PER_PAGE;
        int end = Math.min(sources.size(), start + SOURCES_PER_PAGE);
        int y = 72;
        for (int index = start; index < end; index++) {
            if (isInside(mouseX, mouseY, SAFE_LEFT - 10, y - 6, 508, 48)) {
                openSource(sources.get(index));
                return true;
            }
            y += 54;
        }
        return false;
    }

    /**
     * Uses the same grid math as renderSourceDetail. An unknown category gives no hit.
     */
    private boolean clickEntry(int mouseX, int mouseY) {
        Optional<SourceSummary> maybe = source(selectedCategory);
        if (maybe.isEmpty()) return false;
        int perPage = ENTRY_COLUMNS * ENTRY_ROWS;
        int start = pageIndex * perPage;
        int end = Math.min(maybe.get().entries().size(), start + perPage);
        for (int index = start; index < end; index++) {
            int local = index - start;
            int x = GRID_START_X + (local % ENTRY_COLUMNS) * ICON_STEP_X;
            int y = GRID_START_Y + (local / ENTRY_COLUMNS) * 46;
            OpenIndexPayload.EntryPayload entry = maybe.get().entries().get(index);
            if (isInside(mouseX, mouseY, x - 4, y - 4, 32, 32)) {
                activateEntry(entry, selectedCategory);
                return true;
            }
        }
        return false;
    }

    /**
     * Scrolling up turns back and scrolling down turns forward. At the first or last page the
     * event goes to super instead.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        keyboardNavigationActive = false;
        if (scrollY > 0.0) {
            return turnPage(-1) || super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        if (scrollY < 0.0) {
            return turnPage(1) || super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Any of the listed key codes switches focus highlights on before the key is handled. The
     * inventory key closes the book like the close button does. Space, when no control is focused,
     * acts as back in the views that show a back button; all other keys, including Tab and Enter,
     * go to super.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 258 || keyCode == 265 || keyCode == 264 || keyCode == 263 || keyCode == 262
                || keyCode == 257 || keyCode == 335 || keyCode == 32) {
            keyboardNavigationActive = true;
        }
        KeyMapping inventoryKey = minecraft.options.keyInventory;
        if (inventoryKey.matches(keyCode, scanCode)) {
            closeIndex();
            return true;
        }
        boolean controlFocused = accessibilityControls.values().stream()
                .anyMatch(AbstractWidget::isFocused);
        if (keyCode == 32 && !controlFocused) {
            if (!selectedCategory.isBlank() && (!isOldStyle() || isResearchLog())) {
                backToIndex();
                return true;
            }
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Any mouse movement hides the keyboard focus highlights.
     */
    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        keyboardNavigationActive = false;
        super.mouseMoved(mouseX, mouseY);
    }

    /**
     * Groups entries by category in order of first appearance, sorts each group by order and then
     * id, and takes the name, icon and unlock strategy from the first sorted entry. Every group
     * holds at least one entry, so getFirst cannot fail. For example, three entries with two
     * unlocked give unlockedCount 2 and totalCount 3.
     */
    private List<SourceSummary> buildSources() {
        Map<String, List<OpenIndexPayload.EntryPayload>> grouped = new LinkedHashMap<>();
        for (OpenIndexPayload.EntryPayload entry : payload.entries()) {
            grouped.computeIfAbsent(entry.category(), ignored -> new ArrayList<>()).add(entry);
        }
        List<SourceSummary> result = new ArrayList<>();
        for (var group : grouped.entrySet()) {
            List<OpenIndexPayload.EntryPayload> entries = group.getValue().stream()
                    .sorted(Comparator.comparingInt(OpenIndexPayload.EntryPayload::order)
                            .thenComparing(OpenIndexPayload.EntryPayload::id)).toList();
            OpenIndexPayload.EntryPayload first = entries.getFirst();
            int unlocked = (int) entries.stream().filter(OpenIndexPayload.EntryPayload::unlocked).count();
            result.add(new SourceSummary(first.category(), first.categoryDisplayName(),
                    first.categoryIcon(), RevealConfig.current().unlockStrategy(first.category()),
                    entries, unlocked, entries.size()));
        }
        return result;
    }

    /**
     * Linear search in which the first summary with an equal category wins.
     */
    private Optional<SourceSummary> source(String category) {
        return sources.stream().filter(source -> source.category().equals(category)).findFirst();
    }

    /**
     * Uses ceiling division for each view, with at least one page even when the view is empty; for
     * example, 9 sources at 4 per page give 3 pages. The detail case's 55 and 56 match the 14×4
     * grid.
     */
    private int pageCount() {
        if (isResearchLog()) {
            return Math.max(1, (payload.logs().size() + LOGS_PER_PAGE - 1) / LOGS_PER_PAGE);
        }
        if (isOldStyle()) {
            return Math.max(1, (oldRows().size() + OLD_ROWS_PER_PAGE - 1) / OLD_ROWS_PER_PAGE);
        }
        if (selectedCategory.isBlank()) {
            return Math.max(1, (sources.size() + SOURCES_PER_PAGE - 1) / SOURCES_PER_PAGE);
        }
        return source(selectedCategory)
                .map(source -> Math.max(1, (source.entries().size() + 55) / 56)).orElse(1);
    }

    /**
     * The category is reset first because pageCount depends on it. The old style keeps only the
     * log, and a category missing from sources falls back to the index. pageIndex is then clamped
     * to 0..pageCount()-1.
     */
    private void clampPage() {
        if (!selectedCategory.isBlank() && !isResearchLog() && (isOldStyle() || source(selectedCategory).isEmpty())) {
            selectedCategory = "";
        }
        pageIndex = Math.max(0, Math.min(pageIndex, pageCount() - 1));
    }

    /**
     * Finds the page that shows targetId, which is expected in the form category/path; an id
     * without a slash gives 0. In the old style it searches rows rebuilt from the payload, so a
     * match in row 5 gives page 1 at 4 rows per page. Otherwise it sorts that category the way
     * buildSources does, so index 60 gives page 60/56 = 1. If the id is not found, the result is
     * 0.
     */
    public static int pageIndexForEntry(OpenIndexPayload payload, String targetId) {
        String[] targetParts = targetId.split("/", 2);
        if (targetParts.length != 2) return 0;
        if (RevealConfig.current().uiStyle() == RevealConfig.UiStyle.BOOK_OLD) {
            List<OldRow> rows = oldRows(payload);
            for (int row = 0; row < rows.size(); row++) {
                if (rows.get(row).entries().stream().anyMatch(entry -> entry.id().equals(targetId))) {
                    return row / OLD_ROWS_PER_PAGE;
                }
            }
            return 0;
        }
        List<OpenIndexPayload.EntryPayload> entries = payload.entries().stream()
                .filter(entry -> entry.category().equals(targetParts[0]))
                .sorted(Comparator.comparingInt(OpenIndexPayload.EntryPayload::order)
                        .thenComparing(OpenIndexPayload.EntryPayload::id)).toList();
        for (int index = 0; index < entries.size(); index++) {
            if (entries.get(index).id().equals(targetId)) {
                return index / (ENTRY_COLUMNS * ENTRY_ROWS);
            }
        }
        return 0;
    }

    private boolean isOldStyle() {
        return RevealConfig.current().uiStyle() == RevealConfig.UiStyle.BOOK_OLD;
    }

    private List<OldRow> oldRows() {
        return oldRows;
    }

    /**
     * Static counterpart of buildSources followed by buildOldRows, for callers without a screen
     * instance. It must group and sort the same way, so that the page numbers match what the
     * screen shows.
     */
    private static List<OldRow> oldRows(OpenIndexPayload payload) {
        Map<String, List<OpenIndexPayload.EntryPayload>> grouped = new LinkedHashMap<>();
        for (OpenIndexPayload.EntryPayload entry : payload.entries()) {
            grouped.computeIfAbsent(entry.category(), ignored -> new ArrayList<>()).add(entry);
        }
        List<OldRow> rows = new ArrayList<>();
        for (var group : grouped.entrySet()) {
            List<OpenIndexPayload.EntryPayload> entries = group.getValue().stream()
                    .sorted(Comparator.comparingInt(OpenIndexPayload.EntryPayload::order)
                            .thenComparing(OpenIndexPayload.EntryPayload::id)).toList();
            if (entries.isEmpty()) continue;
            OpenIndexPayload.EntryPayload first = entries.getFirst();
            int unlocked = (int) entries.stream().filter(OpenIndexPayload.EntryPayload::unlocked).count();
            SourceSummary source = new SourceSummary(first.category(), first.categoryDisplayName(),
                    first.categoryIcon(), RevealConfig.current().unlockStrategy(first.category()),
                    entries, unlocked, entries.size());
            rows.addAll(oldRows(source));
        }
        return rows;
    }

    /**
     * Rows for all sources in order, returned as an unmodifiable copy.
     */
    private static List<OldRow> buildOldRows(List<SourceSummary> sources) {
        List<OldRow> rows = new ArrayList<>();
        for (SourceSummary source : sources) {
            rows.addAll(oldRows(source));
        }
        return List.copyOf(rows);
    }

    /**
     * Splits one source into parts of oldColumns() entries each. For example, 30 entries with 13
     * columns give (30+12)/13 = 3 parts, holding 13, 13 and 4 entries. A source with no entries
     * still yields one part with an empty list. Each row holds a subList view of the source's
     * entries.
     */
    private static List<OldRow> oldRows(SourceSummary source) {
        List<OldRow> rows = new ArrayList<>();
        int columns = oldColumns();
        int totalParts = Math.max(1, (source.entries().size() + columns - 1) / columns);
        for (int part = 0; part < totalParts; part++) {
            int start = part * columns;
            int end = Math.min(source.entries().size(), start + columns);
            rows.add(new OldRow(source, part + 1, totalParts, source.entries().subList(start, end)));
        }
        return rows;
    }

    /** Number of icons that fit between the grid start and the right icon limit. */
    private static int oldColumns() {
        // With the constants, (582 - 24 - 96) / 36 + 1 = 12 + 1 = 13, so the last icon starts at
        // 528 and ends at 552, within the limit.
        return Math.max(1, (ICON_RIGHT_LIMIT - ICON_SIZE - GRID_START_X) / ICON_STEP_X + 1);
    }

    /**
     * Builds the name, the unlocked summary, then the recipe lines that are visible at category
     * level.
     */
    private List<Component> sourceTooltip(SourceSummary source) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.literal(source.displayName()).withStyle(ChatFormatting.WHITE));
        lines.add(Component.translatable("screen.reveal.source_summary", source.unlockedCount(), source.totalCount())
                .withStyle(ChatFormatting.WHITE));
        lines.addAll(recipeTooltip(source.category(), "", true));
        return lines;
    }

    /**
     * Locked entries hide their title. Entry-level recipes are matched against the part of the id
     * after the first slash, so id "a/b" matches recipes bound to "b".
     */
    private List<Component> entryTooltip(OpenIndexPayload.EntryPayload entry) {
        List<Component> lines = new ArrayList<>();
        lines.add((entry.unlocked() ? Component.literal(entry.title())
                : Component.translatable("tooltip.reveal.locked")).withStyle(ChatFormatting.WHITE));
        String[] parts = entry.id().split("/", 2);
        if (parts.length == 2) lines.addAll(recipeTooltip(entry.category(), parts[1], false));
        return lines;
    }

    /**
     * Builds one white line for each recipe that targets the category and passes the visibility
     * filter. Material recipes list their inputs joined by " + ", or a no-recipe text when there
     * are none. Other types use a trigger template keyed by the type id. Components are flattened
     * to strings so they can be nested inside further translated templates.
     */
    private List<Component> recipeTooltip(String category, String targetEntry, boolean categoryLevel) {
        List<Component> lines = new ArrayList<>();
        List<OpenIndexPayload.RecipePayload> recipes = payload.recipes().stream()
                .filter(recipe -> recipe.target().equals(category))
                .filter(recipe -> categoryLevel ? showsOnCategory(recipe) : showsOnEntry(recipe, targetEntry))
                .toList();
        for (OpenIndexPayload.RecipePayload recipe : recipes) {
            RevealConfig.UnlockType type = RevealConfig.UnlockType.fromName(recipe.unlockType());
            String recipeText = type == RevealConfig.UnlockType.MATERIALS
                    ? recipe.inputs().stream().map(this::inputLabel).reduce((left, right) -> left + " + " + right)
                    .orElse(Component.translatable("tooltip.reveal.no_recipe").getString())
                    : Component.translatable("tooltip.reveal.trigger." + type.id(), recipe.triggerValue()).getString();
            // On the category tooltip, recipes bound to a single entry name that entry.
            if (categoryLevel && !recipe.targetEntry().isBlank()) {
                // Looks up the entry's title in the payload. When no entry has that id, the raw
                // targetEntry is shown instead.
                String targetId = recipe.target() + "/" + recipe.targetEntry();
                String targetTitle = payload.entries().stream()
                        .filter(entry -> entry.id().equals(targetId))
                        .map(OpenIndexPayload.EntryPayload::title)
                        .findFirst()
                        .orElse(recipe.targetEntry());
                recipeText = Component.translatable("tooltip.reveal.recipe_direct",
                        recipeText, targetTitle).getString();
            }
            // Material recipes that keep their inputs are wrapped in one more template.
            if (type == RevealConfig.UnlockType.MATERIALS && !recipe.consumeInputs()) {
                recipeText = Component.translatable("tooltip.reveal.inputs_preserved", recipeText).getString();
            }
            lines.add(Component.literal(recipeText).withStyle(ChatFormatting.WHITE));
        }
        return lines;
    }

    /**
     * CATEGORY recipes always show here. AUTO recipes show here only when they are not bound to an
     * entry.
     */
    private static boolean showsOnCategory(OpenIndexPayload.RecipePayload recipe) {
        RevealConfig.HintVisibility visibility = RevealConfig.HintVisibility.fromName(recipe.hintVisibility());
        return visibility == RevealConfig.HintVisibility.CATEGORY
                || (visibility == RevealConfig.HintVisibility.AUTO && recipe.targetEntry().isBlank());
    }

    /**
     * The recipe must be bound to this entry and have ENTRY or AUTO visibility. An AUTO recipe
     * therefore appears at exactly one level: the category when unbound, the entry when bound.
     */
    private static boolean showsOnEntry(OpenIndexPayload.RecipePayload recipe, String entryId) {
        RevealConfig.HintVisibility visibility = RevealConfig.HintVisibility.fromName(recipe.hintVisibility());
        return recipe.targetEntry().equals(entryId)
                && (visibility == RevealConfig.HintVisibility.ENTRY
                || visibility == RevealConfig.HintVisibility.AUTO);
    }

    /**
     * Plain items use the item's display name. For tags, it first tries a translation key built
     * from the id with ':' and '/' replaced by dots, then the display name of the first item the
     * registry lists for the tag, then a generic text. A tag id that cannot be parsed skips the
     * second step.
     */
    private String inputLabel(OpenIndexPayload.InputPayload input) {
        if (input.tag()) {
            // Prefer a translated tag name, then an example item from the tag, then a generic label.
            String tagNameKey = "tag.reveal." + input.id().replace(':', '.').replace('/', '.');
            if (I18n.exists(tagNameKey)) {
                return Component.translatable("tooltip.reveal.any_tag",
                        I18n.get(tagNameKey)).getString();
            }
            ResourceLocation tagLocation = ResourceLocation.tryParse(input.id());
            if (tagLocation != null) {
                Optional<String> firstEntry = BuiltInRegistries.ITEM.getTag(TagKey.create(Registries.ITEM, tagLocation))
                        .flatMap(tag -> tag.stream().findFirst())
                        .map(holder -> new ItemStack(holder.value()).getHoverName().getString());
                if (firstEntry.isPresent()) {
                    return Component.translatable("tooltip.reveal.any_tag_example",
                            firstEntry.get()).getString();
                }
            }
            return Component.translatable("tooltip.reveal.any_tag_fallback").getString();
        }
        return itemStack(input.id()).getHoverName().getString();
    }

    /**
     * Returns the same stack object for repeated ids within this screen, so callers must not
     * change it.
     */
    private ItemStack itemStack(String itemId) {
        return itemCache.computeIfAbsent(itemId, IndexBookScreen::createItemStack);
    }

    /**
     * Both unknown ids and ids that fail to parse yield a paper stack.
     */
    private static ItemStack createItemStack(String itemId) {
        try {
            ResourceLocation id = ResourceLocation.parse(itemId);
            if (BuiltInRegistries.ITEM.containsKey(id)) {
                return new ItemStack(BuiltInRegistries.ITEM.get(id));
            }
        } catch (RuntimeException ignored) {
            // Malformed id: fall back to paper below.
        }
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("paper")));
    }

    /**
     * Fits the book into the window minus a 14-pixel margin on each side, keeping its aspect
     * ratio. For example, a 427×240 window gives min(399/640, 212/370) = 0.573, a 367×212 book,
     * and offsets of x 30 and y 14. Offsets never go below 8 and the scale never below 0.1, so
     * very small windows overflow rather than collapse.
     */
    private void computeLayout() {
        float scale = Math.max(0.1F, Math.min((this.width - 28) / (float) DESIGN_W,
                (this.height - 28) / (float) DESIGN_H));
        int scaledWidth = Math.round(DESIGN_W * scale);
        int scaledHeight = Math.round(DESIGN_H * scale);
        layout = new Layout(Math.max(8, (this.width - scaledWidth) / 2), Math.max(8, (this.height - scaledHeight) / 2), scale);
    }

    private static boolean isInside(double mouseX, double mouseY, Rect rect) {
        return isInside(mouseX, mouseY, rect.x(), rect.y(), rect.w(), rect.h());
    }

    /**
     * Half-open test: the left and top edges count as inside, but the right and bottom edges do
     * not.
     */
    private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Maps between screen pixels and logical pixels. toLogical undoes render's
     * translate-then-scale and toScreen applies it; for example, with x 30 and scale 0.5, screen
     * 130 maps to logical 200 and back. Sizes round to at least 1 pixel.
     */
    private record Layout(int x, int y, float scale) {
        static Layout identity() {
            return new Layout(0, 0, 1.0F);
        }

        int toLogicalX(double screenX) {
            return Math.round((float) ((screenX - x) / Math.max(scale, 0.0001F)));
        }

        int toLogicalY(double screenY) {
            return Math.round((float) ((screenY - y) / Math.max(scale, 0.0001F)));
        }

        int toScreenX(int logicalX) {
            return x + Math.round(logicalX * scale);
        }

        int toScreenY(int logicalY) {
            return y + Math.round(logicalY * scale);
        }

        int toScreenWidth(int logicalWidth) {
            return Math.max(1, Math.round(logicalWidth * scale));
        }

        int toScreenHeight(int logicalHeight) {
            return Math.max(1, Math.round(logicalHeight * scale));
        }
    }

    /**
     * Per-category summary, where entries are already sorted and unlockedCount counts the unlocked
     * ones.
     */
    private record SourceSummary(String category, String displayName, String icon,
                                 RevealConfig.UnlockStrategy strategy,
                                 List<OpenIndexPayload.EntryPayload> entries, int unlockedCount,
                                 int totalCount) {
        /** True when any entry of this source is unread. */
        private boolean hasUnread() {
            return entries.stream().anyMatch(OpenIndexPayload.EntryPayload::unread);
        }
    }

    /** One horizontal grid row of the old style. Long sources split into several parts. */
    private record OldRow(SourceSummary source, int part, int totalParts,
                          List<OpenIndexPayload.EntryPayload> entries) {
    }

    /** Transparent hitbox: its action remains keyboard/narration-ready, but it is never redrawn. */
    private static final class InvisibleNarrationButton extends AbstractButton {
        /**
         * Runs the screen method bound when the widget was built. AbstractButton calls onPress
         * when the button is activated from the keyboard.
         */
        private final Runnable action;

        private InvisibleNarrationButton(int x, int y, int width, int height, Component label, Runnable action) {
            super(x, y, width, height, label);
            this.action = action;
        }

        @Override
        public void onPress() {
            action.run();
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // The visible book art is drawn by the screen itself.
        }

        /**
         * Narrates the label given at construction, such as an entry title followed by its locked
         * marker.
         */
        @Override
        protected void updateWidgetNarration(NarrationElementOutput builder) {
            defaultButtonNarrationText(builder);
        }
    }

    /**
     * Fixed logical rectangles for the header and footer buttons. The header row sits at y 28;
     * from right to left, close is at x 580, style at 550, reveal at 490, share at 430 and log at
     * 370. The footer sits at y 331, with previous at x 58, back centred at 278 and next at 510.
     */
    private record Rect(int x, int y, int w, int h) {
        static Rect close() {
            return new Rect(DESIGN_W - 60, 28, 24, 22);
        }

        /** To the left of Close so the two corner actions cannot overlap. */
        static Rect style() {
            return new Rect(DESIGN_W - 90, 28, 24, 22);
        }

        static Rect reveal() {
            return new Rect(DESIGN_W - 150, 28, 54, 22);
        }

        static Rect share() {
            return new Rect(DESIGN_W - 210, 28, 54, 22);
        }

        static Rect log() {
            return new Rect(DESIGN_W - 270, 28, 54, 22);
        }

        static Rect prev() {
            return new Rect(58, DESIGN_H - 39, 72, 22);
        }

        static Rect next() {
            return new Rect(DESIGN_W - 130, DESIGN_H - 39, 72, 22);
        }

        static Rect back() {
            return new Rect(DESIGN_W / 2 - 42, DESIGN_H - 39, 84, 22);
        }
    }
}
