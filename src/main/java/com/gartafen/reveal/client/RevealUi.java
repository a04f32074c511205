/*
 * Draws the Reveal client screens' visual pieces out of solid fills and textured blits, and plays
 * short feedback sounds through the local player. Screens call these static helpers while
 * rendering; layoutScale and scaled let a screen fit a fixed design size to the window. Every
 * textured helper pushes a pose, translates to the target corner, scales the source pixel size
 * onto the requested size, blits, then pops, so no transform leaks into later drawing. bookPanel
 * reads the current RevealConfig on each call, so a style change shows on the next frame.
 */
package com.gartafen.reveal.client;

import com.gartafen.reveal.data.RevealConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/// Shared book visuals for Reveal's client screens: panels, buttons, plaques,
/// slot frames and UI sounds.
public final class RevealUi {
    public static final ResourceLocation BOOK_CLEAN = ResourceLocation.fromNamespaceAndPath("reveal", "textures/gui/book_panel.png");
    public static final ResourceLocation BOOK_OLD = ResourceLocation.fromNamespaceAndPath("reveal", "textures/gui/book_panel_old.png");
    private static final ResourceLocation REVEAL_WORKBENCH = ResourceLocation.fromNamespaceAndPath("reveal", "textures/gui/reveal_workbench.png");
    private static final ResourceLocation INVENTORY_TRAY = ResourceLocation.fromNamespaceAndPath("reveal", "textures/gui/inventory_tray.png");
    private static final ResourceLocation BUTTON_WIDE = ResourceLocation.fromNamespaceAndPath("reveal", "textures/gui/button_wide.png");
    private static final ResourceLocation BUTTON_WIDE_HOVER = ResourceLocation.fromNamespaceAndPath("reveal", "textures/gui/button_wide_hover.png");
    private static final ResourceLocation BUTTON_SQUARE = ResourceLocation.fromNamespaceAndPath("reveal", "textures/gui/button_square.png");
    private static final ResourceLocation BUTTON_SQUARE_HOVER = ResourceLocation.fromNamespaceAndPath("reveal", "textures/gui/button_square_hover.png");
    private static final ResourceLocation TITLE_PLAQUE = ResourceLocation.fromNamespaceAndPath("reveal", "textures/gui/title_plaque.png");
    private static final ResourceLocation PAGE_NUMBER_PLAQUE = ResourceLocation.fromNamespaceAndPath("reveal", "textures/gui/page_number_plaque.png");
    /**
     * These must equal each image's real pixel size, because they serve as both the blitted region
     * and the texture dimensions; the hover images are slightly larger than the normal ones, so
     * they have their own widths.
     */
    private static final int BUTTON_WIDE_TEX_W = 210;
    private static final int BUTTON_WIDE_HOVER_TEX_W = 220;
    private static final int BUTTON_WIDE_TEX_H = 118;
    private static final int BUTTON_SQUARE_TEX_W = 112;
    private static final int BUTTON_SQUARE_HOVER_TEX_W = 114;
    private static final int BUTTON_SQUARE_HOVER_TEX_H = 114;
    private static final int BUTTON_SQUARE_TEX_H = 112;
    private static final int TITLE_TEX_W = 250;
    private static final int TITLE_TEX_H = 72;
    private static final int PAGE_NUMBER_TEX_W = 138;
    private static final int PAGE_NUMBER_TEX_H = 56;
    private static final int BOOK_TEX_W = 640;
    private static final int BOOK_TEX_H = 370;
    private static final int REVEAL_WORKBENCH_TEX_W = 1536;
    private static final int REVEAL_WORKBENCH_TEX_H = 1024;
    private static final int INVENTORY_TRAY_TEX_W = 170;
    private static final int INVENTORY_TRAY_TEX_H = 80;

    /**
     * ARGB colours with alpha in the top byte; PANEL, at 0xF0, is the only slightly translucent
     * one.
     */
    public static final int INK = 0xFF241A13;
    public static final int INK_FADED = 0xFF6F5130;
    public static final int PAPER = 0xFFE6D0A0;
    public static final int PAPER_DARK = 0xFFCBA66E;
    public static final int PANEL = 0xF0221914;
    public static final int COPPER = 0xFFB7773D;
    public static final int GLOW = 0xFF8FE8D0;

