/*
 * Models every map entity as one class whose behaviour is picked by kind. The constructor fills
 * per-kind params from args and registers the object with GameEngine. update() runs the per-kind
 * state machine each frame, damage(amount) applies a hit of that strength, and animate() and draw()
 * step and render the sprite animation. Positions are fixed point with 8 fractional bits and are
 * relative to the parent chain, and the map is sampled in 8-pixel cells via value >> 11. Objects
 * cooperate by scanning GameEngine.objects and writing each other's state, phase, flags, params and
 * position directly, so state numbers must agree across methods.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

/**
 * Every field is package-private and mutable because objects of different kinds read and overwrite
 * one another's fields directly, for example a kind 1 object setting state and phase on the object
 * it holds.
 */
final class GameObject {

    /**
     * Position in 1/256-pixel units, relative to the parent chain: x >> 8 is whole pixels and x >>
     * 11 is the 8-pixel map column. For sprite kinds this is the anchor that getBounds measures
     * the frame box from.
     */
    int x;
    int y;
    /**
     * Per-frame velocity in the same 1/256-pixel units. Movement code adds it to x or y and
     * collision code zeroes it. Kind 17 takes its starting values from args[1] and args[2].
     */
    int dx;              // velocity x
    int dy;              // velocity y
    /**
     * Draw layer: renderFrame draws layers 0 to 3 in turn, and -1 makes the object an effect that
     * is painted into the tile buffer. Assigned per kind: 3 once GameEngine.levelLoaded is set, 2
     * for kind 1, and -1 for kind 13 objects with a fixed frame created before the level loaded.
     * tickGuard and die change it for the 0x7000x kinds.
     */
    int layer;
    /**
     * Chooses the behaviour in the constructor, update(), damage() and draw(). Large kinds carry
     * category bits tested with &: 0x10000, 0x20000 and 0x40000. For example 458754 is 0x70002 and
     * has all three, 196613 is 0x30005, and 131078 is 0x20006.
     */
    int kind;
    /**
     * Other bits as the code uses them: 0x2000000 flips the bounds vertically, 0x4000000 stops
     * drawSprite, 0x8000000 stops animate, 0x10000000 lets animate run while paused or a dialog is
     * open, and 0x40000000 lets a kind 16 shot hit GameEngine.agent.
     */
    int flags;           // bit 0x1000000: facing left
    /**
     * Key compared with the even entries of the GameEngine checkpoint tables, whose odd entries
     * give the value. Kind 10 builds it as (px << 8) + py. Kind 11 takes it from args[2], and
     * tickSwitch finds its mover by matching it against params[0].
     */
    int lookupKey;
    /**
     * Rebuilt by updateBounds. Bit 4 means the box overlaps the 88-pixel square at the root
     * origin; onScreen(0) and any argument other than 1 or 2 test it. Bit 1 widens that test for
     * 0x40000 kinds, and bit 2 narrows it for 0x10000 kinds.
     */
    int screenMask;
    /**
     * Meaning depends on kind, and other objects assign it too: for example shots and mines set 26
     * on 0x40000 objects, and kind 1 sets 0x15 on the object it grabs. A new number must be
     * handled in every switch that can see it.
     */
    int state;
    /**
     * For kind 1: bit 1 selects the lower pose, whose collision probes sit 8 pixels lower. Bit 2
     * keeps the raised pose so the fire key shoots at once. Bit 4 means hanging, moved along cells
     * 10, 11 and 12. Bit 8 means it landed this frame. Bit 16 means airborne.
     */
    int stateFlags;
    /**
     * Per-kind counter: hit points for kind 1 (full is 3 in initAt and tickPickup), for the 0x7000x
     * kinds and for 196613. Frames of life for kind 16, and frames left for the kind 17 explosion.
     */
    int timer;
    Sprite sprite;
    /**
     * When not -1, getBounds and drawSprite use this value as the frame id instead of reading the
     * animation record. animate still advances frameIndex.
     */
    int frameOverride;   // -1 if not overriding the animation frame
    /**
     * Animation index into sprite.phases: phases[phase*2] is the frame count and
     * phases[phase*2+1] is the first 4-byte record in sprite.animRecords. Each record holds frame
     * id, delay, cue tick and cue value.
     */
    int phase;
    /**
     * Current frame within the phase. Kinds 9 and 131078 also treat it as their own state: the
     * laser cycle 0..3, and the resting frames 0 and 7.
     */
    int frameIndex;
    /**
     * Ticks spent on the current frame. animate advances when it reaches the record's delay, and
     * frameCue fires when it equals the cue tick.
     */
    int frameTick;
    /**
     * Scratch array reused by getBounds. Every caller gets this same array and several widen it in
     * place, so its contents only hold until the next getBounds call on this object.
     */
    int[] bounds;
    /**
     * Per-kind data; the slot layout is set up in the constructor (and in initAt for kind 1) and
     * must match every reader of that kind.
     */
    int[] params;
    /**
     * Coordinates are relative to this object. Drawing, updateBounds and the constructor's pixel
     * offsets walk parent links up to null and add each ancestor's x >> 8 and y >> 8.
     */
    GameObject parent;
    /**
     * Linked object whose role depends on kind. For 0x7000x kinds it is the kind 12 icon made by
     * showIcon. For kind 1 in state 25 it is the held object. For kind 14 it is the object it
     * spawned. For kind 16 it is the shooter.
     */
    GameObject target;
    /**
     * Used by kind 1 while holding: the nearest 0x10000 object that tickHolding found able to see
     * it, which decides which way the pair faces.
     */
    GameObject watcher;

    /**
     * The held object that last operated a kind 10 switch with params[1] set. die() skips the
     * vipKilled penalty for that object, and initAt clears it.
     */
    static GameObject scannerOfficer = null;
    /**
     * Sprite types for kind 13 objects, indexed by args[0].
     */
    static final int[] decorSprites = {0x13, 0x14, 0x15, 0x16, 0x17, 0x18, 0x19,
                                   0x1A, 0x1B, 0x1C, 0x1F, 0x1E, 0x1D, 0x20,
                                   0x21, 0x22, 0x23, 0x24, 0x25};
    /**
     * Outputs of scanCollision read right after by slideOut. They are static, so the two calls
     * must stay back to back with no other collision scan in between.
     */
    static int scanStep;
    static int scanDx;
    static int scanDy;
    /**
     * Shared alarm level: markAlert raises it, and a non-zero value halves patrol and turret
     * waits, changes how sighted or shot-at objects react, and drives kind 14 spawning.
     */
    static int alertLevel = 0;

    /**
     * Leaves sprite null and does not register with GameEngine. setPhase, atFrameEnd and initAt
     * read sprite, so one must be assigned before they are used.
     */
    GameObject() {
        frameOverride = -1;
    }

    /**
     * Creates an object at pixel (px, py) relative to parent, fills params from args according to
     * kind, and registers it. args may be null only for kinds that do not read it; kind 12 checks
     * for null, and kinds 1 and 7 ignore it.
     */
    GameObject(int kind, int spriteType, GameObject parent, int px, int py, int[] args) {
        // Pixel coordinates become 1/256-pixel units. For example px = 10 gives x = 2560.
        x = px << 8;
        y = py << 8;
        this.kind = kind;
        // Starts as fully visible until the first updateBounds recomputes it.
        screenMask = 7;
        // State 31 is the starting state that tickTurret, tickSpawner, tickShot and tickGrenade
        // switch on. The kinds below that need another start value overwrite it.
        state = 0x1f;
        this.parent = parent;
        sprite = Sprite.getInstance(spriteType);
        frameOverride = -1;
        bounds = new int[4];
        layer = (GameEngine.levelLoaded ? 3 : 0);

        switch (this.kind) {
            case 1:
                // Kind 1 slots, filled by initAt: 0 hit cooldown, 1 a countdown read by the jump
                // start, 2 knockback frames, 3 take-off y, 4 selected item (1, 2 or 4), 5
                // owned-item mask, and 6 to 8 item counts.
                params = new int[9];
                layer = 2;
                break;
            case 7:
                state = 13;
                break;
            case 8:
                // Kind 8 slots: 0 and 1 the full beam end, 2 frames on, 3 frames off, 4 status (0
                // off, 1 on, 2 tripped), 5 frame counter (-100 disables), and 6 and 7 the end
                // point after objects clip it.
                params = new int[8];
                // args[0] and args[1] are halved before scaling, so they arrive at twice pixel
                // scale. For example args[0] = 40 gives 20 << 8 = 5120.
                params[0] = (args[0] >> 1) << 8;
                params[1] = (args[1] >> 1) << 8;
                params[2] = args[2];
                params[3] = args[3];
                params[4] = 1;
                params[5] = 0;
                params[6] = params[0];
                params[7] = params[1];
                // Chooses an animation from where the end lies. In the same column it is 3 when
                // the end is above (y > params[1]) and 2 otherwise. In another column it is 0 when
                // the end is to the left and 1 when it is to the right.
                setPhase((x == params[0]) ? ((y > params[1]) ? 3 : 2) : ((x > params[0]) ? 0 : 1));
                break;
            case 9:
                // Kind 9 slots: 0, 1 and 2 are the periods for frames 0, 1 and 3, and 2. Slot 3
                // counts frames, -100 disables the object, and a negative value shows the alarmed
                // cone.
                params = new int[4];
                params[0] = args[0];
                params[1] = args[1];
                params[2] = args[2];
                params[3] = 0;
                // Freezes animate so that only tickCamera moves frameIndex through its 0..3 cycle.
                flags |= 0x8000000;
                setPhase(0);
                break;
            case 10:
                params = new int[5];
                // Kind 10 slots: 0 trigger id, 1 non-zero when the switch needs a held 458756
                // object, 2 message index plus one, 3 set to 2 to fire on the next update, and 4
                // cooldown. The sprite follows args[1].
                if (args[1] == 0) {
                    sprite = Sprite.getInstance(0x11);
                } else {
                    sprite = Sprite.getInstance(0x12);
                }
                params[0] = args[0];
                params[1] = args[1];
                params[2] = args[2];
                // Builds the key from the pixel position, then takes params[4] from the last
                // matching pair of the 8 in GameEngine.switchCooldowns. With no match, params[4]
                // stays 0.
                lookupKey = (px << 8) + py;
                for (int i = 0; i < 8; i++) {
                    if (GameEngine.switchCooldowns[i * 2] == lookupKey) {
                        params[4] = GameEngine.switchCooldowns[i * 2 + 1];
                    }
                }
                break;
            case 11:
                // Kind 11 slots: 0 and 1 the upper and lower stop y in pixels (args halved), 2
                // movement step 0..5, and 3 set while a rider who boarded at rest is aboard.
                params = new int[4];
                params[0] = args[0] >> 1;
                params[1] = args[1] >> 1;
                lookupKey = args[2];
                for (int i = 0; i < 8; i++) {
                    if (GameEngine.liftPositions[i * 2] == lookupKey) {
                        // The spawn y is replaced by the table entry paired with lookupKey; the
                        // last match wins.
                        y = GameEngine.liftPositions[i * 2 + 1] << 8;
                    }
                }
                // A mover starting below the midpoint starts in step 3, resting at the bottom. For
                // example params 10 and 50 give midpoint 30, so y = 40 starts in step 3 and
                // anything up to 30 starts in step 0.
                if (y >> 8 > (params[0] + params[1]) / 2) {
                    params[2] = 3;
                }
                setPhase(0);
                break;
            case 12:
                // Kind 12 shows an icon; its params[0] is the expiry flag used by tickIcon. State
                // 30 matches no case in tickGuard. args, when given, holds the phase and the flags
                // to OR in.
                state = 0x1e;
                params = new int[1];
                params[0] = 0;
                if (args != null) {
                    setPhase(args[0]);
                    flags |= args[1];
                }
                layer = 3;
                break;
            case 13: {
                // Kind 13 args: 0 indexes decorSprites, 1 is a fixed frame or -1, 2 and 3 are the
                // starting phase and frame, and 4 holds option bits.
                sprite = Sprite.getInstance(decorSprites[args[0]]);
                frameOverride = args[1];
                boolean hasFrameOverride = false;
                if (frameOverride != -1) {
                    hasFrameOverride = true;
                } else {
                    setPhase(args[2]);
                    frameIndex = args[3];
                    // args[4] bit 1 clear freezes the animation. Bit 2 mirrors the object
                    // horizontally and bit 4 flips it vertically.
                    if ((args[4] & 1) == 0) {
                        flags |= 0x8000000;
                        hasFrameOverride = true;
                    }
                }
                if ((args[4] & 2) != 0) {
                    flags |= 0x1000000;
                }
                if ((args[4] & 4) != 0) {
                    flags |= 0x2000000;
                }
                // Objects that never animate, created before GameEngine.levelLoaded, are marked
                // with layer -1.
                if (hasFrameOverride && !GameEngine.levelLoaded) {
                    layer = -1;
                }
                break;
            }
            case 14:
                // Kind 14 slots become a spawned 458754's args: patrol bounds in slots 0 and 1,
                // and slot 2 as both end waits. Phase 1 is its waiting animation.
                params = new int[3];
                params[0] = args[0];
                params[1] = args[1];
                params[2] = args[2];
                target = null;
                setPhase(1);
                break;
            case 15:
                // Kind 15 is a box from (x, y) to (params[0], params[1]) in world units. Slots 2
                // and 3 are a trigger id and message, or a checkpoint's respawn point. Slot 4
                // non-zero removes it after use, and slot 5 is the inside latch.
                params = new int[6];
                params[0] = (args[0] >> 1) << 8;
                params[1] = (args[1] >> 1) << 8;
                params[2] = args[2];
                params[3] = args[3];
                // spriteType -2 makes a checkpoint (state 2) whose respawn values are halved; any
                // other value makes a trigger zone (state 1).
                if (spriteType == -2) {
                    state = 2;
                    params[2] = params[2] >> 1;
                    params[3] = params[3] >> 1;
                } else {
                    state = 1;
                }
                params[4] = args[4];
                params[5] = 0;
                break;
            case 17:
                // Kind 17 starts in flight: args[0] non-zero faces it left, and args[1] and
                // args[2] give the starting velocity.
                timer = 0;
                flags |= 0x20000000;
                if (args[0] != 0) {
                    flags |= 0x1000000;
                }
                dx = args[1];
                dy = args[2];
                setPhase(0);
                break;
            case 18:
                // Kind 18 item: params[0] picks what tickPickup refills, and the sprite type is 7 +
                // params[0].
                params = new int[1];
                params[0] = args[0];
                sprite = Sprite.getInstance(0x7 + args[0]);
                setPhase(0);
                break;
            case 131078: {
                // Kind 131078: params[0] picks the push direction in tickDoor and is toggled by
                // activate. frameIndex comes from GameEngine.doorFrames, so the object can
                // start at either resting frame.
                params = new int[1];
                params[0] = args[0];
                lookupKey = args[1];
                setPhase(0);
                for (int i = 0; i < 8; i++) {
                    if (GameEngine.doorFrames[i * 2] == lookupKey) {
                        frameIndex = GameEngine.doorFrames[i * 2 + 1];
                    }
                }
                break;
            }
            case 196613: {
                // Kind 196613 slots: 0 and 1 the waits at frames 4 and 0, 2 the wait counter, 3
                // the burst step counter, and 4 the shots left in a burst.
                params = new int[5];
                params[0] = args[0];
                params[1] = args[1];
                setPhase(0);
                // Snaps to 3 pixels inside the 8-pixel cell. For example px = 13 gives x = 3328,
                // masking gives 2048, and adding 768 gives 2816, which is 11 pixels.
                x &= -2048;
                x += 768;
                // Ten hit points; damageTurret subtracts the damage, and tickGrenade deals 100.
                timer = 10;
                break;
            }
            // Deliberate fallthrough: 458755 and 458756 start with timer 1 + 2 = 3 hit points,
            // while 458754 gets 0 + 2 = 2.
            case 458755:
            case 458756:
                timer = 1;
            case 458754: {
                timer += 2;
                // Slots: 0 and 1 patrol left and right x in pixels (halved), 3 the wait at the
                // left end, 2 the wait at the right end, 4 held frames, 5 a general counter, 6
                // patrol step (starts at 1, walking right), and 7 spawn y.
                params = new int[8];
                params[0] = args[0] >> 1;
                params[1] = args[1] >> 1;
                params[3] = args[2];
                params[2] = args[3];
                params[6] = 1;
                // Spawn height, compared in state 26 to decide whether a thrown object recovers or
                // dies.
                params[7] = y;
                state = 18;
                // A non-zero args[4] starts the object in state 23, which holds phase 9 until an
                // alarm or a nearby shot wakes it.
                if (args[4] != 0) {
                    setPhase(9);
                    state = 23;
                }
                break;
            }
            default:
                break;
        }
        // Registered last, so GameEngine never sees a half-initialised object.
        GameEngine.registerObject(this);
    }

    /**
     * Creates a kind 16 shot fired by target. Unlike the other constructor, px and py are already
     * in 1/256-pixel units. Creating it alerts nearby 0x40000 objects. hitsAgent lets it hit
     * GameEngine.agent, and color, the ARGB red each shooter passes, is stored in params[2].
     */
    GameObject(GameObject target, int px, int py, boolean flipX, boolean hitsAgent, int color) {
        kind = 16;
        this.target = target;
        x = px;
        y = py;
        layer = 1;
        params = new int[3];
        // params[0] keeps the muzzle x so the drawn trail never reaches back past it.
        params[0] = px;
        // Trail length in pixels; tickShot replaces it with the distance to whatever the shot
        // hits.
        params[1] = 24;
        params[2] = color;
        // tickShot decrements before testing, so 7 gives 6 frames of flight.
        timer = 7;
        flags |= 0x20000000;
        if (flipX) {
            flags |= 0x1000000;
        }
        if (hitsAgent) {
            flags |= 0x40000000;
        }
        state = 31;
        // Parented to the camera, so its coordinates are in the camera's space.
        parent = GameEngine.camera;
        GameEngine.registerObject(this);
        GameEngine.playSound(6);
        // Every visible 0x40000 object other than the shooter reacts to the sound of the shot,
        // whoever fired it.
        boolean shouldHit = false;
        for (int i = 0; i < GameEngine.objectCount; i++) {
            GameObject obj = GameEngine.objects[i];
            if ((obj.kind & 0x40000) != 0 && obj != this.target && obj.onScreen(0)) {
                // Objects in state 23 always react, even during an alarm. 458755 starts shooting
                // at once, and the others reset their sighting counter and turn suspicious (state
                // 0x13).
                if (obj.state == 23) {
                    GameEngine.playSound(1);
                    obj.showIcon(1);
                    if (obj.kind == 458755) {
                        obj.startShooting();
                    } else {
                        obj.params[5] = 0;
                        obj.state = 0x13;
                    }
                    continue;
                }
                // Once alertLevel is non-zero, objects in other states ignore the shot.
                if (alertLevel != 0) continue;
                // Already-suspicious objects other than 458755 move to state 0x16, which raises
                // the alarm at the end of its animation, and the shot also calls markAlert below.
                if (obj.state == 0x13) {
                    if (obj.kind != 458755) {
                        obj.state = 0x16;
                        shouldHit = true;
                    }
                    continue;
                }
                // Patrolling objects (state 0x12) react like the state 23 ones above.
                if (obj.state == 0x12) {
                    GameEngine.playSound(1);
                    obj.showIcon(1);
                    if (obj.kind == 458755) {
                        obj.startShooting();
                    } else {
                        obj.params[5] = 0;
                        obj.state = 0x13;
                    }
                }
            }
        }
        // Skipped while GameEngine.agent is in state 0x19 (25), in which it holds another object.
        if (shouldHit && GameEngine.agent.state != 0x19) {
            markAlert();
        }
        // Pre-offsets x opposite to the first step tickShot takes, so the first tested position
        // is the muzzle. For example, fired left from X, x becomes X + 4096 and the first update
        // moves it back to X.
        if ((flags & 0x1000000) != 0) {
            x += 4096;
        } else {
            x -= 4096;
        }
    }

