/*
 * Draws the torso, feet, accessories, hair and face of thirteen NPC types onto an Android Canvas.
 * Each method switches on the type and emits a few shapes sized from a centre point and a size or
 * radius. isExtendedType is the only entry point that tolerates null, and it tells whether the
 * other methods draw anything for a type; for any other type they fall through to default and
 * leave the canvas untouched. All methods draw with the caller's Paint and change its colour and
 * sometimes its stroke width, so a caller that needs its own settings afterwards must restore
 * them. drawHair ends by setting FILL style and drawFace begins with it.
 */
package com.game.dream.npc;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.game.dream.enums.NpcType;

/**
 * Per-type body-shape, feet, face, accessory and hair drawing for the
 * extended NPC types.
 */
public final class ExtendedNpcAppearance {

    /**
     * Private constructor keeps this static-only class from being instantiated.
     */
    private ExtendedNpcAppearance() {}

    /**
     * Returns true for exactly the types the draw methods below handle. Null gives false here,
     * whereas passing null to any draw method throws NullPointerException from its enum switch.
     */
    public static boolean isExtendedType(NpcType type) {
        if (type == null) return false;
        switch (type) {
            case MAGISTRATE_CLERK:
            case PREFECT:
            case YAMEN_RUNNER:
            case BLACKSMITH:
            case CRAFTSMAN:
            case ENTERTAINER:
            case NIGHT_WATCH:
            case BOATMAN:
            case STATION_MASTER:
            case SWORDSMAN:
            case WANDERER:
            case REALM_ATTENDANT:
            case VILLAGE_ELDER:
                return true;
            default:
                return false;
        }
    }

    /** Body rect fill + any per-type decorations on the torso. */
    public static void drawBody(NpcType type, Canvas canvas, Paint paint,
                                RectF bodyRect, float cx, float cy, int size) {
        // Every case first fills bodyRect with a rounded rect in the type's robe colour, then
        // draws any decoration on top; reversing that order would hide the decoration. Style is
        // not set here, so the shape is filled or stroked according to the paint's current style.
        // Dividing the int size by float literals keeps fractions: size 80 gives the clerk a
        // plaque 20 by 16 pixels centred on (cx, cy).
        switch (type) {
            case MAGISTRATE_CLERK:
                paint.setColor(Color.rgb(70, 95, 140));
                canvas.drawRoundRect(bodyRect, 10, 10, paint);
                paint.setColor(Color.rgb(200, 170, 60));
                canvas.drawRect(cx - size / 8f, cy - size / 10f,
                        cx + size / 8f, cy + size / 10f, paint);
                break;

            case PREFECT:
                paint.setColor(Color.rgb(130, 25, 35));
                canvas.drawRoundRect(bodyRect, 10, 10, paint);
                paint.setColor(Color.rgb(210, 180, 70));
                // The prefect's band is a fixed 5-pixel strip starting 6 pixels below the body
                // top, so unlike the clerk's plaque it does not scale with size.
                canvas.drawRect(bodyRect.left, bodyRect.top + 6,
                        bodyRect.right, bodyRect.top + 11, paint);
                break;

            case YAMEN_RUNNER:
                paint.setColor(Color.rgb(45, 65, 95));
                canvas.drawRoundRect(bodyRect, 8, 8, paint);
                paint.setColor(Color.rgb(200, 50, 40));
                // A 5-pixel belt straddling cy across the full body width; the blacksmith's apron
                // strip below runs from cy-2 to cy+4, 6 pixels tall.
                canvas.drawRect(bodyRect.left, cy - 2, bodyRect.right, cy + 3, paint);
                break;

            case BLACKSMITH:
                paint.setColor(Color.rgb(75, 75, 80));
                canvas.drawRoundRect(bodyRect, 8, 8, paint);
                paint.setColor(Color.rgb(160, 100, 50));
                canvas.drawRect(bodyRect.left, cy - 2, bodyRect.right, cy + 4, paint);
                break;

            case CRAFTSMAN:
                paint.setColor(Color.rgb(90, 110, 130));
                canvas.drawRoundRect(bodyRect, 8, 8, paint);
                break;

            case ENTERTAINER:
                paint.setColor(Color.rgb(180, 80, 140));
                canvas.drawRoundRect(bodyRect, 14, 14, paint);
                paint.setColor(Color.rgb(255, 215, 180));
                // The panel is 2*size/5 wide and runs from size/8 to size/3 below centre; for size
                // 96 that is 38.4 pixels wide, from cy+12 to cy+32.
                canvas.drawRect(cx - size / 5f, cy + size / 8f,
                        cx + size / 5f, cy + size / 3f, paint);
                break;

            case NIGHT_WATCH:
                paint.setColor(Color.rgb(35, 40, 65));
                canvas.drawRoundRect(bodyRect, 10, 10, paint);
                break;

            case BOATMAN:
                paint.setColor(Color.rgb(60, 90, 110));
                canvas.drawRoundRect(bodyRect, 10, 10, paint);
                break;

            case STATION_MASTER:
                paint.setColor(Color.rgb(120, 95, 70));
                canvas.drawRoundRect(bodyRect, 10, 10, paint);
                break;

            case SWORDSMAN:
                paint.setColor(Color.rgb(55, 70, 90));
                canvas.drawRoundRect(bodyRect, 8, 8, paint);
                break;

            case WANDERER:
                paint.setColor(Color.rgb(140, 120, 90));
                canvas.drawRoundRect(bodyRect, 10, 10, paint);
                break;

            case REALM_ATTENDANT:
                paint.setColor(Color.rgb(75, 55, 120));
                canvas.drawRoundRect(bodyRect, 12, 12, paint);
                paint.setColor(Color.rgb(180, 160, 255));
                // Fixed 7-pixel orb placed size/6 above centre, so it stays the same size however
                // large the NPC is drawn.
                canvas.drawCircle(cx, cy - size / 6f, 7f, paint);
                break;

            case VILLAGE_ELDER:
                paint.setColor(Color.rgb(150, 130, 100));
                canvas.drawRoundRect(bodyRect, 10, 10, paint);
                break;

            default:
                break;
        }
    }