    private RevealUi() {
    }

    /// Dims the Minecraft world behind a UI screen.
    public static void dim(GuiGraphics graphics, int width, int height) {
        // Alpha 0xAA makes the near-black overlay about two-thirds opaque, so the world stays
        // faintly visible.
        graphics.fill(0, 0, width, height, 0xAA050403);
    }

    public static int scaled(int base, float scale) {
        // Rounds to the nearest pixel, e.g. scaled(20, 0.72f) = round(14.4) = 14.
        return Math.round(base * scale);
    }

    public static float layoutScale(int width, int height, int designWidth, int designHeight) {
        // A 12 px margin is kept on each side, and the smaller axis ratio wins so the design fits
        // both ways. For a 400×300 window and a 320×240 design this is min(1.175, 1.15) = 1.15;
        // for a 250 px wide window (226 / 320 = 0.706) it is raised to 0.72, so the design can
        // overflow.
        float scale = Math.min((width - 24f) / designWidth, (height - 24f) / designHeight);
        return Math.max(0.72f, Math.min(1.18f, scale));
    }

    public static void paperPanel(GuiGraphics graphics, int x, int y, int w, int h) {
        // Layers go from the outside in, each fill covering the last: a shadow 5 px beyond the
        // box, a dark border, a darker paper ring, the paper itself, then a light line near the
        // top and a shadow line near the bottom.
        graphics.fill(x - 5, y - 5, x + w + 5, y + h + 5, PANEL);
        graphics.fill(x, y, x + w, y + h, 0xFF5C3927);
        graphics.fill(x + 3, y + 3, x + w - 3, y + h - 3, PAPER_DARK);
        graphics.fill(x + 7, y + 7, x + w - 7, y + h - 7, PAPER);
        graphics.fill(x + 11, y + 11, x + w - 11, y + 12, 0x66FFFFFF);
        graphics.fill(x + 10, y + h - 12, x + w - 10, y + h - 11, 0x55351E12);
    }

    public static void bookPanel(GuiGraphics graphics, int x, int y, int w, int h) {
        ResourceLocation texture = RevealConfig.current().uiStyle() == RevealConfig.UiStyle.BOOK_OLD
            ? BOOK_OLD
            : BOOK_CLEAN;
        // Blits w×h pixels from the texture's top-left corner without scaling, so the size crops
        // the 640×370 image rather than stretching it.
        graphics.blit(texture, x, y, 0, 0, w, h, BOOK_TEX_W, BOOK_TEX_H);
    }

    public static void revealWorkbenchPanel(GuiGraphics graphics, int x, int y, int w, int h) {
        drawScaledTexture(graphics, REVEAL_WORKBENCH, x, y, w, h, REVEAL_WORKBENCH_TEX_W, REVEAL_WORKBENCH_TEX_H);
    }

    public static void inventoryTray(GuiGraphics graphics, int x, int y) {
        // Always drawn at the tray image's native 170×80 size.
        graphics.blit(INVENTORY_TRAY, x, y, 0, 0, INVENTORY_TRAY_TEX_W, INVENTORY_TRAY_TEX_H, INVENTORY_TRAY_TEX_W, INVENTORY_TRAY_TEX_H);
    }

    public static void titlePlaque(GuiGraphics graphics, Font font, Component title, int centerX, int y) {
        // Plaque width is the title width plus 30 px of padding, kept between 76 and 170 px; a 60
        // px title gives a 90 px plaque.
        int width = Math.min(170, Math.max(76, font.width(title) + 30));
        // The 31 px plaque starts 10 px above y, so the text line drawn at y sits inside it.
        drawScaledTexture(graphics, TITLE_PLAQUE, centerX - width / 2, y - 10, width, 31, TITLE_TEX_W, TITLE_TEX_H);
        graphics.drawCenteredString(font, title, centerX, y, INK);
    }

    public static void pageNumber(GuiGraphics graphics, Font font, Component label, int centerX, int y) {
        // A fixed 50×18 plaque centred on centerX, starting 5 px above the label.
        drawScaledTexture(graphics, PAGE_NUMBER_PLAQUE, centerX - 25, y - 5, 50, 18, PAGE_NUMBER_TEX_W, PAGE_NUMBER_TEX_H);
        graphics.drawCenteredString(font, label, centerX, y, INK_FADED);
    }

