/*
 * Shows one story from an OpenStoryPayload as a book page that is scaled to fit the window. init
 * fits a fixed 640x370 design canvas into the window, wraps each payload page into one or more
 * visual pages, and collects the unlocked story ids of the current story's category from the
 * return index. render recomputes the layout every frame, draws everything in design units, and
 * maps the mouse back through the same layout, so clicks, hover states and tooltips all test
 * against design-unit rectangles. When a return index is present, extra buttons ask the server for
 * the neighbouring unlocked story or reopen the index screen.
 */
package com.gartafen.reveal.client;

import com.gartafen.reveal.data.RevealConfig;
import com.gartafen.reveal.network.OpenIndexPayload;
import com.gartafen.reveal.network.OpenStoryPayload;
import com.gartafen.reveal.network.RequestStoryPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

public class StoryReadScreen extends Screen {
    /**
     * Logical canvas size; every drawing coordinate and every Rect is expressed in these units,
     * and Layout maps them to the window.
     */
    private static final int DESIGN_W = 640;
    private static final int DESIGN_H = 370;
    /**
     * Text area in design units: lines are wrapped to the width between left and right, and a page
     * holds as many line steps as fit between top and bottom. The old-style bounds below have the
     * same values, so switching style leaves the wrap width unchanged.
     */
    private static final int CONTENT_LEFT = 94;
    private static final int CONTENT_RIGHT = 566;
    private static final int CONTENT_TOP = 82;
    private static final int CONTENT_BOTTOM = 288;
    private static final int OLD_CONTENT_LEFT = 94;
    private static final int OLD_CONTENT_RIGHT = 566;

    private final OpenStoryPayload payload;
    private final OpenIndexPayload returnIndex;
    private final int returnPage;
    private final String returnCategory;
    /**
     * Indexes visualPages, not payload pages, because one payload page can split into several
     * visual pages; init clamps it after rebuilding.
     */
    private int pageIndex;
    private List<VisualPage> visualPages = List.of();
    /**
     * Unlocked story ids in the current story's category, in index order; the previous and next
     * entry buttons step through this list. It is empty when there is no return index.
     */
    private List<String> unlockedStoryIds = List.of();
    /**
     * Placeholder until init or render computes the real fit.
     */
    private Layout layout = Layout.identity();

    public StoryReadScreen(OpenStoryPayload payload, OpenIndexPayload returnIndex) {
        this(payload, returnIndex, 0, "");
    }

    public StoryReadScreen(OpenStoryPayload payload, OpenIndexPayload returnIndex, int returnPage) {
        this(payload, returnIndex, returnPage, "");
    }

    /**
     * returnPage is clamped to zero or more and a null category becomes empty; both are handed
     * back to IndexBookScreen on return. A null returnIndex hides the entry buttons and makes the
     * inventory key simply close the screen.
     */
    public StoryReadScreen(OpenStoryPayload payload, OpenIndexPayload returnIndex, int returnPage, String returnCategory) {
        super(Component.translatable("screen.reveal.story"));
        this.payload = payload;
        this.returnIndex = returnIndex;
        this.returnPage = Math.max(0, returnPage);
        this.returnCategory = returnCategory == null ? "" : returnCategory;
    }