    /** Foot / boot shapes. */
    public static void drawFeet(NpcType type, Canvas canvas, Paint paint,
                                float cx, float cy, int size,
                                float footY, float footWidth, float footHeight) {
        // Most cases place two shapes mirrored about cx from footY, footWidth and footHeight; the
        // worker-boot case ignores those three and derives its boxes from cy and size alone.
        switch (type) {
            case MAGISTRATE_CLERK:
            case PREFECT:
            case STATION_MASTER:
            case WANDERER:
            case VILLAGE_ELDER:
                // Dark shoes
                paint.setColor(Color.BLACK);
                // Each oval is one footWidth wide, running from 1.2 to 0.2 footWidth off centre,
                // which leaves a 0.4 footWidth gap between the feet; with footWidth 10 the left
                // shoe spans cx-12 to cx-2.
                canvas.drawOval(cx - footWidth * 1.2f, footY,
                        cx - footWidth * 0.2f, footY + footHeight, paint);
                canvas.drawOval(cx + footWidth * 0.2f, footY,
                        cx + footWidth * 1.2f, footY + footHeight, paint);
                break;

            case YAMEN_RUNNER:
            case SWORDSMAN:
                // Rank-and-file boots
                paint.setColor(Color.rgb(101, 67, 33));
                // Boots start half a footHeight above footY and end at footY+footHeight, so they
                // are 1.5 footHeight tall and reach up over the leg line.
                canvas.drawRect(cx - footWidth * 1.3f, footY - footHeight / 2,
                        cx - footWidth * 0.3f, footY + footHeight, paint);
                canvas.drawRect(cx + footWidth * 0.3f, footY - footHeight / 2,
                        cx + footWidth * 1.3f, footY + footHeight, paint);
                break;

            case BLACKSMITH:
            case CRAFTSMAN:
            case BOATMAN:
                // Short worker boots
                paint.setColor(Color.rgb(80, 50, 30));
                // With size 90 the left boot spans cx-20 to cx-9 across and cy+25.7 to cy+40.9
                // down, whatever foot parameters were passed.
                canvas.drawRect(cx - size / 4.5f, cy + size / 3.5f,
                        cx - size / 10f, cy + size / 2.2f, paint);
                canvas.drawRect(cx + size / 10f, cy + size / 3.5f,
                        cx + size / 4.5f, cy + size / 2.2f, paint);
                break;

            case ENTERTAINER:
                paint.setColor(Color.rgb(255, 140, 160));
                // The two slippers meet exactly at cx and cover footY+footHeight/2 to
                // footY+1.2*footHeight, so they are 0.7 footHeight tall and sit lower than the
                // other shoe types.
                canvas.drawOval(cx - footWidth, footY + footHeight / 2,
                        cx, footY + footHeight * 1.2f, paint);
                canvas.drawOval(cx, footY + footHeight / 2,
                        cx + footWidth, footY + footHeight * 1.2f, paint);
                break;

            case NIGHT_WATCH:
            case REALM_ATTENDANT:
                paint.setColor(Color.DKGRAY);
                // Same geometry as the dark-shoes case; only the colour differs.
                canvas.drawOval(cx - footWidth * 1.2f, footY,
                        cx - footWidth * 0.2f, footY + footHeight, paint);
                canvas.drawOval(cx + footWidth * 0.2f, footY,
                        cx + footWidth * 1.2f, footY + footHeight, paint);
                break;

            default:
                break;
        }
    }