    public static void bookButton(GuiGraphics graphics, Font font, int x, int y, int w, int h, Component label, boolean active, boolean hover, boolean square) {
        // Texture and pixel size are chosen together, since each image variant has its own
        // dimensions; both wide variants are 118 px tall, so their height needs no hover check.
        ResourceLocation texture = square ? (hover ? BUTTON_SQUARE_HOVER : BUTTON_SQUARE) : (hover ? BUTTON_WIDE_HOVER : BUTTON_WIDE);
        int texW = square ? (hover ? BUTTON_SQUARE_HOVER_TEX_W : BUTTON_SQUARE_TEX_W) : (hover ? BUTTON_WIDE_HOVER_TEX_W : BUTTON_WIDE_TEX_W);
        int texH = square ? (hover ? BUTTON_SQUARE_HOVER_TEX_H : BUTTON_SQUARE_TEX_H) : BUTTON_WIDE_TEX_H;
        if (square) {
            drawScaledTexture(graphics, texture, x, y, w, h, texW, texH);
        } else {
            drawExtendedButton(graphics, texture, x, y, w, h, texW, texH);
        }
        // Only active changes the text colour; hover changes only the texture.
        int color = active ? INK : 0xFF796B54;
        // Centres an 8 px text line vertically and leaves 9 px of padding on each side for the
        // label.
        drawFittedCenteredString(graphics, font, label, x + w / 2, y + (h - 8) / 2, w - 18, color);
    }

    /// Draws a wide button stretched to any width: the end caps and the center
    /// ornament keep their proportions, the plain parts between them are stretched.
    /// Falls back to plain scaling when the button is too narrow for that.
    private static void drawExtendedButton(GuiGraphics graphics, ResourceLocation texture, int x, int y, int w, int h, int texW, int texH) {
        // Source split: the caps are the outer 24% at each end, the ornament is 38%–62%, and the
        // plain strips lie between. For texW 210: capSrc 50, centerStart 80, centerEnd 130,
        // centerSrc 50.
        int capSrc = Math.max(1, Math.round(texW * 0.240f));
        int centerStart = Math.round(texW * 0.380f);
        int centerEnd = Math.round(texW * 0.620f);
        int centerSrc = Math.max(1, centerEnd - centerStart);

        // Cap and ornament widths scale by the height ratio to keep their aspect; with h 20 and
        // texH 118, capDst = round(1000 / 118) = 8 and centerDst = 8.
        int capDst = Math.max(1, Math.round(capSrc * h / (float) texH));
        int centerDst = Math.max(1, Math.round(centerSrc * h / (float) texH));
        // With those numbers, any w of 24 or less leaves no room for stretched strips.
        if (capDst * 2 + centerDst >= w) {
            drawScaledTexture(graphics, texture, x, y, w, h, texW, texH);
            return;
        }

        // Any odd pixel goes to the right strip: w 101 gives fillWidth 77, split 38 and 39.
        int fillWidth = w - capDst * 2 - centerDst;
        int leftFill = fillWidth / 2;
        int rightFill = fillWidth - leftFill;

        // Five pieces, left to right: left cap, left plain strip, ornament, right plain strip,
        // right cap; for texW 210 both plain strips are 30 source pixels wide.
        drawTextureRegionScaled(graphics, texture, x, y, capDst, h, 0, 0, capSrc, texH, texW, texH);
        drawTextureRegionScaled(graphics, texture, x + capDst, y, leftFill, h, capSrc, 0, centerStart - capSrc, texH, texW, texH);
        drawTextureRegionScaled(graphics, texture, x + capDst + leftFill, y, centerDst, h, centerStart, 0, centerSrc, texH, texW, texH);
        drawTextureRegionScaled(graphics, texture, x + capDst + leftFill + centerDst, y, rightFill, h, centerEnd, 0, texW - capSrc - centerEnd, texH, texW, texH);
        // The right cap is anchored to the right edge, so the rounding in the other pieces cannot
        // shift it.
        drawTextureRegionScaled(graphics, texture, x + w - capDst, y, capDst, h, texW - capSrc, 0, capSrc, texH, texW, texH);
    }

