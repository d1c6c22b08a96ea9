/*
 * Configures an enemy's attack timing, reach, rewards, base stats and level-dependent attack types
 * in the constructor, then draws it procedurally each frame on an Android canvas. onDraw works out
 * a scale from size and a decaying hit-shake offset, then picks a facing by comparing targetX with
 * x. Left-facing drawing mirrors the canvas and reuses the right-facing routine, so both facings
 * share one set of coordinates. The drop list is filled lazily on first request.
 */
package com.game.dream.enemy;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.game.dream.item.Item;
import com.game.dream.utils.PossibleDropsUtil;

import java.util.List;

public class Tiger extends Enemy{
    public Tiger(float x,float y){
        super(x,y,120);

        this.attackCooldown=2000;
        this.windUpDuration=500;
        this.addAvailableAttackType(AttackType.POUNCE);
        this.setAttackShape(AttackShape.ARC);
        EnemyPropertyExtra propertyExtra = new EnemyPropertyExtra();
        propertyExtra.detectionRange=400;
        propertyExtra.attackRange=250;
        propertyExtra.rewardExp=300;
        propertyExtra.rewardMoney=150;
        this.setPropertyExtra(propertyExtra);
        this.setProperty(700,150,100,80,100);
        // Runs after setProperty and setPropertyExtra, and the enemyLevel checks below come only
        // after this call.
        this.resetPropertyWithLevel();

        // 根据等级添加不同的攻击方式
        if (enemyLevel == EnemyLevel.ELITE || enemyLevel == EnemyLevel.BOSS) {
            addAvailableAttackType(AttackType.SPIN_ATTACK);
        }
        if (enemyLevel == EnemyLevel.BOSS) {
            addAvailableAttackType(AttackType.LEAP_SLAM);
        }
    }

    @Override
    protected void performAttack() {

    }

    /**
     * Draws the tiger facing its target.
     */
    @Override
    public void onDraw(Canvas canvas, int camX, int camY) {
        // A dead enemy draws nothing at all, not even the shake.
        if (!this.isAlive()) return;
        paint.setAntiAlias(true);
        // Every drawing offset is multiplied by s, which is 1 at size 40; for example, size 60
        // gives s = 1.5, so the 15 * s body half-width becomes 22.5 pixels.
        float s = this.size / 40.0f;

        // Hit flash shake
        float shakeX = 0, shakeY = 0;
        // Shake applies only when lastHitFlashTime is positive and under 300 ms have passed.
        // Amplitude falls linearly: at 150 ms with s = 1 it is 2.5, and the vertical part is half
        // that. Sine and cosine at different rates make the wobble uneven.
        if (lastHitFlashTime > 0) {
            long elapsed = System.currentTimeMillis() - lastHitFlashTime;
            if (elapsed < 300) {
                float shakeAmt = 5 * s * (1f - elapsed / 300f);
                shakeX = (float) (Math.sin(elapsed * 1.5) * shakeAmt);
                shakeY = (float) (Math.cos(elapsed * 2.1) * shakeAmt * 0.5f);
            }
        }

        // The camera offset is added to the world position to get the drawing centre.
        float cx = this.x + camX + shakeX;
        float cy = this.y + camY + shakeY;

        // When targetX equals x the tiger faces left.
        boolean facingRight = this.targetX > this.x;
        if (facingRight) {
            drawFacingRight(canvas, paint, cx, cy, s);
        } else {
            drawFacingLeft(canvas, paint, cx, cy, s);
        }
    }