    /** Small ornaments: badges, rods, lanterns, etc. */
    public static void drawAccessories(NpcType type, Canvas canvas, Paint paint,
                                       float cx, float cy, int size) {
        // Stroke width sets the thickness of the drawLine strokes. The yamen runner, blacksmith,
        // boatman, swordsman and elder cases set it back to 1 before breaking.
        switch (type) {
            case MAGISTRATE_CLERK:
                // Scroll and brush hint
                paint.setColor(Color.rgb(30, 30, 35));
                // Dark scroll box left of centre, with a gold strip drawn second so it lies on
                // top; for size 96 the box spans cx-32 to cx-19.2 and the strip spans cx-30 to
                // cx-20.
                canvas.drawRect(cx - size / 3f, cy + size / 6f,
                        cx - size / 5f, cy + size / 3f, paint);
                paint.setColor(Color.rgb(200, 170, 60));
                canvas.drawRect(cx - size / 3.2f, cy + size / 5f,
                        cx - size / 4.8f, cy + size / 4f, paint);
                break;

            case PREFECT:
                // Badge
                paint.setColor(Color.rgb(40, 40, 50));
                canvas.drawRect(cx - size / 4f, cy + size / 8f,
                        cx + size / 4f, cy + size / 6f, paint);
                paint.setColor(Color.rgb(220, 190, 80));
                // Gold disc with a fixed radius of 5; for size 96 the dark bar ends at cy+16 and
                // the disc centre is at cy+19.2, so the disc overlaps the bar's lower edge.
                canvas.drawCircle(cx, cy + size / 5f, 5f, paint);
                break;

            case YAMEN_RUNNER:
                // Sash buckle + staff hint
                paint.setColor(Color.rgb(160, 140, 60));
                canvas.drawRect(cx - size / 3f, cy + size / 12f,
                        cx + size / 3f, cy + size / 8f, paint);
                paint.setStrokeWidth(4);
                paint.setColor(Color.rgb(90, 70, 50));
                // The staff is a 4-pixel line on the right, leaning slightly from cx+size/2.5 at
                // the top to cx+size/2.2 at the bottom.
                canvas.drawLine(cx + size / 2.5f, cy - size / 3f,
                        cx + size / 2.2f, cy + size / 3f, paint);
                paint.setStrokeWidth(1);
                break;

            case BLACKSMITH:
                // Hammer
                paint.setStrokeWidth(5);
                paint.setColor(Color.rgb(120, 120, 130));
                // The handle runs diagonally down and to the right, and the head rectangle sits
                // near its lower end. With size 90 the handle ends at (cx+69.2, cy+22.5) and the
                // head spans cx+60 to cx+72 and cy+15 to cy+22.5.
                canvas.drawLine(cx + size / 3f, cy - size / 4f,
                        cx + size / 1.3f, cy + size / 4f, paint);
                paint.setColor(Color.rgb(80, 80, 85));
                canvas.drawRect(cx + size / 1.5f, cy + size / 6f,
                        cx + size / 1.25f, cy + size / 4f, paint);
                paint.setStrokeWidth(1);
                break;

            case CRAFTSMAN:
                // Tool box
                paint.setColor(Color.rgb(130, 130, 140));
                canvas.drawRect(cx + size / 3f, cy,
                        cx + size / 1.6f, cy + size / 3f, paint);
                break;

            case ENTERTAINER:
                // Fan with ribs
                paint.setColor(Color.rgb(160, 60, 120));
                canvas.drawOval(cx - size / 2.2f, cy - size / 6f,
                        cx - size / 4f, cy + size / 6f, paint);
                paint.setColor(Color.BLACK);
                // Four ribs start at cx-size/2 and step a fixed 6 pixels right, each slanting 2
                // pixels; with size 80 they start at cx-40, cx-34, cx-28 and cx-22.
                for (int i = 0; i < 4; i++) {
                    float sx = cx - size / 2f + i * 6;
                    canvas.drawLine(sx, cy - size / 8f, sx + 2f, cy + size / 10f, paint);
                }
                break;

            case NIGHT_WATCH:
                // Lantern glow
                paint.setColor(Color.argb(220, 255, 210, 120));
                canvas.drawCircle(cx - size / 2.5f, cy - size / 4f, 9f, paint);
                paint.setColor(Color.rgb(200, 120, 40));
                canvas.drawRect(cx - size / 2.7f, cy - size / 4f,
                        cx - size / 2.2f, cy - size / 6f, paint);
                break;

            case BOATMAN:
                // Oar
                paint.setStrokeWidth(4);
                paint.setColor(Color.rgb(139, 90, 43));
                canvas.drawLine(cx + size / 2.5f, cy - size / 3f,
                        cx + size / 1.4f, cy + size / 3f, paint);
                paint.setColor(Color.rgb(90, 60, 40));
                // The blade oval sits at the lower end of the oar shaft and is drawn after the
                // shaft so it covers the line's end.
                canvas.drawOval(cx + size / 1.55f, cy + size / 5f,
                        cx + size / 1.25f, cy + size / 3f, paint);
                paint.setStrokeWidth(1);
                break;

            case STATION_MASTER:
                // Flag pole
                paint.setStrokeWidth(3);
                paint.setColor(Color.rgb(139, 69, 19));
                // The pole slants from size/2 to size/1.15 right of centre; with size 92 that is
                // cx+46 to cx+80.
                canvas.drawLine(cx + size / 2f, cy - size / 5f,
                        cx + size / 1.15f, cy + size / 5f, paint);
                break;

            case SWORDSMAN:
                // Sword hint
                paint.setStrokeWidth(3);
                paint.setColor(Color.rgb(180, 180, 200));
                // The blade rises to the right from its lower end. The brown grip drawn next
                // covers that end: for size 88 the blade starts at (cx+40, cy+22) and the grip
                // spans cx+38.3 to cx+44 and cy+17.6 to cy+35.2.
                canvas.drawLine(cx + size / 2.2f, cy + size / 4f,
                        cx + size / 1.5f, cy - size / 3f, paint);
                paint.setColor(Color.rgb(120, 90, 60));
                canvas.drawRect(cx + size / 2.3f, cy + size / 5f,
                        cx + size / 2f, cy + size / 2.5f, paint);
                paint.setStrokeWidth(1);
                break;

            case WANDERER:
                // Gourd
                paint.setColor(Color.rgb(139, 69, 19));
                canvas.drawOval(cx - size / 2.5f, cy + size / 6f,
                        cx - size / 4f, cy + size / 2.5f, paint);
                break;

            case REALM_ATTENDANT:
                // Halo
                paint.setColor(Color.argb(100, 160, 120, 255));
                // Alpha 100 keeps the halo translucent, so whatever was drawn under it stays
                // visible; its radius of size/2.2 centred on (cx, cy) covers most of the figure.
                canvas.drawCircle(cx, cy, size / 2.2f, paint);
                paint.setColor(Color.rgb(90, 200, 220));
                canvas.drawCircle(cx + size / 3f, cy - size / 4f, 5f, paint);
                break;

            case VILLAGE_ELDER:
                // Walking cane
                paint.setStrokeWidth(4);
                paint.setColor(Color.rgb(101, 67, 33));
                // A vertical cane at cx+size/2 running from cy down to cy+size/1.5; for size 90 it
                // is 60 pixels long.
                canvas.drawLine(cx + size / 2f, cy,
                        cx + size / 2f, cy + size / 1.5f, paint);
                paint.setStrokeWidth(1);
                break;

            default:
                break;
        }
    }