    /**
     * Ignores a phase number greater than phases.length / 2 (two shorts per phase) and ignores the
     * current phase. Many states therefore call it every frame without restarting the animation;
     * only a real change resets frameIndex and frameTick to 0.
     */
    final void setPhase(int p) {
        if (p > sprite.phases.length / 2) {
            return;
        }
        if (p == phase) {
            return;
        }
        phase = p;
        frameIndex = 0;
        frameTick = 0;
    }

    /**
     * True on the last frame of the phase when that frame's delay is 0 (held forever) or when
     * frameTick is one tick short of the delay. For example with delay 3, it becomes true at
     * frameTick 2, the update before animate wraps to frame 0.
     */
    private final boolean atFrameEnd() {
        if (frameIndex != sprite.phases[phase * 2] - 1) {
            return false;
        }
        if (sprite.animRecords[(sprite.phases[phase * 2 + 1] + frameIndex) * 4 + 1] == 0) {
            return true;
        }
        if (frameTick != ((short) (sprite.animRecords[(sprite.phases[phase * 2 + 1] + frameIndex) * 4 + 1] - 1) & 255)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the record's cue value on the single tick whose number equals the record's cue tick,
     * and 255 otherwise or when the cue tick is 255. Movement code uses these values as per-frame
     * cues. For example tickWalk may stop only when the cue is 0.
     */
    final short frameCue() {
        if (sprite.animRecords[(sprite.phases[phase * 2 + 1] + frameIndex) * 4 + 2] == 255) {
            return 255;
        }
        if (sprite.animRecords[(sprite.phases[phase * 2 + 1] + frameIndex) * 4 + 2] != frameTick) return 255;
        return (short) (sprite.animRecords[(sprite.phases[phase * 2 + 1] + frameIndex) * 4 + 3] & 255);
    }

    /**
     * Fills the shared bounds array as left, top, right and bottom in 1/256-pixel units, relative
     * to parent. frameBounds holds width, height, anchor x and anchor y at twice pixel scale, so
     * << 7 converts them (halve, then times 256).
     */
    final int[] getBounds() {
        if (bounds == null) {
            bounds = new int[4];
        }
        if (sprite != null) {
            int frame = frameOverride;
            if (frameOverride == -1) {
                frame = sprite.animRecords[(sprite.phases[phase * 2 + 1] + frameIndex) * 4] & 255;
            }
            int b0 = frame * 4;
            // Mirrored boxes keep the anchor at the same distance from the opposite edge. For
            // example width 16, anchor 6 and x = 0: normal gives left -768 and right 1280; facing
            // left gives left -1280 and right 768.
            if ((flags & 0x1000000) != 0) {
                bounds[0] = x + (sprite.frameBounds[b0 + 2] << 7) - (sprite.frameBounds[b0] << 7);
                bounds[2] = x + (sprite.frameBounds[b0 + 2] << 7);
            } else {
                bounds[0] = x - (sprite.frameBounds[b0 + 2] << 7);
                bounds[2] = x - (sprite.frameBounds[b0 + 2] << 7) + (sprite.frameBounds[b0] << 7);
            }
            if ((flags & 0x2000000) != 0) {
                bounds[1] = y + (sprite.frameBounds[b0 + 3] << 7) - (sprite.frameBounds[b0 + 1] << 7);
                bounds[3] = y + (sprite.frameBounds[b0 + 3] << 7);
            } else {
                bounds[1] = y - (sprite.frameBounds[b0 + 3] << 7);
                bounds[3] = y - (sprite.frameBounds[b0 + 3] << 7) + (sprite.frameBounds[b0 + 1] << 7);
            }
        } else if (kind == 15) {
            bounds[0] = x;
            bounds[1] = y;
            bounds[2] = params[0];
            bounds[3] = params[1];
        }
        return bounds;
    }

    /**
     * Inclusive test on [left, top, right, bottom] arrays, so boxes that only touch at an edge
     * count as overlapping.
     */
    private static final boolean overlaps(int[] a, int[] b) {
        if (a[0] > b[2]) {
            return false;
        }
        if (a[2] < b[0]) {
            return false;
        }
        if (a[1] > b[3]) {
            return false;
        }
        if (a[3] < b[1]) {
            return false;
        }
        return true;
    }

    /**
     * Recomputes screenMask from the box converted to root pixels. Kinds 16 and 17 are always
     * treated as fully visible.
     */
    final void updateBounds() {
        if (kind != 16 && kind != 17) {
            int sx = 0;
            int sy = 0;
            // Adds every ancestor's pixel offset so the box is expressed in the root's space.
            GameObject p = parent;
            while (p != null) {
                sx += p.x >> 8;
                sy += p.y >> 8;
                p = p.parent;
            }
            int[] box = getBounds();
            // Subtracting 88 from left and top only turns the test against 0 into overlap with the
            // square [0, 88]. For example a box spanning 80 to 100 gives box[0] = -8 and box[2] =
            // 100, which passes.
            box[0] = sx + (box[0] >> 8) - 88;
            box[1] = sy + (box[1] >> 8) - 88;
            box[2] = sx + (box[2] >> 8);
            box[3] = sy + (box[3] >> 8);
            // Kind 8 widens the box to reach its beam end, and kind 9 widens it by 36 pixels each
            // side and 48 downward, the same extent drawCone paints.
            if (kind == 8) {
                int d = params[0] - x >> 8;
                if (d < 0) {
                    box[0] += d;
                } else {
                    box[2] += d;
                }
                d = params[1] - y >> 8;
                if (d < 0) {
                    box[1] += d;
                } else {
                    box[3] += d;
                }
            } else if (kind == 9) {
                box[0] -= 36;
                box[2] += 36;
                box[3] += 48;
            }
            screenMask = 0;
            if (box[0] <= 0 && box[2] >= 0 && box[1] <= 0 && box[3] >= 0) {
                screenMask = 7;
            }
            // For 0x40000 kinds, bit 1 uses the square widened by 48 pixels horizontally and 16
            // vertically.
            if ((kind & 0x40000) != 0 && box[0] <= 48 && box[2] >= -48 && box[1] <= 16 && box[3] >= -16) {
                screenMask |= 1;
            }
            // For 0x10000 kinds, bit 2 needs the box to cover the square shrunk by 8 pixels
            // horizontally. startShooting, fireBurst, tickShooting and tickTurret only shoot
            // while it is set.
            if ((kind & 0x10000) != 0 && box[0] <= -8 && box[2] >= 8 && box[1] <= 0 && box[3] >= 0) {
                screenMask |= 2;
            }
        } else {
            screenMask = 7;
        }
    }

    /**
     * Reads one screenMask bit: 1 for i == 1, 2 for i == 2, and 4 for anything else. onScreen(0) is
     * the general on-screen test.
     */
    final boolean onScreen(int i) {
        if (i == 1) {
            return (screenMask & 1) != 0;
        }
        if (i == 2) {
            return (screenMask & 2) != 0;
        }
        return (screenMask & 4) != 0;
    }

    /**
     * Resets a kind 1 object for a fresh start at (px, py) in 1/256-pixel units, with full hit
     * points and item counts, settles it onto the floor, and moves its parent so the object lands
     * at a fixed screen spot. params must already hold 9 slots, as the kind 1 constructor makes,
     * and parent must not be null.
     */
    final void initAt(int px, int py, boolean flipX) {
        scannerOfficer = null;
        timer = 3;
        alertLevel = 0;
        state = 0;
        stateFlags = 0;
        flags = flipX ? 0x1000000 : 0;
        setPhase(0);
        // params[2] = -1 means no knockback in progress, which damageAgent and tickDying branch on.
        params[2] = -1;
        params[0] = 0;
        params[1] = 0;
        target = null;
        watcher = null;
        dx = 0;
        dy = 0;
        x = px;
        y = py;
        params[3] = parent.y;
        params[4] = 1;
        // Mission number sets the owned-item mask: missions up to 3 own item 1, mission 4 owns
        // none and selects none, mission 5 owns items 1 and 2, and later missions own all three.
        if (GameEngine.missionNumber <= 3) {
            params[5] = 1;
        } else if (GameEngine.missionNumber == 4) {
            params[5] = 0;
            params[4] = 0;
        } else if (GameEngine.missionNumber == 5) {
            params[5] = 3;
        } else {
            params[5] = 7;
        }
        // The same full counts that tickPickup refills.
        params[6] = 12;
        params[7] = 4;
        params[8] = 6;
        int cx = x >> 8;
        int cy = y >> 8;
        // First walks down until column cx-1 or cx is solid, then back up until both are clear,
        // leaving y on the floor surface. A solid cell must exist below the start, since the first
        // loop has no other exit.
        for (;;) {
            int left = GameEngine.getCellTypeAtPixel(cx - 1, cy);
            int right = GameEngine.getCellTypeAtPixel(cx, cy);
            if (isSolid(left) || isSolid(right)) break;
            cy++;
        }
        for (;;) {
            int left = GameEngine.getCellTypeAtPixel(cx - 1, cy);
            int right = GameEngine.getCellTypeAtPixel(cx, cy);
            if (!isSolid(left) && !isSolid(right)) break;
            cy--;
        }
        y = cy << 8;
        int[] box = getBounds();
        // Places the object 56 pixels from the parent origin when facing left and 32 pixels when
        // facing right, with its box centred 44 pixels down (11264 = 44 << 8), the middle of the
        // 88-pixel square used by updateBounds.
        parent.x = -x + (flipX ? 14336 : 8192);
        parent.y = -(box[1] + box[3]) / 2 + 11264;
    }

    /**
     * Visible only while on screen, and then only if GameEngine.agent reports a clear line from
     * this object's x at height py in the facing direction.
     */
    private boolean canSee(int py) {
        if (!onScreen(0)) {
            return false;
        }
        return GameEngine.agent.clearPath(x, py, (flags & 0x1000000) != 0);
    }

    /**
     * Called on GameEngine.agent. It reports whether the agent can be seen from (px, py) looking
     * left (dirLeft) or right: never in state 13, only if py lies within its height, only ahead of
     * the viewer, within range, and with no solid cell on row py between the viewer and the agent.
     */
    private final boolean clearPath(int px, int py, boolean dirLeft) {
        if (state == 13) {
            return false;
        }
        // Widens the shared box to include x itself, so a thin frame still covers the anchor.
        int[] box = getBounds();
        if (x < box[0]) {
            box[0] = x;
        }
        if (x > box[2]) {
            box[2] = x;
        }
        if (box[1] > py || box[3] < py) {
            return false;
        }
        // The first distance is negative when the whole box lies behind the viewer. The second is
        // negative when px is already inside the box, which counts as seen with no wall check.
        int d = dirLeft ? px - box[0] : box[2] - px;
        if (d < 0) {
            return false;
        }
        d = dirLeft ? px - box[2] : box[0] - px;
        if (d < 0) {
            return true;
        }
        // The range is 40 pixels (10240) when the agent faces the same way as the look and 48
        // pixels (12288) otherwise. For example, looking left from px = 20480 at a box spanning
        // 8192 to 12288 leaves a gap of 8192, which is 32 pixels, so it is in range.
        if (d > (((flags & 0x1000000) != 0) == dirLeft ? 10240 : 12288)) {
            return false;
        }
        // Walks cell columns along row py >> 11 from the viewer's column to the far end of the
        // gap; any solid cell blocks the view.
        int tx = px >> 11;
        int ty = py >> 11;
        if (dirLeft) {
            int lo = px - d >> 11;
            for (int k = tx; k >= lo; k--) {
                if (isSolid(GameEngine.getCellType(k, ty))) {
                    return false;
                }
            }
            return true;
        } else {
            int hi = px + d >> 11;
            for (int k = tx; k <= hi; k++) {
                if (isSolid(GameEngine.getCellType(k, ty))) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Applies a hit of the given strength through the kind's handler; other kinds ignore it. It
     * always returns true, so callers that test the result always take the success branch.
     */
    final boolean damage(int amount) {
        switch (kind) {
            case 1:
                damageAgent(amount);
                break;
            case 196613:
                damageTurret(amount);
                break;
            case 458754:
            case 458755:
            case 458756:
                damageGuard(amount);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Kind 1 damage. The amount is subtracted from timer unless params[0] still holds a cooldown
     * from an earlier hit; an amount of 500 or more skips the cooldown. Dying leads to state 0x11,
     * and surviving plays phase 28 through state 11.
     */
    private boolean damageAgent(int amount) {
        if (params[0] == 0 || amount >= 500) {
            // Restarts the 5-frame cooldown that tickAgent counts down.
            params[0] = 5;
            // State 0x11 is already dying, so further hits change nothing.
            if (state == 0x11) {
                return true;
            }
            // Being hit drops out of hanging (stateFlags bit 4).
            stateFlags &= ~4;
            timer -= amount;
            GameEngine.gogglesOn = false;
            int[] box = getBounds();
            // Keeps y at most 4 pixels below the frame's bottom edge, stopping motion when it had
            // to be clamped.
            if (y > box[3] + 1024) {
                y = box[3] + 1024;
                dx = 0;
                dy = 0;
                pushUp();
                GameEngine.lookOffset = 0;
            }
            // A hit while holding (state 0x19) releases the held object: its animation is unfrozen
            // and it is put back to patrol state 0x12, phase 3.
            if (state == 0x19) {
                target.flags &= ~0x8000000;
                target.state = 0x12;
                target.setPhase(3);
                target = null;
                watcher = null;
            }
            // With params[2] negative (no knockback), state 0 lets tickStand start the death on
            // its next run. Otherwise it goes straight to state 0x11 with phase 28, and tickDying
            // uses params[2].
            if (timer <= 0) {
                if (params[2] < 0) {
                    flags &= ~0x8000000;
                    state = 0;
                } else {
                    setPhase(28);
                    flags |= 0x8000000;
                    state = 0x11;
                    GameEngine.playSound(11);
                }
                return false;
            }
            setPhase(28);
            flags &= ~0x8000000;
            state = 11;
            return true;
        }
        return true;
    }

    /**
     * Damage for the 0x7000x kinds. Objects with no hit points left ignore it. A negative amount
     * puts the object into held state 0x15 for 120 frames. A positive amount subtracts hit points,
     * plays a hurt state, or kills the object.
     */
    private void damageGuard(int amount) {
        if (timer <= 0) {
            return;
        }
        flags |= 0x20000000;
        // In thrown state 0x1a (26) any hit only zeroes timer, so tickGuard's state 26 makes the
        // object die when it lands.
        if (state == 0x1a) {
            timer = 0;
            return;
        }
        // A negative amount, as knockOutBelow and tickGrenade pass, switches to state 0x15, which
        // tickGuard counts down from params[4].
        if (amount < 0 && state != 0x15) {
            GameEngine.playSound(4);
            setPhase(7);
            showIcon(3);
            params[4] = 120;
            state = 0x15;
            return;
        }
        timer -= amount;
        if (timer > 0) {
            // Hurt state 0x1b (27) plays phase 6 after phase 2 and phase 8 otherwise; a held
            // object keeps state 0x15.
            if (state != 0x15) {
                if (phase == 2) {
                    setPhase(6);
                } else {
                    setPhase(8);
                }
                state = 0x1b;
            }
        } else {
            // Dying while held first frees GameEngine.agent, resetting it to state 0 and clearing
            // its links.
            if (state == 0x15) {
                GameEngine.agent.flags &= ~0x8000000;
                GameEngine.agent.state = 0;
                GameEngine.agent.setPhase(0);
                GameEngine.agent.target = null;
                GameEngine.agent.watcher = null;
            }
            die();
            GameEngine.stats[1]++;
            // Masking with 0xffffff clears every flag from bit 24 up, including facing and
            // animation freeze.
            flags &= 0xffffff;
            target = null;
        }
    }

    /**
     * Damage for kind 196613. Non-positive amounts and dead objects are ignored. Each surviving hit
     * calls markAlert; the killing hit spawns a kind 12 icon 12 pixels above and parks the object
     * in state 0x1e, which tickTurret does not handle.
     */
    private void damageTurret(int amount) {
        if (amount <= 0 || timer <= 0) {
            return;
        }
        timer -= amount;
        if (timer > 0) {
            markAlert();
        } else {
            int[] p = {0, 0x20000000, 0, 0};
            new GameObject(12, 4, parent, x >> 8, (y >> 8) - 12, p);
            setPhase(2);
            state = 0x1e;
        }
    }

    /**
     * Tests whether this object is above a live 0x40000 object and overlapping it. The first one
     * found gets damage(-1), moving it into held state 0x15, and the call returns true after
     * counting it in stats[2].
     */
    private boolean knockOutBelow() {
        int[] box = getBounds();
        // Narrows this object's box to 4 pixels either side of x, keeping its vertical extent.
        box[0] = x - 1024;
        box[2] = x + 1024;
        for (int i = 0; i < GameEngine.objectCount; i++) {
            GameObject obj = GameEngine.objects[i];
            if ((obj.kind & 0x40000) == 0 || obj.state == 0x15 || obj.timer <= 0) {
                continue;
            }
            int[] other = obj.getBounds();
            // The other object's bottom must be strictly lower than this one's, which also skips
            // this object itself when a 0x40000 object is the caller.
            if (box[3] >= other[3]) {
                continue;
            }
            other[0] = obj.x - 1024;
            other[2] = obj.x + 1024;
            if (!overlaps(box, other)) {
                continue;
            }
            obj.damage(-1);
            GameEngine.stats[2]++;
            return true;
        }
        return false;
    }

    /**
     * Per-frame dispatch to the kind's state machine; kinds without a case do nothing.
     */
    final void update() {
        switch (kind) {
            case 1:
                tickAgent();
                break;
            case 7:
                tickMine();
                break;
            case 8:
                tickLaser();
                break;
            case 9:
                tickCamera();
                break;
            case 10:
                tickSwitch();
                break;
            case 11:
                tickLift();
                break;
            case 12:
                tickIcon();
                break;
            case 14:
                tickSpawner();
                break;
            case 15:
                tickZone();
                break;
            case 16:
                tickShot();
                break;
            case 17:
                tickGrenade();
                break;
            case 18:
                tickPickup();
                break;
            case 131078:
                tickDoor();
                break;
            case 196613:
                tickTurret();
                break;
            case 458754:
            case 458755:
            case 458756:
                tickGuard();
                break;
            default:
                break;
        }
    }

    /**
     * Expiry of a kind 12 icon: when its animation ends params[0] becomes 1, and on the next
     * update it unregisters and clears a 0x40000 parent's target link. showIcon writes 2 to keep a
     * reused icon alive, which this resets to 0.
     */
    private void tickIcon() {
        if (params[0] == 1) {
            GameEngine.unregisterObject(this);
            if (parent != null && (parent.kind & 0x40000) != 0) {
                parent.target = null;
            }
        } else if (params[0] == 2) {
            params[0] = 0;
        } else if (atFrameEnd()) {
            params[0] = 1;
        }
    }

    /**
     * Per-frame update of kind 1. It counts down cooldowns, does nothing more while a grenade is
     * readied, handles item switching, then runs the state handler.
     */
    private void tickAgent() {
        flags |= 0x20000000;
        // params[1] and params[0] count down to 0 and never go negative.
        params[1]--;
        if (params[1] < 0) {
            params[1] = 0;
        }
        params[0]--;
        if (params[0] < 0) {
            params[0] = 0;
        }
        GameEngine.timerActive = true;
        // While GameEngine.grenadeTimer runs and grenadeThrown is false, the object is frozen apart
        // from its cooldowns.
        if (GameEngine.grenadeTimer > 0 && !GameEngine.grenadeThrown) {
            return;
        }
        if (state != 0x11) {
            // Falling three or more 16-pixel steps below mapHeight kills the object outright; y >>
            // 12 is y in 16-pixel units.
            if ((y >> 12) - 3 >= GameEngine.mapHeight) {
                timer = 0;
                setPhase(27);
                state = 0x11;
                GameEngine.playSound(11);
            }
        }
        GameEngine.updateGoggles();
        // Cycles the selected item through owned ones in the order 1, 2, 4. For example with mask
        // 7: 1 goes to 2, 2 to 4, and 4 back to 1. With mask 1 it stays on 1. A change clears
        // stateFlags bit 2.
        if (state == 0 && (GameEngine.pressedKeys & 163840) != 0) {
            int before = params[4];
            switch (params[4]) {
                case 1:
                    if ((params[5] & 2) != 0) {
                        params[4] = 2;
                        break;
                    }
                    if ((params[5] & 4) != 0) {
                        params[4] = 4;
                        break;
                    }
                    break;
                case 2:
                    if ((params[5] & 4) != 0) {
                        params[4] = 4;
                        break;
                    }
                    params[4] = 1;
                    break;
                case 4:
                    params[4] = 1;
                    break;
                default:
                    break;
            }
            if (before != params[4]) {
                stateFlags &= ~2;
            }
        }
        // Outside state 0 while GameEngine.aiming is set, the selection is forced back to item 1.
        if (GameEngine.aiming) {
            if (state != 0) {
                params[4] = 1;
            }
        }
        GameEngine.updateAimCamera();
        // States: 0 standing, 1 walking, 2 running or moving while low or hanging, 3 raising, 4
        // firing, 6 to 9 edge handling, 10 jumping, 11 playing an animation to its end, 12
        // aligning, 13 waiting for input, 14 and 15 the climb on cells 14 and 15, 16 riding, 17
        // dying, and 25 holding.
        switch (state) {
            case 0:
                tickStand();
                break;
            case 1:
                tickWalk();
                break;
            case 2:
                tickRun();
                break;
            case 3:
                tickRaise();
                break;
            case 4:
                tickFire();
                break;
            case 6:
                tickReach();
                break;
            case 7:
                tickCatch();
                break;
            case 8:
                tickHang();
                break;
            case 9:
                tickClimb();
                break;
            case 10:
                tickJump();
                break;
            case 11:
                if (atFrameEnd()) {
                    state = 0;
                }
                break;
            case 12:
                tickDrop();
                break;
            // State 13 holds phase 25 until any key in mask 20504 is pressed.
            case 13:
                setPhase(25);
                if ((GameEngine.pressedKeys & 20504) != 0) {
                    state = 0;
                }
                break;
            case 14:
                tickClimbLadder();
                break;
            case 15:
                // State 15 drops 28 pixels at the end of its animation onto the cell below and
                // switches to the frozen climb state 14.
                if (!atFrameEnd()) break;
                y += 7168;
                setPhase(29);
                flags |= 0x8000000;
                state = 14;
                break;
            // State 16, set by kind 11 while it carries the object, only picks the standing pose.
            case 16:
                if ((stateFlags & 1) != 0) {
                    setPhase(5);
                    break;
                }
                setPhase(0);
                break;
            case 17:
                tickDying();
                break;
            case 25:
                tickHolding();
                break;
            default:
                break;
        }
        // The landed-this-frame bit only lasts one update; land() sets it to stop applyGravity
        // applying gravity on the same frame.
        stateFlags &= ~8;
    }

    /**
     * State 6, also entered from phase 14. Waits for the animation, then climbs if the cell above
     * the feet is 8, 10 or 12. Otherwise it tries to shift to an edge cell three rows up in the
     * facing direction and hang from it, and falls back to state 8.
     */
    private void tickReach() {
        dx = 0;
        if (!atFrameEnd() && phase != 14) {
            return;
        }
        // Only checked once the animation ends, unless the phase is the looping phase 14.
        int t = GameEngine.getCellType(x >> 11, (y >> 11) - 1);
        if (t == 8 || t == 10 || t == 12) {
            dy = 0;
            setPhase(11);
            state = 9;
            return;
        }
        GameEngine.lookOffset *= 2;
        boolean moved = false;
        if ((flags & 0x1000000) != 0) {
            t = GameEngine.getCellType((x >> 11) - 1, (y >> 11) - 3);
            if (t == 11) {
                x -= 2048;
                moved = true;
            } else if (t == 12) {
                x &= -512;
                x -= 3072;
                moved = true;
            } else if (t == 10) {
                x &= -512;
                x += 1024;
                moved = true;
            }
        } else {
            t = GameEngine.getCellType((x >> 11) + 1, (y >> 11) - 3);
            if (t == 11) {
                x += 1024;
                moved = true;
            } else if (t == 10) {
                x &= -512;
                x += 2048;
                moved = true;
            } else if (t == 12) {
                x &= -512;
                x -= 2048;
                moved = true;
            }
        }
        // A successful shift aligns y to 2 pixels, clears the low and raised bits, and sets
        // hanging.
        if (moved) {
            y &= -512;
            stateFlags &= ~1;
            stateFlags &= ~2;
            stateFlags |= 4;
            setPhase(22);
            state = 0;
        } else {
            state = 8;
        }
    }

    /**
     * State 9 ends the climb: at the animation end the object moves up 32 pixels and is centred in
     * a cell, either its own column or the next one to the left. For example a centred x of 11264
     * facing right stays at 11264, and facing left becomes 9216.
     */
    private void tickClimb() {
        if (!atFrameEnd()) {
            return;
        }
        x += ((flags & 0x1000000) != 0) ? -2048 : 256;
        x &= -2048;
        x += 1024;
        y -= 8192;
        // A solid or off-map cell two rows above the new feet forces the lower pose.
        int t = GameEngine.getCellType(x >> 11, (y >> 11) - 2);
        if (t == -1 || isSolid(t)) {
            stateFlags |= 1;
            setPhase(5);
        } else {
            setPhase(0);
        }
        state = 0;
    }

    /**
     * State 7 checks for a 0x40000 object underneath on frame 2, then becomes state 6 with phase
     * 14.
     */
    private void tickCatch() {
        if (frameIndex == 2) {
            knockOutBelow();
        }
        if (!atFrameEnd()) {
            return;
        }
        state = 6;
        setPhase(14);
    }

    /**
     * State 8 keeps phase 14. Keys in masks 65540 or 8193 let go, 3 pixels back, into state 0.
     * Mask 1026 climbs (state 9) if the cell above on the facing side, four rows up, is neither
     * solid nor off-map.
     */
    private void tickHang() {
        setPhase(14);
        if ((GameEngine.heldKeys & 65540) == 0 && (GameEngine.heldKeys & 8193) == 0) {
            if ((GameEngine.heldKeys & 1026) != 0) {
                int off = ((flags & 0x1000000) != 0) ? -8 : 2;
                int t = GameEngine.getCellType((x >> 8) + off >> 3, (y >> 11) - 4);
                if (t == -1 || isSolid(t)) {
                    return;
                }
                dy = 0;
                setPhase(11);
                state = 9;
            }
        } else {
            x += ((flags & 0x1000000) != 0) ? -768 : -768;
            dx = 0;
            dy = 0;
            setPhase(23);
            state = 0;
            stateFlags &= ~1;
        }
    }

    /**
     * State 12 after a drop onto an edge: if frame 3 finds solid ground just above the feet the
     * object steps up 8 pixels and stands. At the animation end it stands when the feet row or the
     * row above is solid, and otherwise goes to state 6 to hang.
     */
    private void tickDrop() {
        if (frameIndex == 3 && isSolid(GameEngine.getCellType(x >> 11, (y >> 11) - 1))) {
            y -= 2048;
            state = 0;
            tickStand();
            return;
        }
        if (!atFrameEnd()) {
            return;
        }
        int a = GameEngine.getCellType(x >> 11, (y >> 11) - 1);
        int b = GameEngine.getCellType(x >> 11, (y >> 11) - 0);
        if (isSolid(a) || isSolid(b)) {
            state = 0;
            tickStand();
        } else {
            setPhase(17);
            state = 6;
        }
    }

    /**
     * Checks for an edge to grab at cell (px, py) in the facing direction. Edge cell types 11 plus
     * 12 (left) or 10 (right) count, and so does a blocking cell with open space beside and above
     * it; cells 14 and 15 beside it refuse the grab. Finding it in the neighbouring column moves x
     * one cell (2048) that way.
     */
    private boolean findEdge(int px, int py) {
        int c = GameEngine.getCellType(px, py);
        int left = GameEngine.getCellType(px - 1, py);
        int right = GameEngine.getCellType(px + 1, py);
        int up = GameEngine.getCellType(px, py - 1);
        int diag;
        // Facing left: the current cell itself, then the one to its left.
        if ((flags & 0x1000000) != 0) {
            if (c == 12 || c == 11) {
                return true;
            }
            if (isBlocking(c) && !isBlocking(right) && !isBlocking(up)) {
                if (right == 14 || right == 15) {
                    return false;
                }
                return true;
            }
            if (left == 12 || left == 11) {
                x -= 2048;
                return true;
            }
            diag = GameEngine.getCellType(px - 1, py - 1);
            if (isBlocking(left) && !isBlocking(c) && !isBlocking(diag)) {
                if (c == 14 || c == 15) {
                    return false;
                }
                x -= 2048;
                return true;
            }
        } else {
            // Facing right mirrors the left case with edge types 10 and 11.
            if (c == 10 || c == 11) {
                return true;
            }
            if (isBlocking(c) && !isBlocking(left) && !isBlocking(up)) {
                if (left == 14 || left == 15) {
                    return false;
                }
                return true;
            }
            if (right == 10 || right == 11) {
                x += 2048;
                return true;
            }
            diag = GameEngine.getCellType(px + 1, py - 1);
            if (isBlocking(right) && !isBlocking(c) && !isBlocking(diag)) {
                if (c == 14 || c == 15) {
                    return false;
                }
                x += 2048;
                return true;
            }
        }
        return false;
    }

    /**
     * Gravity and landing for kind 1. It returns false when the object stands supported, and true
     * when it is airborne or has just landed, so callers stop their own handling that frame.
     * params[3] records the height falls are measured from.
     */
    private boolean applyGravity() {
        // land() already placed the object this frame, so only the reference height is refreshed.
        if ((stateFlags & 8) != 0) {
            params[3] = y;
            return false;
        }
        // On the ground: it moves by dx, lifts out of any floor, and checks the row 1 pixel below
        // the feet in the columns under x - 1 pixel and x. If neither is solid it becomes airborne
        // (bit 16), lowers the weapon, and starts phase 23.
        if ((stateFlags & 16) == 0) {
            x += dx;
            pushUp();
            params[3] = y;
            int a = (x >> 8) - 1 >> 3;
            int b = x >> 11;
            int c = (y >> 8) + 1 >> 3;
            int ca = GameEngine.getCellType(a, c);
            int cb = GameEngine.getCellType(b, c);
            if (isSolid(ca) || isSolid(cb)) {
                return false;
            }
            stateFlags |= 16;
            stateFlags &= ~2;
            setPhase(23);
            return true;
        }
        // Adds 3 pixels per frame to the fall speed, up to 15 pixels per frame.
        dy += 3 << 8; // 768
        if (dy > 15 << 8) { // 3840
            dy = 15 << 8;
        }
        y += dy;
        // Above 8 pixels per frame, if the point 8 pixels above the feet is already in a solid
        // cell, y is pulled back 7 pixels before pushUp resolves the landing.
        if (dy > 8 << 8) { // 2048
            int a = (x >> 8) - 1 >> 3;
            int b = x >> 11;
            int c = (y >> 8) - 8 >> 3;
            int ca = GameEngine.getCellType(a, c);
            int cb = GameEngine.getCellType(b, c);
            if (isSolid(ca) || isSolid(cb)) {
                y -= 7 << 8; // 1792
            }
        }
        // Fall height is in cells from params[3]. More than 11 cells (over 88 pixels) kills, more
        // than 7 costs one hit point, and more than 1 plays the landing animation. For example a
        // 72-pixel fall gives 18432 >> 11 = 9, so one hit point is lost.
        if (pushUp() > 0) {
            dy = 0;
            if ((stateFlags & 16) != 0) {
                stateFlags &= ~16;
                flags &= ~0x8000000;
                int h = y - params[3] >> 11;
                if (params[3] == -1) {
                    setPhase(13);
                    state = 11;
                } else if (h > 11) {
                    timer = 0;
                    setPhase(27);
                    state = 0x11;
                    GameEngine.playSound(11);
                } else if (h > 7) {
                    // damage always returns true, so the landing animation always follows the
                    // damage.
                    if (damage(1)) {
                        setPhase(13);
                        state = 11;
                    }
                } else if (h > 1) {
                    setPhase(13);
                    state = 11;
                }
                return true;
            }
        }
        // Airborne horizontal motion: while the cell 7 pixels ahead on the feet row blocks, the
        // object backs off 1 pixel at a time and stops its horizontal speed.
        if (dx != 0 && y >> 8 < GameEngine.mapHeight * 16) {
            x += dx;
            int sd = ((flags & 0x1000000) != 0) ? -7 : 7;
            int step = (dx > 0) ? -256 : 256;
            int ty = y >> 11;
            while (isBlocking(GameEngine.getCellType((x >> 8) + sd >> 3, ty))) {
                x += step;
                dx = 0;
            }
        }
        // In the first 40 pixels of a fall, during frames 0 to 3, with hit points left and not in
        // phase 28, it tries to catch an edge two or one rows above the cell-aligned position. On
        // success it hangs (state 6) or seeks (state 7); otherwise the saved position is restored.
        if (y - params[3] < 10240 && frameIndex < 4 && timer > 0 && phase != 28) {
            int savedX = x;
            int savedY = y;
            x &= -2048;
            y &= -2048;
            y -= 256;
            boolean wallA = findEdge(x >> 11, (y >> 11) - 2);
            boolean wallB = findEdge(x >> 11, (y >> 11) - 1);
            if (wallA || wallB) {
                if (!wallB) {
                    y -= 2048;
                }
                int n1 = GameEngine.getCellType((x >> 11) - 1, (y >> 11) - 1);
                int n2 = GameEngine.getCellType(x >> 11, (y >> 11) - 1);
                int n3 = GameEngine.getCellType((x >> 11) + 1, (y >> 11) - 1);
                if (isBlocking(n1) || isBlocking(n2) || isBlocking(n3)) {
                    setPhase(14);
                    state = 6;
                } else {
                    setPhase(32);
                    state = 7;
                }
                x += ((flags & 0x1000000) != 0) ? 3328 : -256;
                y += 4096;
                params[3] = y;
            } else {
                x = savedX;
                y = savedY;
            }
        }
        // After falling at least 16 pixels, landing on a 0x40000 object knocks it down.
        if (y - params[3] >= 4096) {
            knockOutBelow();
        }
        return true;
    }

    /**
     * Starts running on a direction tap: GameEngine.lastTapDir of -2 or less runs left, and 2 or
     * more runs right. The two cells beside the object above the feet must be open. It consumes
     * the tap and hands over to state 2 at 4 pixels per frame.
     */
    private boolean tryRun() {
        if (GameEngine.lastTapDir >= -1 && GameEngine.lastTapDir <= 1) {
            return false;
        }
        if (GameEngine.lastTapDir < 0) {
            int a = GameEngine.getCellType((x >> 11) - 1, (y >> 11) - 1);
            int b = GameEngine.getCellType((x >> 11) - 1, (y >> 11) - 2);
            if (isBlocking(a) || isBlocking(b)) {
                return false;
            }
            dx = -1024;
            flags |= 0x1000000;
        } else {
            int a = GameEngine.getCellType((x >> 11) + 1, (y >> 11) - 1);
            int b = GameEngine.getCellType((x >> 11) + 1, (y >> 11) - 2);
            if (isBlocking(a) || isBlocking(b)) {
                return false;
            }
            dx = 1024;
            flags &= ~0x1000000;
        }
        GameEngine.lastTapDir = 0;
        state = 2;
        tickRun();
        return true;
    }

    /**
     * State 0, standing, and the hub most states return to. It applies gravity, checks death, then
     * turns key input into the next state: stand, crouch, jump, grab an edge, climb, grab an
     * object, use an item, turn or walk. Held keys are read from heldKeys and new presses from
     * pressedKeys.
     */
    private void tickStand() {
        // While hanging (bit 4) gravity is skipped; otherwise an airborne or landing frame ends
        // here.
        if ((stateFlags & 4) == 0 && applyGravity()) {
            return;
        }
        if (timer <= 0) {
            setPhase(27);
            state = 0x11;
            GameEngine.playSound(11);
            return;
        }
        dx = 0;
        if ((stateFlags & 4) == 0) {
            // Snaps x to 4 pixels into its 8-pixel cell.
            x &= -2048;
            x += 1024;
        }
        if (GameEngine.aiming) {
            return;
        }
        // A solid or off-map cell two rows above the feet forces the lower pose.
        if ((stateFlags & 4) == 0) {
            int t = GameEngine.getCellType(x >> 11, (y >> 11) - 2);
            if (t == -1 || isSolid(t)) {
                stateFlags |= 1;
            }
        }
        // Lower pose: mask 1026 stands up when there is headroom (phase 18), and otherwise only
        // lowers the weapon. A press in mask 65540 drops onto a cell 15 below or onto an edge
        // below and into state 12.
        if ((stateFlags & 1) != 0) {
            GameEngine.lookOffset = 2048;
            if ((GameEngine.heldKeys & 1026) != 0) {
                int t = GameEngine.getCellType(x >> 11, (y >> 11) - 2);
                if (t != -1 && !isSolid(t)) {
                    stateFlags &= ~3;
                    setPhase(18);
                    return;
                }
                stateFlags &= ~2;
            } else if ((GameEngine.pressedKeys & 65540) != 0) {
                if (GameEngine.getCellType(x >> 11, (y >> 11) + 1) == 15) {
                    setPhase(31);
                    stateFlags &= ~3;
                    state = 15;
                    return;
                }
                // Tries the facing side first, then flips facing to try the other side, and flips
                // back if neither works.
                boolean wall = findEdge(x >> 11, (y >> 11) + 1);
                if (!wall) {
                    flags ^= 0x1000000;
                    if (!(wall = findEdge(x >> 11, (y >> 11) + 1))) {
                        flags ^= 0x1000000;
                    }
                }
                if (wall) {
                    // The drop puts the object 14 pixels into the cell when facing left and 1
                    // pixel before it when facing right, 32 pixels lower.
                    x &= -2048;
                    x += ((flags & 0x1000000) != 0) ? 3584 : -256;
                    y += 8192;
                    setPhase(16);
                    stateFlags &= ~3;
                    state = 12;
                    return;
                }
            }
        } else {
            GameEngine.lookOffset = 0;
            // Standing: a press in mask 1026 climbs up from hanging when the cell four rows up is
            // empty (type 0); otherwise it climbs cells 14, enters state 13 on cells 6, grabs an
            // edge one or three rows up, or jumps.
            if ((GameEngine.pressedKeys & 1026) != 0) {
                if ((stateFlags & 4) != 0) {
                    if (GameEngine.getCellType(x >> 11, (y >> 11) - 4) != 0) {
                        return;
                    }
                    stateFlags &= ~4;
                    setPhase(11);
                    state = 9;
                    return;
                }
                // An edge of type 10 just above the feet forces facing right.
                if (GameEngine.getCellType(x >> 11, (y >> 11) - 1) == 10) {
                    flags &= ~0x1000000;
                }
                int left = GameEngine.getCellType((x >> 11) - 1, y >> 11);
                int c = GameEngine.getCellType(x >> 11, y >> 11);
                int right = GameEngine.getCellType((x >> 11) + 1, y >> 11);
                if (c == 14) {
                    setPhase(29);
                    flags |= 0x8000000;
                    state = 14;
                } else if (c == 6) {
                    // On cells of type 6 the object is centred between the two cells of the pair
                    // before entering state 13.
                    if (left == 6) {
                        x -= 1024;
                    } else if (right == 6) {
                        x += 1024;
                    }
                    state = 13;
                } else {
                    boolean wallA = findEdge(x >> 11, (y >> 11) - 1);
                    boolean wallB = findEdge(x >> 11, (y >> 11) - 3);
                    if (wallA || wallB) {
                        GameEngine.lookOffset = -2048;
                        int c3 = GameEngine.getCellType(x >> 11, (y >> 11) - 3);
                        if (c3 != 11 && c3 != 10 && c3 != 12) {
                            x &= -2048;
                            x += ((flags & 0x1000000) != 0) ? 3584 : -256;
                        }
                        // An edge three rows up plays phase 10 into state 6. One row up plays
                        // phase 24 into state 9, 16 pixels lower.
                        if (wallB) {
                            setPhase(10);
                            state = 6;
                        } else {
                            setPhase(24);
                            state = 9;
                            y += 4096;
                        }
                    } else {
                        // With no edge it jumps. If any of the three cells ahead blocks, only the
                        // in-place phase 1 plays through state 11; otherwise it becomes airborne
                        // in jump state 10, starting on frame 1 while params[1] is non-zero.
                        GameEngine.lookOffset = -2048;
                        setPhase(1);
                        state = 11;
                        if ((flags & 0x1000000) != 0) {
                            if (isBlocking(left)) return;
                            if (isBlocking(GameEngine.getCellType((x >> 11) - 1, (y >> 11) - 1))) {
                                return;
                            }
                            if (isBlocking(GameEngine.getCellType((x >> 11) - 1, (y >> 11) - 2))) {
                                return;
                            }
                        } else {
                            if (isBlocking(right)) return;
                            if (isBlocking(GameEngine.getCellType((x >> 11) + 1, (y >> 11) - 1))) {
                                return;
                            }
                            if (isBlocking(GameEngine.getCellType((x >> 11) + 1, (y >> 11) - 2))) {
                                return;
                            }
                        }
                        stateFlags |= 16;
                        stateFlags &= ~2;
                        setPhase(12);
                        if (params[1] != 0) {
                            frameIndex = 1;
                        }
                        state = 10;
                    }
                }
                return;
            }
            // Holding mask 65540 lets go of an edge, 3 pixels back, or otherwise enters the lower
            // pose and lowers the weapon.
            if ((GameEngine.heldKeys & 65540) != 0) {
                if ((stateFlags & 4) != 0) {
                    x += ((flags & 0x1000000) != 0) ? -768 : -768;
                    dx = 0;
                    dy = 0;
                    setPhase(23);
                    stateFlags &= ~1;
                    stateFlags &= ~4;
                } else {
                    setPhase(18);
                    stateFlags |= 1;
                    stateFlags &= ~2;
                }
                return;
            }
        }
        // Holding mask 8193 leaves the hanging state when hanging. Otherwise it tries to grab a
        // live 0x40000 object, and failing that uses the selected item.
        if ((GameEngine.heldKeys & 8193) != 0) {
            if ((stateFlags & 4) != 0) {
                stateFlags &= ~4;
                return;
            }
            for (int i = 0; i < GameEngine.objectCount; i++) {
                GameObject obj = GameEngine.objects[i];
                if ((obj.kind & 0x40000) == 0 || obj.state == 0x15 || obj.timer <= 0) {
                    continue;
                }
                // The object must be within 4 pixels vertically, and from 6 pixels behind to 12
                // pixels ahead; past 10 pixels ahead it counts as not in front.
                if (obj.y < y - 1024 || obj.y > y + 1024) {
                    continue;
                }
                boolean front = true;
                if ((flags & 0x1000000) != 0) {
                    if (obj.x > x + 1536 || obj.x < x - 3072) {
                        continue;
                    }
                    if (obj.x < x - 2560) {
                        front = false;
                    }
                } else {
                    if (obj.x < x - 1536 || obj.x > x + 3072) {
                        continue;
                    }
                    if (obj.x > x + 2560) {
                        front = false;
                    }
                }
                // Both end up facing the same way, with the grabbed object 6 pixels (in front) or
                // 8 pixels (not in front) away on its own side. It is held in state 0x15 with an
                // icon, and this object enters state 25 for tickHolding.
                if (x < obj.x) {
                    flags &= ~0x1000000;
                    obj.x = x + (front ? 1536 : 2048);
                    obj.flags &= ~0x1000000;
                } else {
                    flags |= 0x1000000;
                    obj.x = x - (front ? 1536 : 2048);
                    obj.flags |= 0x1000000;
                }
                setPhase(front ? 35 : 36);
                flags &= ~0x8000000;
                state = 25;
                obj.setPhase(10);
                obj.flags &= ~0x8000000;
                obj.state = 0x15;
                obj.showIcon(1);
                target = obj;
                watcher = null;
                GameEngine.transitionTimer = 6;
                return;
            }
            if (phase == 26) {
                state = 11;
                return;
            }
            // Item 2 needs a count in params[7] and no grenade being readied; it starts a 30-frame
            // GameEngine.grenadeTimer. An empty count shows alert 9.
            if (params[4] == 2) {
                if (params[7] <= 0) {
                    GameEngine.alertIndex = 9;
                    GameEngine.alertTimer = 10;
                } else if (GameEngine.grenadeTimer <= 0 && !GameEngine.grenadeThrown) {
                    params[7]--;
                    GameEngine.grenadeTimer = 30;
                    setPhase((stateFlags & 1) != 0 ? 42 : 41);
                    state = 11;
                    return;
                }
            } else if (params[4] == 1) {
                // Item 1 needs a count in params[6]. With the weapon already raised (bit 2) it
                // fires at once; a fresh press raises it through state 3. An empty count shows
                // alert 9.
                if (params[6] <= 0) {
                    GameEngine.alertIndex = 9;
                    GameEngine.alertTimer = 10;
                } else {
                    if ((stateFlags & 2) != 0) {
                        state = 4;
                        frameIndex = 0;
                        frameTick = 0;
                        tickFire();
                        return;
                    }
                    if ((GameEngine.pressedKeys & 8193) != 0) {
                        state = 3;
                        tickRaise();
                    }
                }
            }
        }
        // Taps only start a run when the object is neither low nor hanging.
        if ((stateFlags & 5) == 0 && tryRun()) {
            return;
        }
        // Holding mask 4104 turns to face left through a turn animation, or walks left if already
        // facing left; mask 16400 mirrors this for right.
        if ((GameEngine.heldKeys & 4104) != 0) {
            if ((flags & 0x1000000) == 0) {
                if ((stateFlags & 4) != 0) {
                    setPhase(34);
                    flags |= 0x1000000;
                    state = 11;
                } else {
                    setPhase((stateFlags & 1) != 0 ? 20 : 19);
                    flags |= 0x1000000;
                    state = 11;
                }
                return;
            }
            tryWalk(true);
            return;
        }
        if ((GameEngine.heldKeys & 16400) != 0) {
            if ((flags & 0x1000000) != 0) {
                if ((stateFlags & 4) != 0) {
                    setPhase(34);
                    flags &= ~0x1000000;
                    state = 11;
                } else {
                    setPhase((stateFlags & 1) != 0 ? 20 : 19);
                    flags &= ~0x1000000;
                    state = 11;
                }
                return;
            }
            tryWalk(false);
            return;
        }
        // With no input it shows the resting pose. A raised weapon is pinned to the last frame of
        // phase 9 or 7 each frame, which works because setPhase does not reset an unchanged phase.
        if ((stateFlags & 2) == 0) {
            if ((stateFlags & 1) != 0) {
                setPhase(5);
            } else if ((stateFlags & 4) != 0) {
                setPhase(22);
            } else {
                setPhase(0);
            }
        } else {
            if ((stateFlags & 1) != 0) {
                setPhase(9);
            } else {
                setPhase(7);
            }
            frameIndex = sprite.phases[phase * 2] - 1;
        }
    }

    /**
     * Starts walking toward left or right, unless the cell 5 pixels left or 4 pixels right of the
     * anchor blocks at body height: rows at 0 and 8 pixels up when low, 8 and 16 when standing.
     * Low or hanging movement goes 1 pixel per frame in state 2; standing goes 341/256 pixels in
     * state 1.
     */
    private void tryWalk(boolean left) {
        int cx = (x >> 8) + (left ? -5 : 4);
        int cy = y >> 8;
        if ((stateFlags & 1) != 0) {
            int a = GameEngine.getCellTypeAtPixel(cx, cy);
            int b = GameEngine.getCellTypeAtPixel(cx, cy - 8);
            if (isBlocking(a) || isBlocking(b)) {
                setPhase(5);
                return;
            }
        } else {
            int a = GameEngine.getCellTypeAtPixel(cx, cy - 8);
            int b = GameEngine.getCellTypeAtPixel(cx, cy - 16);
            if (isBlocking(a) || isBlocking(b)) {
                setPhase(0);
                return;
            }
        }
        stateFlags &= ~2;
        if ((stateFlags & 1) != 0) {
            dx = left ? -256 : 256;
            state = 2;
            tickRun();
        } else if ((stateFlags & 4) != 0) {
            dx = left ? -256 : 256;
            state = 2;
            tickRun();
        } else {
            dx = left ? -341 : 341;
            state = 1;
            tickWalk();
        }
    }

    /**
     * State 1 walking. It moves by dx, then runs applyGravity with dx zeroed so the step is not
     * applied twice. A fall returns to state 0, and blocking cells ahead stop it.
     */
    private void tickWalk() {
        int savedDx = dx;
        x += dx;
        dx = 0;
        if (applyGravity()) {
            state = 0;
            return;
        }
        dx = savedDx;
        int cx = (x >> 8) + (((flags & 0x1000000) != 0) ? -5 : 4);
        int cy = y >> 8;
        if ((stateFlags & 1) != 0) {
            int a = GameEngine.getCellTypeAtPixel(cx, cy);
            int b = GameEngine.getCellTypeAtPixel(cx, cy - 8);
            if (isBlocking(a) || isBlocking(b)) {
                dx = 0;
                setPhase(5);
                state = 0;
                return;
            }
        } else {
            // A tap can switch a standing walk into a run.
            if (tryRun()) {
                return;
            }
            int a = GameEngine.getCellTypeAtPixel(cx, cy - 8);
            int b = GameEngine.getCellTypeAtPixel(cx, cy - 16);
            if (isBlocking(a) || isBlocking(b)) {
                dx = 0;
                setPhase(0);
                state = 0;
                return;
            }
        }
        // The walk only stops on the frame cue 0, and only when the key for the facing direction
        // (4104 left, 16400 right) is no longer held, so steps finish cleanly.
        setPhase(2);
        if (frameCue() == 0) {
            int mask = ((flags & 0x1000000) != 0) ? 4104 : 16400;
            if ((GameEngine.heldKeys & mask) == 0) {
                dx = 0;
                state = 0;
            }
        }
    }

    /**
     * State 2. While hanging it moves along an edge row only if the next column has an edge type
     * three rows up and open cells below. Otherwise it works like tickWalk with phase 4 when low
     * and phase 3 when standing.
     */
    private void tickRun() {
        if ((stateFlags & 4) != 0) {
            int sgn = (dx < 0) ? -1 : 1;
            int cx = x >> 11;
            int cy = y >> 11;
            boolean ok = true;
            int c3 = GameEngine.getCellType(cx + sgn, cy - 3);
            if (c3 != 11 && c3 != 10 && c3 != 12) {
                ok = false;
            }
            if (isBlocking(GameEngine.getCellType(cx + sgn, cy - 2))) {
                ok = false;
            }
            if (isBlocking(GameEngine.getCellType(cx + sgn, cy - 1))) {
                ok = false;
            }
            if (ok) {
                x += dx;
                setPhase(21);
            } else {
                dx = 0;
                setPhase(22);
                state = 0;
            }
        } else {
            int savedDx = dx;
            x += dx;
            dx = 0;
            if (applyGravity()) {
                state = 0;
                return;
            }
            dx = savedDx;
            int cx = (x >> 8) + (((flags & 0x1000000) != 0) ? -5 : 4);
            int cy = y >> 8;
            if ((stateFlags & 1) != 0) {
                int a = GameEngine.getCellTypeAtPixel(cx, cy);
                int b = GameEngine.getCellTypeAtPixel(cx, cy - 8);
                if (isBlocking(a) || isBlocking(b)) {
                    dx = 0;
                    setPhase(5);
                    state = 0;
                    return;
                }
                setPhase(4);
            } else {
                int a = GameEngine.getCellTypeAtPixel(cx, cy - 8);
                int b = GameEngine.getCellTypeAtPixel(cx, cy - 16);
                if (isBlocking(a) || isBlocking(b)) {
                    dx = 0;
                    setPhase(0);
                    state = 0;
                    return;
                }
                setPhase(3);
            }
        }
        // Stops only on a frame cue and only when no key in mask 20504 is held. Then, with mask
        // 1026 held and no stateFlags, it chains into a jump from frame 1.
        if (frameCue() == 255) return;
        if ((GameEngine.heldKeys & 20504) != 0) {
            return;
        }
        dx = 0;
        state = 0;
        if ((GameEngine.heldKeys & 1026) != 0 && stateFlags == 0) {
            state = 10;
            setPhase(12);
            frameIndex = 1;
        }
    }

    /**
     * State 3 raises the weapon: it sets stateFlags bit 2 on frame 1 and moves to firing state 4
     * at the end of the animation.
     */
    private void tickRaise() {
        setPhase((stateFlags & 1) != 0 ? 8 : 6);
        if (frameIndex == 1) {
            stateFlags |= 2;
        }
        if (!atFrameEnd()) {
            return;
        }
        state = 4;
    }

    /**
     * State 4 plays the firing animation and spawns a shot from the muzzle offset on its first
     * tick, if params[6] still has a count. The offset is 8 pixels ahead and 10 up when low, and
     * 10 ahead and 17 up when standing, mirrored when facing left. Shots fired here cannot hit
     * GameEngine.agent.
     */
    private void tickFire() {
        int offX;
        int offY;
        if ((stateFlags & 1) != 0) {
            setPhase(9);
            offX = 2048;
            offY = 2560;
        } else {
            setPhase(7);
            offX = 2560;
            offY = 4352;
        }
        if ((flags & 0x1000000) != 0) {
            offX = -offX;
        }
        if (frameIndex == 0 && frameTick == 0 && params[6] > 0) {
            params[6]--;
            new GameObject(this, x + offX, y - offY, (flags & 0x1000000) != 0, false, -65536);
            GameEngine.stats[0]++;
        }
        if (!atFrameEnd()) {
            return;
        }
        state = 0;
    }

    /**
     * State 10 jump. Landing on or beside a cell 14 switches to climbing. Otherwise frame cues
     * drive the motion: edges can be caught, blocking cells push the object back, and cue 10 ends
     * the jump in a fall.
     */
    private void tickJump() {
        int cellX = (x & ~0x7ff) + 1024;
        int below = GameEngine.getCellType(cellX >> 11, y >> 11);
        int above = GameEngine.getCellType(cellX >> 11, (y >> 11) - 1);
        if (below != 14 && above != 14) {
            // On moving cues, the same edge catch as applyGravity is tried at rows 2, 1 and 0 above
            // the cell-aligned position; the row decides between states 9, 7 and 6 and the final
            // offset.
            if (frameCue() != 255 && frameCue() != 10) {
                x += dx;
                int savedX = x;
                int savedY = y;
                x += ((flags & 0x1000000) != 0) ? 0 : 768;
                x &= ~0x7ff;
                y &= ~0x7ff;
                y -= 256;
                int row;
                for (row = 2; row >= 0 && !findEdge(x >> 11, (y >> 11) - row); row--) {
                }
                if (row >= 0) {
                    dx = 0;
                    int side = ((flags & 0x1000000) != 0) ? 1 : -1;
                    if (isBlocking(GameEngine.getCellType((x >> 11) + side, (y >> 11) - row + 2)) && frameIndex < 7) {
                        setPhase(24);
                        state = 9;
                    } else if (!isBlocking(GameEngine.getCellType(x >> 11, (y >> 11) - row + 1))) {
                        if (row == 0) {
                            setPhase(11);
                            state = 9;
                        } else {
                            setPhase(32);
                            state = 7;
                        }
                    } else if (row == 0) {
                        setPhase(24);
                        state = 9;
                    } else {
                        setPhase(14);
                        state = 6;
                    }
                    if (row >= 0) {
                        x &= ~0x7ff;
                        x += ((flags & 0x1000000) != 0) ? 3328 : -256;
                        y += 6144 - (8 * row << 8);
                        return;
                    }
                } else {
                    x = savedX;
                    y = savedY;
                }
            }
            int px = x >> 8;
            int py = y >> 8;
            int side = ((flags & 0x1000000) != 0) ? -4 : 4;
            int top = GameEngine.getCellTypeAtPixel(px + side, py - 16);
            int mid = GameEngine.getCellTypeAtPixel(px + side, py - 8);
            // The feet-level probe is only used while the object is still above its take-off
            // height; otherwise the head probe is repeated.
            int low = params[3] <= y ? top : GameEngine.getCellTypeAtPixel(px + side, py);
            if (!isBlocking(top) && !isBlocking(mid) && !isBlocking(low)) {
                // Cue 10 ends the jump. On solid ground the object is lifted out and stops;
                // otherwise speed drops to a quarter and it falls from 5 pixels lower.
                if (frameCue() == 10) {
                    int cx = x >> 11;
                    if (isSolid(GameEngine.getCellType(cx, (y >> 8) + 1 >> 3))) {
                        for (int c = GameEngine.getCellType(cx, y >> 11); isSolid(c); c = GameEngine.getCellType(cx, y >> 11)) {
                            y -= 256;
                        }
                        dx = 0;
                        return;
                    }
                    dx /= 4;
                    y += 1280;
                    GameEngine.lookOffset = 2048;
                    setPhase(23);
                    state = 0;
                } else if (frameCue() != 255) {
                    // Other cues set the horizontal speed to 6 pixels per frame, or 3 from frame 8
                    // on. Cues 0 and 1 rise 3 and 2 pixels, and cues 3 and 2 sink 3 and 2 pixels.
                    dx = ((flags & 0x1000000) != 0) ? -1536 : 1536;
                    if (frameIndex >= 8) {
                        dx /= 2;
                    }
                    if (GameEngine.getCellType(x >> 11, (y >> 11) - 3) == 11) {
                        y += 4096;
                        stateFlags |= 4;
                        stateFlags &= ~2;
                        stateFlags &= ~1;
                        state = 0;
                        return;
                    }
                    switch (frameCue()) {
                        case 0:
                            y -= 256;
                            y -= 512;
                            break;
                        case 1:
                            y -= 512;
                            break;
                        case 3:
                            y += 256;
                        case 2: {
                            y += 512;
                            int cx = x >> 11;
                            int c = GameEngine.getCellType(cx, y >> 11);
                            if (isSolid(c)) {
                                for (; isSolid(c); c = GameEngine.getCellType(cx, y >> 11)) {
                                    y -= 256;
                                }
                                dx = 0;
                                state = 11;
                                return;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                if (atFrameEnd()) {
                    state = 0;
                }
                if (frameIndex >= 9 && (GameEngine.heldKeys & 20504) != 0) {
                    state = 0;
                }
                return;
            }
            // When the path ahead blocks, the object backs off pixel by pixel against dx until all
            // three probes are clear. If the last blocked middle probe was an edge type, it climbs
            // from there.
            if (dx != 0) {
                int lastMid;
                do {
                    if (dx > 0) {
                        px--;
                    } else {
                        px++;
                    }
                    lastMid = mid;
                    top = GameEngine.getCellTypeAtPixel(px + side, py - 16);
                    mid = GameEngine.getCellTypeAtPixel(px + side, py - 8);
                    low = params[3] <= y ? top : GameEngine.getCellTypeAtPixel(px + side, py);
                } while (isBlocking(top) || isBlocking(mid) || isBlocking(low));
                x = px << 8;
                boolean facingLeft = (flags & 0x1000000) != 0;
                if (lastMid == 11 || lastMid == (facingLeft ? 12 : 10)) {
                    setPhase(11);
                    state = 9;
                    x &= ~0x7ff;
                    x += facingLeft ? 1280 : 1792;
                    y &= ~0x7ff;
                    y += 6144;
                    dx = 0;
                    return;
                }
            }
            x &= ~0x7ff;
            x += 1024;
            dx = 0;
            state = 0;
            tickStand();
            return;
        }
        // Starting on or under a cell 14 centres the object and enters the frozen climb state.
        x = cellX;
        setPhase(29);
        state = 14;
        flags |= 0x8000000;
        stateFlags &= ~16;
    }

    /**
     * State 14 climb with animation frozen. frameIndex is stepped by hand, one frame per 2-pixel
     * move, up on mask 1026 and down on 65540. Reaching a cell 15 top, or solid feet, leaves the
     * climb. Side presses turn, or step off when already facing that way, and mask 8193 lets go.
     */
    private void tickClimbLadder() {
        dx = 0;
        dy = 0;
        if ((GameEngine.heldKeys & 1026) != 0) {
            // Climbing off the top needs the cell three rows up to be neither solid nor off-map;
            // it then moves up 20 pixels into state 11.
            if (GameEngine.getCellType(x >> 11, (y >> 11) - 2) == 15) {
                int t = GameEngine.getCellType(x >> 11, (y >> 11) - 3);
                if (t == -1 || isSolid(t)) {
                    return;
                }
                if ((flags & 0x1000000) == 0) {
                    x -= 512;
                }
                y -= 5120;
                setPhase(30);
                flags &= ~0x8000000;
                state = 11;
            }
            // Because flag 0x8000000 stops animate, the frame cycles here, wrapping in both
            // directions.
            frameIndex++;
            if (frameIndex >= sprite.phases[phase * 2]) {
                frameIndex = 0;
            }
            y -= 512;
        } else if ((GameEngine.heldKeys & 65540) != 0) {
            if (isSolid(GameEngine.getCellType(x >> 11, y >> 11))) {
                if ((flags & 0x1000000) == 0) {
                    x -= 512;
                }
                flags &= ~0x8000000;
                state = 0;
            }
            frameIndex--;
            if (frameIndex < 0) {
                frameIndex = sprite.phases[phase * 2] - 1;
            }
            y += 512;
        } else if ((GameEngine.pressedKeys & 4104) != 0) {
            if ((flags & 0x1000000) != 0) {
                int cx = (x >> 11) - 1;
                int cy = y - 512 >> 11;
                for (int k = 2; k >= 0; k--) {
                    if (isBlocking(GameEngine.getCellType(cx, cy - k))) {
                        return;
                    }
                }
                x -= 1536;
                dx = -512;
                flags &= ~0x8000000;
                state = 0;
                return;
            }
            flags |= 0x1000000;
        } else if ((GameEngine.pressedKeys & 16400) != 0) {
            if ((flags & 0x1000000) == 0) {
                int cx = (x >> 11) + 1;
                int cy = y - 512 >> 11;
                for (int k = 2; k >= 0; k--) {
                    if (isBlocking(GameEngine.getCellType(cx, cy - k))) {
                        return;
                    }
                }
                x += 1536;
                dx = 512;
                flags &= ~0x8000000;
                state = 0;
                return;
            }
            flags &= ~0x1000000;
        } else if ((GameEngine.heldKeys & 8193) != 0) {
            flags &= ~0x8000000;
            state = 0;
        }
    }

    /**
     * State 25, holding target in front. It picks the nearest 0x10000 object within 88 pixels that
     * can see this one, faces it, keeps the held object 6 pixels ahead, and turns input into
     * turning, stepping, throwing off an edge, or finishing.
     */
    private void tickHolding() {
        // A chosen object is dropped once it leaves the screen or, for a 0x40000 object, once it
        // is held, thrown or dead (states 21, 26, 30).
        if (watcher != null && (!watcher.onScreen(0)
                || (watcher.kind & 0x40000) != 0 && (watcher.state == 21 || watcher.state == 26 || watcher.state == 30))) {
            watcher = null;
        }
        if (watcher == null) {
            int best = 22528;
            for (int i = 0; i < GameEngine.objectCount; i++) {
                GameObject obj = GameEngine.objects[i];
                if ((obj.kind & 0x10000) != 0 && obj.onScreen(0)
                        && ((obj.kind & 0x40000) == 0 || obj.state != 23 && obj.state != 21 && obj.state != 26 && obj.state != 30)) {
                    if (obj.x > x) {
                        // The view is tested at two heights, 16 and 8 pixels above the other
                        // object's feet, with this object's clearPath from the other object's
                        // position.
                        if ((clearPath(obj.x, obj.y - 4096, true) || clearPath(obj.x, obj.y - 2048, true))
                                && obj.x - x < best) {
                            best = obj.x - x;
                            watcher = obj;
                        }
                    } else if ((clearPath(obj.x, obj.y - 4096, false) || clearPath(obj.x, obj.y - 2048, false))
                            && x - obj.x < best) {
                        best = x - obj.x;
                        watcher = obj;
                    }
                }
            }
            if (watcher != null) {
                target.showIcon(6);
            }
        }
        // Turning toward the watcher swaps sides by moving 6 pixels, and the held object is
        // moved to the new front below.
        if (watcher != null) {
            if (watcher.x > x) {
                if ((flags & 0x1000000) != 0) {
                    flags &= ~0x1000000;
                    x -= 1536;
                }
            } else if ((flags & 0x1000000) == 0) {
                flags |= 0x1000000;
                x += 1536;
            }
        }
        if ((flags & 0x1000000) != 0) {
            target.flags |= 0x1000000;
            target.x = x - 1536;
        } else {
            target.flags &= ~0x1000000;
            target.x = x + 1536;
        }
        // Input waits until the grab animation (phases 35 and 36) ends.
        if (phase != 35 && phase != 36 || atFrameEnd()) {
            if ((GameEngine.heldKeys & 4104) != 0) {
                if (watcher == null && (flags & 0x1000000) == 0) {
                    flags |= 0x1000000;
                    target.flags |= 0x1000000;
                    x += 1536;
                    target.x -= 1536;
                } else {
                    // Probes 4 or 12 pixels ahead to the left. A wall blocks the step. Open floor
                    // ahead allows a throw only on a fresh press while facing that way, clearing
                    // that key from all three key masks so it is not seen again after returning to
                    // state 0.
                    int off = (flags & 0x1000000) == 0 ? -4 : -12;
                    int top = GameEngine.getCellTypeAtPixel((x >> 8) + off, (y >> 8) - 16);
                    int mid = GameEngine.getCellTypeAtPixel((x >> 8) + off, (y >> 8) - 8);
                    int floor = GameEngine.getCellTypeAtPixel((x >> 8) + off, (y >> 8) + 8);
                    if (isBlocking(top) || isBlocking(mid)) {
                        setPhase(37);
                        target.setPhase(11);
                        return;
                    }
                    if (!isSolid(floor)) {
                        if ((GameEngine.pressedKeys & 4104) != 0 && (flags & 0x1000000) != 0) {
                            GameEngine.keyState &= ~4104;
                            GameEngine.heldKeys &= ~4104;
                            GameEngine.pressedKeys &= ~4104;
                            target.dx = -768;
                            target.dy = -256;
                            target.state = 26;
                            target = null;
                            state = 0;
                        } else {
                            setPhase(37);
                            target.setPhase(11);
                        }
                    } else {
                        setPhase((flags & 0x1000000) != 0 ? 38 : 39);
                        target.setPhase(12);
                        x -= 256;
                        target.x -= 256;
                    }
                }
            } else if ((GameEngine.heldKeys & 16400) != 0) {
                if (watcher == null && (flags & 0x1000000) != 0) {
                    flags &= ~0x1000000;
                    target.flags &= ~0x1000000;
                    x -= 1536;
                    target.x += 1536;
                } else {
                    int off = (flags & 0x1000000) != 0 ? 4 : 8;
                    int top = GameEngine.getCellTypeAtPixel((x >> 8) + off, (y >> 8) - 16);
                    int mid = GameEngine.getCellTypeAtPixel((x >> 8) + off, (y >> 8) - 8);
                    int floor = GameEngine.getCellTypeAtPixel((x >> 8) + off, (y >> 8) + 8);
                    if (isBlocking(top) || isBlocking(mid)) {
                        setPhase(37);
                        target.setPhase(11);
                        return;
                    }
                    if (!isSolid(floor)) {
                        if ((GameEngine.pressedKeys & 16400) != 0 && (flags & 0x1000000) == 0) {
                            GameEngine.keyState &= ~16400;
                            GameEngine.heldKeys &= ~16400;
                            GameEngine.pressedKeys &= ~16400;
                            target.dx = 768;
                            target.dy = -256;
                            target.state = 26;
                            target = null;
                            state = 0;
                        } else {
                            setPhase(37);
                            target.setPhase(11);
                        }
                    } else {
                        setPhase((flags & 0x1000000) == 0 ? 38 : 39);
                        target.setPhase(12);
                        x += 256;
                        target.x += 256;
                    }
                }
            } else {
                // With no direction held it stands in phase 37. A press in mask 8193 finishes: the
                // held object goes into its phase 13 for 120 frames and is released.
                setPhase(37);
                target.setPhase(11);
                if ((GameEngine.pressedKeys & 8193) != 0) {
                    target.setPhase(13);
                    target.showIcon(3);
                    target.params[4] = 120;
                    target = null;
                    watcher = null;
                    setPhase(40);
                    state = 11;
                    GameEngine.playSound(12);
                    GameEngine.stats[2]++;
                }
            }
        }
    }

    /**
     * Called on GameEngine.agent by a kind 11 mover carrying it. It stops vertical motion and
     * marks it as landed for this frame. If it was airborne it applies the same fall damage as
     * applyGravity and returns the fall in cells; otherwise it returns 0.
     */
    private int land() {
        dy = 0;
        stateFlags |= 8;
        if ((stateFlags & 16) != 0) {
            stateFlags &= ~16;
            int h = y - params[3] >> 11;
            if (h > 11) {
                timer = 0;
                setPhase(27);
                state = 0x11;
                GameEngine.playSound(11);
            } else if (h > 7 && damage(1)) {
                setPhase(13);
                state = 11;
            }
            return h;
        }
        return 0;
    }

    /**
     * State 17. For params[2] frames the object flies on its knockback velocity with gravity of 2
     * pixels per frame, up to 8 pixels per frame. Landing or leaving the map bottom ends it early
     * with params[2] = -1. Once flying is over it waits for the death animation when params[2] is
     * negative, then counts stats[4] and runs the level script.
     */
    private void tickDying() {
        if (params[2] > 0) {
            params[2]--;
            x += dx;
            y += dy;
            dy += 512;
            if (dy > 2048) {
                dy = 2048;
            }
            if ((slideOut() & 8) != 0 || (y >> 12) - 3 > GameEngine.mapHeight) {
                params[2] = -1;
                setPhase(27);
            }
        } else {
            if (params[2] < 0) {
                flags &= ~0x8000000;
                if (!atFrameEnd()) {
                    return;
                }
            }
            GameEngine.stats[4]++;
            GameEngine.runLevelScript();
            dx = 0;
            dy = 0;
        }
    }

    /**
     * State machine for the 0x7000x kinds: 11 animation, 18 patrol, 19 suspicious, 20 shooting, 21
     * held, 22 raising the alarm, 23 idle until woken, 26 thrown, 27 hurt, 30 dead.
     */
    private void tickGuard() {
        switch (state) {
            case 11:
                if (!atFrameEnd()) {
                    break;
                }
                state = 18;
                break;
            case 18:
                tickPatrol();
                break;
            // Suspicious: each frame in which the agent is visible at either height adds to
            // params[5]; 458755 also looks backward. Six sightings lead to shooting, or to state
            // 22 when a bit of the current time is set and the agent is not holding. If the
            // animation ends first the object gives up with icon 2.
            case 19:
                setPhase(4);
                if (canSee(y - 4096) || canSee(y - 2048)) {
                    params[5]++;
                }
                if (kind == 458755) {
                    flags ^= 0x1000000;
                    if (canSee(y - 4096) || canSee(y - 2048)) {
                        params[5]++;
                    }
                    flags ^= 0x1000000;
                }
                if (params[5] >= 6) {
                    if (GameEngine.agent.state != 25 && (System.currentTimeMillis() & 1L) != 0L) {
                        state = 22;
                        break;
                    }
                    GameEngine.playSound(1);
                    showIcon(1);
                    startShooting();
                    break;
                }
                if (atFrameEnd()) {
                    GameEngine.playSound(5);
                    showIcon(2);
                    state = 18;
                }
                break;
            case 20:
                tickShooting();
                break;
            // Held: the condition reduces to phase 13 or 7. params[4] counts the 120 frames, then
            // the object gets up through phase 15, clears flags 0x20000000 and 0x8000000, and
            // removes its icon.
            case 21:
                flags |= 0x20000000;
                if (phase != 10 && phase != 11 && phase != 12 && (phase == 13 || phase == 7)) {
                    if (target == null || target.atFrameEnd()) {
                        showIcon(-4);
                    }
                    if (params[4] > 0) {
                        layer = 1;
                        params[4]--;
                        break;
                    }
                    layer = 2;
                    flags &= ~0x28000000;
                    setPhase(15);
                    state = 11;
                    if (target != null) {
                        GameEngine.unregisterObject(target);
                        target = null;
                    }
                }
                break;
            // Raising the alarm: icon 5 shows on frame 0. At the end markAlert is called (not for
            // 458755, nor while the agent holds), and patrol resumes in the direction of the
            // current facing.
            case 22:
                if (frameIndex == 0) {
                    showIcon(5);
                }
                if (!atFrameEnd()) {
                    break;
                }
                if (GameEngine.agent.state != 25 && kind != 458755) {
                    markAlert();
                }
                state = 18;
                params[6] = (flags & 0x1000000) != 0 ? 3 : 1;
                break;
            // Waits in phase 9 until an alarm starts, showing icon 4 whenever the previous icon
            // has finished.
            case 23:
                setPhase(9);
                if (alertLevel > 0) {
                    state = 18;
                    break;
                }
                if (target != null && !target.atFrameEnd()) {
                    break;
                }
                showIcon(4);
                break;
            // Thrown: speed drops to three quarters each frame and gravity applies. Landing with
            // hit points left, no lower than the spawn height, recovers and starts shooting; any
            // other landing kills. Wall hits turn it away. Landing on another 0x40000 object
            // knocks that one down and zeroes this one's hit points.
            case 26: {
                setPhase(14);
                x += dx;
                dx = dx * 3 / 4;
                y += dy;
                dy += 512;
                if (dy > 2048) {
                    dy = 2048;
                }
                int hit = slideOut();
                if ((hit & 8) != 0) {
                    GameEngine.playSound(4);
                    if (y <= params[7] && timer > 0) {
                        y = params[7];
                        startShooting();
                    } else {
                        GameEngine.stats[1]++;
                        die();
                    }
                } else if ((hit & 1) != 0) {
                    flags &= ~0x1000000;
                } else if ((hit & 2) != 0) {
                    flags |= 0x1000000;
                }
                if (knockOutBelow() && timer > 0) {
                    timer = 0;
                    GameEngine.stats[2]++;
                    GameEngine.playSound(4);
                }
                break;
            }
            // Hurt: after the animation it starts shooting when bit 4 of the current time is set.
            // Otherwise, with no alarm it goes to state 22, and during an alarm it starts
            // shooting, calling markAlert unless the agent holds or the kind is 458755.
            case 27:
                if (!atFrameEnd()) {
                    break;
                }
                flags &= ~0x20000000;
                if ((System.currentTimeMillis() & 0x10L) != 0L) {
                    startShooting();
                    break;
                }
                if (alertLevel == 0) {
                    state = 22;
                    break;
                }
                if (GameEngine.agent.state != 25 && kind != 458755) {
                    markAlert();
                }
                startShooting();
                break;
            case 30:
                if (atFrameEnd()) {
                    flags &= ~0x20000000;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Puts the object into dead state 30 with phase 7 and no hit points. Killing a 458756 other
     * than scannerOfficer sets GameEngine.vipKilled with a 20-frame delay.
     */
    private void die() {
        layer = 1;
        setPhase(7);
        state = 30;
        timer = 0;
        if (kind == 458756 && this != scannerOfficer) {
            GameEngine.vipKilled = true;
            GameEngine.vipKilledDelay = 20;
        }
        target = null;
    }

    /**
     * Patrol in four steps held in params[6]: wait at the left end, walk right 1 pixel per frame
     * to params[1], wait at the right end, and walk left to params[0]. Each wait faces one way,
     * shows phase 9 for two frames, then faces the other way for two frames. After that it looks
     * for GameEngine.agent.
     */
    private void tickPatrol() {
        switch (params[6]) {
            case 0: {
                setPhase(3);
                params[5]++;
                // The wait is params[3] frames at the left end, halved during an alarm. For
                // example with 10 and no alarm, counts 1 to 9 face left, counts 10 and 11 show
                // phase 9, counts 12 and 13 face right, and count 14 starts walking.
                int wait = params[5] - (alertLevel == 0 ? params[3] : params[3] / 2);
                if (wait < 0) {
                    flags |= 0x1000000;
                    break;
                }
                if (wait < 2) {
                    setPhase(9);
                    break;
                }
                if (wait < 4) {
                    flags &= ~0x1000000;
                    break;
                }
                params[6] = 1;
                break;
            }
            case 1:
                params[5] = 0;
                if (x >= params[1] << 8) {
                    params[6] = 2;
                    break;
                }
                setPhase(0);
                flags &= ~0x1000000;
                x += 256;
                break;
            case 2: {
                setPhase(3);
                params[5]++;
                int wait = params[5] - (alertLevel == 0 ? params[2] : params[2] / 2);
                if (wait < 0) {
                    flags &= ~0x1000000;
                    break;
                }
                if (wait < 2) {
                    setPhase(9);
                    break;
                }
                if (wait < 4) {
                    flags |= 0x1000000;
                    break;
                }
                params[6] = 3;
                break;
            }
            case 3:
                params[5] = 0;
                if (x <= params[0] << 8) {
                    params[6] = 0;
                    break;
                }
                setPhase(0);
                flags |= 0x1000000;
                x -= 256;
                break;
            default:
                break;
        }
        // The agent must be within 24 pixels vertically and 64 pixels horizontally. 458755 also
        // notices an agent at exactly its height within 24 pixels behind it, unless the agent is
        // in state 13.
        if (GameEngine.agent.y >= y - 6144 && GameEngine.agent.y <= y + 6144
                && GameEngine.agent.x >= x - 16384 && GameEngine.agent.x <= x + 16384) {
            if (kind == 458755 && GameEngine.agent.state != 13 && GameEngine.agent.y == y
                    && ((flags & 0x1000000) != 0 && GameEngine.agent.x > x && GameEngine.agent.x < x + 6144
                    || (flags & 0x1000000) == 0 && GameEngine.agent.x < x && GameEngine.agent.x > x - 6144)) {
                GameEngine.playSound(10);
                showIcon(0);
                params[5] = 0;
                state = 19;
            }
            if (!canSee(y - 4096) && !canSee(y - 2048)) {
                return;
            }
            // A sighting with no alarm makes the other kinds suspicious (state 19). During an
            // alarm, or for 458755, it starts shooting at once.
            if (alertLevel == 0 && kind != 458755) {
                GameEngine.playSound(10);
                showIcon(0);
                params[5] = 0;
                state = 19;
            } else {
                GameEngine.playSound(1);
                showIcon(1);
                startShooting();
            }
        }
    }

    /**
     * Starts shooting (state 20) if the object is in the narrow on-screen band, facing
     * GameEngine.agent. The animation is parked on frame 5 with an oversized tick: frameCue
     * cannot match it, and the next animate step moves on at once. 458755 instead starts from
     * frame 0 when it can already see the agent.
     */
    private void startShooting() {
        if (!onScreen(2)) {
            return;
        }
        if (x > GameEngine.agent.x) {
            flags |= 0x1000000;
        } else {
            flags &= ~0x1000000;
        }
        state = 20;
        if (kind == 458755) {
            setPhase(2);
            frameIndex = 5;
            frameTick = 9999;
            if (GameEngine.agent.clearPath(x, y - 4096, (flags & 0x1000000) != 0)
                    || GameEngine.agent.clearPath(x, y - 2048, (flags & 0x1000000) != 0)) {
                frameIndex = 0;
                frameTick = 0;
            }
        } else {
            setPhase(1);
            frameIndex = 5;
            frameTick = 9999;
        }
    }

    /**
     * State 20. On cue ticks it fires a shot that can hit the agent, from 6 pixels ahead and 11
     * (phase 2) or 17 pixels up. At the end of the animation it re-aims ahead, then behind, and
     * restarts; if it cannot find the agent it stops shooting.
     */
    private void tickShooting() {
        if (frameCue() != 255) {
            boolean fire = true;
            // While the agent holds an object and faces the opposite way more than 20 pixels off,
            // firing is held on frame 3; between 20 and 28 pixels it shows icon 1.
            if (GameEngine.agent.state == 25 && (GameEngine.agent.flags & 0x1000000) != (flags & 0x1000000)) {
                int dist = Math.abs((GameEngine.agent.x >> 8) - (x >> 8));
                if (dist > 20) {
                    if (dist < 28) {
                        showIcon(1);
                    }
                    frameIndex = 3;
                    fire = false;
                }
            }
            if (fire && onScreen(2)) {
                new GameObject(this, x + ((flags & 0x1000000) != 0 ? -1536 : 1536), y - (phase == 2 ? 2816 : 4352),
                        (flags & 0x1000000) != 0, true, -5308416);
            }
        }
        if (GameEngine.agent.state == 25 && (GameEngine.agent.flags & 0x1000000) != (flags & 0x1000000)
                && Math.abs((GameEngine.agent.x >> 8) - (x >> 8)) > 20) {
            frameIndex = 3;
        }
        if (!atFrameEnd()) {
            return;
        }
        if (onScreen(2)) {
            boolean facingLeft = (flags & 0x1000000) != 0;
            int aimX = x + (facingLeft ? -1024 : 1024);
            if (GameEngine.agent.clearPath(aimX, y - 4096, facingLeft) || GameEngine.agent.clearPath(aimX, y - 2048, facingLeft)) {
                // An agent whose top is lower than 18 pixels above this object's feet gets the low
                // shooting phase 2.
                if (GameEngine.agent.getBounds()[1] > y - 4608) {
                    setPhase(2);
                } else {
                    setPhase(1);
                }
                frameIndex = 0;
                frameTick = 0;
                return;
            }
            flags ^= 0x1000000;
            boolean flipped = (flags & 0x1000000) != 0;
            int flippedX = x + (flipped ? -1024 : 1024);
            if (GameEngine.agent.clearPath(flippedX, y - 4096, flipped) || GameEngine.agent.clearPath(flippedX, y - 2048, flipped)) {
                if (GameEngine.agent.getBounds()[1] > y - 4608) {
                    setPhase(2);
                } else {
                    setPhase(1);
                }
                frameIndex = 0;
                frameTick = 0;
                return;
            }
            flags ^= 0x1000000;
        }
        // No target found: without an alarm the object goes to state 22, and during one it returns
        // to suspicious state 19 and resumes patrol in the current facing direction.
        setPhase(5);
        if (alertLevel == 0) {
            state = 22;
        } else {
            params[5] = 0;
            state = 19;
            params[6] = (flags & 0x1000000) != 0 ? 3 : 1;
        }
    }

    /**
     * Shows icon number icon above this object through a kind 12 child kept in target, reusing an
     * existing child and replacing any other kind. A negative value -n selects icon n-1, centred
     * on the frame box and 6 pixels up instead of 24. For example -4 gives icon 3. Objects with no
     * hit points show nothing.
     */
    private void showIcon(int icon) {
        if (timer <= 0) {
            return;
        }
        int offX = 0;
        int offY = -24;
        if (icon < 0) {
            icon = -icon - 1;
            int[] box = getBounds();
            offX = (box[0] + box[2]) / 2 - x >> 8;
            offY = -6;
        }
        if (target != null) {
            // A reused icon is moved and restarted only when its icon changes. Its phase is
            // written directly, so setPhase's range check is not applied. params[0] = 2 cancels a
            // pending expiry.
            if (target.kind == 12) {
                target.x = offX << 8;
                target.y = offY << 8;
                if (target.phase != icon) {
                    target.phase = icon;
                    target.frameIndex = 0;
                    target.frameTick = 0;
                }
                target.flags = 0x20000000;
                target.params[0] = 2;
                return;
            }
            GameEngine.unregisterObject(target);
            target = null;
        }
        int[] args = {icon, 0x20000000, 0, 0};
        target = new GameObject(12, 3, this, offX, offY, args);
    }

    /**
     * Kind 196613 turns between frames 0 and 4. On each of those frames it checks for
     * GameEngine.agent on that side and starts a burst if visible; otherwise it freezes for
     * params[1] or params[0] frames, halved during an alarm, and then lets the animation continue.
     */
    private void tickTurret() {
        switch (state) {
            case 31:
                if (frameIndex == 0) {
                    if (onScreen(2) && GameEngine.agent.clearPath(x + 3072, y - 3072, false)) {
                        flags &= ~0x8000000;
                        params[4] = 10;
                        params[2] = 0;
                        state = 34;
                        fireBurst();
                        break;
                    }
                    flags |= 0x8000000;
                    int wait = params[1];
                    if (alertLevel != 0) {
                        wait /= 2;
                    }
                    params[2]++;
                    if (params[2] > wait) {
                        params[2] = 0;
                        flags &= ~0x8000000;
                    }
                    break;
                }
                if (frameIndex == 4) {
                    if (onScreen(2) && GameEngine.agent.clearPath(x - 3072, y - 3072, true)) {
                        flags &= ~0x8000000;
                        flags |= 0x1000000;
                        params[4] = 10;
                        params[2] = 0;
                        state = 34;
                        fireBurst();
                        break;
                    }
                    flags |= 0x8000000;
                    int wait = params[0];
                    if (alertLevel != 0) {
                        wait /= 2;
                    }
                    params[2]++;
                    if (params[2] > wait) {
                        params[2] = 0;
                        flags &= ~0x8000000;
                    }
                }
                break;
            case 34:
                fireBurst();
                break;
            default:
                break;
        }
    }

    /**
     * One burst step. Steps whose counter is odd (params[3]-1 & 7 even) fire at heights of 15, 13,
     * 14 and 12 pixels in turn, calling markAlert. Other steps only return. After params[4] shots
     * it rests frozen on frame 0 or 4.
     */
    private void fireBurst() {
        setPhase(1);
        // While the agent holds an object facing the other way the burst pauses on frame 3, like
        // tickShooting.
        if (GameEngine.agent.state == 25 && (GameEngine.agent.flags & 0x1000000) != (flags & 0x1000000)) {
            frameIndex = 3;
            return;
        }
        params[3]++;
        int height;
        switch (params[3] - 1 & 7) {
            case 0:
                height = 3840;
                break;
            case 2:
                height = 3328;
                break;
            case 4:
                height = 3584;
                break;
            case 6:
                height = 3072;
                break;
            default:
                return;
        }
        if (onScreen(2)) {
            new GameObject(this, x + ((flags & 0x1000000) != 0 ? -2560 : 2560), y - height, (flags & 0x1000000) != 0, true, -5308416);
            markAlert();
        }
        params[4]--;
        if (params[4] == 0) {
            setPhase(0);
            frameIndex = (flags & 0x1000000) != 0 ? 4 : 0;
            flags |= 0x8000000;
            flags &= ~0x1000000;
            state = 31;
        }
    }

    /**
     * Kind 7. It waits in state 13 until GameEngine.agent comes within 32 pixels, arms through
     * state 24, then in state 0 explodes on the first thing hitAt accepts. It then plays sprite 4
     * in state 11 and unregisters.
     */
    private void tickMine() {
        switch (state) {
            case 0:
                if (GameEngine.agent.hitAt(x, y)) {
                    sprite = Sprite.getInstance(4);
                    setPhase(0);
                    state = 11;
                    break;
                }
                for (int i = 0; i < GameEngine.objectCount; i++) {
                    GameObject obj = GameEngine.objects[i];
                    if ((obj.kind & 0x10000) != 0 && obj.hitAt(x, y)) {
                        // A 0x10000 object caught while held first frees GameEngine.agent. Every
                        // caught 0x10000 object loses all hit points and enters thrown state 26.
                        if (obj.state == 21) {
                            GameEngine.agent.flags &= ~0x8000000;
                            GameEngine.agent.state = 0;
                            GameEngine.agent.setPhase(0);
                            GameEngine.agent.target = null;
                            GameEngine.agent.watcher = null;
                        }
                        obj.timer = 0;
                        obj.state = 26;
                        sprite = Sprite.getInstance(4);
                        setPhase(0);
                        state = 11;
                    }
                }
                break;
            case 11:
                if (atFrameEnd()) {
                    GameEngine.unregisterObject(this);
                }
                break;
            case 13: {
                int agentX = GameEngine.agent.x;
                int agentY = GameEngine.agent.y;
                if (agentX < x + 8192 && agentX > x - 8192 && agentY < y + 8192 && agentY > y - 8192) {
                    setPhase(1);
                    state = 24;
                }
                break;
            }
            case 24:
                if (!atFrameEnd()) {
                    return;
                }
                setPhase(2);
                state = 0;
                break;
            default:
                break;
        }
    }

    // Knocks this object back from a blast at (px, py); returns whether it was in range.
    private boolean hitAt(int px, int py) {
        // In range means within 6 pixels horizontally, with py inside the vertical extent of the
        // box.
        if (x - 1536 > px) {
            return false;
        }
        if (x + 1536 < px) {
            return false;
        }
        int[] box = getBounds();
        if (box[1] > py) {
            return false;
        }
        if (box[3] < py) {
            return false;
        }
        // For kind 1, the damage of 1000 goes past the cooldown and the full 3 hit points, with
        // params[2] = 100 frames of knockback for tickDying; the early return only happens if it
        // still has hit points left.
        if (kind == 1) {
            params[2] = 100;
            damage(1000);
            if (timer > 0) {
                return true;
            }
            setPhase(27);
        }
        // Knockback is away from the blast, 3 pixels per frame sideways and 6 pixels per frame
        // upward, and the object faces the blast.
        if (x < px) {
            dx = -768;
            flags &= ~0x1000000;
        } else {
            dx = 768;
            flags |= 0x1000000;
        }
        dy = -1536;
        return true;
    }

    /**
     * Kind 11 moves between params[0] (top) and params[1] (bottom) at 4 pixels per frame and
     * carries GameEngine.agent. It rests in steps 0 or 5 at the top and 2 or 3 at the bottom; step
     * 1 descends and step 4 ascends.
     */
    private void tickLift() {
        boolean riding = false;
        flags &= ~0x20000000;
        // The rider zone spans 24 pixels right of x and 8 pixels above or below, for a living
        // agent that is not holding. A rider landing from a fall of more than 7 cells is left
        // alone this frame.
        if (GameEngine.agent.timer > 0 && GameEngine.agent.state != 25 && x - 0 <= GameEngine.agent.x
                && x + 6144 >= GameEngine.agent.x && y - 2048 <= GameEngine.agent.y && y + 2048 >= GameEngine.agent.y) {
            riding = true;
            flags |= 0x20000000;
            if (GameEngine.agent.land() > 7) {
                return;
            }
        } else {
            params[3] = 0;
        }
        switch (params[2]) {
            case 0:
            case 3:
                params[3] = 0;
                // A standing rider within the middle 4 to 20 pixels starts the trip: the rider is
                // centred in a cell and put in state 16, and params[3] records that it boarded.
                if (riding && GameEngine.agent.state == 0 && x + 1024 <= GameEngine.agent.x && x + 5120 >= GameEngine.agent.x) {
                    GameEngine.agent.state = 16;
                    GameEngine.agent.x = (x + 3072 & ~0x7ff) + 1024;
                    params[2] = params[2] + 1;
                    params[3] = 1;
                }
                break;
            case 1:
                flags |= 0x20000000;
                y += 1024;
                if (y < params[1] << 8) {
                    break;
                }
                y = params[1] << 8;
                params[2] = 2;
                // On arrival, a rider who boarded at rest leaves the mover in step 2; a rider who
                // joined on the way leaves it in step 3. The rider gets state 0 either way.
                if (riding) {
                    if (params[3] == 0) {
                        params[2] = 3;
                    }
                    GameEngine.agent.state = 0;
                }
                break;
            case 2:
            case 5:
                params[3] = 0;
                // When the rider steps off, step 2 becomes 3 and step 5 becomes 0.
                if (!riding) {
                    params[2] = 5 - params[2];
                }
                break;
            case 4:
                flags |= 0x20000000;
                y -= 1024;
                if (y >= params[0] << 8) {
                    break;
                }
                y = params[0] << 8;
                params[2] = 5;
                if (riding) {
                    if (params[3] == 0) {
                        params[2] = 0;
                    }
                    GameEngine.agent.state = 0;
                }
                break;
            default:
                break;
        }
        if (riding) {
            GameEngine.agent.y = y;
        }
    }

    /**
     * Kind 10. When GameEngine.agent stands within 10 pixels and presses mask 8193, the switch
     * sets params[3] to 2 and fires its trigger on the next update. After that params[4] blocks
     * it: for switches needing a held 458756 object permanently, and for others until the linked
     * kind 11 mover has been seen at rest 25 times.
     */
    private void tickSwitch() {
        if (params[3] == 2) {
            params[3] = 0;
            // A switch needing a held 458756 object checks it again when firing and remembers that
            // object in scannerOfficer.
            if (params[1] != 0) {
                if (GameEngine.agent.state != 25 || GameEngine.agent.target.kind != 458756) {
                    return;
                }
                scannerOfficer = GameEngine.agent.target;
            }
            GameEngine.playSound(2);
            GameEngine.triggerEvent(params[0]);
            params[4] = 25;
            GameEngine.alertIndex = 3;
            GameEngine.alertTimer = 10;
            if (params[2] != 0) {
                GameEngine.showText(params[2] - 1);
            }
        }
        if (params[4] != 0) {
            if (params[1] != 0) {
                return;
            }
            // The cooldown only decreases while the first kind 11 object whose lookupKey equals
            // the trigger id rests; with no such object it never ends.
            for (int i = 0; i < GameEngine.objectCount; i++) {
                GameObject obj = GameEngine.objects[i];
                if (obj.kind == 11 && obj.lookupKey == params[0]) {
                    switch (obj.params[2]) {
                        case 0:
                        case 2:
                        case 3:
                        case 5:
                            params[4]--;
                            return;
                        default:
                            return;
                    }
                }
            }
            return;
        }
        if (x - 2560 <= GameEngine.agent.x && x + 2560 >= GameEngine.agent.x
                && y - 2560 <= GameEngine.agent.y && y + 2560 >= GameEngine.agent.y) {
            // Shows prompt 1 or 2 while in range, unless another alert is showing.
            if (GameEngine.alertIndex == 0) {
                GameEngine.alertIndex = params[1] == 0 ? 1 : 2;
            }
            if ((GameEngine.pressedKeys & 8193) != 0 && GameEngine.agent.state != 17) {
                if (GameEngine.agent.state == 25) {
                    if (params[1] != 0) {
                        GameEngine.pressedKeys &= ~8193;
                        if (GameEngine.agent.target.kind != 458756) {
                            GameEngine.alertIndex = 10;
                            GameEngine.alertTimer = 10;
                        } else {
                            params[3] = 2;
                        }
                    }
                } else if (params[1] != 0) {
                    GameEngine.alertIndex = 10;
                    GameEngine.alertTimer = 10;
                } else {
                    GameEngine.agent.setPhase(26);
                    GameEngine.agent.state = 11;
                    params[3] = 2;
                }
            }
        }
    }

    /**
     * Kind 14. In phase 0 it spawns a 458754 at every frame cue, 8 pixels right, then moves to
     * state 32 in phase 1. State 32 returns to 31 once alertLevel drops below 30 (difficulty 0) or
     * 60.
     */
    private void tickSpawner() {
        switch (state) {
            case 31:
                if (phase == 1) {
                    // Only acts on a frame when alertLevel equals 119. A spawned object that is
                    // alive and not held, or is held by the agent, is kept; one that is dead or
                    // held elsewhere is removed, and phase 0 spawns again.
                    if (alertLevel == 119) {
                        if (target == null) {
                            setPhase(0);
                            break;
                        }
                        if (target.timer > 0
                                && (target.state != 21 || GameEngine.agent.state == 25 && GameEngine.agent.target == target)) {
                            break;
                        }
                        GameEngine.unregisterObject(target);
                        target = null;
                        setPhase(0);
                    }
                    break;
                }
                if (frameCue() != 255) {
                    int[] args = {params[0], params[1], params[2], params[2], 0};
                    target = new GameObject(458754, 1, parent, (x >> 8) + 8, y >> 8, args);
                    if (x > GameEngine.agent.x) {
                        target.flags &= ~0x1000000;
                    } else {
                        target.flags |= 0x1000000;
                    }
                    // The spawned object starts patrolling in the direction of its facing and in
                    // state 18, skipping its constructor default.
                    target.params[6] = (target.flags & 0x1000000) != 0 ? 3 : 1;
                    target.state = 18;
                }
                if (atFrameEnd()) {
                    setPhase(1);
                    state = 32;
                }
                break;
            case 32:
                if (alertLevel < (GameEngine.selectedDifficulty == 0 ? 30 : 60)) {
                    state = 31;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Kind 131078 pushes GameEngine.agent, and any held object with it, out of its box
     * horizontally: to the right when params[0] is non-zero and to the left otherwise. It then
     * does the same for visible 0x40000 objects that are not held. It is inactive at phase 0 frame
     * 7 and phase 1 frame 0.
     */
    private void tickDoor() {
        if (phase == 0 && frameIndex == 7) {
            return;
        }
        if (phase == 1 && frameIndex == 0) {
            return;
        }
        int[] box = getBounds();
        int[] agentBox = GameEngine.agent.getBounds();
        // While the agent holds an object, its box is extended 8 pixels on the facing side to
        // cover the held one.
        if (GameEngine.agent.target != null) {
            if ((GameEngine.agent.flags & 0x1000000) != 0) {
                agentBox[0] -= 2048;
            } else {
                agentBox[2] += 2048;
            }
        }
        if (box[1] <= agentBox[3] && box[3] >= agentBox[1]) {
            if (params[0] != 0) {
                if (box[2] > agentBox[0] && agentBox[2] > box[0] - 8) {
                    GameEngine.agent.x += box[2] - agentBox[0];
                    if (GameEngine.agent.target != null) {
                        GameEngine.agent.target.x += box[2] - agentBox[0];
                    }
                }
            } else if (box[0] < agentBox[2] && agentBox[0] < box[2] + 8) {
                GameEngine.agent.x += box[0] - agentBox[2];
                if (GameEngine.agent.target != null) {
                    GameEngine.agent.target.x += box[0] - agentBox[2];
                }
            }
        }
        for (int i = 0; i < GameEngine.objectCount; i++) {
            GameObject obj = GameEngine.objects[i];
            if ((obj.kind & 0x40000) != 0 && obj.onScreen(0) && obj.state != 21) {
                int[] objBox = obj.getBounds();
                if (box[1] <= objBox[3] && box[3] >= objBox[1]) {
                    if (params[0] != 0) {
                        if (box[2] > objBox[0] && objBox[2] > box[0] - 8) {
                            obj.x += box[2] - objBox[0];
                        }
                    } else if (box[0] < objBox[2] && objBox[0] < box[2] + 8) {
                        obj.x += box[0] - objBox[2];
                    }
                }
            }
        }
    }

    /**
     * Kind 8 beam: off for params[3] frames, then on for params[2] frames. While on, the end point
     * is clipped by every 0x10000 object, and the agent crossing it sets status 2 and calls
     * markAlert. params[5] = -100 switches it off for good.
     */
    private void tickLaser() {
        if (params[5] == -100) {
            params[4] = 0;
            flags |= 0x8000000;
            return;
        }
        params[5]++;
        if (params[4] == 0 && params[5] > params[3]) {
            params[4] = 1;
            params[5] = 0;
        }
        if (params[4] != 0) {
            if (params[5] > params[2]) {
                params[4] = 0;
                params[5] = 0;
                return;
            }
            params[6] = params[0];
            params[7] = params[1];
            for (int i = 0; i < GameEngine.objectCount; i++) {
                if ((GameEngine.objects[i].kind & 0x10000) != 0) {
                    blocksBeam(GameEngine.objects[i]);
                }
            }
            // The agent is only tested when the clipped beam is longer than 8 pixels and the agent
            // is not in state 13; the && order means a short beam never runs blocksBeam on the
            // agent.
            if ((y == params[1] ? Math.abs(params[6] - x) >> 8 : Math.abs(params[7] - y) >> 8) > 8
                    && GameEngine.agent.state != 13 && blocksBeam(GameEngine.agent)) {
                params[4] = 2;
                markAlert();
                return;
            }
            params[4] = 1;
        }
    }

    // Shortens the beam end (params[6], params[7]) to where obj crosses it.
    private boolean blocksBeam(GameObject obj) {
        // A vertical beam (x == end x) uses the object's box narrowed by 1 pixel each side and
        // ends at its vertical centre. A horizontal beam uses a 6-pixel slice around obj.x and
        // ends 2 pixels inside its near edge, 4 pixels further for a held 0x40000 object that the
        // agent does not hold.
        int endX = params[6];
        int endY = params[7];
        int[] box = obj.getBounds();
        if (x == endX) {
            box[0] += 256;
            box[2] -= 256;
            if (endY > y) {
                if (endY >= box[1] && y <= box[3] && x >= box[0] && x <= box[2]) {
                    params[7] = box[1] + box[3] >> 1;
                    return true;
                }
            } else if (y >= box[1] && endY <= box[3] && x >= box[0] && x <= box[2]) {
                params[7] = box[1] + box[3] >> 1;
                return true;
            }
        } else {
            box[0] = obj.x - 768;
            box[2] = obj.x + 768;
            if (endX > x) {
                if (y >= box[1] && y <= box[3] && endX >= box[0] && x <= box[2]) {
                    params[6] = box[0] + 512;
                    if ((obj.kind & 0x40000) != 0 && obj.state == 21 && obj != GameEngine.agent.target) {
                        params[6] -= 1024;
                    }
                    return true;
                }
            } else if (y >= box[1] && y <= box[3] && x >= box[0] && endX <= box[2]) {
                params[6] = box[2] - 512;
                if ((obj.kind & 0x40000) != 0 && obj.state == 21 && obj != GameEngine.agent.target) {
                    params[6] += 1024;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Kind 9 cycles frameIndex 0 to 3, holding each for its period from params. On frame 0 it
     * watches two boxes to its left and on frame 2 two boxes to its right; the agent entering one
     * calls markAlert. params[3] = -100 switches it off on frame 1.
     */
    private void tickCamera() {
        if (params[3] == -100) {
            frameIndex = 1;
            return;
        }
        params[3]++;
        int period = frameIndex == 0 ? params[0] : frameIndex == 2 ? params[2] : params[1];
        if (params[3] > period) {
            params[3] = 0;
            frameIndex++;
            if (frameIndex > 3) {
                frameIndex = 0;
            }
        }
        if (GameEngine.agent.state == 13) {
            return;
        }
        if (frameIndex == 0) {
            int[] box = GameEngine.agent.getBounds();
            // On frame 0 the far box spans 28 to 10 pixels left and 36 to 44 pixels down, and the
            // near box 12 to 8 pixels left and 10 to 24 pixels down.
            int[] far = {x - 7168, y + 9216, x - 2560, y + 11264};
            int[] near = {x - 3072, y + 2560, x - 2048, y + 6144};
            if (overlaps(box, far) || overlaps(box, near)) {
                markAlert();
                // -1 restarts the period count, and drawCone uses the alarmed colour while the
                // value is negative.
                params[3] = -1;
            }
        } else if (frameIndex == 2) {
            int[] box = GameEngine.agent.getBounds();
            int[] far = {x + 2560, y + 9216, x + 7168, y + 11264};
            int[] near = {x + 2048, y + 2560, x + 3072, y + 6144};
            if (overlaps(box, far) || overlaps(box, near)) {
                markAlert();
                params[3] = -1;
            }
        }
    }

    /**
     * Kind 15 acts once each time GameEngine.agent's box enters its zone, firing a trigger with an
     * optional message (state 1) or saving a checkpoint (state 2). params[5] latches until the
     * agent leaves the zone grown by 16 pixels on every side.
     */
    private void tickZone() {
        if (GameEngine.agent.timer <= 0) {
            return;
        }
        int[] box = GameEngine.agent.getBounds();
        int right = params[0];
        int bottom = params[1];
        if (params[5] != 0) {
            if (box[0] > right + 4096 || box[2] < x - 4096 || box[1] > bottom + 4096 || box[3] < y - 4096) {
                params[5] = 0;
                return;
            }
        } else if (box[0] > right || box[2] < x || box[1] > bottom || box[3] < y) {
            return;
        }
        if (params[5] != 0) {
            return;
        }
        params[5] = 1;
        switch (state) {
            case 1:
                GameEngine.triggerEvent(params[2]);
                if (params[3] > 0) {
                    GameEngine.showText(params[3] - 1);
                }
                break;
            case 2:
                GameEngine.saveCheckpoint(params[2], params[3], (GameEngine.agent.flags & 0x1000000) != 0);
                break;
            default:
                break;
        }
        if (params[4] != 0) {
            GameEngine.unregisterObject(this);
        }
    }

    /**
     * Kind 16 flight, 16 pixels per frame. The first hit ends it: the agent (for shots that can
     * hit it), a visible 0x20000 object, or a wall cell. State 32 then replaces the shot with a
     * spark at the hit point.
     */
    private void tickShot() {
        switch (state) {
            case 31: {
                if (--timer <= 0) {
                    GameEngine.unregisterObject(this);
                    return;
                }
                if ((flags & 0x1000000) != 0) {
                    x -= 4096;
                } else {
                    x += 4096;
                }
                int left;
                int right;
                int tail;
                // The trail spans from the head back params[1] pixels, clipped at the muzzle; tail
                // is the muzzle-side end used for the final trail length.
                if ((flags & 0x1000000) != 0) {
                    left = x;
                    right = x + (params[1] << 8);
                    if (right > params[0]) {
                        right = params[0];
                    }
                    tail = right;
                } else {
                    left = x - (params[1] << 8);
                    right = x;
                    if (left < params[0]) {
                        left = params[0];
                    }
                    tail = left;
                }
                if ((flags & 0x40000000) != 0) {
                    int[] box = GameEngine.agent.getBounds();
                    if (GameEngine.agent.x < box[0]) {
                        box[0] = GameEngine.agent.x;
                    }
                    if (GameEngine.agent.x > box[2]) {
                        box[2] = GameEngine.agent.x;
                    }
                    if (right >= box[0] && left <= box[2] && y >= box[1] && y <= box[3]) {
                        // An agent holding an object that faces the incoming shot passes the hit
                        // to the held object.
                        if (GameEngine.agent.state == 25 && (flags & 0x1000000) != (GameEngine.agent.flags & 0x1000000)) {
                            GameEngine.agent.target.damage(1);
                        } else {
                            GameEngine.agent.damage(1);
                        }
                        x = box[0] + box[2] >> 1;
                        params[1] = x - tail >> 8;
                        if (params[1] < 0) {
                            params[1] = -params[1];
                        }
                        state = 32;
                        return;
                    }
                }
                for (int i = 0; i < GameEngine.objectCount; i++) {
                    GameObject obj = GameEngine.objects[i];
                    // Shots that can hit the agent pass through 0x10000 objects facing the same
                    // way as the shot. Hit objects are tested on a 4-pixel slice around their
                    // centre, and 0x10000 ones are turned to face the shooter.
                    if ((obj.kind & 0x20000) != 0 && obj.onScreen(0) && ((obj.kind & 0x10000) == 0
                            || (flags & 0x40000000) == 0 || (flags & 0x1000000) != (obj.flags & 0x1000000))) {
                        int[] box = obj.getBounds();
                        int mid = box[0] + box[2] >> 1;
                        box[0] = mid - 512;
                        box[2] = mid + 512;
                        if (right >= box[0] && left <= box[2] && y >= box[1] && y <= box[3]) {
                            if ((obj.kind & 0x10000) != 0) {
                                if ((flags & 0x1000000) == 0) {
                                    obj.flags |= 0x1000000;
                                } else {
                                    obj.flags &= ~0x1000000;
                                }
                            }
                            obj.damage(1);
                            x = box[0] + box[2] >> 1;
                            params[1] = x - tail >> 8;
                            if (params[1] < 0) {
                                params[1] = -params[1];
                            }
                            state = 32;
                            return;
                        }
                    }
                }
                // In a cell of type 8, 10 or 12 the head is walked back cell by cell along the row
                // until it leaves that run, then placed at the cell boundary so the trail stops at
                // the wall face.
                int row = y >> 11;
                int cell = GameEngine.getCellType(x >> 11, row);
                if (cell != 8 && cell != 10 && cell != 12) {
                    break;
                }
                do {
                    if ((flags & 0x1000000) != 0) {
                        x += 2048;
                    } else {
                        x -= 2048;
                    }
                    cell = GameEngine.getCellType(x >> 11, row);
                } while (cell == 8 || cell == 10 || cell == 12);
                if ((flags & 0x1000000) != 0) {
                    x &= ~0x7ff;
                } else {
                    x = (x + 2048 & ~0x7ff) + 1024;
                }
                params[1] = x - tail >> 8;
                if (params[1] < 0) {
                    params[1] = -params[1];
                }
                state = 32;
                return;
            }
            // Unregisters first, then spawns the spark under the camera; the shot's x and y are
            // already camera-relative, so the same values place it.
            case 32: {
                int hitX = x;
                int hitY = y;
                int[] args = {0, flags & 0x1000000 | 0x20000000, 0, 0};
                GameEngine.unregisterObject(this);
                GameObject spark = new GameObject(12, 5, GameEngine.camera, hitX >> 8, hitY >> 8, args);
                if (GameEngine.tickCount % 2 == 0) {
                    spark.setPhase(1);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Kind 17 flies and bounces until GameEngine.grenadeTimer reaches 0. It then affects everything
     * in range once, shows sprite 4 for 5 frames, clears grenadeThrown and unregisters.
     */
    private void tickGrenade() {
        switch (state) {
            case 31: {
                x += dx;
                y += dy;
                int hit = slideOut();
                // Hits reported by slideOut halve the speed on the axis hit; gravity adds 1 pixel
                // per frame while falling slower than 8.
                if ((hit & 3) != 0) {
                    dx /= 2;
                }
                if ((hit & 0xc) != 0) {
                    dy /= 2;
                }
                if (dy < 2048) {
                    dy += 256;
                }
                if (GameEngine.grenadeTimer == 0) {
                    state = 32;
                }
                break;
            }
            case 32:
                // The wide area is 48 pixels each side, 64 above and 48 below. It damages 196613
                // by 100 and disables kind 9 and kind 8. 0x40000 objects and the flash test use a
                // smaller area: 16 pixels each side, 48 above and 32 below.
                if (GameEngine.agent.x > x - 4096 && GameEngine.agent.x < x + 4096
                        && GameEngine.agent.y > y - 12288 && GameEngine.agent.y < y + 8192) {
                    GameEngine.flashTimer = 30;
                }
                for (int i = 0; i < GameEngine.objectCount; i++) {
                    GameObject obj = GameEngine.objects[i];
                    if (obj.kind == 196613) {
                        if (obj.x > x - 12288 && obj.x < x + 12288 && obj.y > y - 16384 && obj.y < y + 12288) {
                            obj.damage(100);
                        }
                    } else if (obj.kind == 9) {
                        if (obj.x > x - 12288 && obj.x < x + 12288 && obj.y > y - 16384 && obj.y < y + 12288) {
                            obj.params[3] = -100;
                            obj.frameIndex = 1;
                        }
                    } else if (obj.kind == 8) {
                        if (obj.x > x - 12288 && obj.x < x + 12288 && obj.y > y - 16384 && obj.y < y + 12288) {
                            obj.params[5] = -100;
                            obj.params[4] = 0;
                        }
                    } else if ((obj.kind & 0x40000) != 0 && obj.x > x - 4096 && obj.x < x + 4096 && obj.y > y - 12288
                            && obj.y < y + 8192) {
                        obj.damage(-1);
                    }
                }
                timer = 5;
                flags |= 0x20000000;
                sprite = Sprite.getInstance(4);
                setPhase(0);
                state = 33;
                break;
            case 33:
                if (atFrameEnd()) {
                    // Hides the explosion sprite once its animation ends while the 5-frame timer
                    // runs down.
                    flags |= 0x4000000;
                }
                timer--;
                if (timer <= 0) {
                    GameEngine.grenadeThrown = false;
                    GameEngine.unregisterObject(this);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Kind 18: touching GameEngine.agent refills one value to the full amount used by initAt. The
     * item is used up, showing alert 5 + params[0], only when that value was not already full.
     */
    private void tickPickup() {
        if (overlaps(GameEngine.agent.getBounds(), getBounds())) {
            boolean gained = false;
            switch (params[0]) {
                case 0:
                    if (GameEngine.agent.timer != 3) {
                        gained = true;
                    }
                    GameEngine.agent.timer = 3;
                    break;
                case 1:
                    if (GameEngine.agent.params[6] != 12) {
                        gained = true;
                    }
                    GameEngine.agent.params[6] = 12;
                    break;
                case 2:
                    if (GameEngine.agent.params[7] != 4) {
                        gained = true;
                    }
                    GameEngine.agent.params[7] = 4;
                    break;
                case 3:
                    if (GameEngine.agent.params[8] != 6) {
                        gained = true;
                    }
                    GameEngine.agent.params[8] = 6;
                    break;
                default:
                    break;
            }
            if (gained) {
                GameEngine.alertIndex = 5 + params[0];
                GameEngine.alertTimer = 20;
                GameEngine.unregisterObject(this);
            }
        }
    }

    /**
     * External activation. A kind 11 at rest starts moving toward the other end. A kind 131078
     * resting on frame 0 or 7 of either phase restarts at frame 1; going into phase 1 toggles the
     * push direction. Phase is written directly, so frameTick carries over.
     */
    final void activate() {
        switch (kind) {
            case 11:
                flags |= 0x20000000;
                switch (params[2]) {
                    case 0:
                    case 5:
                        params[2] = 1;
                        return;
                    case 2:
                    case 3:
                        params[2] = 4;
                        return;
                    default:
                        return;
                }
            case 131078:
                if (phase == 0 && frameIndex == 0 || phase == 1 && frameIndex == 7) {
                    phase = 0;
                    frameIndex = 1;
                }
                if (phase == 1 && frameIndex == 0 || phase == 0 && frameIndex == 7) {
                    phase = 1;
                    frameIndex = 1;
                    params[0] = 1 - params[0];
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws by kind: beam for 8, trail for 16, and sprite plus flash for 17. 458755 and 458756 use
     * palettes 1 and 2, reset to 0 afterwards so the setting lasts only for this draw.
     */
    final void draw(Graphics graphics) {
        switch (kind) {
            case 8:
                drawBeam(graphics);
                break;
            case 16:
                drawTrail(graphics);
                return;
            case 17:
                drawSprite(graphics);
                if (timer > 0) {
                    int sx = x >> 8;
                    int sy = y >> 8;
                    for (GameObject p = parent; p != null; p = p.parent) {
                        sx += p.x >> 8;
                        sy += p.y >> 8;
                    }
                    // Screen space is world pixels doubled with a 20-pixel vertical offset, the
                    // same mapping every draw method uses.
                    int cx = (sx << 1) + 0;
                    int cy = (sy << 1) + 20;
                    DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
                    // The flash fades with timer: alpha is timer*255/5 and the radius is (7 -
                    // timer)*2. For example timer 5 gives alpha 255 and radius 4, and timer 1
                    // gives alpha 51 and radius 12.
                    int color = timer * 255 / 5 << 24 | 0xffffff;
                    int radius = (5 - timer + 2) * 2;
                    for (int k = 0; k < 3; k++) {
                        // diag is radius/sqrt 2 in integer maths, for the 45-degree points. The
                        // top point sits 500 pixels up, and each of the three nested shapes halves
                        // the radius.
                        int diag = radius * 100 / 141;
                        directGraphics.fillPolygon(new int[]{cx, cx - radius, cx - diag, cx, cx + diag, cx + radius, cx}, 0,
                                new int[]{cy - 500, cy, cy + diag, cy + radius, cy + diag, cy, cy - 500}, 0, 7, color);
                        radius >>= 1;
                    }
                    // timer*8 short horizontal sparks with random alpha from 207 to 254. The
                    // products of two signed remainders spread them on both sides of the centre,
                    // up to 169 pixels sideways and 225 up or down around cy - 32.
                    for (int k = 0; k < timer * 8; k++) {
                        int alpha = 207 + Math.abs(GameEngine.random.nextInt()) % 48;
                        switch (k % 2) {
                            case 0:
                                directGraphics.setARGBColor(0x77ccff | alpha << 24);
                                break;
                            case 1:
                                directGraphics.setARGBColor(0xffffff | alpha << 24);
                                break;
                            default:
                                break;
                        }
                        int x1 = GameEngine.random.nextInt() % 14 * (GameEngine.random.nextInt() % 14) + cx;
                        int x2 = x1 + GameEngine.random.nextInt() % 8;
                        int lineY = GameEngine.random.nextInt() % 16 * (GameEngine.random.nextInt() % 16) + (cy - 32);
                        graphics.drawLine(x1, lineY, x2, lineY);
                    }
                    return;
                }
                return;
            case 458755:
                sprite.paletteIndex = 1;
                drawSprite(graphics);
                sprite.paletteIndex = 0;
                return;
            case 458756:
                sprite.paletteIndex = 2;
                drawSprite(graphics);
                sprite.paletteIndex = 0;
                return;
            default:
                break;
        }
        drawSprite(graphics);
    }

    /**
     * Draws the current frame at the parent-summed position unless flag 0x4000000 hides it,
     * passing flags through to Sprite.draw.
     */
    private void drawSprite(Graphics graphics) {
        if (sprite == null) {
            return;
        }
        if ((flags & 0x4000000) == 0) {
            int sx = x >> 8;
            int sy = y >> 8;
            for (GameObject p = parent; p != null; p = p.parent) {
                sx += p.x >> 8;
                sy += p.y >> 8;
            }
            int frame = frameOverride;
            if (frameOverride == -1) {
                frame = sprite.animRecords[(sprite.phases[phase * 2 + 1] + frameIndex) * 4] & 255;
            }
            sprite.drawFrame(graphics, frame, (sx << 1) + 0, (sy << 1) + 20, flags);
        }
    }

    /**
     * Advances the animation one tick. It runs unless the game is paused or a dialog is open, and
     * objects with flag 0x10000000 run anyway. Frozen objects and frames with delay 0 stay put.
     * After delay ticks the frame advances, and past the last frame it wraps to 0.
     */
    final void animate() {
        if (sprite == null) {
            return;
        }
        if (!GameEngine.paused && !GameEngine.showingHint || (flags & 0x10000000) != 0) {
            if ((flags & 0x8000000) != 0) {
                return;
            }
            byte delay = sprite.animRecords[(sprite.phases[phase * 2 + 1] + frameIndex) * 4 + 1];
            if (delay == 0) {
                return;
            }
            frameTick++;
            if (delay > frameTick) {
                return;
            }
            frameTick = 0;
            frameIndex++;
            if (sprite.phases[phase * 2] > frameIndex) {
                return;
            }
            frameIndex = 0;
        }
    }

    /**
     * Draws the beam from the emitter to the clipped end while it is on. Status 2 (tripped)
     * alternates between one pair of colours each frame, and normal operation alternates between
     * another.
     */
    private final void drawBeam(Graphics graphics) {
        if (params[4] == 0) {
            return;
        }
        int sx = x >> 8;
        int sy = y >> 8;
        int ex = params[6] >> 8;
        int ey = params[7] >> 8;
        for (GameObject p = parent; p != null; p = p.parent) {
            sx += p.x >> 8;
            sy += p.y >> 8;
            ex += p.x >> 8;
            ey += p.y >> 8;
        }
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        int color;
        if (params[4] == 2) {
            color = GameEngine.tickCount % 2 == 0 ? -65536 : -36752;
        } else {
            color = GameEngine.tickCount % 2 == 0 ? -16711936 : -256;
        }
        directGraphics.setARGBColor(color);
        graphics.drawLine((sx << 1) + 0, (sy << 1) + 20, (ex << 1) + 0, (ey << 1) + 20);
    }

    /**
     * Draws the kind 9 cone below the emitter on frame 0 (left) or frame 2 (right). It is skipped
     * on frame 1 and when off screen. When not alarmed, a faint outer triangle and an inner band
     * grow to 24 pixels wide over the first half of the period, then narrow and fade over the
     * second half.
     */
    final void drawCone(Graphics graphics) {
        if (frameIndex == 1) {
            return;
        }
        int sx = x >> 8;
        int sy = y >> 8;
        for (GameObject p = parent; p != null; p = p.parent) {
            sx += p.x >> 8;
            sy += p.y >> 8;
        }
        if (sy > 81) {
            return;
        }
        if (sy < -48) {
            return;
        }
        boolean alarmed = params[3] < 0;
        int color = alarmed ? 2013230967 : 2004352887;
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        int period = frameIndex == 0 ? params[0] : params[2];
        int width = 24;
        int alpha = 64;
        if (!alarmed) {
            // For example with period 20 and params[3] = 15, t becomes 5, alpha 5*64/10 = 32, and
            // width 5*24/10 = 12, so the band spans 18 to 30 pixels out.
            int t = params[3];
            if (t > period / 2) {
                t = period - t;
                alpha = t * 64 / (period / 2);
            }
            width = t * 24 / (period / 2);
        }
        int near = 24 - width / 2;
        int far = 24 + width / 2;
        if (frameIndex == 0) {
            if (sx < -2) {
                return;
            }
            if (sx > 122) {
                return;
            }
            int[] outer = {(sx - 2 << 1) + 0, (sx - 36 << 1) + 0, (sx - 12 << 1) + 0};
            int[] inner = {(sx - 2 << 1) + 0, (sx - near << 1) + 0, (sx - far << 1) + 0};
            int[] ys = {(sy - 2 << 1) + 20, (sy + 48 << 1) + 20, (sy + 48 << 1) + 20};
            if (alarmed) {
                directGraphics.fillPolygon(inner, 0, ys, 0, 3, color);
            } else {
                directGraphics.fillPolygon(outer, 0, ys, 0, 3, alpha << 24 | 0xffffff);
                directGraphics.fillPolygon(inner, 0, ys, 0, 3, color);
            }
        } else if (frameIndex == 2) {
            if (sx > 86) {
                return;
            }
            if (sx < -38) {
                return;
            }
            int[] outer = {(sx + 2 << 1) + 0, (sx + 36 << 1) + 0, (sx + 12 << 1) + 0};
            int[] inner = {(sx + 2 << 1) + 0, (sx + near << 1) + 0, (sx + far << 1) + 0};
            int[] ys = {(sy - 2 << 1) + 20, (sy + 48 << 1) + 20, (sy + 48 << 1) + 20};
            if (alarmed) {
                directGraphics.fillPolygon(inner, 0, ys, 0, 3, color);
            } else {
                directGraphics.fillPolygon(outer, 0, ys, 0, 3, alpha << 24 | 0xffffff);
                directGraphics.fillPolygon(inner, 0, ys, 0, 3, color);
            }
        }
    }

    /**
     * Draws the shot as a red-based line from the head back params[1] pixels, never past the
     * muzzle. Green fades from 255 to 48 over the first 112 pixels travelled; for example after 56
     * pixels green is 255 - 103 = 152, and from about 138 pixels on it is 0.
     */
    private void drawTrail(Graphics graphics) {
        int start = params[0] >> 8;
        int sx = x >> 8;
        int sy = y >> 8;
        for (GameObject p = parent; p != null; p = p.parent) {
            start += p.x >> 8;
            sx += p.x >> 8;
            sy += p.y >> 8;
        }
        int end;
        if ((flags & 0x1000000) != 0) {
            end = sx + params[1];
            if (end > start) {
                end = start;
            }
        } else {
            end = sx - params[1];
            if (end < start) {
                end = start;
            }
        }
        int dist = x - params[0] >> 8;
        if (dist < 0) {
            dist = -dist;
        }
        int green = 255 - dist * 207 / 112;
        if (green > 255) {
            green = 255;
        }
        if (green < 0) {
            green = 0;
        }
        graphics.setColor(0xff0000 | green << 8);
        int x1 = (sx << 1) + 0;
        int x2 = (end << 1) + 0;
        int lineY = (sy << 1) + 20;
        graphics.drawLine(x1, lineY, x2, lineY);
    }

    // Finds how far (scanStep) to step against the velocity to leave a solid pixel.
    private void scanCollision(int px, int py) {
        // Steps opposite the velocity, one pixel at a time for up to 15 pixels, and stops at the
        // first pixel whose cell is not 8, -1 or 15. For diagonal motion, clearing by a purely
        // vertical step wins first (dropping the x direction), then a purely horizontal one.
        if (dx > 0) {
            scanDx = -1;
        } else if (dx < 0) {
            scanDx = 1;
        } else {
            scanDx = 0;
        }
        if (dy > 0) {
            scanDy = -1;
        } else if (dy < 0) {
            scanDy = 1;
        } else {
            scanDy = 0;
        }
        scanStep = 1;
        while (scanStep < 16) {
            if (scanDx != 0 && scanDy != 0) {
                int c = GameEngine.getCellTypeAtPixel(px, py + scanStep * scanDy);
                if (c == 0 || c != 8 && c != -1 && c != 15) {
                    scanDx = 0;
                    return;
                }
                int c2 = GameEngine.getCellTypeAtPixel(px + scanStep * scanDx, py);
                if (c2 == 0 || c2 != 8 && c2 != -1 && c2 != 15) {
                    scanDy = 0;
                    return;
                }
            }
            int c = GameEngine.getCellTypeAtPixel(px + scanStep * scanDx, py + scanStep * scanDy);
            if (c == 0 || c != 8 && c != -1 && c != 15) {
                return;
            }
            scanStep++;
        }
        // No free pixel within 15 steps: scanStep 0 tells slideOut not to move.
        scanStep = 0;
    }

    /**
     * If the pixel at the anchor is in a cell of type 8, -1 or 15, moves the object out along
     * scanCollision's result and returns hit bits. Bit 1 means pushed right, 2 pushed left, 4
     * pushed down (vertical speed reversed and halved), 8 pushed up onto a floor.
     */
    private int slideOut() {
        int px = x >> 8;
        int py = y >> 8;
        int c = GameEngine.getCellTypeAtPixel(px, py);
        if (c == 0) {
            return 0;
        }
        if (c != 8 && c != -1 && c != 15) {
            return 0;
        }
        scanCollision(px, py);
        if (scanStep == 0) {
            return 0;
        }
        int hit = 0;
        if (scanDx == 1) {
            dx = 0;
            x += scanStep << 8;
            hit |= 1;
        } else if (scanDx == -1) {
            dx = 0;
            x -= scanStep << 8;
            hit |= 2;
        }
        if (scanDy == 1) {
            dy = -dy / 2;
            y += scanStep << 8;
            hit |= 4;
        } else if (scanDy == -1) {
            dy = 0;
            y -= scanStep << 8;
            hit |= 8;
        }
        return hit;
    }

    /**
     * Floor test: 8, 10, 12 and 15 are solid. -1 is not, so pushUp and floor searches treat it as
     * open.
     */
    private static final boolean isSolid(int t) {
        if (t == 0) {
            return false;
        }
        if (t == 8) {
            return true;
        }
        if (t == 10) {
            return true;
        }
        if (t == 12) {
            return true;
        }
        if (t == 15) {
            return true;
        }
        return false;
    }

    /**
     * Wall test: 8, 10, 12 and -1 block. Type 15 does not, so it can be stood on but walked
     * through sideways.
     */
    private static final boolean isBlocking(int t) {
        if (t == 0) {
            return false;
        }
        if (t == 8) {
            return true;
        }
        if (t == 10) {
            return true;
        }
        if (t == 12) {
            return true;
        }
        if (t == -1) {
            return true;
        }
        return false;
    }

    /**
     * Lifts y 1 pixel at a time while the row under the feet is solid in the columns of x - 1
     * pixel or x, and returns the number of pixels lifted. For example feet 3 pixels into a floor
     * return 3, and 0 means the object was not embedded.
     */
    private int pushUp() {
        int a = (x >> 8) - 1 >> 3;
        int b = x >> 11;
        int row = y >> 11;
        int steps = 0;
        int ca = GameEngine.getCellType(a, row);
        int cb = GameEngine.getCellType(b, row);
        if (isSolid(ca) || isSolid(cb)) {
            int na;
            int nb;
            do {
                steps++;
                y -= 256;
                int r = y >> 11;
                na = GameEngine.getCellType(a, r);
                nb = GameEngine.getCellType(b, r);
            } while (isSolid(na) || isSolid(nb));
        }
        return steps;
    }

    /**
     * Counts a new alarm in stats[3] only when none is running, and resets the level to 120 only
     * once it has fallen below 60, so repeated triggers early in an alarm do not extend it.
     */
    static final void markAlert() {
        if (alertLevel <= 0) {
            GameEngine.stats[3]++;
        }
        if (alertLevel < 60) {
            alertLevel = 120;
        }
    }
}
