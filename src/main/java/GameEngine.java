import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class GameEngine extends FullCanvas implements Runnable {
    static Random random = new Random();
    static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    static Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    static int screenTick = 0;
    static int loadProgress = 0;
    static int screen = 8;
    static int returnScreen = 0;
    static int pageIndex;
    static boolean paused = false;
    static boolean showingHint = false;
    static int camTargetX;
    static int camTargetY;
    static int lookOffset;
    static Sprite[] hud = new Sprite[5];
    static Image splashImage;
    static Image loadingImage;
    static Image visibilityMeter;
    static Image reticleTop;
    static Image reticleBottom;
    static GameObject camera;
    static GameObject agent;
    static int missionNumber = 1;
    static int selectedMission;
    static int[] maxMissions = {1, 1, 1};
    static int[] stats;
    static int selectedDifficulty = 0;
    static int maxDifficulty = 0;
    static boolean goToMenu = false;
    static boolean newDifficulty = false;
    static boolean missionFailed = false;
    static int failTimer = 0;
    static boolean vipKilled = false;
    static int vipKilledDelay = 0;
    static int phoneModel = 0;
    static int spawnX = -1;
    static int spawnY = -1;
    static boolean spawnFacingLeft = false;
    static short[] liftPositions;
    static short[] doorFrames;
    static short[] switchCooldowns;
    static String[] labels = {"New Game", "Continue", "Options", "About", "Exit", "Sound is On", "Sound is Off", "Hints are On",
            "Hints are Off", "Controls", "Recruit", "Veteran", "Resume", "Main Menu", "Phone", "3650", "3660", "6600",
            "7650", "N-GAGE", "I don't know/Other"};
    static int[] mainMenuItems = {0, 1, 9, 2, 3};
    static int[] optionsItems = {5, 7, 14};
    static int[] difficultyItems = {10, 11};
    static int[] pauseMenuItems = {12, 9, 5, 7, 14, 13, 4};
    static int[] phoneItems = {15, 16, 17, 18, 19, 20};
    static int returnMenuState = 0;
    static int menuState = 0;
    static int cursor;
    static String versionName;
    static String[][] aboutPages = {
            {"(c) 2003 Northwind Ltd.", "All Rights Reserved", "Northwind and Northwind logo", "are registered trademarks", "of Northwind Ltd.", "under license by", "Meridian Interactive"},
            {"", "", "", "Splinter Cell is a trademark", "of Meridian Interactive", "in the US and/or", "other countries."},
            {"", "", "", "also available on", "PC CD ROM and on your", "Next-Gen Console", "www.meridian.example"}
    };
    static String[][] helpPages = {
            {"ACROBATICS (1)", "To walk right press", "   joystick right or 6.", "", "To walk left press", "   joystick left or 4.", "", "To run press", "   direction twice quickly."},
            {"ACROBATICS (2)", "To jump press", "   joystick up or 2.", "", "To crouch press", "   joystick down or 8.", "", "To suspend press", "   joystick down or 8 twice."},
            {"ACTIONS", "To shoot, to stun a guard", "   or to activate a computer", "   press", "   joystick button or 5.", "", "To change your weapon", "   press 7 or 9."},
            {"STEALTH", "To hide on a dark niche", "   press joystick up or 2.", "", "To activate the thermoptic", "   goggles press 0."},
            {"IN GAME", "To open the pause menu", "   press the left or right", "   menu keys."}
    };
    static String[][] helpPagesPad = {
            {"ACROBATICS (1)", "To walk right press", "   pad right", "", "To walk left press ", "   pad left", "", "To run press", "   direction twice quickly"},
            {"ACROBATICS (2)", "To jump press", "   pad up", "", "To crouch press", "   pad down", "", "To suspend press", "   pad down twice"},
            {"ACTIONS", "To shoot, to stun a guard", "   or to activate a computer", "   press 1 or 0.", "", "To change your weapon", "   press 2-9."},
            {"STEALTH", "To hide on a dark niche", "   press pad up.", "", "To activate the thermoptic", "   goggles press * or #."},
            {"IN GAME", "To open the pause menu", "   press the left or right", "   menu keys."}
    };
    static String[][] helpPagesKeys = {
            {"ACROBATICS (1)", "To walk right press", "   pad right or 6.", "", "To walk left press", "   pad left or 4.", "", "To run press", "   direction twice quickly."},
            {"ACROBATICS (2)", "To jump press", "   pad up or 2.", "", "To crouch press", "   pad down or 8.", "", "To suspend press", "   pad down or 8 twice."},
            {"ACTIONS", "To shoot, to stun a guard", "\tor to activate a computer", "   press pad center or 5.", "", "To change your weapon", "   press 7 or 9."},
            {"STEALTH", "To hide on a dark niche", "   press pad up or 2.", "", "To activate the thermoptic", "   goggles press 0."},
            {"IN GAME", "To open the pause menu", "   press the left or right", "   menu keys."}
    };
    static String[] creditLines = {"\u0001Splinter Cell", "Extended Ops", "\u0001v", "*", "\u0002(c) NORTHWIND 2003", "*",
            "\u0001Info and support:", "-", "\u0002WWW.NORTHWIND.EXAMPLE", "\u0002SUPPORT@NORTHWIND.EXAMPLE", "*",
            "\u0001Producer:", "-", "Ann Fields", "*",
            "\u0001Game Design:", "-", "Paul Rivers", "*",
            "\u0001Programming:", "-", "Mark Stone", "*",
            "\u0001Graphics:", "-", "Tom Brooks", "Nina Hart", "*",
            "\u0001Sound:", "-", "Leo Marsh", "*",
            "\u0001Quality Assurance:", "-", "Sam Reed", "Ben Hale",
            "Eric Vance", "Owen Price", "Carl Dunn",
            "Hugo West", "Ivan Stone", "Felix Grant",
            "Noah Reed", "Emma Cole", "Luke Ward", "*",
            "SplinterCell TM", "is licensed to", "\u0001Meridian Interactive", "All Rights Reserved", "*",
            " . . . . . "};
    static String[] alertTexts = {"PRESS FIRE", "RETINAL SCANNER", "ACTIVATED!", "ALARM! SCANNER LOCKED!", "FULL HEALTH",
            "FULL PISTOL AMMO", "FULL GRENADES", "FULL SNIPER RIFLE AMMO", "NO AMMO", "OFFICER NEEDED!"};
    static int alertIndex = 0;
    static int alertTimer = 0;
    static int grenadeTimer = 0;
    static boolean grenadeThrown = false;
    static int flashTimer = 0;
    static String archiveName;
    static int chunkCount;
    static int[] chunkOffsets;
    static byte[][] chunkData;
    static int[] imageOffsets = {0, 240, 603, 1923, 2987, 3098};
    static int[] imageLengths = {240, 363, 1320, 1064, 111, 111};
    static byte[] thermalModes = {1, 1, 2, 4, 1, 1, 1, 2, 2, 2, 2, 3, 1, 2, 2, 3, 3, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3};
    static int dirtyFlags = -1;
    static int lastHealth = -1;
    static int lastAlarm = -1;
    static int lastWeapon = -1;
    static int lastAmmo = -1;
    static int visibility = 3;
    static boolean aiming = false;
    static int aimMinX;
    static int aimMaxX;
    static int aimX;
    static int aimY;
    static int aimTargetX;
    static boolean targetFound;
    static int tileColStart;
    static int tileRowStart;
    static int mapWidth = 0;
    static int mapHeight = 0;
    static short[] tilePalette = null;
    static byte[] tileIndices = null;
    static String[] messages = null;
    static boolean levelLoaded = false;
    static boolean lastGogglesOn = false;
    static boolean gogglesOn = false;
    static int gogglesToggleTime = 0;
    static int freeCamX = 0;
    static int freeCamY = 0;
    static int heldKeys = 0;
    static int pressedKeys = 0;
    static int releasedKeys = 0;
    static int keyState = 0;
    static int releasedAccum = 0;
    static int transitionTimer = 0;
    static int lastTapDir = 0;
    static long lastTapTime = 0L;
    static int tickCount;
    static long lastFrameTime;
    static long missionStartTime;
    static boolean timerActive;
    static Graphics currentGraphics;
    static DirectGraphics directGraphics;
    static byte[] glyphBitmaps = new byte[768];
    static byte[] glyphWidths = new byte[96];
    static byte[] glyphHeights = new byte[96];
    static short[] glyphRowBuffer = new short[64];
    static short textColor = -1;
    static Sound[] sounds;
    static int currentSound = -1;
    static boolean soundOn = true;
    static int animTick = 0;
    static int briefingPage = 0;
    static int briefingStart = 0;
    static byte[] briefingPages = null;
    static boolean hintsOn = true;
    static int hintMessage = -1;
    static int textState;
    static int textScroll;
    static int textHeight;
    static GameObject[] objects;
    static int objectCount;
    static GameObject[] effects;
    static int effectCount;
    static byte[] cellTypes = null;
    static Image frameBuffer = null;
    static Graphics frameGraphics = null;
    static boolean frameValid = false;
    static int lastCameraX = -352;
    static int lastCameraY = -416;
    static int tileOffsetX;
    static int tileOffsetY;

    GameEngine() {
        Display.getDisplay(cMIDlet.instance).setCurrent(this);
        new Thread(this).start();
    }

    // Archive layout: 16-bit chunk count, 32-bit chunk offsets, then the chunk data.
    private static boolean loadArchive(String name, boolean withChunks) {
        clearArchive();
        archiveName = name;
        try {
            System.gc();
            DataInputStream input = new DataInputStream(random.getClass().getResourceAsStream(name));
            System.gc();
            chunkCount = input.read() & 0xff;
            chunkCount += (input.read() & 0xff) << 8;
            chunkOffsets = new int[chunkCount];
            for (int i = 0; i < chunkCount; i++) {
                chunkOffsets[i] = input.read() & 0xff;
                chunkOffsets[i] += (input.read() & 0xff) << 8;
                chunkOffsets[i] += (input.read() & 0xff) << 16;
                chunkOffsets[i] += (input.read() & 0xff) << 24;
            }
            if (withChunks) {
                chunkData = new byte[chunkCount][];
                for (int i = 0; i < chunkCount - 1; i++) {
                    int length = chunkOffsets[i + 1] - chunkOffsets[i];
                    if (length > 0) {
                        chunkData[i] = new byte[length];
                        input.readFully(chunkData[i]);
                    }
                }
            }
            input.close();
            input = null;
            System.gc();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void clearArchive() {
        archiveName = null;
        chunkOffsets = null;
        for (int i = 0; i < chunkCount; i++) {
            chunkData[i] = null;
        }
        chunkData = null;
        chunkCount = 0;
        System.gc();
    }

    private static byte[] readChunk(int index, boolean sizeOnly) {
        if (index < 0 || index >= chunkCount - 1) {
            return null;
        }
        int length = chunkOffsets[index + 1] - chunkOffsets[index];
        if (length == 0) {
            return null;
        }
        if (chunkData != null) {
            if (sizeOnly) {
                return new byte[length];
            }
            return chunkData[index];
        }
        byte[] data = null;
        try {
            DataInputStream input = new DataInputStream(random.getClass().getResourceAsStream(archiveName));
            input.skipBytes(2 + 4 * chunkCount + chunkOffsets[index]);
            data = new byte[length];
            input.readFully(data);
            input.close();
            input = null;
        } catch (Exception e) {
        }
        System.gc();
        return data;
    }

    private static final Image loadImage(int index) {
        DataInputStream input = null;
        byte[] data = null;
        try {
            input = new DataInputStream(random.getClass().getResourceAsStream("/i"));
            input.skipBytes(imageOffsets[index]);
            data = new byte[imageLengths[index]];
            input.readFully(data);
            input.close();
            input = null;
        } catch (Exception e) {
        }
        Image image = null;
        try {
            image = Image.createImage(data, 0, imageLengths[index]);
        } catch (Exception e) {
        }
        data = null;
        System.gc();
        return image;
    }

    // Builds a tinted or grey copy of a 4444 palette.
    private static final short[] transformPalette(int mode, short[] source) {
        if (mode < 0) {
            return source;
        }
        if (mode == 0) {
            return null;
        }
        short[] result = new short[source.length];
        int i;
        switch (mode) {
            case 1:
                for (i = 0; i < source.length; i++) {
                    result[i] = (short) ((source[i] | 0xf30) & 0xfff0);
                }
                break;
            case 2:
                for (i = 0; i < source.length; i++) {
                    result[i] = (short) ((source[i] | 0x3f) & 0xf0ff);
                }
                break;
            case 3:
                for (i = 0; i < source.length; i++) {
                    result[i] = (short) ((source[i] | 0) & 0xf0f0);
                }
                break;
            case 4:
                for (i = 0; i < source.length; i++) {
                    int alpha = source[i] & 0xf000;
                    int r = (source[i] & 0xf00) >> 8;
                    int g = (source[i] & 0xf0) >> 4;
                    int b = source[i] & 0xf;
                    int gray = (r + b + g) / 3 & 0xf;
                    result[i] = (short) (alpha | gray << 8 | gray << 4 | gray);
                }
        }
        return result;
    }

    private static void loadData() {
        try {
            loadArchive("/d", true);
            byte[] chunk = readChunk(0, false);
            System.arraycopy(chunk, 0, glyphBitmaps, 0, 768);
            System.arraycopy(chunk, 768, glyphWidths, 0, 96);
            System.arraycopy(chunk, 864, glyphHeights, 0, 96);
            chunk = null;
            System.gc();
            cellTypes = readChunk(1, false);
            System.gc();
            loadSounds();
            clearArchive();
        } catch (Exception e) {
        }
    }

    private void loadAssets() {
        syncProgress(false);
        versionName = cMIDlet.instance.getAppProperty("MIDlet-Version");
        GameObject.alertLevel = 0;
        Sprite.pixelBuffer[0] = 0;
        System.gc();
        Sprite.registry = new Sprite[38];
        for (int i = 0; i < 38; i++) {
            Sprite.registry[i] = new Sprite();
        }
        System.gc();
        loadProgress = 10;
        repaint();
        serviceRepaints();
        try {
            loadArchive("/s0", true);
            for (int i = 0; i < 5; i++) {
                byte[] chunk = readChunk(i, false);
                hud[i] = new Sprite();
                hud[i].load(chunk, 0);
                chunk = null;
                System.gc();
            }
            Sprite sprite = hud[0];
            sprite.palettes[sprite.paletteCount] = transformPalette(3, sprite.palettes[0]);
            sprite.paletteCount++;
            sprite = hud[1];
            sprite.palettes[sprite.paletteCount] = transformPalette(4, sprite.palettes[0]);
            sprite.paletteCount++;
        } catch (Exception e) {
        }
        loadProgress = 15;
        repaint();
        serviceRepaints();
        try {
            loadArchive("/s1", true);
            for (int i = 0; i < 1; i++) {
                byte[] chunk = readChunk(i, false);
                Sprite.registry[0 + i].load(chunk, 0);
                chunk = null;
                System.gc();
            }
        } catch (Exception e) {
        }
        loadProgress = 20;
        repaint();
        serviceRepaints();
        try {
            loadArchive("/s2", true);
            for (int i = 0; i < 37; i++) {
                byte[] chunk = readChunk(i, false);
                Sprite.registry[1 + i].load(chunk, 0);
                chunk = null;
                System.gc();
            }
        } catch (Exception e) {
        }
        loadProgress = 40;
        repaint();
        serviceRepaints();
        for (int i = 0; i < 38; i++) {
            Sprite sprite = Sprite.registry[i];
            sprite.palettes[sprite.paletteCount] = transformPalette(thermalModes[i], sprite.palettes[0]);
            sprite.paletteCount++;
        }
        System.gc();
        loadProgress = 50;
        repaint();
        serviceRepaints();
        loadArchive("/l", true);
        loadProgress = 85;
        repaint();
        serviceRepaints();
        frameBuffer = Image.createImage(192, 208);
        frameGraphics = frameBuffer.getGraphics();
        System.gc();
        loadProgress = 90;
        repaint();
        serviceRepaints();
        liftPositions = new short[16];
        doorFrames = new short[16];
        switchCooldowns = new short[16];
        objects = new GameObject[96];
        effects = new GameObject[48];
        camera = new GameObject();
        agent = new GameObject(1, 0, camera, 0, 0, null);
        stats = new int[6];
        clearCheckpoint();
        visibilityMeter = loadImage(3);
        reticleTop = loadImage(4);
        reticleBottom = loadImage(5);
        loadProgress = 100;
        repaint();
        serviceRepaints();
        lastFrameTime = System.currentTimeMillis();
        System.gc();
        waitUntil(1000L);
        if (phoneModel == 0) {
            returnScreen = 4;
            returnMenuState = 0;
            menuState = 5;
            cursor = 0;
        } else {
            menuState = 0;
            cursor = maxDifficulty == 0 && maxMissions[0] <= 1 ? 0 : 1;
        }
        pressedKeys = 0;
        transitionTimer = 6;
        screenTick = 0;
        screen = 4;
    }

    private static void fillQuad(DirectGraphics surface, int x, int y, int right, int bottom, int color) {
        int[] xPoints = {x, right, right, x};
        int[] yPoints = {y, y, bottom, bottom};
        surface.fillPolygon(xPoints, 0, yPoints, 0, 4, color);
    }

    private static void runGameplay(Graphics graphics) {
        if ((pressedKeys & 64) != 0) {
            cursor = 0;
            screenTick = 0;
            screen = 5;
            return;
        }
        updateGameObjects();
        int[] bounds = agent.getBounds();
        camTargetX = -agent.x + ((agent.flags & 0x1000000) == 0 ? 8192 : 14336);
        camTargetY = -(bounds[1] + bounds[3]) / 2 + 11264 - lookOffset;
        if ((grenadeTimer > 0 || grenadeThrown) && flashTimer <= 0) {
            if ((agent.flags & 0x1000000) == 0) {
                camTargetX -= 4096;
            } else {
                camTargetX += 4096;
            }
        }
        renderFrame(graphics);
        drawHud(graphics);
        for (int i = 0; i < objectCount; i++) {
            if ((objects[i].flags & 0x20000000) != 0 || objects[i].onScreen(1)) {
                objects[i].animate();
            }
        }
        if (flashTimer > 0) {
            flashTimer--;
            int flashAlpha = (flashTimer * 255) / 30;
            fillQuad(directGraphics, 0, 20, 176, 196, (flashAlpha << 24) | 0xffffff);
        }
        if (grenadeTimer > 0) {
            grenadeTimer--;
            graphics.setColor(-16777216);
            graphics.fillRect(58, 32, 60, 4);
            graphics.setColor(-1);
            graphics.fillRect(59, 33, ((grenadeTimer * 60) / 30) - 2, 3);
            graphics.setColor(-16746752);
            graphics.drawRect(58, 32, 60, 4);
            if (!grenadeThrown && (agent.phase == 41 || agent.phase == 42)) {
                if ((heldKeys & 8193) == 0 && agent.frameIndex <= 1) {
                    agent.frameIndex = 2;
                    agent.frameTick = 0;
                }
                if (agent.frameCue() != 255) {
                    grenadeThrown = true;
                }
                if (grenadeTimer == 0) {
                    grenadeThrown = true;
                    agent.setPhase(0);
                }
                if (grenadeThrown) {
                    int facing = (agent.flags & 0x1000000) != 0 ? 1 : 0;
                    int spawnPosX;
                    int spawnPosY;
                    int spawnVelX;
                    int spawnVelY;
                    if ((agent.stateFlags & 1) != 0) {
                        spawnPosX = agent.x >> 8;
                        spawnPosY = (agent.y >> 8) - 2;
                        spawnVelX = facing != 0 ? -1024 : 1024;
                        spawnVelY = 0;
                    } else {
                        spawnPosX = agent.x >> 8;
                        spawnPosY = (agent.y >> 8) - 16;
                        spawnVelX = facing != 0 ? -768 : 768;
                        spawnVelY = -1536;
                    }
                    int[] effectArgs = {facing, spawnVelX, spawnVelY};
                    new GameObject(17, 6, camera, spawnPosX, spawnPosY, effectArgs);
                    stats[0]++;
                }
            }
        }
        if (GameObject.alertLevel > 0) {
            GameObject.alertLevel--;
            if (selectedDifficulty > 0) {
                if (GameObject.alertLevel > 105) {
                    graphics.setColor(-16777216);
                    graphics.fillRect(0, 189, 176, 19);
                    graphics.setFont(mediumFont);
                    graphics.setColor(-65536);
                    graphics.drawString("DETECTED!", 88, 193, 17);
                } else {
                    stats[4]++;
                    runLevelScript();
                }
            }
        }
        if (vipKilled && vipKilledDelay > 0) {
            vipKilledDelay--;
        }
        if ((agent.state == 17 || vipKilled && vipKilledDelay == 0) && !missionFailed) {
            missionFailed = true;
            failTimer = 100;
        }
        if (missionFailed) {
            graphics.setFont(mediumFont);
            graphics.setColor(-16777216);
            graphics.fillRect(0, 189, 176, 19);
            graphics.setColor(-65536);
            graphics.drawString("MISSION FAILED", 88, 193, 17);
            failTimer--;
            if (failTimer <= 0) {
                stats[4]++;
                runLevelScript();
            }
        }
    }

    private static void drawHud(Graphics graphics) {
        if (lastHealth != agent.timer) {
            lastHealth = agent.timer;
            dirtyFlags |= 2;
        }
        if (lastAlarm != GameObject.alertLevel) {
            lastAlarm = GameObject.alertLevel;
            dirtyFlags |= 16;
        }
        if (lastWeapon != agent.params[4]) {
            lastWeapon = agent.params[4];
            dirtyFlags |= 12;
        }
        int icon = -1;
        int ammo = -1;
        int maxAmmo = 0;
        int[] iconPositions = {106, 113, 95};
        if (lastWeapon == 1) {
            icon = 0;
            ammo = agent.params[6];
            maxAmmo = 12;
        } else if (lastWeapon == 2) {
            icon = 1;
            ammo = agent.params[7];
            maxAmmo = 4;
        } else if (lastWeapon == 4) {
            icon = 2;
            ammo = agent.params[8];
            maxAmmo = 6;
        }
        if (lastAmmo != ammo) {
            lastAmmo = ammo;
            dirtyFlags |= 8;
        }
        int meterLevel = visibility;
        if (agent.state == 13) {
            if (tickCount % 2 == 0 && meterLevel > 0) {
                meterLevel--;
            }
        } else if (tickCount % 2 == 0 && meterLevel < 3) {
            meterLevel++;
        }
        if (visibility != meterLevel) {
            visibility = meterLevel;
            dirtyFlags |= 32;
        }
        dirtyFlags |= 65536;
        graphics.setClip(0, 0, 176, 208);
        if ((dirtyFlags & 1) != 0) {
            graphics.setColor(4351042);
            graphics.fillRect(1, 1, 174, 18);
            graphics.setColor(1257491);
            graphics.drawLine(0, 0, 176, 0);
            graphics.drawLine(0, 19, 176, 19);
            graphics.drawLine(43, 1, 43, 18);
            graphics.drawLine(87, 1, 87, 18);
            graphics.drawLine(151, 1, 151, 18);
            graphics.setColor(3035950);
            graphics.drawRect(0, 1, 42, 17);
            graphics.drawRect(44, 1, 42, 17);
            graphics.drawRect(88, 1, 62, 17);
            graphics.drawRect(152, 1, 23, 17);
        }
        if ((dirtyFlags & 1) != 0) {
            textColor = -3518;
            drawText(graphics, "HEALTH", 8, 5, 20);
            textColor = -1045;
            drawText(graphics, "HEALTH", 7, 4, 20);
            graphics.setColor(3035950);
            graphics.drawRect(3, 13, 36, 3);
            graphics.drawLine(15, 14, 15, 15);
            graphics.drawLine(27, 14, 27, 15);
        }
        if ((dirtyFlags & 2) != 0) {
            if (agent.timer == 1) {
                graphics.setColor(16711680);
            } else if (agent.timer == 2) {
                graphics.setColor(16776960);
            } else if (agent.timer == 3) {
                graphics.setColor(65280);
            }
            for (int i = 0; i < agent.timer; i++) {
                graphics.fillRect(4 + i * 12, 14, 11, 2);
            }
            graphics.setColor(4351042);
            if ((dirtyFlags & 1) == 0) {
                for (int i = agent.timer; i < 3; i++) {
                    graphics.fillRect(4 + i * 12, 14, 11, 2);
                }
            }
        }
        if ((dirtyFlags & 1) != 0) {
            textColor = -3518;
            drawText(graphics, "ALARM", 54, 5, 20);
            graphics.setColor(3035950);
            graphics.drawRect(47, 13, 36, 3);
        }
        if ((dirtyFlags & 16) != 0) {
            textColor = -1045;
            drawText(graphics, "ALARM", 53, 4, 20);
            if ((dirtyFlags & 1) == 0) {
                graphics.setColor(4351042);
                graphics.fillRect(48, 14, 35, 2);
            }
            if (GameObject.alertLevel > 0) {
                if (GameObject.alertLevel % 6 < 3) {
                    textColor = -256;
                    drawText(graphics, "ALARM", 53, 4, 20);
                }
                graphics.setColor(16711680 | ((255 - ((GameObject.alertLevel * 255) / 120)) << 8));
                graphics.fillRect(48, 14, ((GameObject.alertLevel * 34) / 120) + 1, 2);
            }
        }
        if ((dirtyFlags & 4) != 0) {
            if ((dirtyFlags & 1) == 0) {
                graphics.setColor(4351042);
                graphics.fillRect(89, 2, 61, 11);
            }
            if (icon >= 0) {
                hud[4].drawFrame(graphics, icon, iconPositions[icon], 2, 0);
            }
        }
        if ((dirtyFlags & 8) != 0) {
            if ((dirtyFlags & 1) == 0) {
                graphics.setColor(4351042);
                graphics.fillRect(89, 13, 61, 4);
            }
            if (maxAmmo > 0) {
                graphics.setColor(3035950);
                graphics.fillRect((119 - ((maxAmmo * 3) / 2)), 14, (maxAmmo * 3) + 1, 2);
                graphics.setColor(16759296);
                for (int i = 0; i < ammo; i++) {
                    graphics.fillRect((119 - ((maxAmmo * 3) / 2)) + 1 + (i * 3), 13, 2, 4);
                }
                graphics.setColor(3035950);
                for (int i = ammo; i < maxAmmo; i++) {
                    graphics.fillRect((119 - ((maxAmmo * 3) / 2)) + 1 + (i * 3), 13, 2, 4);
                }
            }
        }
        if (agent.params[4] == 4) {
            drawAimReticle(graphics);
        }
        if ((dirtyFlags & 32) != 0) {
            graphics.setClip(156, 1, 20, 18);
            graphics.drawImage(visibilityMeter, 156, 1 - (meterLevel * 18), 0);
            graphics.setClip(0, 0, 176, 208);
        }
        if ((dirtyFlags & 65536) != 0) {
            if (alertIndex != 0) {
                int alertColor = -16711936;
                switch (alertIndex) {
                    case 1:
                    case 2:
                    case 4:
                        alertColor = tickCount % 8 < 4 ? -16711936 : -256;
                        break;
                    case 3:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        alertColor = -1;
                        break;
                    case 9:
                    case 10:
                        alertColor = -65536;
                        break;
                }
                graphics.setColor(-16777216);
                graphics.fillRect(0, 189, 176, 19);
                graphics.setFont(mediumFont);
                graphics.setColor(alertColor);
                graphics.drawString(alertTexts[alertIndex - 1], 88, 193, 17);
                if (alertTimer > 0) {
                    alertTimer--;
                } else {
                    alertIndex = 0;
                }
            } else {
                graphics.setColor(4351042);
                graphics.fillRect(0, 197, 176, 10);
                graphics.setColor(1257491);
                graphics.drawLine(0, 196, 176, 196);
                graphics.drawLine(0, 207, 176, 207);
                int totalSeconds = stats[5] / 1000;
                int minutes = totalSeconds / 60;
                int seconds = totalSeconds % 60;
                String timerText = "" + (minutes / 10) % 10 + minutes % 10 + ":" + (seconds / 10) % 10 + seconds % 10;
                textColor = -3518;
                drawText(graphics, timerText, 11, 200, 20);
                drawText(graphics, "MENU", 167, 200, 24);
                textColor = -1045;
                drawText(graphics, timerText, 10, 199, 20);
                textColor = -1;
                drawText(graphics, "MENU", 166, 199, 24);
            }
        }
        dirtyFlags = 0;
    }

    static final void updateAimCamera() {
        if (agent.params[4] == 4) {
            if (!aiming) {
                aiming = true;
                agent.setPhase(43);
                agent.stateFlags &= -2;
                if ((agent.flags & 0x1000000) != 0) {
                    aimMinX = (agent.x - 3072) & -256;
                    aimMaxX = aimMinX - 51200;
                    if (aimMaxX < 0) {
                        aimMaxX = 0;
                    }
                } else {
                    aimMinX = (agent.x + 3072) & -256;
                    aimMaxX = aimMinX + 51200;
                    if (aimMaxX > (mapWidth << 11) - 256) {
                        aimMaxX = (mapWidth << 11) - 256;
                    }
                }
                aimX = aimMinX;
                aimTargetX = aimMinX;
                if ((agent.stateFlags & 1) != 0) {
                    aimY = (agent.y - 2816) & -256;
                } else {
                    aimY = (agent.y - 4352) & -256;
                }
            }
            int previousAimX = aimX;
            if ((heldKeys & 16400) != 0) {
                aimTargetX += 1536;
            } else if ((heldKeys & 4104) != 0) {
                aimTargetX -= 1536;
            } else {
                aimTargetX = (aimX + 2 * aimTargetX) / 3;
            }
            if (aimX != aimTargetX) {
                aimX = ((2 * aimX) + aimTargetX) / 3 & -256;
            }
            int cellType = getCellType(aimX >> 11, aimY >> 11);
            if (cellType == 8 || cellType == 10 || cellType == 12) {
                aimX = previousAimX;
                aimTargetX = previousAimX;
            }
            if ((agent.flags & 0x1000000) != 0) {
                if (aimX > aimMinX) {
                    aimX = aimMinX;
                }
                if (aimX < aimMaxX) {
                    aimX = aimMaxX;
                }
            } else {
                if (aimX < aimMinX) {
                    aimX = aimMinX;
                }
                if (aimX > aimMaxX) {
                    aimX = aimMaxX;
                }
            }
            GameObject target = null;
            targetFound = false;
            for (int i = 0; i < objectCount; i++) {
                GameObject obj = objects[i];
                if ((obj.kind & 0x10000) != 0 && obj.onScreen(0)) {
                    int[] targetBounds = obj.getBounds();
                    if (aimY >= targetBounds[1] && aimY <= targetBounds[3] && aimX >= targetBounds[0] && aimX <= targetBounds[2]) {
                        target = obj;
                        targetFound = true;
                        break;
                    }
                }
            }
            int aimDistance = Math.abs((aimX >> 8) - (aimMinX >> 8));
            if ((pressedKeys & 8193) != 0) {
                if (agent.params[8] > 0) {
                    if (aimDistance <= 190) {
                        agent.params[8]--;
                        agent.phase = 44;
                        agent.frameIndex = 0;
                        agent.frameTick = 0;
                        if (target != null) {
                            target.damage(100);
                        }
                        int[] shotArgs = {0, (agent.flags & 0x1000000) | 0x20000000, 0, 0};
                        new GameObject(12, 5, camera, aimX >> 8, aimY >> 8, shotArgs);
                    }
                } else {
                    alertIndex = 9;
                    alertTimer = 10;
                }
            }
        } else if (aiming) {
            aiming = false;
        }
    }

    private static void drawAimReticle(Graphics graphics) {
        if (!aiming) {
            return;
        }
        graphics.setClip(0, 20, 176, 176);
        int centerX = (aimX >> 8) + (camera.x >> 8);
        int centerY = (aimY >> 8) + (camera.y >> 8);
        int screenX = 0 + (centerX << 1);
        int screenY = 20 + (centerY << 1);
        int aimDistance = Math.abs((aimX >> 8) - (aimMinX >> 8));
        graphics.setColor(0);
        if (screenY - 48 > 20) {
            graphics.fillRect(0, 20, 176, (screenY - 48) - 20);
        }
        if (screenY + 48 < 196) {
            graphics.fillRect(0, screenY + 48, 176, 148 - screenY);
        }
        if (screenX - 48 > 0) {
            graphics.fillRect(0, screenY - 48, (screenX - 48) - 0, 96);
        }
        if (screenX + 48 < 176) {
            graphics.fillRect(screenX + 48, screenY - 48, 128 - screenX, 96);
        }
        hud[3].drawFrame(graphics, 0, screenX - 48, screenY - 48, 0);
        hud[3].drawFrame(graphics, 1, screenX, screenY - 48, 0);
        hud[3].drawFrame(graphics, 2, screenX - 48, screenY, 0);
        hud[3].drawFrame(graphics, 3, screenX, screenY, 0);
        if (targetFound) {
            hud[3].drawFrame(graphics, tickCount % 4 < 2 ? 4 : 5, screenX, screenY, 0);
        }
        graphics.setColor(2271744);
        if (screenY - 40 > 22) {
            graphics.drawLine(screenX, 22, screenX, screenY - 40);
        }
        if (screenY + 40 < 194) {
            graphics.drawLine(screenX, (screenY + 40) - 1, screenX, 194);
        }
        if (screenX - 48 > 0) {
            graphics.drawLine(0, screenY, screenX - 48, screenY);
        }
        if (screenX + 48 < 176) {
            graphics.drawLine((screenX + 48) - 1, screenY, 176, screenY);
        }
        graphics.drawImage(reticleTop, 8, 25, 0);
        graphics.drawImage(reticleBottom, 8, 185, 0);
        if (aimDistance > 190) {
            graphics.setColor(16776960);
            graphics.fillRect(screenX - 46, screenY + 27, 91, 7);
            textColor = -239;
            drawText(graphics, "TARGET OUT OF SIGHT", screenX, screenY + 28, 1);
        }
        graphics.setClip(0, 0, 176, 208);
    }

    private static void drawOutlinedText(Graphics graphics, String text, int x, int y, int anchor) {
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.drawString(text, x, y - 1, anchor);
    }

    private static void drawSoftkeys(Graphics graphics, String leftKey, String rightKey, boolean outlined) {
        graphics.setFont(smallFont);
        if (outlined) {
            graphics.setColor(-13619152);
            if (leftKey != null) {
                drawOutlinedText(graphics, leftKey, 5, 203, 36);
            }
            if (rightKey != null) {
                drawOutlinedText(graphics, rightKey, 171, 203, 40);
            }
        }
        graphics.setColor(-1);
        if (leftKey != null) {
            graphics.drawString(leftKey, 5, 203, 36);
        }
        if (rightKey != null) {
            graphics.drawString(rightKey, 171, 203, 40);
        }
    }

    private static void drawMenuBand(Graphics graphics, int y) {
        graphics.setColor(30464);
        graphics.drawLine(0, y + 3, 175, y + 3);
        graphics.drawLine(0, y + 5, 175, y + 5);
        graphics.drawLine(0, y + 7, 175, y + 7);
        graphics.drawLine(0, y + 9, 175, y + 9);
    }

    private static void drawMenu(Graphics graphics, int[] items, int y) {
        graphics.setFont(mediumFont);
        int startY = y - ((15 * items.length) / 2);
        drawMenuBand(graphics, startY + cursor * 15);
        for (int i = 0; i < items.length; i++) {
            int label = items[i];
            if (label == 5 && !soundOn) {
                label++;
            }
            if (label == 7 && !hintsOn) {
                label++;
            }
            int outlineColor;
            int labelColor;
            if (i == cursor) {
                int blink = ((animTick % 14) - 6) >> 1;
                if (blink < 0) {
                    blink = -blink;
                }
                outlineColor = 3158064;
                labelColor = (blink << 12) | 0xcf00;
            } else {
                outlineColor = 3158064;
                labelColor = 16777215;
            }
            graphics.setColor(outlineColor);
            drawOutlinedText(graphics, labels[label], 88, startY + i * 15, 17);
            graphics.setColor(labelColor);
            graphics.drawString(labels[label], 88, startY + i * 15, 17);
        }
        animTick++;
        if ((pressedKeys & 1026) != 0) {
            cursor--;
            if (cursor < 0) {
                cursor = items.length - 1;
            }
            animTick = 0;
        } else if ((pressedKeys & 65540) != 0) {
            cursor++;
            if (cursor >= items.length) {
                cursor = 0;
            }
            animTick = 0;
        } else if ((pressedKeys & 8257) != 0) {
            switch (items[cursor]) {
                case 5:
                case 6:
                    soundOn = !soundOn;
                    if (!soundOn) {
                        stopSound();
                    }
                    syncProgress(true);
                    return;
                case 7:
                case 8:
                    hintsOn = !hintsOn;
                    syncProgress(true);
                    return;
                default:
                    return;
            }
        }
    }

    private static void runMenuScreen(Graphics graphics) {
        screenTick++;
        if (screenTick == 1) {
            if (menuState == 0) {
                playSound(7);
            }
            System.gc();
            frameGraphics.setClip(0, 0, 176, 208);
            frameGraphics.setColor(-16777216);
            frameGraphics.fillRect(0, 0, 176, 208);
            if (hud[1] != null) {
                hud[1].paletteIndex = 1;
                for (int i = 0; i < 8; i++) {
                    hud[1].drawFrame(frameGraphics, i, 0, i * 26, 20);
                }
            }
        }
        graphics.drawImage(frameBuffer, 0, 0, 20);
        graphics.setColor(-16711936);
        graphics.setFont(mediumFont);
        switch (menuState) {
            case 0:
                drawMenu(graphics, mainMenuItems, 130);
                drawSoftkeys(graphics, "EXIT", "SELECT", true);
                if ((pressedKeys & 32) != 0) {
                    screen = -1;
                    return;
                } else if ((pressedKeys & 8257) != 0) {
                    switch (mainMenuItems[cursor]) {
                        case 0:
                            missionNumber = 1;
                            clearCheckpoint();
                            menuState = 2;
                            break;
                        case 1:
                            screen = 3;
                            break;
                        case 2:
                            menuState = 1;
                            break;
                        case 3:
                            screen = 6;
                            break;
                        case 9:
                            pageIndex = 0;
                            returnScreen = screen;
                            screen = 13;
                            break;
                    }
                    cursor = 0;
                    screenTick = 0;
                    return;
                } else {
                    return;
                }
            case 1:
                drawMenu(graphics, optionsItems, 130);
                drawSoftkeys(graphics, "BACK", "SELECT", true);
                if ((pressedKeys & 32) != 0) {
                    cursor = 0;
                    menuState = 0;
                    return;
                } else if ((pressedKeys & 8257) != 0) {
                    switch (optionsItems[cursor]) {
                        case 14:
                            returnMenuState = 1;
                            menuState = 5;
                            returnScreen = 4;
                            screen = 4;
                            cursor = 0;
                            screenTick = 0;
                            return;
                        default:
                            return;
                    }
                } else {
                    return;
                }
            case 2:
                if (maxDifficulty != 0) {
                    graphics.setColor(0);
                    drawOutlinedText(graphics, "Choose", 88, 80, 17);
                    drawOutlinedText(graphics, "the difficulty", 88, 95, 17);
                    drawOutlinedText(graphics, "level:", 88, 110, 17);
                    graphics.setColor(16777215);
                    graphics.drawString("Choose", 88, 80, 17);
                    graphics.drawString("the difficulty", 88, 95, 17);
                    graphics.drawString("level:", 88, 110, 17);
                    drawMenu(graphics, difficultyItems, 150);
                    drawSoftkeys(graphics, "BACK", "SELECT", true);
                    if ((pressedKeys & 32) != 0) {
                        menuState = 0;
                        cursor = 0;
                        return;
                    }
                    if ((pressedKeys & 8257) != 0) {
                        menuState = 4;
                        selectedDifficulty = cursor;
                        cursor = 0;
                        selectedMission = maxMissions[selectedDifficulty];
                        return;
                    }
                    return;
                }
                menuState = 4;
                cursor = 0;
                selectedMission = maxMissions[selectedDifficulty];
            case 4:
                if (maxMissions[selectedDifficulty] <= 1) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 176, 208);
                    screenTick = 0;
                    screen = 3;
                    return;
                }
                int bandY = 123;
                drawMenuBand(graphics, bandY);
                String missionText = "Mission " + selectedMission;
                graphics.setColor(3158064);
                drawOutlinedText(graphics, missionText, 88, bandY, 17);
                int pulse = (tickCount % 16) - 8;
                if (pulse < 0) {
                    pulse = -pulse;
                }
                graphics.setColor(((pulse + 7) >> 1) + 8 << 12);
                graphics.drawString(missionText, 88, bandY, 17);
                int[] leftArrowX = {78, 98, 88};
                int[] leftArrowY = {bandY - 15, bandY - 15, (bandY - 15) - 10};
                directGraphics.fillPolygon(leftArrowX, 0, leftArrowY, 0, 3, -1);
                directGraphics.drawPolygon(leftArrowX, 0, leftArrowY, 0, 3, -16777216);
                int[] rightArrowX = {78, 98, 88};
                int[] rightArrowY = {bandY + 28, bandY + 28, (bandY + 28) + 10};
                directGraphics.fillPolygon(rightArrowX, 0, rightArrowY, 0, 3, -1);
                directGraphics.drawPolygon(rightArrowX, 0, rightArrowY, 0, 3, -16777216);
                drawSoftkeys(graphics, "BACK", "SELECT", true);
                if ((pressedKeys & 1026) != 0) {
                    selectedMission++;
                    if (selectedMission > maxMissions[selectedDifficulty]) {
                        selectedMission = 1;
                    }
                    return;
                } else if ((pressedKeys & 65540) != 0) {
                    selectedMission--;
                    if (selectedMission < 1) {
                        selectedMission = maxMissions[selectedDifficulty];
                        return;
                    }
                    return;
                } else if ((pressedKeys & 32) != 0) {
                    cursor = 0;
                    screenTick = 0;
                    if (maxDifficulty == 0) {
                        menuState = 0;
                        return;
                    } else {
                        menuState = 2;
                        return;
                    }
                } else if ((pressedKeys & 8257) != 0) {
                    missionNumber = selectedMission;
                    screenTick = 0;
                    screen = 3;
                    return;
                } else {
                    return;
                }
            case 5:
                graphics.setColor(0);
                drawOutlinedText(graphics, "Choose your phone:", 88, 65, 17);
                graphics.setColor(16777215);
                graphics.drawString("Choose your phone:", 88, 65, 17);
                drawMenu(graphics, phoneItems, 130);
                if (phoneModel == 0) {
                    drawSoftkeys(graphics, "EXIT", "SELECT", true);
                } else {
                    drawSoftkeys(graphics, "BACK", "SELECT", true);
                }
                if ((pressedKeys & 32) != 0) {
                    if (phoneModel == 0) {
                        screen = -1;
                        return;
                    }
                    screen = returnScreen;
                    menuState = returnMenuState;
                    cursor = 0;
                    screenTick = 0;
                    return;
                } else if ((pressedKeys & 8257) != 0) {
                    phoneModel = cursor + 1;
                    screen = returnScreen;
                    menuState = returnMenuState;
                    cursor = 0;
                    screenTick = 0;
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    private static void runBriefing(Graphics graphics) {
        if ((pressedKeys & 8257) != 0) {
            briefingPage++;
        }
        if (briefingPage >= briefingPages.length) {
            for (int i = 0; i < briefingPages.length; i++) {
                messages[briefingStart + i] = null;
            }
            System.gc();
            transitionTimer = 6;
            screen = 0;
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        graphics.setFont(smallFont);
        graphics.setColor(-16711936);
        graphics.drawString("Mission " + missionNumber, 88, 92, 17);
        graphics.setColor(7864183);
        graphics.drawString(messages[briefingStart + briefingPage], 88, 108, 17);
        if (briefingPage == briefingPages.length - 1) {
            drawSoftkeys(graphics, null, "START", false);
        } else {
            drawSoftkeys(graphics, null, "NEXT", false);
        }
    }

    static final void showText(int id) {
        if (!hintsOn) {
            return;
        }
        screen = 18;
        showingHint = true;
        if (phoneModel == 1) {
            switch (missionNumber) {
                case 1:
                    id += 3;
                    break;
                case 2:
                    id += 2;
                    break;
                case 3:
                    id++;
                    break;
                case 4:
                    id += 4;
                    break;
                case 5:
                    id += 4;
                    break;
                case 6:
                    id++;
                    break;
            }
        }
        hintMessage = id;
        textState = 1;
        textScroll = 0;
        int lineCount = 1;
        for (int i = 0; i < messages[hintMessage].length(); i++) {
            if (messages[hintMessage].charAt(i) == '\n') {
                lineCount++;
            }
        }
        textHeight = ((lineCount * 7) - 2) + 10;
    }

    private static void runHintPopup(Graphics graphics) {
        if (pressedKeys != 0 && textScroll > (3 * textHeight) / 4) {
            textState = 0;
        }
        if (textState == 0) {
            if (textScroll >= 6) {
                textScroll -= 6;
            } else {
                showingHint = false;
                transitionTimer = 6;
                screen = 0;
            }
        } else if (textState == 1) {
            textScroll += 6;
            if (textScroll > textHeight) {
                textState = 2;
                textScroll = textHeight;
            }
        }
        renderFrame(graphics);
        drawHud(graphics);
        graphics.setColor(-12294588);
        graphics.fillRect(0, 104 - (textScroll / 2), 176, textScroll);
        graphics.setColor(-15650031);
        graphics.drawLine(0, (104 - (textScroll / 2)) - 1, 176, (104 - (textScroll / 2)) - 1);
        graphics.drawLine(0, 104 - (textScroll / 2) + textScroll, 176, 104 - (textScroll / 2) + textScroll);
        textColor = -1045;
        graphics.setClip(0, 104 - (textScroll / 2), 176, textScroll);
        drawText(graphics, messages[hintMessage], 88, 105, 3);
        graphics.setClip(0, 0, 176, 208);
    }

    private static void runLoadingScreen(Graphics graphics) {
        screenTick++;
        if (screenTick == 1) {
            System.gc();
            if (loadingImage == null) {
                loadingImage = loadImage(0);
            }
        } else if (screenTick == 2) {
            cMIDlet.engine.loadAssets();
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        graphics.setFont(mediumFont);
        graphics.setColor(-16711936);
        graphics.drawString("Loading...", 88, 94, 17);
        if (hud != null && hud[1] != null) {
            hud[1].paletteIndex = 0;
            for (int i = 0; i < 8; i++) {
                hud[1].drawFrame(graphics, i, 0, i * 26, 20);
            }
        }
        if (loadingImage != null) {
            graphics.drawImage(loadingImage, 1, 196, 20);
        }
        graphics.setColor(0);
        graphics.fillRect(142, 198, 33, 9);
        int barWidth = 2 + ((loadProgress * 30) / 100);
        textColor = -3216;
        drawText(graphics, "LOADING", 143, 199, 20);
        graphics.setColor(-13404416);
        graphics.drawLine(143, 205, 173, 205);
        graphics.setClip(142, 198, barWidth, 10);
        textColor = -2064;
        drawText(graphics, "LOADING", 143, 199, 20);
        graphics.setColor(-8913152);
        graphics.drawLine(143, 205, 173, 205);
        System.gc();
    }

    private static void runMissionComplete(Graphics graphics) {
        screenTick++;
        if (screenTick == 1) {
            playSound(9);
            resetLevel();
            clearCheckpoint();
            System.gc();
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 208);
            Sprite sprite = hud[2];
            if (sprite != null) {
                sprite.paletteIndex = 0;
                for (int i = 0; i < 8; i++) {
                    sprite.drawFrame(graphics, i, 0, i * 26, 20);
                }
            }
            graphics.setFont(mediumFont);
            String completeText = missionNumber == 6 ? "CONGRATULATIONS" : "MISSION COMPLETE";
            graphics.setColor(-13619152);
            drawOutlinedText(graphics, completeText, 88, 182, 17);
            graphics.setColor(-1);
            graphics.drawString(completeText, 88, 182, 17);
            missionNumber++;
            goToMenu = false;
            newDifficulty = false;
            if (missionNumber > 6) {
                missionNumber = 1;
                if (selectedDifficulty == 1) {
                    goToMenu = true;
                } else {
                    if (selectedDifficulty == maxDifficulty) {
                        maxDifficulty++;
                        newDifficulty = true;
                    }
                    selectedDifficulty++;
                }
            }
            if (maxMissions[selectedDifficulty] < missionNumber && maxMissions[selectedDifficulty] < 6) {
                maxMissions[selectedDifficulty]++;
            }
            syncProgress(true);
            missionStartTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - missionStartTime >= 2000) {
            transitionTimer = 6;
            screenTick = 0;
            screen = 10;
        }
    }

    private static void drawMissionIntro(Graphics graphics) {
        screenTick++;
        if (screenTick != 1) {
            lastFrameTime = System.currentTimeMillis();
            for (int i = 0; i < 6; i++) {
                stats[i] = 0;
            }
            loadMission();
            loadMessages();
            runLevelScript();
            playSound(8);
            waitUntil(2000L);
            transitionTimer = 6;
            briefingPage = 0;
            screen = 9;
            return;
        }
        graphics.setColor(-16777216);
        graphics.fillRect(0, 0, 176, 208);
        drawText(graphics, "loading...", 5, 5, 20);
        graphics.setFont(smallFont);
        graphics.setColor(-16711936);
        graphics.drawString("Mission " + missionNumber, 88, 104, 33);
        graphics.setColor(43520);
        int lineY = 114;
        if (selectedDifficulty > 0) {
            graphics.drawString("DO NOT TRIGGER ANY ALARM!", 88, lineY, 17);
            lineY += 15;
        }
        if (missionNumber == 4) {
            graphics.drawString("NO WEAPON AVAILABLE!", 88, lineY, 17);
            lineY += 15;
        }
        loadingImage = null;
        System.gc();
    }

    private static void drawDivider(Graphics graphics, int y) {
        graphics.setColor(-12566464);
        graphics.drawLine(0, y, 176, y);
        int chase = ((screenTick % 32) * 8) - 80;
        for (int i = 0; i < 10; i++) {
            int c = 64 + (i << 4);
            graphics.setColor(c, c, c);
            graphics.drawLine(chase + (i * 4), y, chase + 80 - (i * 4), y);
        }
    }

    private static void runRewardScreen(Graphics graphics) {
        screenTick++;
        graphics.setColor(-16777216);
        graphics.fillRect(0, 0, 176, 208);
        graphics.setFont(smallFont);
        graphics.setColor(-1);
        graphics.drawString("Reward", 10, 10, 20);
        drawDivider(graphics, 30);
        drawDivider(graphics, 178);
        graphics.setFont(mediumFont);
        graphics.setColor(-16711936);
        graphics.drawString("New difficulty", 88, 79, 17);
        graphics.drawString("level", 88, 99, 17);
        graphics.drawString("available!", 88, 119, 17);
        drawSoftkeys(graphics, null, "CONTINUE", false);
        if ((pressedKeys & 8257) != 0) {
            screenTick = 0;
            screen = 3;
        }
    }

    private static void drawDebriefing(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        screenTick++;
        if (screenTick == 1) {
            frameGraphics.setClip(0, 0, 176, 208);
            frameGraphics.setColor(-16777216);
            frameGraphics.fillRect(0, 0, 176, 208);
        }
        graphics.drawImage(frameBuffer, 0, 0, 20);
        drawDivider(graphics, 30);
        drawDivider(graphics, 178);
        graphics.setFont(mediumFont);
        graphics.setColor(-1);
        graphics.drawString("Debriefing", 10, 10, 20);
        graphics.setColor(-16711936);
        graphics.drawString("GUARDS STUNNED:", 10, 50, 20);
        graphics.drawString("BULLETS FIRED:", 10, 70, 20);
        graphics.drawString("GUARDS KILLED:", 10, 90, 20);
        graphics.drawString("ALARMS:", 10, 110, 20);
        graphics.drawString("AGENTS LOST:", 10, 130, 20);
        graphics.drawString("TIME:", 10, 150, 20);
        graphics.setColor(7864183);
        graphics.drawString("" + stats[2], 166, 50, 24);
        graphics.drawString("" + stats[0], 166, 70, 24);
        graphics.drawString("" + stats[1], 166, 90, 24);
        graphics.drawString("" + stats[3], 166, 110, 24);
        graphics.drawString("" + stats[4], 166, 130, 24);
        int totalSeconds = stats[5] / 1000;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        graphics.drawString(" " + (minutes / 10) % 10 + minutes % 10 + ":" + (seconds / 10) % 10 + seconds % 10, 166, 150, 24);
        drawSoftkeys(graphics, null, "NEXT", false);
        if ((pressedKeys & 8257) != 0) {
            screenTick = 0;
            if (goToMenu) {
                goToMenu = false;
                screen = 4;
                menuState = 0;
            } else if (newDifficulty) {
                newDifficulty = false;
                screen = 17;
                transitionTimer = 6;
            } else {
                screen = 3;
            }
        }
    }

    private static void runPauseMenu(Graphics graphics) {
        screenTick++;
        if ((pressedKeys & 8257) != 0) {
            switch (pauseMenuItems[cursor]) {
                case 4:
                    screen = -1;
                    screenTick = 0;
                    return;
                case 9:
                    pageIndex = 0;
                    screen = 13;
                    returnScreen = 5;
                    screenTick = 0;
                    dirtyFlags = -1;
                    return;
                case 12:
                    transitionTimer = 10;
                    keyState = 0;
                    heldKeys = 0;
                    pressedKeys = 0;
                    screen = 0;
                    cursor = 0;
                    screenTick = 0;
                    dirtyFlags = -1;
                    return;
                case 13:
                    screen = 4;
                    menuState = 0;
                    cursor = maxDifficulty == 0 && maxMissions[0] <= 1 ? 0 : 1;
                    screenTick = 0;
                    dirtyFlags = -1;
                    return;
                case 14:
                    menuState = 5;
                    returnScreen = 5;
                    screen = 4;
                    cursor = 0;
                    screenTick = 0;
                    dirtyFlags = -1;
                    return;
            }
        }
        if (screenTick == 1) {
            frameValid = false;
        }
        paused = true;
        renderFrame(graphics);
        drawHud(graphics);
        paused = false;
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(4351042);
        graphics.fillRect(0, 197, 176, 10);
        graphics.setColor(1257491);
        graphics.drawLine(0, 196, 176, 196);
        graphics.drawLine(0, 207, 176, 207);
        int panelHeight = 112;
        fillQuad(directGraphics, 14, 107 - (panelHeight / 2), 162, 107 + (panelHeight / 2), -1065912457);
        directGraphics.setARGBColor(-1056964609);
        graphics.drawRect(13, 107 - (panelHeight / 2), 149, panelHeight);
        graphics.setClip(14, 107 - (panelHeight / 2), 148, panelHeight);
        drawMenu(graphics, pauseMenuItems, 108);
        graphics.setClip(0, 0, 176, 208);
        drawText(graphics, "Mission " + missionNumber + " / " + labels[10 + selectedDifficulty], 10, 199, 20);
        textColor = -1;
        drawText(graphics, "SELECT", 166, 199, 24);
    }

    private static void runCredits(Graphics graphics) {
        screenTick++;
        if ((pressedKeys & 8289) != 0) {
            screenTick = 0;
            screen = 4;
            menuState = 0;
        }
        int scrollY = screenTick % 900;
        if (scrollY > 900) {
            scrollY = 900;
        }
        if (screenTick == 1) {
            frameGraphics.setClip(0, 0, 176, 208);
            frameGraphics.setColor(-16777216);
            frameGraphics.fillRect(0, 0, 176, 208);
        } else {
            frameGraphics.setClip(0, 0, 176, 208);
            if (scrollY < 900) {
                frameGraphics.drawImage(frameBuffer, 0, -1, 20);
            }
            frameGraphics.setColor(-16777216);
            frameGraphics.drawLine(0, 207, 176, 207);
        }
        int lineY = 208 - scrollY;
        int topLimit = screenTick == 1 ? -10 : 198;
        for (int i = 0; i < creditLines.length; i++) {
            if (creditLines[i].charAt(0) == '*') {
                lineY += 48;
            } else if (creditLines[i].charAt(0) == '-') {
                lineY += 4;
            } else {
                lineY += 8;
                if (lineY <= 208 && lineY >= topLimit) {
                    String line = creditLines[i];
                    if (i == 2) {
                        line += versionName;
                    }
                    textColor = -2064;
                    drawText(frameGraphics, line, 88, lineY, 17);
                }
            }
        }
        graphics.drawImage(frameBuffer, 0, 0, 20);
        drawSoftkeys(graphics, null, "BACK", false);
    }

    private static void runControls(Graphics graphics) {
        screenTick++;
        String[][] pages;
        if (phoneModel == 1) {
            pages = helpPagesPad;
        } else if (phoneModel == 5) {
            pages = helpPagesKeys;
        } else {
            pages = helpPages;
        }
        if ((pressedKeys & 8257) != 0) {
            screenTick = 0;
            screen = returnScreen;
        } else if ((pressedKeys & 4104) != 0) {
            pageIndex--;
            if (pageIndex < 0) {
                pageIndex = 0;
            }
            screenTick = 1;
        } else if ((pressedKeys & 16400) != 0) {
            pageIndex++;
            if (pageIndex >= pages.length) {
                pageIndex = pages.length - 1;
            }
            screenTick = 1;
        }
        if (screenTick != 1) {
            graphics.drawImage(frameBuffer, 0, 0, 20);
            graphics.setFont(smallFont);
            graphics.setColor(16777215);
            graphics.drawString(pages[pageIndex][0], 10, 7, 20);
            graphics.setColor(65280);
            for (int i = 1; i < pages[pageIndex].length; i++) {
                graphics.drawString(pages[pageIndex][i], 10, 30 + (14 * i), 20);
            }
            drawDivider(graphics, 25);
            drawDivider(graphics, 183);
            int leftColor = pageIndex > 0 ? -16711936 : -16744704;
            int[] leftArrowX = {76, 76, 71};
            int[] leftArrowY = {201, 191, 196};
            directGraphics.fillPolygon(leftArrowX, 0, leftArrowY, 0, 3, leftColor);
            int rightColor = pageIndex < pages.length - 1 ? -16711936 : -16744704;
            int[] rightArrowX = {98, 98, 103};
            int[] rightArrowY = {201, 191, 196};
            directGraphics.fillPolygon(rightArrowX, 0, rightArrowY, 0, 3, rightColor);
            drawSoftkeys(graphics, null, "BACK", false);
            return;
        }
        frameGraphics.setClip(0, 0, 176, 208);
        frameGraphics.setColor(-16777216);
        frameGraphics.fillRect(0, 0, 176, 208);
        drawText(frameGraphics, (pageIndex + 1) + "/" + pages.length, 88, 201, 33);
    }

    private static void runSplash(Graphics graphics) {
        switch (screenTick) {
            case 0:
                splashImage = null;
                System.gc();
                splashImage = loadImage(1);
                graphics.setColor(-1);
                graphics.fillRect(0, 0, 176, 208);
                graphics.drawImage(splashImage, 88, 104, 3);
                break;
            case 16:
                splashImage = null;
                System.gc();
                loadData();
                splashImage = loadImage(2);
            case 31:
            case 46:
                graphics.setColor(-16777216);
                graphics.fillRect(0, 0, 176, 208);
                int pageNumber = screenTick <= 30 ? 0 : screenTick <= 45 ? 1 : 2;
                if (pageNumber > 0) {
                    graphics.drawImage(splashImage, 88, 40, 17);
                }
                int lineCount = aboutPages[pageNumber].length;
                graphics.setFont(smallFont);
                for (int i = 0; i < lineCount; i++) {
                    graphics.setColor(-16711936);
                    if ((pageNumber == 0 && i == 0) || (pageNumber == 2 && i == 6)) {
                        graphics.setColor(-949227);
                    }
                    graphics.drawString(aboutPages[pageNumber][i], 88, 105 - (((lineCount - 1) * 15) / 2) + (i * 15), 17);
                }
                break;
        }
        screenTick++;
        if (screenTick == 60) {
            splashImage = null;
            System.gc();
            screen = 1;
            screenTick = 0;
        }
    }

    private static void syncProgress(boolean save) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("SplinterCell2", true);
            RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
            if (save) {
                byte[] data = new byte[10];
                data[0] = (byte) missionNumber;
                data[1] = (byte) selectedDifficulty;
                data[2] = (byte) maxDifficulty;
                data[3] = (byte) maxMissions[0];
                data[4] = (byte) maxMissions[1];
                data[5] = (byte) maxMissions[2];
                data[6] = soundOn ? (byte) 1 : (byte) 0;
                data[7] = hintsOn ? (byte) 1 : (byte) 0;
                data[8] = (byte) phoneModel;
                if (enumeration.hasNextElement()) {
                    int id = enumeration.nextRecordId();
                    store.setRecord(id, data, 0, data.length);
                } else {
                    store.addRecord(data, 0, data.length);
                }
            } else if (enumeration.hasNextElement()) {
                int id2 = enumeration.nextRecordId();
                byte[] data2 = store.getRecord(id2);
                missionNumber = data2[0] & 255;
                selectedDifficulty = data2[1] & 255;
                maxDifficulty = data2[2] & 255;
                maxMissions[0] = data2[3] & 255;
                maxMissions[1] = data2[4] & 255;
                maxMissions[2] = data2[5] & 255;
                soundOn = data2[6] != 0;
                hintsOn = data2[7] != 0;
                phoneModel = data2[8] & 255;
                if (missionNumber >= 6) {
                    missionNumber = 6;
                }
                if (selectedDifficulty >= 2) {
                    selectedDifficulty = 2;
                }
                if (maxDifficulty >= 2) {
                    maxDifficulty = 2;
                }
                if (maxMissions[0] >= 6) {
                    maxMissions[0] = 6;
                }
                if (maxMissions[1] >= 6) {
                    maxMissions[1] = 6;
                }
                if (maxMissions[2] >= 6) {
                    maxMissions[2] = 6;
                }
                if (phoneModel > 6) {
                    phoneModel = 0;
                }
            }
            enumeration.destroy();
        } catch (Exception e) {
        }
        try {
            if (store != null) {
                store.closeRecordStore();
                store = null;
            }
        } catch (Exception e2) {
        }
        System.gc();
    }

    static final void registerObject(GameObject obj) {
        if (obj.layer == -1) {
            addEffect(obj);
        } else if (objectCount != 96) {
            objects[objectCount] = obj;
            objectCount++;
        }
    }

    // Removes the object and, recursively, every object whose parent it is.
    static final void unregisterObject(GameObject obj) {
        if (obj.layer == -1) {
            removeEffect(obj);
            return;
        }
        for (int i = 0; i < objectCount; i++) {
            if (objects[i] == obj) {
                objects[i] = null;
                for (int j = i + 1; j < objectCount; j++) {
                    objects[j - 1] = objects[j];
                }
                objectCount--;
                objects[objectCount] = null;
                i--;
            } else if (objects[i].parent == obj) {
                unregisterObject(objects[i]);
                i--;
            }
        }
        System.gc();
    }

    private static void addEffect(GameObject obj) {
        if (effectCount != 48) {
            effects[effectCount] = obj;
            effectCount++;
        }
    }

    private static final void removeEffect(GameObject obj) {
        for (int i = 0; i < effectCount; i++) {
            if (effects[i] == obj) {
                effects[i] = null;
                for (int j = i + 1; j < effectCount; j++) {
                    effects[j - 1] = effects[j];
                }
                effectCount--;
                effects[effectCount] = null;
                i--;
            }
        }
        System.gc();
    }

    private static void resetLevel() {
        missionFailed = false;
        failTimer = 0;
        vipKilled = false;
        vipKilledDelay = 0;
        dirtyFlags = -1;
        grenadeTimer = 0;
        grenadeThrown = false;
        for (int i = 0; i < 96; i++) {
            objects[i] = null;
        }
        objectCount = 0;
        for (int i = 0; i < 48; i++) {
            effects[i] = null;
        }
        effectCount = 0;
        frameValid = false;
        timerActive = false;
        gogglesOn = false;
        gogglesToggleTime = 0;
        freeCamX = 0;
        freeCamY = 0;
        System.gc();
    }

    private static void clearCheckpoint() {
        spawnX = -1;
        spawnY = -1;
        spawnFacingLeft = false;
        for (int i = 0; i < 16; i++) {
            liftPositions[i] = -1;
        }
        for (int i = 0; i < 16; i++) {
            doorFrames[i] = -1;
        }
        for (int i = 0; i < 16; i++) {
            switchCooldowns[i] = -1;
        }
    }

    private static void playMusic() {
    }

    private static void loadMission() {
        System.gc();
        byte[] chunk = readChunk(0 + missionNumber - 1, false);
        int p = 0;
        mapWidth = chunk[p++] & 255;
        mapHeight = chunk[p++] & 255;
        int mapSize = mapWidth * mapHeight;
        int uniqueCount = chunk[p++] & 255;
        tilePalette = new short[uniqueCount];
        for (int i = 0; i < uniqueCount; i++) {
            tilePalette[i] = (short) ((chunk[p++] & 255) + ((chunk[p++] & 255) << 8));
        }
        tileIndices = new byte[mapSize];
        System.arraycopy(chunk, p, tileIndices, 0, mapSize);
        chunk = null;
        System.gc();
        playMusic();
    }

    static final int getCellType(int tx, int ty) {
        if (tx < 0 || tx >= mapWidth || ty < 0 || ty >= mapHeight) {
            return -1;
        }
        short tileId = tilePalette[tileIndices[tx + (ty * mapWidth)] & 255];
        if (tileId < 0) {
            return 0;
        }
        return cellTypes[tileId];
    }

    static final int getCellTypeAtPixel(int px, int py) {
        return getCellType(px >> 3, py >> 3);
    }

    private static void loadMessages() {
        try {
            byte[] chunk = readChunk(12 + missionNumber - 1, false);
            String current = "";
            String[] candidate = new String[32];
            int rowIndex = 0;
            for (int i = 0; i < 32; i++) {
                candidate[i] = "";
            }
            for (int index = 0; index < chunk.length; index++) {
                char ch = (char) chunk[index];
                if (ch != '\n') {
                    if (ch == '\r') {
                        if (current.length() == 0) {
                            rowIndex++;
                        } else if (candidate[rowIndex].length() != 0) {
                            candidate[rowIndex] += "\n";
                        }
                        candidate[rowIndex] += current;
                        current = "";
                    } else {
                        current += ch;
                    }
                }
            }
            messages = new String[rowIndex];
            for (int index = 0; index < rowIndex; index++) {
                messages[index] = candidate[index];
            }
            chunk = null;
            for (int i = 0; i < 32; i++) {
                candidate[i] = null;
            }
            candidate = null;
            current = null;
            System.gc();
        } catch (Exception e) {
        }
    }

    // Each record: value count, then 16-bit values (type, x, y, up to 13 arguments).
    static final void runLevelScript() {
        transitionTimer = 6;
        resetLevel();
        int cursor = 0;
        int[] values = new int[16];
        int[] args = new int[13];
        byte[] script = readChunk(6 + missionNumber - 1, false);
        levelLoaded = false;
        while (true) {
            int index;
            if (cursor < script.length) {
                for (index = 0; index < 16; index++) {
                    values[index] = 0;
                }
                index = script[cursor] & 255;
                cursor++;
                for (int i = 0; i < index; i++) {
                    values[i] = (short) ((script[cursor] & 255) + ((script[cursor + 1] & 255) << 8));
                    cursor += 2;
                }
                index = values[0];
                int x = values[1] / 2;
                int y = values[2] / 2;
                for (int i = 0; i < 13; i++) {
                    args[i] = values[3 + i];
                }
                switch (index) {
                    case 0:
                        levelLoaded = true;
                        if (spawnX == -1 && spawnY == -1) {
                            spawnX = x << 8;
                            spawnY = y << 8;
                            spawnFacingLeft = args[0] != 0;
                        } else {
                            stats[2] = 0;
                            stats[1] = 0;
                        }
                        registerObject(agent);
                        agent.initAt(spawnX, spawnY, spawnFacingLeft);
                        break;
                    case 1:
                        new GameObject(458754, 1, camera, x, y, args);
                        break;
                    case 2:
                        new GameObject(458755, 1, camera, x, y, args);
                        break;
                    case 3:
                        new GameObject(458756, 1, camera, x, y, args);
                        break;
                    case 4:
                        new GameObject(10, -1, camera, x, y, args);
                        break;
                    case 6:
                        new GameObject(7, 12, camera, x, y, args);
                        break;
                    case 7:
                        new GameObject(11, 11, camera, x, y, args);
                        break;
                    case 8:
                        new GameObject(196613, 2, camera, x, y, args);
                        break;
                    case 10:
                        new GameObject(15, -1, camera, x, y, args);
                        break;
                    case 13:
                        new GameObject(15, -2, camera, x, y, args);
                        break;
                    case 20:
                        new GameObject(131078, 15, camera, x, y, args);
                        break;
                    case 21:
                        new GameObject(9, 14, camera, x, y, args);
                        break;
                    case 50:
                        new GameObject(8, 13, camera, x, y, args);
                        break;
                    case 60:
                        new GameObject(14, 16, camera, x, y, args);
                        break;
                    case 70:
                        new GameObject(18, -1, camera, x, y, args);
                        break;
                    case 100:
                        briefingStart = args[0] - 1;
                        index = 0;
                        while (true) {
                            if (args[1 + index] == 0) {
                                briefingPages = new byte[index];
                                for (int i = 0; i < index; i++) {
                                    briefingPages[i] = (byte) args[1 + i];
                                }
                                break;
                            } else {
                                index++;
                            }
                        }
                        break;
                    case 1000:
                        new GameObject(13, -1, camera, x, y, args);
                        break;
                    default:
                        break;
                }
            } else {
                values = null;
                args = null;
                script = null;
                System.gc();
                playSound(8);
                return;
            }
        }
    }

    static final void saveCheckpoint(int x, int y, boolean facingLeft) {
        spawnX = x << 8;
        spawnY = y << 8;
        spawnFacingLeft = facingLeft;
        int liftIndex = 0;
        int doorIndex = 0;
        int switchIndex = 0;
        for (int i = 0; i < objectCount; i++) {
            GameObject obj = objects[i];
            if (obj.kind == 11) {
                liftPositions[(liftIndex * 2) + 0] = (short) obj.lookupKey;
                liftPositions[(liftIndex * 2) + 1] = (short) (obj.y >> 8);
                liftIndex++;
            } else if (obj.kind == 131078) {
                doorFrames[(doorIndex * 2) + 0] = (short) obj.lookupKey;
                doorFrames[(doorIndex * 2) + 1] = (short) obj.frameIndex;
                doorIndex++;
            } else if (obj.kind == 10) {
                switchCooldowns[(switchIndex * 2) + 0] = (short) obj.lookupKey;
                switchCooldowns[(switchIndex * 2) + 1] = (short) obj.params[4];
                switchIndex++;
            }
        }
    }

    static final void triggerEvent(int id) {
        if (id < 400) {
            for (int i = 0; i < objectCount; i++) {
                if (objects[i].lookupKey == id) {
                    objects[i].activate();
                }
            }
        } else if (id == 400) {
            GameObject.markAlert();
        } else if (id == 500) {
            screen = 16;
            screenTick = 0;
        }
    }

    private static void updateGameObjects() {
        for (int i = 0; i < objectCount; i++) {
            objects[i].updateBounds();
        }
        for (int i = 0; i < objectCount; i++) {
            if ((objects[i].flags & 0x20000000) != 0 || objects[i].onScreen(1)) {
                objects[i].update();
            }
        }
    }

    private static void drawTile(int index, int x, int y) {
        if (index < 0 || index > mapWidth * mapHeight) {
            return;
        }
        short tileId = tilePalette[tileIndices[index] & 255];
        if (tileId >= 0) {
            hud[0].drawFrame(frameGraphics, tileId, x, y, 0);
        }
    }

    // Redraws the whole tile buffer around the camera.
    private static void drawTiles(Graphics graphics) {
        int camTx = -(camera.x >> 7);
        int camTy = -(camera.y >> 7);
        tileOffsetX = camTx % 16;
        tileOffsetY = camTy % 16;
        tileColStart = camTx / 16;
        tileRowStart = camTy / 16;
        frameGraphics.setClip(0, 0, 192, 192);
        int row = tileRowStart;
        int rowY = 0;
        for (; row < mapHeight && rowY < 192; row++, rowY += 16) {
            int rowBase = row * mapWidth;
            int col = tileColStart;
            int colX = 0;
            for (; col < mapWidth && colX < 192; col++, colX += 16) {
                drawTile(col + rowBase, colX, rowY);
            }
        }
        camera.x -= (0 - tileOffsetX) << 7;
        camera.y -= (20 - tileOffsetY) << 7;
        frameGraphics.setClip(0, 0, 192, 192);
        for (int i = 0; i < effectCount; i++) {
            effects[i].draw(frameGraphics);
        }
        camera.x += (0 - tileOffsetX) << 7;
        camera.y += (20 - tileOffsetY) << 7;
        graphics.setClip(0, 20, 176, 176);
        graphics.drawImage(frameBuffer, 0 - tileOffsetX, 20 - tileOffsetY, 20);
        lastCameraX = camTx;
        lastCameraY = camTy;
        frameValid = true;
    }

    // Shifts the tile buffer and draws only the newly exposed column or row.
    private static void scrollMap(Graphics graphics) {
        int camTx = -(camera.x >> 7);
        int camTy = -(camera.y >> 7);
        int dx = camTx - lastCameraX;
        int dy = camTy - lastCameraY;
        if (lastGogglesOn != gogglesOn) {
            lastGogglesOn = gogglesOn;
            frameValid = false;
        }
        if (frameValid && dx < 16 && dx > -16 && dy < 16 && dy > -16) {
            int destX = 0;
            boolean scrolledX = false;
            boolean scrolledY = false;
            if (dx != 0) {
                if (dx < 0) {
                    if (tileOffsetX + dx < 0) {
                        if (tileColStart >= 1) {
                            tileColStart--;
                            tileOffsetX += 16 + dx;
                            scrolledX = true;
                            destX = 16;
                        }
                    } else {
                        tileOffsetX += dx;
                    }
                } else if (tileOffsetX + dx >= 16) {
                    if (tileColStart < mapWidth - 1) {
                        tileColStart++;
                        tileOffsetX += dx - 16;
                        scrolledX = true;
                        destX = -16;
                    }
                } else {
                    tileOffsetX += dx;
                }
            }
            if (dy != 0) {
                if (dy < 0) {
                    if (tileOffsetY + dy < 0) {
                        if (tileRowStart >= 1) {
                            tileRowStart--;
                            tileOffsetY += 16 + dy;
                            scrolledY = true;
                        }
                    } else {
                        tileOffsetY += dy;
                    }
                } else if (tileOffsetY + dy >= 16) {
                    if (tileRowStart < mapHeight - 1) {
                        tileRowStart++;
                        tileOffsetY += dy - 16;
                        scrolledY = true;
                    }
                } else {
                    tileOffsetY += dy;
                }
            }
            if (scrolledY || scrolledX) {
                if (scrolledY) {
                    if (dy > 0) {
                        for (int y = 0; y < 176; y += 16) {
                            frameGraphics.setClip(0, y, 192, 16);
                            frameGraphics.drawImage(frameBuffer, destX, -16, 20);
                        }
                    } else {
                        for (int y = 0; y < 176; y += 16) {
                            frameGraphics.setClip(0, 176 - y, 192, 16);
                            frameGraphics.drawImage(frameBuffer, destX, 16, 20);
                        }
                    }
                } else if (dx > 0) {
                    for (int x = 0; x < 176; x += 16) {
                        frameGraphics.setClip(x, 0, 16, 192);
                        frameGraphics.drawImage(frameBuffer, -16, 0, 20);
                    }
                } else {
                    for (int x = 0; x < 176; x += 16) {
                        frameGraphics.setClip(176 - x, 0, 16, 192);
                        frameGraphics.drawImage(frameBuffer, 16, 0, 20);
                    }
                }
            }
            camera.x -= (0 - tileOffsetX) << 7;
            camera.y -= (20 - tileOffsetY) << 7;
            if (scrolledX) {
                if (dx < 0) {
                    frameGraphics.setClip(0, 0, 16, 192);
                    for (int i = 0; i < 1; i++) {
                        int col = tileColStart + i;
                        int colX = i * 16;
                        int row = tileRowStart;
                        int rowY = 0;
                        for (; rowY < 192 && row < mapHeight; row++, rowY += 16) {
                            drawTile(col + (row * mapWidth), colX, rowY);
                        }
                    }
                    frameGraphics.setClip(0, 0, 16, 192);
                    for (int i = 0; i < effectCount; i++) {
                        effects[i].draw(frameGraphics);
                    }
                } else if (tileColStart + 11 <= mapWidth - 1) {
                    frameGraphics.setClip(176, 0, 16, 192);
                    for (int i = 0; i < 1; i++) {
                        int col = tileColStart + i + 11;
                        int colX = 176 + (i * 16);
                        int row = tileRowStart;
                        int rowY = 0;
                        for (; rowY < 192 && row < mapHeight; row++, rowY += 16) {
                            drawTile(col + (row * mapWidth), colX, rowY);
                        }
                    }
                    frameGraphics.setClip(176, 0, 16, 192);
                    for (int i = 0; i < effectCount; i++) {
                        effects[i].draw(frameGraphics);
                    }
                }
            }
            if (scrolledY) {
                if (dy < 0) {
                    frameGraphics.setClip(0, 0, 192, 16);
                    for (int i = 0; i < 1; i++) {
                        int rowBase = (tileRowStart + i) * mapWidth;
                        int rowY = i * 16;
                        int col = tileColStart;
                        int colX = 0;
                        for (; colX < 192 && col < mapWidth; col++, colX += 16) {
                            drawTile(col + rowBase, colX, rowY);
                        }
                    }
                    frameGraphics.setClip(0, 0, 192, 16);
                    for (int i = 0; i < effectCount; i++) {
                        effects[i].draw(frameGraphics);
                    }
                } else if (tileRowStart + 11 <= mapHeight - 1) {
                    frameGraphics.setClip(0, 176, 192, 16);
                    for (int i = 0; i < 1; i++) {
                        int rowBase = (tileRowStart + i + 11) * mapWidth;
                        int rowY = 176 + (i * 16);
                        int col = tileColStart;
                        int colX = 0;
                        for (; colX < 192 && col < mapWidth; col++, colX += 16) {
                            drawTile(col + rowBase, colX, rowY);
                        }
                    }
                    frameGraphics.setClip(0, 176, 192, 16);
                    for (int i = 0; i < effectCount; i++) {
                        effects[i].draw(frameGraphics);
                    }
                }
            }
            camera.x += (0 - tileOffsetX) << 7;
            camera.y += (20 - tileOffsetY) << 7;
            if (graphics != frameGraphics) {
                if (aiming) {
                    graphics.setClip((((aimX >> 8) + (camera.x >> 8)) << 1) + 0 - 48, (((aimY >> 8) + (camera.y >> 8)) << 1) + 20 - 48, 96, 96);
                } else {
                    graphics.setClip(0, 20, 176, 176);
                }
                graphics.drawImage(frameBuffer, 0 - tileOffsetX, 20 - tileOffsetY, 20);
            }
            lastCameraX = camTx;
            lastCameraY = camTy;
            return;
        }
        drawTiles(graphics);
    }

    static final void updateGoggles() {
        if ((heldKeys & 262144) != 0 && tickCount - gogglesToggleTime > 6) {
            gogglesOn = !gogglesOn;
            if (gogglesOn) {
                freeCamX = camera.x;
                freeCamY = camera.y;
            }
            gogglesToggleTime = tickCount;
            playMusic();
        }
        if (gogglesOn) {
            if ((pressedKeys & 4104) != 0) {
                freeCamX += 1024;
            }
            if ((pressedKeys & 16400) != 0) {
                freeCamX -= 1024;
            }
            if ((pressedKeys & 1026) != 0) {
                freeCamY += 1024;
            }
            if ((pressedKeys & 65540) != 0) {
                freeCamY -= 1024;
            }
            int[] bounds = agent.getBounds();
            int minX = 0;
            int maxX = 0;
            int minY = 6144 - bounds[3];
            int maxY = 16384 - bounds[1];
            if ((agent.flags & 0x1000000) == 0) {
                minX = -2048 - bounds[2];
                maxX = 12288 - bounds[0];
            } else {
                minX = 10240 - bounds[2];
                maxX = 24576 - bounds[0];
            }
            if (freeCamX < minX) {
                freeCamX = minX;
            }
            if (freeCamX > maxX) {
                freeCamX = maxX;
            }
            if (freeCamY < minY) {
                freeCamY = minY;
            }
            if (freeCamY > maxY) {
                freeCamY = maxY;
            }
            heldKeys = 0;
            pressedKeys = 0;
        }
    }

    private static void renderFrame(Graphics graphics) {
        int minX = -(((mapWidth * 16) - 176) << 7);
        int minY = -(((mapHeight * 16) - 176) << 7);
        int cameraScrollX = camera.x;
        int cameraScrollY = camera.y;
        if (aiming) {
            camera.x = -aimX + 11264;
            camera.y = -aimY + 11264;
        } else if (gogglesOn) {
            if (freeCamX > 0) {
                freeCamX = 0;
            }
            if (freeCamX < minX) {
                freeCamX = minX;
            }
            if (freeCamY > 0) {
                freeCamY = 0;
            }
            if (freeCamY < minY) {
                freeCamY = minY;
            }
            camera.x = (3 * camera.x + 2 * freeCamX) / 5;
            camera.y = (3 * camera.y + 2 * freeCamY) / 5;
        } else {
            if (camTargetX > 0) {
                camTargetX = 0;
            }
            if (camTargetX < minX) {
                camTargetX = minX;
            }
            if (camTargetY > 0) {
                camTargetY = 0;
            }
            if (camTargetY < minY) {
                camTargetY = minY;
            }
            camera.x = (2 * camera.x + camTargetX) / 3;
            camera.y = (2 * camera.y + camTargetY) / 3;
        }
        camera.x &= -256;
        camera.y &= -256;
        int deltaTileX = (cameraScrollX >> 7) - (camera.x >> 7);
        int deltaTileY = (cameraScrollY >> 7) - (camera.y >> 7);
        if (deltaTileX >= 16 && deltaTileX < 96) {
            camera.x = cameraScrollX - 1792;
        }
        if (deltaTileX <= -16 && deltaTileX > -96) {
            camera.x = cameraScrollX + 1792;
        }
        if (deltaTileY >= 16 && deltaTileY < 96) {
            camera.y = cameraScrollY - 1792;
        }
        if (deltaTileY <= -16 && deltaTileY > -96) {
            camera.y = cameraScrollY + 1792;
        }
        if (camera.x > 0) {
            camera.x = 0;
        }
        if (camera.x < minX) {
            camera.x = minX;
        }
        if (camera.y > 0) {
            camera.y = 0;
        }
        if (camera.y < minY) {
            camera.y = minY;
        }
        scrollMap(graphics);
        graphics.setClip(0, 20, 176, 176);
        for (int layer = 0; layer <= 3; layer++) {
            for (int i = 0; i < objectCount; i++) {
                if (objects[i].layer == layer && objects[i].onScreen(0)) {
                    objects[i].draw(graphics);
                }
            }
        }
        for (int i = 0; i < objectCount; i++) {
            if (objects[i].onScreen(0)) {
                switch (objects[i].kind) {
                    case 9:
                        objects[i].drawCone(graphics);
                        break;
                }
            }
        }
        if (gogglesOn) {
            graphics.setColor(-65536);
            graphics.drawLine(2, 22, 11, 22);
            graphics.drawLine(2, 22, 2, 31);
            graphics.drawLine(173, 22, 164, 22);
            graphics.drawLine(173, 22, 173, 31);
            graphics.drawLine(2, 193, 11, 193);
            graphics.drawLine(2, 193, 2, 184);
            graphics.drawLine(173, 193, 164, 193);
            graphics.drawLine(173, 193, 173, 184);
        }
    }

    protected final void keyPressed(int keyCode) {
        if (transitionTimer > 0) {
            return;
        }
        keyState = mapKey(keyCode);
        if ((keyState & 4104) != 0) {
            long now = System.currentTimeMillis();
            if (lastTapDir == -1 && now - lastTapTime < 500) {
                lastTapDir = -2;
                lastTapTime = 0;
            } else {
                lastTapDir = -1;
                lastTapTime = now;
            }
        }
        if ((keyState & 16400) != 0) {
            long now = System.currentTimeMillis();
            if (lastTapDir == 1 && now - lastTapTime < 500) {
                lastTapDir = 2;
                lastTapTime = 0;
            } else {
                lastTapDir = 1;
                lastTapTime = now;
            }
        }
    }

    protected final void keyRepeated(int keyCode) {
        if (transitionTimer > 0) {
            return;
        }
        keyState = mapKey(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        if ((heldKeys & mapKey(keyCode)) != 0) {
            keyState &= ~mapKey(keyCode);
        } else {
            releasedAccum |= mapKey(keyCode);
        }
    }

    private static int mapKey(int code) {
        if (phoneModel == 1) {
            switch (code) {
                case -11:
                    return 256;
                case -10:
                    return 128;
                case -7:
                    return 64;
                case -6:
                    return 32;
                case -5:
                    return 1;
                case -4:
                    return 16;
                case -3:
                    return 8;
                case -2:
                    return 4;
                case -1:
                    return 2;
                case KEY_POUND:
                    return 262144;
                case KEY_STAR:
                    return 262144;
                case KEY_NUM0:
                    return 8192;
                case KEY_NUM1:
                    return 8192;
                case KEY_NUM2:
                    return 32768;
                case KEY_NUM3:
                    return 32768;
                case KEY_NUM4:
                    return 32768;
                case KEY_NUM5:
                    return 32768;
                case KEY_NUM6:
                    return 32768;
                case KEY_NUM7:
                    return 32768;
                case KEY_NUM8:
                    return 32768;
                case KEY_NUM9:
                    return 32768;
                default:
                    return 0;
            }
        }
        switch (code) {
            case -11:
                return 256;
            case -10:
                return 128;
            case -7:
                return 64;
            case -6:
                return 32;
            case -5:
                return 1;
            case -4:
                return 16;
            case -3:
                return 8;
            case -2:
                return 4;
            case -1:
                return 2;
            case KEY_POUND:
                return 1048576;
            case KEY_STAR:
                return 524288;
            case KEY_NUM0:
                return 262144;
            case KEY_NUM1:
                return 512;
            case KEY_NUM2:
                return 1024;
            case KEY_NUM3:
                return 2048;
            case KEY_NUM4:
                return 4096;
            case KEY_NUM5:
                return 8192;
            case KEY_NUM6:
                return 16384;
            case KEY_NUM7:
                return 32768;
            case KEY_NUM8:
                return 65536;
            case KEY_NUM9:
                return 131072;
            default:
                return 0;
        }
    }

    public final void restoreDisplay() {
        if (paused) {
            paused = false;
            Display.getDisplay(cMIDlet.instance).setCurrent(this);
        }
        repaint();
    }

    public final void suspendDisplay() {
        paused = true;
    }

    protected final void hideNotify() {
        dirtyFlags = -1;
        if (screen == 0) {
            cursor = 0;
            screenTick = 0;
            screen = 5;
        }
        if (screen == 13) {
            screenTick = 0;
        }
    }

    protected final void showNotify() {
    }

    private static void waitUntil(long time) {
        while (System.currentTimeMillis() - lastFrameTime < time) {
            Thread.yield();
        }
    }

    public final void run() {
        screen = 8;
        tickCount = 0;
        while (screen != -1) {
            Thread.yield();
            if (transitionTimer > 0) {
                transitionTimer--;
            }
            long now = System.currentTimeMillis();
            if (timerActive) {
                int delta = (int) (now - lastFrameTime);
                stats[5] += delta;
                timerActive = false;
            }
            lastFrameTime = now;
            if (!paused) {
                repaint();
                serviceRepaints();
            }
            if (screen == 8) {
                waitUntil(150);
            } else {
                waitUntil(50);
            }
            tickCount++;
        }
        syncProgress(true);
        cMIDlet.instance.destroyApp(true);
    }

    protected final void paint(Graphics graphics) {
        pressedKeys = (~heldKeys) & keyState;
        releasedKeys = heldKeys & (~keyState);
        heldKeys = keyState;
        if (paused) {
            return;
        }
        DeviceControl.stopVibra();
        DeviceControl.setLights(0, 100);
        currentGraphics = graphics;
        directGraphics = DirectUtils.getDirectGraphics(graphics);
        graphics.setClip(0, 0, 176, 208);
        switch (screen) {
            case 0:
                runGameplay(graphics);
                break;
            case 1:
                runLoadingScreen(graphics);
                break;
            case 3:
                drawMissionIntro(graphics);
                break;
            case 4:
                runMenuScreen(graphics);
                break;
            case 5:
                runPauseMenu(graphics);
                break;
            case 6:
                runCredits(graphics);
                break;
            case 8:
                runSplash(graphics);
                break;
            case 9:
                runBriefing(graphics);
                break;
            case 10:
                drawDebriefing(graphics);
                break;
            case 13:
                runControls(graphics);
                break;
            case 16:
                runMissionComplete(graphics);
                break;
            case 17:
                runRewardScreen(graphics);
                break;
            case 18:
                runHintPopup(graphics);
                break;
        }
        if (releasedAccum != 0) {
            keyState = 0;
        }
        releasedAccum = 0;
    }

    // Draws text with the bitmap font; control codes 1-3 switch the colour.
    private static void drawText(Graphics graphics, String text, int x, int y, int anchor) {
        y--;
        int maxWidth = 0;
        int height = 7;
        if ((anchor & 43) != 0) {
            int lineWidth = 0;
            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                if (ch == ' ') {
                    lineWidth += 3;
                } else if (ch == '\n') {
                    if (lineWidth > maxWidth) {
                        maxWidth = lineWidth;
                    }
                    lineWidth = 0;
                    height += 7;
                } else if (ch >= ' ') {
                    lineWidth += glyphWidths[ch - 32] + 1;
                }
            }
            if (lineWidth > maxWidth) {
                maxWidth = lineWidth;
            }
        }
        if ((anchor & 8) != 0) {
            x -= maxWidth - 1;
        } else if ((anchor & 1) != 0) {
            x -= maxWidth / 2;
        }
        if ((anchor & 32) != 0) {
            y -= height;
        } else if ((anchor & 2) != 0) {
            y -= height / 2;
        }
        int penX = x;
        int penY = y;
        short savedColor = textColor;
        for (int i = 0; i < text.length(); i++) {
            int ch = text.charAt(i);
            if (ch == 32) {
                penX += 3;
            } else if (ch == 10) {
                penX = x;
                penY += 7;
            } else if (ch < 32) {
                switch (ch) {
                    case 1:
                        textColor = -1;
                        break;
                    case 2:
                        textColor = -144;
                        break;
                    case 3:
                        textColor = -2064;
                        break;
                }
            } else {
                ch -= 32;
                byte glyphWidth = glyphWidths[ch];
                if (glyphWidth != 0) {
                    byte glyphHeight = glyphHeights[ch];
                    if (glyphHeight != 0) {
                        int glyphOffset = ch * 8;
                        int pixelIndex = 0;
                        for (int row = 0; row < glyphHeight; row++) {
                            byte glyphRow = glyphBitmaps[glyphOffset + row];
                            int mask = 1;
                            for (int col = 0; col < glyphWidth; col++) {
                                glyphRowBuffer[pixelIndex++] = (glyphRow & mask) != 0 ? textColor : (short) 0;
                                mask <<= 1;
                            }
                        }
                        DirectUtils.getDirectGraphics(graphics).drawPixels(glyphRowBuffer, true, 0, glyphWidth, penX, penY, glyphWidth, glyphHeight, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
                        penX += glyphWidth + 1;
                    }
                }
            }
        }
        textColor = savedColor;
    }

    private static final void loadSounds() {
        try {
            sounds = new Sound[26];
            for (int i = 0; i < 26; i++) {
                byte[] data = readChunk(i + 2, false);
                sounds[i] = new Sound(data, 1);
                sounds[i].setGain(255);
            }
        } catch (Exception ex) {
        }
        currentSound = -1;
        System.gc();
    }

    static final void playSound(int id) {
        stopSound();
        if (!soundOn) {
            return;
        }
        if (phoneModel == 5) {
            id += 13;
        }
        try {
            sounds[id].play(1);
            currentSound = id;
        } catch (Exception ex) {
        }
    }

    private static final void stopSound() {
        if (currentSound >= 0 && sounds[currentSound].getState() == 0) {
            sounds[currentSound].stop();
            currentSound = -1;
        }
        DeviceControl.stopVibra();
    }
}