    public static void drawHair(NpcType type, Canvas canvas, Paint paint,
                                float cx, float cy, float radius) {
        // Black is set before the switch so cases that draw without choosing a colour get black
        // hair; the elder case overrides it before drawing.
        paint.setColor(Color.BLACK);
        switch (type) {
            // Most cases start with the same cap. drawArc with useCenter true, starting at 180
            // degrees and sweeping 180, fills the upper half of the oval from cy-1.1*radius to
            // cy-radius/3; radius 30 gives a cap from cy-33 to cy-10 across cx-30 to cx+30. Here a
            // darker rect is then laid across the top of it.
            case MAGISTRATE_CLERK:
                // Topknot/horizontal bun cap
                canvas.drawArc(cx - radius, cy - radius * 1.1f,
                        cx + radius, cy - radius / 3f, 180, 180, true, paint);
                paint.setColor(Color.rgb(35, 35, 40));
                canvas.drawRect(cx - radius * 1.1f, cy - radius * 1.35f,
                        cx + radius * 1.1f, cy - radius * 0.85f, paint);
                break;

            case PREFECT:
                // Bao-ding (round judge cap)
                canvas.drawArc(cx - radius, cy - radius * 1.1f,
                        cx + radius, cy - radius / 3f, 180, 180, true, paint);
                paint.setColor(Color.rgb(25, 25, 30));
                // The cap rect is wider than the head, reaching 1.3 radius each side, and sits
                // above the hair from 1.5 to 1.1 radius over cy.
                canvas.drawRect(cx - radius * 1.3f, cy - radius * 1.5f,
                        cx + radius * 1.3f, cy - radius * 1.1f, paint);
                // Badge band
                paint.setColor(Color.rgb(210, 180, 70));
                // The gold band, from 1.12 to 1.08 radius above cy, straddles the cap's lower edge
                // at 1.1 and is drawn last so it shows; at radius 30 it is only 1.2 pixels tall.
                canvas.drawRect(cx - radius * 1.3f, cy - radius * 1.12f,
                        cx + radius * 1.3f, cy - radius * 1.08f, paint);
                break;

            case YAMEN_RUNNER:
            case SWORDSMAN:
                // Tight band / short hair
                canvas.drawRect(cx - radius, cy - radius * 1.1f,
                        cx + radius, cy - radius / 2f, paint);
                break;

            case BLACKSMITH:
            case CRAFTSMAN:
            case BOATMAN:
            case STATION_MASTER:
                // Hair with a headband
                canvas.drawArc(cx - radius, cy - radius * 1.1f,
                        cx + radius, cy - radius / 3f, 180, 180, true, paint);
                paint.setColor(Color.rgb(60, 40, 20));
                // The headband is 2.3 radius wide and crosses the cap from 0.95 to 0.75 radius
                // above cy; being wider than the head, its ends stick out.
                canvas.drawRect(cx - radius * 1.15f, cy - radius * 0.95f,
                        cx + radius * 1.15f, cy - radius * 0.75f, paint);
                break;

            case ENTERTAINER:
                // Elaborate up-do with pins
                canvas.drawArc(cx - radius, cy - radius * 1.1f,
                        cx + radius, cy - radius / 3f, 180, 180, true, paint);
                // The buns are drawn while the paint is still black, before the switch to pink for
                // the central ornament, so the ornament lies over them.
                canvas.drawCircle(cx - radius * 0.65f, cy - radius * 1.15f, radius / 3.2f, paint);
                canvas.drawCircle(cx + radius * 0.65f, cy - radius * 1.15f, radius / 3.2f, paint);
                paint.setColor(Color.rgb(255, 100, 150));
                canvas.drawOval(cx - radius / 2f, cy - radius * 1.35f,
                        cx + radius / 2f, cy - radius * 0.9f, paint);
                break;

            case NIGHT_WATCH:
                // Hat
                canvas.drawArc(cx - radius, cy - radius * 1.1f,
                        cx + radius, cy - radius / 3f, 180, 180, true, paint);
                paint.setColor(Color.rgb(40, 45, 60));
                // The hat spans the full head width from 1.05 to 0.7 radius above cy, covering
                // most of the black cap drawn before it.
                canvas.drawRect(cx - radius, cy - radius * 1.05f,
                        cx + radius, cy - radius * 0.7f, paint);
                break;

            case WANDERER:
                // Messy hair
                canvas.drawArc(cx - radius, cy - radius * 1.1f,
                        cx + radius, cy - radius / 3f, 180, 180, true, paint);
                // The stray strand uses the paint's current stroke width and sticks out past the
                // right edge of the cap.
                canvas.drawLine(cx + radius / 2f, cy - radius,
                        cx + radius * 1.1f, cy - radius * 1.15f, paint);
                break;

            case REALM_ATTENDANT:
                // Hair with a spirit orb on top
                canvas.drawArc(cx - radius, cy - radius * 1.1f,
                        cx + radius, cy - radius / 3f, 180, 180, true, paint);
                paint.setColor(Color.rgb(130, 100, 200));
                // An orb of radius radius/2.5 centred 1.25 radius above cy, so it rests on top of
                // the cap, which ends at 1.1 radius.
                canvas.drawCircle(cx, cy - radius * 1.25f, radius / 2.5f, paint);
                break;

            case VILLAGE_ELDER:
                // White hair
                paint.setColor(Color.rgb(180, 175, 165));
                canvas.drawArc(cx - radius, cy - radius * 1.1f,
                        cx + radius, cy - radius / 3f, 180, 180, true, paint);
                break;

            default:
                break;
        }
        // Resets the style to FILL so the paint leaves this method with a known style.
        paint.setStyle(Paint.Style.FILL);
    }