    private void drawFacingRight(Canvas canvas, Paint paint, float cx, float cy, float s) {
        float offsetX = 0;
        // offsetX moves only the stripes, head, front legs and paws; the body outline, rear legs
        // and tail stay put. During wind-up the head pulls back by getWindUpProgress() * 6 * s.
        // After it, the lunge starts at 14 * s and shrinks to 0 over 250 ms: at 125 ms progress is
        // 0.5, giving 7 * s.
        if (this.currentState == State.ATTACKING) {
            long t = System.currentTimeMillis();
            if (this.isWindingUp) {
                offsetX = -getWindUpProgress() * 6 * s;
            } else {
                long dur = t - this.getLastAttackTime();
                float progress = Math.min(1.0f, (float) dur / 250);
                offsetX = (1f - progress) * 14 * s;
            }
        }

        // === TIGER BODY ===
        // Orange-black striped body
        paint.setColor(Color.rgb(255, 165, 0)); // Orange body
        // A trapezoid 30 * s wide on top and 24 * s at the bottom; bobOffset is added to every y
        // unscaled.
        Path body = new Path();
        body.moveTo(cx - 15 * s, cy - 8 * s + this.bobOffset);
        body.lineTo(cx + 15 * s, cy - 8 * s + this.bobOffset);
        body.lineTo(cx + 12 * s, cy + 10 * s + this.bobOffset);
        body.lineTo(cx - 12 * s, cy + 10 * s + this.bobOffset);
        body.close();
        canvas.drawPath(body, paint);

        // Black stripes
        paint.setColor(Color.BLACK);
        // Stroke width stays set on the shared paint; the paws change it to 1.5 * s and the tail
        // stripes set it back to 2 * s.
        paint.setStrokeWidth(2 * s);
        canvas.drawLine(cx - 5 * s + offsetX, cy - 5 * s + this.bobOffset,
                cx - 5 * s + offsetX, cy + 5 * s + this.bobOffset, paint);
        canvas.drawLine(cx + offsetX, cy - 6 * s + this.bobOffset,
                cx + offsetX, cy + 6 * s + this.bobOffset, paint);
        canvas.drawLine(cx + 5 * s + offsetX, cy - 5 * s + this.bobOffset,
                cx + 5 * s + offsetX, cy + 5 * s + this.bobOffset, paint);

        // === HEAD ===
        paint.setColor(Color.rgb(255, 165, 0));
        canvas.drawCircle(cx + 16 * s + offsetX, cy - 10 * s + this.bobOffset, 9 * s, paint);

        // Snout
        paint.setColor(Color.rgb(255, 240, 200));
        Path snout = new Path();
        snout.moveTo(cx + 12 * s + offsetX, cy - 8 * s + this.bobOffset);
        snout.lineTo(cx + 20 * s + offsetX, cy - 8 * s + this.bobOffset);
        snout.lineTo(cx + 16 * s + offsetX, cy - 4 * s + this.bobOffset);
        snout.close();
        canvas.drawPath(snout, paint);

        // Eyes (glow red when chasing or attacking)
        if (this.currentState == State.CHASING || this.currentState == State.ATTACKING) {
            paint.setColor(Color.RED);
        } else {
            paint.setColor(Color.rgb(255, 200, 0));
        }
        canvas.drawCircle(cx + 14 * s + offsetX, cy - 11 * s + this.bobOffset, 2 * s, paint);
        canvas.drawCircle(cx + 19 * s + offsetX, cy - 11 * s + this.bobOffset, 2 * s, paint);

        // Nose
        paint.setColor(Color.BLACK);
        canvas.drawCircle(cx + 16 * s + offsetX, cy - 7 * s + this.bobOffset, 2 * s, paint);

        // Ears
        paint.setColor(Color.rgb(255, 165, 0));
        Path ear1 = new Path();
        ear1.moveTo(cx + 10 * s + offsetX, cy - 16 * s + this.bobOffset);
        ear1.lineTo(cx + 12 * s + offsetX, cy - 22 * s + this.bobOffset);
        ear1.lineTo(cx + 15 * s + offsetX, cy - 16 * s + this.bobOffset);
        ear1.close();
        canvas.drawPath(ear1, paint);
        Path ear2 = new Path();
        ear2.moveTo(cx + 17 * s + offsetX, cy - 16 * s + this.bobOffset);
        ear2.lineTo(cx + 20 * s + offsetX, cy - 22 * s + this.bobOffset);
        ear2.lineTo(cx + 22 * s + offsetX, cy - 15 * s + this.bobOffset);
        ear2.close();
        canvas.drawPath(ear2, paint);

        // Inner ears
        paint.setColor(Color.rgb(255, 180, 180));
        canvas.drawCircle(cx + 12 * s + offsetX, cy - 18 * s + this.bobOffset, 2 * s, paint);
        canvas.drawCircle(cx + 20 * s + offsetX, cy - 18 * s + this.bobOffset, 2 * s, paint);

        // === LEGS ===
        paint.setColor(Color.rgb(255, 165, 0));
        // Adding 2 to animFrame shifts the sine by half a cycle, so legAnim2 is always -legAnim1;
        // at animFrame 1, legAnim1 is 4 * s and legAnim2 is -4 * s. Only each leg's top edge
        // moves, and diagonal pairs share a phase.
        float legAnim1 = (float) Math.sin(this.animFrame * Math.PI / 2) * 4 * s;
        float legAnim2 = (float) Math.sin((this.animFrame + 2) * Math.PI / 2) * 4 * s;

        // Front-right leg
        canvas.drawRect(cx + 8 * s + offsetX, cy + 6 * s + this.bobOffset + legAnim1,
                cx + 12 * s + offsetX, cy + 15 * s + this.bobOffset, paint);
        // Front-left leg
        canvas.drawRect(cx + 13 * s + offsetX, cy + 6 * s + this.bobOffset + legAnim2,
                cx + 17 * s + offsetX, cy + 15 * s + this.bobOffset, paint);
        // Rear-right leg
        canvas.drawRect(cx - 10 * s, cy + 6 * s + this.bobOffset + legAnim2,
                cx - 6 * s, cy + 15 * s + this.bobOffset, paint);
        // Rear-left leg
        canvas.drawRect(cx - 5 * s, cy + 6 * s + this.bobOffset + legAnim1,
                cx - 1 * s, cy + 15 * s + this.bobOffset, paint);

        // Paws
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1.5f * s);
        // Paw marks are drawn only on the two front legs and follow their animation offsets.
        canvas.drawLine(cx + 9 * s + offsetX, cy + 8 * s + this.bobOffset + legAnim1,
                cx + 11 * s + offsetX, cy + 8 * s + this.bobOffset + legAnim1, paint);
        canvas.drawLine(cx + 14 * s + offsetX, cy + 8 * s + this.bobOffset + legAnim2,
                cx + 16 * s + offsetX, cy + 8 * s + this.bobOffset + legAnim2, paint);