    @Override
    protected void init() {
        // Visual pages depend on the font and the configured text scale, so they are rebuilt each
        // time init runs.
        computeLayout();
        this.visualPages = buildVisualPages();
        this.unlockedStoryIds = buildUnlockedStoryIds();
        // Keeps the page in range after a rebuild: with 5 visual pages and pageIndex 7 it becomes
        // min(7, 4) = 4, and with no pages it becomes 0.
        this.pageIndex = Math.max(0, Math.min(this.pageIndex, Math.max(0, this.visualPages.size() - 1)));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void renderBlurredBackground(float partialTick) {
        // No background blur.
    }

    /**
     * Left empty because super.render calls renderBackground, and the default would paint over the
     * book drawn earlier in render.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        computeLayout();
        RevealUi.dim(graphics, this.width, this.height);
        int logicalMouseX = layout.toLogicalX(mouseX);
        int logicalMouseY = layout.toLogicalY(mouseY);
        // Translating and then scaling places design point (dx, dy) at (layout.x + dx * scale,
        // layout.y + dy * scale); Layout.toLogicalX/Y apply the inverse of this.
        graphics.pose().pushPose();
        graphics.pose().translate(layout.x(), layout.y(), 0.0F);
        graphics.pose().scale(layout.scale(), layout.scale(), 1.0F);
        RevealUi.bookPanel(graphics, 0, 0, DESIGN_W, DESIGN_H);
        drawReadableSurface(graphics);
        drawTitle(graphics, Component.literal(payload.title()));
        renderCurrentPage(graphics);

        drawButton(graphics, Rect.close(), Component.translatable("button.reveal.close"), true, logicalMouseX, logicalMouseY);
        drawButton(graphics, Rect.style(), Component.translatable("button.reveal.ui_style"), true, logicalMouseX, logicalMouseY);
        // These active flags match the guards in mouseClicked, so a greyed button at the first or
        // last page also ignores clicks.
        drawButton(graphics, Rect.prev(), Component.translatable("button.reveal.previous"), this.pageIndex > 0, logicalMouseX, logicalMouseY);
        drawButton(graphics, Rect.next(), Component.translatable("button.reveal.next"), this.pageIndex + 1 < this.visualPages.size(), logicalMouseX, logicalMouseY);
        if (this.returnIndex != null) {
            drawButton(graphics, Rect.prevEntry(), Component.translatable("button.reveal.previous_entry"), previousUnlockedId().isPresent(), logicalMouseX, logicalMouseY);
            drawButton(graphics, Rect.back(), Component.translatable("button.reveal.back_to_index"), true, logicalMouseX, logicalMouseY);
            drawButton(graphics, Rect.nextEntry(), Component.translatable("button.reveal.next_entry"), nextUnlockedId().isPresent(), logicalMouseX, logicalMouseY);
        }

        // With no visual pages, pageIndex is 0, so this still reads "1 / 1".
        RevealUi.pageNumber(graphics, font, Component.literal((this.pageIndex + 1) + " / " + Math.max(1, this.visualPages.size())), DESIGN_W / 2, 313);
        // The tooltip is chosen in design units while the pose is still pushed, but it is drawn
        // after the pop at the raw mouse position, so it is not scaled with the book.
        List<Component> tooltip = buttonTooltip(logicalMouseX, logicalMouseY);
        graphics.pose().popPose();
        if (!tooltip.isEmpty()) {
            graphics.renderTooltip(this.font, tooltip, Optional.empty(), mouseX, mouseY);
        }
        // Runs last; renderBackground is empty, so the book drawn above stays visible.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    private void drawReadableSurface(GuiGraphics graphics) {
        if (isOldStyle()) {
            // Ruled lines follow the text line step. With a step of 16 they run from y 95 to 287,
            // which is 13 lines.
            for (int y = CONTENT_TOP + 13; y <= CONTENT_BOTTOM + 4; y += lineStep()) {
                graphics.fill(92, y, 566, y + 1, 0x496D5735);
            }
        }
    }

    private void drawTitle(GuiGraphics graphics, Component title) {
        // The old style sits the title plaque 2 units lower.
        int titleY = isOldStyle() ? 41 : 39;
        RevealUi.titlePlaque(graphics, font, title, DESIGN_W / 2, titleY);
    }

    private void renderCurrentPage(GuiGraphics graphics) {
        if (this.visualPages.isEmpty()) {
            return;
        }
        VisualPage page = visualPages.get(pageIndex);
        int left = contentLeft();
        int right = contentRight();
        int y = CONTENT_TOP;
        // The image width is the content width capped at 180, and its height is half the width but
        // at least 54. A 472-wide content area gives a 180x90 image, so text starts 102 units
        // lower.
        if (!page.image().isBlank()) {
            try {
                ResourceLocation texture = ResourceLocation.parse(page.image());
                int imageWidth = Math.min(right - left, 180);
                int imageHeight = Math.max(54, imageWidth / 2);
                graphics.blit(texture, DESIGN_W / 2 - imageWidth / 2, y, 0.0F, 0.0F, imageWidth, imageHeight, imageWidth, imageHeight);
                y += imageHeight + 12;
            } catch (RuntimeException ignored) {
                graphics.drawCenteredString(font, Component.literal(page.image()), DESIGN_W / 2, y, RevealUi.INK_FADED);
                y += 14;
            }
        }
        float textScale = RevealConfig.current().storyTextScale();
        for (FormattedCharSequence line : page.lines()) {
            // Lines that would start below y 278 are not drawn, even if the visual page holds
            // more.
            if (y > CONTENT_BOTTOM - 10) {
                break;
            }
            drawScaledLine(graphics, line, left, y, textScale, RevealUi.INK);
            y += lineStep();
        }
    }

    private void drawScaledLine(GuiGraphics graphics, FormattedCharSequence line, float x, float y, float scale, int color) {
        // Translating before scaling keeps x and y in design units, so only the glyphs shrink or
        // grow.
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.drawString(font, line, 0, 0, color, false);
        graphics.pose().popPose();
    }

    private void drawButton(GuiGraphics graphics, Rect rect, Component label, boolean active, int mouseX, int mouseY) {
        boolean hovered = active && isInside(mouseX, mouseY, rect);
        // The last argument picks the compact look for buttons no larger than 32x28, which here
        // means the 24x22 close and style buttons.
        RevealUi.bookButton(graphics, font, rect.x(), rect.y(), rect.w(), rect.h(), label, active, hovered, rect.w() <= 32 && rect.h() <= 28);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; other buttons go straight to Screen.
        if (button != 0) return super.mouseClicked(mouseX, mouseY, button);
        int x = layout.toLogicalX(mouseX);
        int y = layout.toLogicalY(mouseY);

        if (isInside(x, y, Rect.close())) {
            RevealUi.playBookClose();
            onClose();
            return true;
        }
        if (isInside(x, y, Rect.style())) {
            RevealUi.playButton();
            // Cycles to the next UI style. The style helpers read the config on every call, so the
            // next frame draws with the new style.
            RevealConfig.setUiStyle(RevealConfig.current().uiStyle().next());
            return true;
        }
        // Page buttons are checked together with their bounds, so a click on an inactive button
        // falls through to the later checks.
        if (this.pageIndex > 0 && isInside(x, y, Rect.prev())) {
            RevealUi.playPageTurn();
            this.pageIndex--;
            return true;
        }
        if (this.pageIndex + 1 < this.visualPages.size() && isInside(x, y, Rect.next())) {
            RevealUi.playPageTurn();
            this.pageIndex++;
            return true;
        }
        if (this.returnIndex != null && isInside(x, y, Rect.back())) {
            RevealUi.playBookClose();
            returnToIndex();
            return true;
        }
        if (this.returnIndex != null && isInside(x, y, Rect.prevEntry())) {
            // Records the target's category and its page in the index, so a later return to the
            // index opens there, then asks the server for that story. This method does not change
            // the screen itself. With no neighbour it plays the denied sound and returns false.
            return previousUnlockedId().map(id -> {
                RevealUi.playPageTurn();
                ClientPayloadBridgeImpl.setLastIndexState(categoryOf(id), IndexBookScreen.pageIndexForEntry(returnIndex, id));
                PacketDistributor.sendToServer(new RequestStoryPayload(id));
                return true;
            }).orElseGet(() -> {
                RevealUi.playDenied();
                return false;
            });
        }
        if (this.returnIndex != null && isInside(x, y, Rect.nextEntry())) {
            return nextUnlockedId().map(id -> {
                RevealUi.playPageTurn();
                ClientPayloadBridgeImpl.setLastIndexState(categoryOf(id), IndexBookScreen.pageIndexForEntry(returnIndex, id));
                PacketDistributor.sendToServer(new RequestStoryPayload(id));
                return true;
            }).orElseGet(() -> {
                RevealUi.playDenied();
                return false;
            });
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The inventory key goes back to the index when there is one, and otherwise closes the
        // screen.
        KeyMapping inventoryKey = this.minecraft.options.keyInventory;
        if (inventoryKey.matches(keyCode, scanCode)) {
            if (this.returnIndex != null) {
                RevealUi.playBookClose();
                returnToIndex();
            } else {
                RevealUi.playBookClose();
                onClose();
            }
            return true;
        }
        // 32 is the GLFW key code for the space bar.
        if (keyCode == 32 && this.returnIndex != null) { // Space
            RevealUi.playBookClose();
            returnToIndex();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private void returnToIndex() {
        // Reopens the index at the page and category saved when this screen was created.
        net.minecraft.client.Minecraft.getInstance().setScreen(new IndexBookScreen(returnIndex, returnPage, returnCategory));
    }

    /**
     * Checks run in order and the first matching rectangle wins. The close button has no tooltip,
     * and the page tooltips also show while those buttons are inactive.
     */
    private List<Component> buttonTooltip(int x, int y) {
        if (this.returnIndex != null && isInside(x, y, Rect.back())) {
            return List.of(Component.translatable("tooltip.reveal.back_to_index"));
        }
        if (this.returnIndex != null && isInside(x, y, Rect.nextEntry())) {
            return List.of(nextUnlockedId().isPresent()
                    ? Component.translatable("tooltip.reveal.next_entry")
                    : Component.translatable("tooltip.reveal.no_next_entry"));
        }
        if (this.returnIndex != null && isInside(x, y, Rect.prevEntry())) {
            return List.of(previousUnlockedId().isPresent()
                    ? Component.translatable("tooltip.reveal.previous_entry")
                    : Component.translatable("tooltip.reveal.no_previous_entry"));
        }
        if (isInside(x, y, Rect.prev())) {
            return List.of(Component.translatable("tooltip.reveal.previous_page"));
        }
        if (isInside(x, y, Rect.next())) {
            return List.of(Component.translatable("tooltip.reveal.next_page"));
        }
        if (isInside(x, y, Rect.style())) {
            return List.of(Component.translatable("tooltip.reveal.ui_style"));
        }
        return List.of();
    }

    private Optional<String> nextUnlockedId() {
        return siblingUnlockedId(1);
    }

    private Optional<String> previousUnlockedId() {
        return siblingUnlockedId(-1);
    }

    /**
     * Looks up the current story's position in the unlocked list and adds the offset. With [a, b,
     * c] and current b, offset 1 gives c. With current c, offset 1 gives index 3, which is out of
     * range, so the result is empty. The result is also empty if the current id is not in the
     * list.
     */
    private Optional<String> siblingUnlockedId(int offset) {
        if (this.returnIndex == null) {
            return Optional.empty();
        }
        int currentIndex = this.unlockedStoryIds.indexOf(payload.id());
        int targetIndex = currentIndex + offset;
        if (currentIndex < 0 || targetIndex < 0 || targetIndex >= this.unlockedStoryIds.size()) {
            return Optional.empty();
        }
        return Optional.of(this.unlockedStoryIds.get(targetIndex));
    }

    /**
     * Keeps entries that are unlocked and in this story's category, sorted by their order value
     * with ties broken by id.
     */
    private List<String> buildUnlockedStoryIds() {
        if (this.returnIndex == null) {
            return List.of();
        }
        String currentCategory = categoryOf(payload.id());
        return returnIndex.entries().stream()
                .filter(OpenIndexPayload.EntryPayload::unlocked)
                .filter(entry -> entry.category().equals(currentCategory))
                .sorted(Comparator.comparingInt(OpenIndexPayload.EntryPayload::order).thenComparing(OpenIndexPayload.EntryPayload::id))
                .map(OpenIndexPayload.EntryPayload::id)
                .toList();
    }

    /**
     * Returns the text before the first slash, for example "lore/intro" gives "lore". An id with
     * no slash, or one that starts with a slash, gives the empty category.
     */
    private static String categoryOf(String id) {
        int slash = id.indexOf('/');
        return slash <= 0 ? "" : id.substring(0, slash);
    }

    /**
     * Splits each payload page into visual pages that fit the content area at the current text
     * scale. The first visual page keeps the image and any overflow pages have none.
     */
    private List<VisualPage> buildVisualPages() {
        if (payload.pages().isEmpty()) {
            return List.of();
        }
        List<VisualPage> result = new ArrayList<>();
        float textScale = RevealConfig.current().storyTextScale();
        // Lines are drawn scaled, so the wrap width is measured in unscaled font pixels. A
        // 472-wide area at scale 0.8 allows 590.
        int maxWidth = Math.round((contentRight() - contentLeft()) / textScale);
        int step = lineStep();
        // With the default step of 16 this gives 206 / 16 = 12 lines per page. Because the step is
        // at least 12, a page never holds more than 17 lines.
        int linesPerPage = Math.max(1, (CONTENT_BOTTOM - CONTENT_TOP) / step);
        for (OpenStoryPayload.PagePayload page : payload.pages()) {
            List<FormattedCharSequence> wrapped = wrapLines(page.lines(), maxWidth);
            String image = page.image();
            // A page with an image reserves 7 lines for it. With 30 wrapped lines and 12 lines per
            // page this gives visual pages of 5, 12, 12 and 1 lines.
            int firstCapacity = image.isBlank() ? linesPerPage : Math.max(1, linesPerPage - 7);
            int cursor = 0;
            if (wrapped.isEmpty()) {
                // A page with no text still gets a visual page, so image-only pages are shown.
                result.add(new VisualPage(image, List.of()));
            } else {
                int end = Math.min(firstCapacity, wrapped.size());
                result.add(new VisualPage(image, List.copyOf(wrapped.subList(cursor, end))));
                cursor = end;
                while (cursor < wrapped.size()) {
                    end = Math.min(cursor + linesPerPage, wrapped.size());
                    result.add(new VisualPage("", List.copyOf(wrapped.subList(cursor, end))));
                    cursor = end;
                }
            }
        }
        return List.copyOf(result);
    }

    /**
     * Each source string is wrapped on its own, so the breaks between strings are kept as line
     * breaks.
     */
    private List<FormattedCharSequence> wrapLines(List<String> lines, int maxWidth) {
        return lines.stream()
                .flatMap(line -> font.split(Component.literal(line), maxWidth).stream())
                .toList();
    }

    private void computeLayout() {
        // Fits the design canvas into the window minus a 14-unit margin on each side, keeps its
        // aspect ratio, and never goes below 0.1. For a 480x270 window, min(452/640, 242/370) is
        // about 0.654, giving a 419x242 book at (30, 14).
        float scale = Math.max(0.1F, Math.min((this.width - 28) / (float) DESIGN_W, (this.height - 28) / (float) DESIGN_H));
        int scaledW = Math.round(DESIGN_W * scale);
        int scaledH = Math.round(DESIGN_H * scale);
        // The origin stays at least 8 from the edges, even when the scaled book is larger than the
        // window.
        layout = new Layout(Math.max(8, (this.width - scaledW) / 2), Math.max(8, (this.height - scaledH) / 2), scale);
    }

    private static boolean isOldStyle() {
        return RevealConfig.current().uiStyle() == RevealConfig.UiStyle.BOOK_OLD;
    }

    private static int contentLeft() {
        return isOldStyle() ? OLD_CONTENT_LEFT : CONTENT_LEFT;
    }

    private static int contentRight() {
        return isOldStyle() ? OLD_CONTENT_RIGHT : CONTENT_RIGHT;
    }

    private static int lineStep() {
        // Line height is 16 times the text scale, rounded, with a minimum of 12. Scale 1 gives 16,
        // and scale 0.5 is raised from 8 to 12.
        return Math.max(12, Math.round(16.0F * RevealConfig.current().storyTextScale()));
    }

    /**
     * Uses half-open bounds, so a point on the right or bottom edge is outside.
     */
    private static boolean isInside(double mouseX, double mouseY, Rect rect) {
        return mouseX >= rect.x() && mouseX < rect.x() + rect.w() && mouseY >= rect.y() && mouseY < rect.y() + rect.h();
    }

    private record VisualPage(String image, List<FormattedCharSequence> lines) {
    }

    private record Layout(int x, int y, float scale) {
        static Layout identity() {
            return new Layout(0, 0, 1.0F);
        }

        int toLogicalX(double screenX) {
            // Inverse of the translate and scale in render; the minimum divisor avoids dividing by
            // zero. With layout (30, 14, 0.654), screen x 240 maps to round(210 / 0.654) = 321.
            return Math.round((float) ((screenX - x) / Math.max(scale, 0.0001F)));
        }

        int toLogicalY(double screenY) {
            return Math.round((float) ((screenY - y) / Math.max(scale, 0.0001F)));
        }
    }

    /**
     * Button rectangles in design units: close and style sit at the top right, and the navigation
     * buttons share the bottom row at y 331.
     */
    private record Rect(int x, int y, int w, int h) {
        static Rect close() { return new Rect(580, 28, 24, 22); }
        static Rect style() { return new Rect(550, 28, 24, 22); }
        static Rect prev() { return new Rect(174, 331, 76, 22); }
        static Rect next() { return new Rect(390, 331, 76, 22); }
        static Rect back() { return new Rect(270, 331, 100, 22); }
        static Rect nextEntry() { return new Rect(506, 331, 76, 22); }
        static Rect prevEntry() { return new Rect(58, 331, 76, 22); }
    }
}