    private static void drawTextureRegionScaled(GuiGraphics graphics, ResourceLocation texture, int x, int y, int w, int h,
                                                int u, int v, int sourceW, int sourceH, int texW, int texH) {
        // Skips empty pieces, such as a zero leftFill when fillWidth is 1, and avoids dividing by
        // a zero source size.
        if (w <= 0 || h <= 0 || sourceW <= 0 || sourceH <= 0) {
            return;
        }
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0);
        // Maps sourceW×sourceH source pixels onto w×h screen pixels.
        graphics.pose().scale(w / (float) sourceW, h / (float) sourceH, 1f);
        graphics.blit(texture, 0, 0, u, v, sourceW, sourceH, texW, texH);
        graphics.pose().popPose();
    }

    private static void drawFittedCenteredString(GuiGraphics graphics, Font font, Component label, int centerX, int y, int maxWidth, int color) {
        // At least 1, so an empty label cannot cause a division by zero.
        int textWidth = Math.max(1, font.width(label));
        // Only shrinks, never enlarges: 100 px of text in an 82 px space draws at 0.82.
        float scale = Math.min(1f, maxWidth / (float) textWidth);
        graphics.pose().pushPose();
        graphics.pose().translate(centerX, y, 0);
        graphics.pose().scale(scale, scale, 1f);
        // Offsetting by half the unscaled width in scaled space keeps the text centred on centerX
        // at any scale; it is drawn without a shadow.
        graphics.drawString(font, label, -textWidth / 2, 0, color, false);
        graphics.pose().popPose();
    }

    private static void drawScaledTexture(GuiGraphics graphics, ResourceLocation texture, int x, int y, int w, int h, int texW, int texH) {
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0);
        graphics.pose().scale(w / (float) texW, h / (float) texH, 1f);
        // The whole texture is blitted at native size, and the pose scale stretches it to w×h.
        graphics.blit(texture, 0, 0, 0, 0, texW, texH, texW, texH);
        graphics.pose().popPose();
    }

    public static void codexPanel(GuiGraphics graphics, int x, int y, int w, int h) {
        // Same layering idea as paperPanel, but with a 6 px shadow, a copper ring, and an extra
        // tinted inner sheet.
        graphics.fill(x - 6, y - 6, x + w + 6, y + h + 6, 0xAA050403);
        graphics.fill(x, y, x + w, y + h, 0xFF5C3927);
        graphics.fill(x + 4, y + 4, x + w - 4, y + h - 4, COPPER);
        graphics.fill(x + 8, y + 8, x + w - 8, y + h - 8, PAPER);
        graphics.fill(x + 13, y + 13, x + w - 13, y + h - 13, 0xFFD8C299);
        graphics.fill(x + 16, y + 16, x + w - 16, y + 17, 0x66FFFFFF);
        graphics.fill(x + 16, y + h - 18, x + w - 16, y + h - 17, 0x55351E12);
    }

    public static void slotFrame(GuiGraphics graphics, int x, int y) {
        // Frames a 16×16 item area at x,y with a 2 px dark outer band, a 2 px copper band and a
        // dark interior.
        graphics.fill(x - 4, y - 4, x + 20, y + 20, 0xFF2B1810);
        graphics.fill(x - 2, y - 2, x + 18, y + 18, COPPER);
        graphics.fill(x, y, x + 16, y + 16, 0xFF1B2424);
    }

    /**
     * Each cue uses its own volume and pitch so the sounds stay distinct.
     */
    public static void playPageTurn() {
        play(SoundEvents.BOOK_PAGE_TURN, 0.7f, 1.0f);
    }

    public static void playBookOpen() {
        play(SoundEvents.CHISELED_BOOKSHELF_PICKUP, 0.55f, 1.1f);
    }

    public static void playBookClose() {
        play(SoundEvents.BOOK_PUT, 0.6f, 0.85f);
    }

    public static void playButton() {
        play(SoundEvents.CHISELED_BOOKSHELF_INSERT, 0.45f, 1.25f);
    }

    public static void playDenied() {
        play(SoundEvents.DISPENSER_FAIL, 0.45f, 0.75f);
    }

    private static void play(SoundEvent sound, float volume, float pitch) {
        Minecraft minecraft = Minecraft.getInstance();
        // With no local player present, the sound is silently skipped.
        if (minecraft.player != null) {
            minecraft.player.playSound(sound, volume, pitch);
        }
    }
}