        // === TAIL ===
        paint.setColor(Color.rgb(255, 165, 0));
        // The tail is a closed band of two quadratic curves rising from the body's left edge, not
        // shifted by the attack offset.
        Path tail = new Path();
        tail.moveTo(cx - 15 * s, cy - 5 * s + this.bobOffset);
        tail.quadTo(cx - 22 * s, cy - 10 * s + this.bobOffset,
                cx - 20 * s, cy - 16 * s + this.bobOffset);
        tail.lineTo(cx - 17 * s, cy - 15 * s + this.bobOffset);
        tail.quadTo(cx - 18 * s, cy - 8 * s + this.bobOffset,
                cx - 12 * s, cy - 3 * s + this.bobOffset);
        tail.close();
        canvas.drawPath(tail, paint);

        // Tail stripes
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(2 * s);
        canvas.drawLine(cx - 18 * s, cy - 8 * s + this.bobOffset,
                cx - 16 * s, cy - 9 * s + this.bobOffset, paint);
        canvas.drawLine(cx - 20 * s, cy - 12 * s + this.bobOffset,
                cx - 18 * s, cy - 13 * s + this.bobOffset, paint);
    }

    private void drawFacingLeft(Canvas canvas, Paint paint, float cx, float cy, float s) {
        // Save and flip horizontally
        canvas.save();
        // Scaling by -1 around cx mirrors everything about the vertical line through the centre,
        // so the right-facing coordinates draw a left-facing tiger in place; restore keeps the
        // flip from affecting later drawing.
        canvas.scale(-1, 1, cx, cy);
        // Draw facing right (which will appear flipped)
        drawFacingRight(canvas, paint, cx, cy, s);
        canvas.restore();
    }

    @Override
    public List<Item> getPossibleDropList() {
        // The list is filled only while empty, so repeated calls do not add duplicates. The same
        // possibleDrops list is returned each time, so callers that change it change this enemy's
        // drops.
        if(possibleDrops.isEmpty()){
            PossibleDropsUtil.addPossibleDrops_sceneLevel1(this);
        }
        return possibleDrops;
    }


}