    /** Face details: eyes, mouth and beard variants. */
    public static void drawFace(NpcType type, Canvas canvas, Paint paint,
                                float cx, float cy, float radius) {
        // FILL is set first so eyes and mouths are filled whatever style the paint arrived with.
        // drawLine ignores style and uses the stroke width each case sets. Every case places its
        // eyes at cx±radius/2.5 and cy-radius/5 and varies only their radius.
        paint.setStyle(Paint.Style.FILL);
        switch (type) {
            case MAGISTRATE_CLERK:
            case WANDERER:
                // Round eyes joined by a bridge line + small oval mouth
                paint.setColor(Color.BLACK);
                paint.setStrokeWidth(1);
                canvas.drawCircle(cx - radius / 2.5f, cy - radius / 5f, radius / 4f, paint);
                canvas.drawCircle(cx + radius / 2.5f, cy - radius / 5f, radius / 4f, paint);
                // The bridge runs from -radius/4 to +radius/4 and reaches into both eyes, whose
                // inner edges are at ±0.15 radius. For radius 40 the eyes are centred at ±16 with
                // radius 10 and the line spans ±10, so it joins them.
                canvas.drawLine(cx - radius / 4f, cy - radius / 5f,
                        cx + radius / 4f, cy - radius / 5f, paint);
                canvas.drawOval(cx - radius / 4f, cy + radius / 3f,
                        cx + radius / 4f, cy + radius / 2.5f, paint);
                break;

            case PREFECT:
                // Stern eyes + beard strands
                paint.setColor(Color.BLACK);
                canvas.drawOval(cx - radius / 1.8f, cy - radius / 3f,
                        cx - radius / 4f, cy - radius / 6f, paint);
                canvas.drawOval(cx + radius / 4f, cy - radius / 3f,
                        cx + radius / 1.8f, cy - radius / 6f, paint);
                paint.setStrokeWidth(2);
                for (int i = 0; i < 4; i++) {
                    // Four beard strands spaced radius/4 apart, starting at cx-radius/2.5; for
                    // radius 40 they fall at cx-16, -6, +4 and +14 and run from cy+20 to cy+48.
                    float ox = cx - radius / 2.5f + i * radius / 4f;
                    canvas.drawLine(ox, cy + radius / 2f, ox, cy + radius * 1.2f, paint);
                }
                paint.setStrokeWidth(1);
                break;

            case YAMEN_RUNNER:
            case SWORDSMAN:
                // Hard eyes, firm mouth
                paint.setColor(Color.BLACK);
                canvas.drawCircle(cx - radius / 2.5f, cy - radius / 5f, radius / 7f, paint);
                canvas.drawCircle(cx + radius / 2.5f, cy - radius / 5f, radius / 7f, paint);
                paint.setStrokeWidth(2);
                canvas.drawLine(cx - radius / 2f, cy + radius / 3f,
                        cx + radius / 2f, cy + radius / 3f, paint);
                paint.setStrokeWidth(1);
                break;

            case BLACKSMITH:
            case CRAFTSMAN:
            case BOATMAN:
            case STATION_MASTER:
                // Intense eyes, arc mouth
                paint.setColor(Color.BLACK);
                canvas.drawCircle(cx - radius / 2.5f, cy - radius / 5f, radius / 8f, paint);
                canvas.drawCircle(cx + radius / 2.5f, cy - radius / 5f, radius / 8f, paint);
                paint.setStrokeWidth(2);
                // The arc from 200 to 340 degrees covers the top of its oval, which gives a short
                // curved mouth between cy+radius/5 and cy+radius/1.5.
                canvas.drawArc(cx - radius / 3f, cy + radius / 5f,
                        cx + radius / 3f, cy + radius / 1.5f, 200, 140, false, paint);
                paint.setStrokeWidth(1);
                break;

            case ENTERTAINER:
                // Larger round eyes, arc mouth
                paint.setColor(Color.BLACK);
                canvas.drawCircle(cx - radius / 2.5f, cy - radius / 5f, radius / 6f, paint);
                canvas.drawCircle(cx + radius / 2.5f, cy - radius / 5f, radius / 6f, paint);
                paint.setStrokeWidth(2);
                canvas.drawArc(cx - radius / 3f, cy + radius / 4f,
                        cx + radius / 3f, cy + radius / 1.5f, 200, 140, false, paint);
                paint.setStrokeWidth(1);
                break;

            case NIGHT_WATCH:
                // Small alert eyes
                paint.setColor(Color.BLACK);
                canvas.drawCircle(cx - radius / 2.5f, cy - radius / 5f, radius / 9f, paint);
                canvas.drawCircle(cx + radius / 2.5f, cy - radius / 5f, radius / 9f, paint);
                break;

            case REALM_ATTENDANT:
                // Glowing eyes
                paint.setColor(Color.rgb(80, 60, 160));
                // A purple iris is drawn first, then a black pupil of radius/14 on the same
                // centre, so the purple shows as a ring.
                canvas.drawCircle(cx - radius / 2.5f, cy - radius / 5f, radius / 6f, paint);
                canvas.drawCircle(cx + radius / 2.5f, cy - radius / 5f, radius / 6f, paint);
                paint.setColor(Color.BLACK);
                canvas.drawCircle(cx - radius / 2.5f, cy - radius / 5f, radius / 14f, paint);
                canvas.drawCircle(cx + radius / 2.5f, cy - radius / 5f, radius / 14f, paint);
                break;

            case VILLAGE_ELDER:
                // Kind eyes + arc mouth
                paint.setColor(Color.BLACK);
                canvas.drawCircle(cx - radius / 2.5f, cy - radius / 5f, radius / 8f, paint);
                canvas.drawCircle(cx + radius / 2.5f, cy - radius / 5f, radius / 8f, paint);
                paint.setStrokeWidth(2);
                // A sweep of 120 starting at 210 is narrower than the 140 used by the worker and
                // entertainer mouths, so the curve is shorter.
                canvas.drawArc(cx - radius / 3f, cy + radius / 5f,
                        cx + radius / 3f, cy + radius / 1.5f, 210, 120, false, paint);
                paint.setStrokeWidth(1);
                break;

            default:
                break;
        }
    }
}
