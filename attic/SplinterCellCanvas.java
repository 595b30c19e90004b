import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class SplinterCellCanvas extends FullCanvas implements Runnable {
    static Random random = new Random();
    static Font smallFont = Font.getFont(0, 1, 8);
    static Font boldFont = Font.getFont(0, 1, 0);
    static int stateTick = 0;
    static int loadProgress = 0;
    static int gameState = 8;
    static int returnState = 0;
    static int controlsPage;
    static boolean suspended = false;
    static boolean hintActive = false;
    static int cameraTargetX;
    static int cameraTargetY;
    static int cameraOffsetY;
    static Sprite[] sprites = new Sprite[5];
    static Image splashImage;
    static Image loadingImage;
    static Image visibilityImage;
    static Image scopeTopImage;
    static Image scopeBottomImage;
    static Actor camera;
    static Actor player;
    static int mission = 1;
    static int selectedMission;
    static int[] unlockedMissions = {1, 1, 1};
    static int[] stats;
    static int difficulty = 0;
    static int maxDifficulty = 0;
    static boolean gameFinished = false;
    static boolean difficultyUnlocked = false;
    static boolean missionFailed = false;
    static int failTimer = 0;
    static int phoneModel = 0;
    static int checkpointX = -1;
    static int checkpointY = -1;
    static boolean checkpointFacing = false;
    static short[] savedPositions;
    static short[] savedStates;
    static short[] savedItems;
    static String[] menuLabels = {"New Game", "Continue", "Options", "About", "Exit", "Sound is On", "Sound is Off",
            "Hints are On", "Hints are Off", "Controls", "Recruit", "Veteran", "Resume", "Main Menu", "Phone", "3650",
            "3660", "6600", "7650", "N-GAGE", "I don't know/Other"};
    static int[] mainMenuItems = {0, 1, 9, 2, 3};
    static int[] optionsMenuItems = {5, 7, 14};
    static int[] difficultyMenuItems = {10, 11};
    static int[] pauseMenuItems = {12, 9, 5, 7, 14, 13, 4};
    static int[] phoneMenuItems = {15, 16, 17, 18, 19, 20};
    static int returnMenu = 0;
    static int menuScreen = 0;
    static int menuSelection;
    static String appVersion;
    static String[][] splashTexts = {{"(c) 2003 Acme Mobile S.A.", "All Rights Reserved", "Acme Mobile and Acme Mobile logo",
            "are registered trademarks", "of Acme Mobile S.A.", "under license by", "Vertex Interactive"},
            {"", "", "", "Splinter Cell is a trademark", "of Vertex Interactive", "in the US and/or",
            "other countries."},
            {"", "", "", "also available on", "PC CD ROM and on your", "Next-Gen Console", "www.vertex.example"}};
    static String[][] controlsDefault = {{"ACROBATICS (1)", "To walk right press", "   joystick right or 6.", "",
            "To walk left press", "   joystick left or 4.", "", "To run press", "   direction twice quickly."},
            {"ACROBATICS (2)", "To jump press", "   joystick up or 2.", "", "To crouch press", "   joystick down or 8.",
            "", "To suspend press", "   joystick down or 8 twice."},
            {"ACTIONS", "To shoot, to stun a guard", "   or to activate a computer", "   press",
            "   joystick button or 5.", "", "To change your weapon", "   press 7 or 9."},
            {"STEALTH", "To hide on a dark niche", "   press joystick up or 2.", "", "To activate the thermoptic",
            "   goggles press 0."},
            {"IN GAME", "To open the pause menu", "   press the left or right", "   menu keys."}};
    static String[][] controls3650 = {{"ACROBATICS (1)", "To walk right press", "   pad right", "",
            "To walk left press ", "   pad left", "", "To run press", "   direction twice quickly"},
            {"ACROBATICS (2)", "To jump press", "   pad up", "", "To crouch press", "   pad down", "",
            "To suspend press", "   pad down twice"},
            {"ACTIONS", "To shoot, to stun a guard", "   or to activate a computer", "   press 1 or 0.", "",
            "To change your weapon", "   press 2-9."},
            {"STEALTH", "To hide on a dark niche", "   press pad up.", "", "To activate the thermoptic",
            "   goggles press * or #."},
            {"IN GAME", "To open the pause menu", "   press the left or right", "   menu keys."}};
    static String[][] controlsNGage = {{"ACROBATICS (1)", "To walk right press", "   pad right or 6.", "",
            "To walk left press", "   pad left or 4.", "", "To run press", "   direction twice quickly."},
            {"ACROBATICS (2)", "To jump press", "   pad up or 2.", "", "To crouch press", "   pad down or 8.", "",
            "To suspend press", "   pad down or 8 twice."},
            {"ACTIONS", "To shoot, to stun a guard", "\tor to activate a computer", "   press pad center or 5.", "",
            "To change your weapon", "   press 7 or 9."},
            {"STEALTH", "To hide on a dark niche", "   press pad up or 2.", "", "To activate the thermoptic",
            "   goggles press 0."},
            {"IN GAME", "To open the pause menu", "   press the left or right", "   menu keys."}};
    static String[] aboutLines = {"\u0001Splinter Cell", "Extended Ops", "\u0001v", "*", "\u0002(c) ACME MOBILE 2003", "*",
            "\u0001Info and support:", "-", "\u0002WWW.ACMEMOBILE.EXAMPLE", "\u0002SUPPORT@ACMEMOBILE.EXAMPLE", "*",
            "\u0001Producer:", "-", "Claire Dumont", "*", "\u0001Game Design:", "-", "Victor Lang", "*",
            "\u0001Programming:", "-", "Adrian Petrescu", "*", "\u0001Graphics:", "-", "Marius Dobre", "Elena Radu",
            "*", "\u0001Sound:", "-", "Julien Marchand", "*", "\u0001Quality Assurance:", "-", "Paul Tremblay",
            "Mark Fortin", "Louis Gagnon", "Eric Roy", "Simon Cote", "Hugo Pelletier",
            "Andrei Popa", "Henri Bouchard", "Marc Lavoie", "Sophie Girard", "Thomas Belanger", "*",
            "SplinterCell TM", "is licensed to", "\u0001Vertex Interactive", "All Rights Reserved", "*",
            " . . . . . "};
    static String[] hudMessages = {"PRESS FIRE", "RETINAL SCANNER", "ACTIVATED!", "ALARM! SCANNER LOCKED!",
            "FULL HEALTH", "FULL PISTOL AMMO", "FULL GRENADES", "FULL SNIPER RIFLE AMMO", "NO AMMO", "OFFICER NEEDED!"};
    static int messageId = 0;
    static int messageTimer = 0;
    static int aimTimer = 0;
    static boolean shotFired = false;
    static int flashTimer = 0;
    static String packPath;
    static int packCount;
    static int[] packOffsets;
    static byte[][] packData;
    static int[] packSizes = {3240, 2050, 70521, 71083, 62123, 18917};
    static int[] rangeStarts = {0, 240, 603, 1923, 2987, 3098};
    static int[] rangeLengths = {240, 363, 1320, 1064, 111, 111};
    static byte[] spriteTints = {1, 1, 2, 4, 1, 1, 1, 2, 2, 2, 2, 3, 1, 2, 2, 3, 3, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
            3, 3, 3, 3, 3, 3, 3, 3};
    static int hudDirty = -1;
    static int shownHealth = -1;
    static int shownAlarm = -1;
    static int shownWeapon = -1;
    static int shownAmmo = -1;
    static int shownVisibility = 3;
    static boolean sniperMode = false;
    static int scopeStartX;
    static int scopeEndX;
    static int scopeTargetX;
    static int scopeX;
    static int scopeY;
    static boolean scopeOnTarget;
    static int menuBlink = 0;
    static Image briefingImage = null;
    static int briefingPage = 0;
    static int briefingStart = 0;
    static byte[] briefingHints = null;
    static boolean hintsEnabled = true;
    static int hintIndex = -1;
    static int hintPhase;
    static int hintHeight;
    static int hintTargetHeight;
    static Actor[] objects;
    static int objectCount;
    static Actor[] backgroundObjects;
    static int backgroundCount;
    static byte[] tileTypes = null;
    static Image bufferImage = null;
    static Graphics bufferGraphics = null;
    static Image backBufferImage = null;
    static Graphics backBufferGraphics = null;
    static Graphics mapGraphics = null;
    static boolean mapValid = false;
    static int lastScrollX = -352;
    static int lastScrollY = -416;
    static int tileOffsetX;
    static int tileOffsetY;
    static int tileColumn;
    static int tileRow;
    static int mapWidth = 0;
    static int mapHeight = 0;
    static short[] tileFrames = null;
    static byte[] mapTiles = null;
    static String[] texts = null;
    static boolean hasStartPoint = false;
    static boolean lastFreeLook = false;
    static boolean frontBufferActive = false;
    static boolean freeLook = false;
    static int freeLookToggleTick = 0;
    static int freeLookX = 0;
    static int freeLookY = 0;
    static int heldKeys = 0;
    static int pressedKeys = 0;
    static int releasedKeys = 0;
    static int currentKeys = 0;
    static int pendingRelease = 0;
    static int inputDelay = 0;
    static int runDirection = 0;
    static long lastTapTime = 0L;
    static int tick;
    static long lastTime;
    static long stateStartTime;
    static boolean timerRunning;
    static Graphics screenGraphics;
    static DirectGraphics directGraphics;
    static byte[] fontBits = new byte[768];
    static byte[] fontWidths = new byte[96];
    static byte[] fontHeights = new byte[96];
    static short[] glyphPixels = new short[64];
    static short fontColor = -1;
    static Sound[] sounds;
    static int currentSound = -1;
    static boolean soundEnabled = true;

    SplinterCellCanvas() {
        Display.getDisplay(cMIDlet.instance).setCurrent(this);
        new Thread(this).start();
    }

    // Pack layout: entry count (16 bit), one 32 bit offset per entry, then the entry data.
    private static boolean openPack(String path, boolean preload, int size) {
        closePack();
        packPath = path;
        try {
            System.gc();
            InputStream stream = "a".getClass().getResourceAsStream(path);
            System.gc();
            int offset = 0;
            byte[] data = new byte[size];
            for (int index = 0; index < size; index++) {
                data[index] = (byte) stream.read();
            }
            stream.close();
            stream = null;
            packCount = data[offset++] & 0xff;
            packCount += (data[offset++] & 0xff) << 8;
            packOffsets = new int[packCount];
            for (int entry = 0; entry < packCount; entry++) {
                packOffsets[entry] = data[offset++] & 0xff;
                packOffsets[entry] += (data[offset++] & 0xff) << 8;
                packOffsets[entry] += (data[offset++] & 0xff) << 16;
                packOffsets[entry] += (data[offset++] & 0xff) << 24;
            }
            if (preload) {
                packData = new byte[packCount][];
                for (int entry = 0; entry < packCount - 1; entry++) {
                    int length = packOffsets[entry + 1] - packOffsets[entry];
                    if (length > 0) {
                        packData[entry] = new byte[length];
                        System.arraycopy(data, offset, packData[entry], 0, length);
                        offset += length;
                    }
                }
            }
            data = null;
            System.gc();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void closePack() {
        packPath = null;
        packOffsets = null;
        for (int entry = 0; entry < packCount; entry++) {
            packData[entry] = null;
        }
        packData = null;
        packCount = 0;
        System.gc();
    }

    private static byte[] getPackEntry(int index, boolean copy) {
        if (index >= 0 && index < packCount - 1) {
            int length = packOffsets[index + 1] - packOffsets[index];
            if (length == 0) {
                return null;
            }
            if (packData != null) {
                if (copy) {
                    byte[] result = new byte[length];
                    System.arraycopy(packData, index, result, 0, length);
                    return result;
                }
                return packData[index];
            }
            byte[] result = null;
            try {
                DataInputStream stream = new DataInputStream(random.getClass().getResourceAsStream(packPath));
                stream.skipBytes(2 + 4 * packCount + packOffsets[index]);
                result = new byte[length];
                stream.readFully(result);
                stream.close();
                stream = null;
            } catch (Exception e) {}
            System.gc();
            return result;
        }
        return null;
    }

    private static final Image loadImage(int index) {
        byte[] data = getPackEntry(index, false);
        Image image = null;
        try {
            image = Image.createImage(data, 0, data.length);
        } catch (Exception e) {}
        return image;
    }

    // Builds a recoloured copy of a 4444 palette; a negative mode keeps the palette, 0 gives none.
    private static final short[] tintPalette(int mode, short[] palette) {
        if (mode < 0) {
            return palette;
        }
        if (mode == 0) {
            return null;
        }
        short[] tinted = new short[palette.length];
        switch (mode) {
            case 1:
                for (int index = 0; index < palette.length; index++) {
                    tinted[index] = (short) ((palette[index] | 0xf30) & 0xfff0);
                }
                break;
            case 2:
                for (int index = 0; index < palette.length; index++) {
                    tinted[index] = (short) ((palette[index] | 0x3f) & 0xf0ff);
                }
                break;
            case 3:
                for (int index = 0; index < palette.length; index++) {
                    tinted[index] = (short) ((palette[index] | 0) & 0xf0f0);
                }
                break;
            case 4:
                for (int index = 0; index < palette.length; index++) {
                    int alpha = palette[index] & 0xf000;
                    int red = (palette[index] & 0xf00) >> 8;
                    int green = (palette[index] & 0xf0) >> 4;
                    int gray = (red + (palette[index] & 0xf) + green) / 3 & 0xf;
                    tinted[index] = (short) (gray << 8 | gray << 4 | gray | alpha);
                }
                break;
            default:
                break;
        }
        return tinted;
    }

    private static void loadFontAndSounds() {
        try {
            openPack("/d", true, packSizes[1]);
            byte[] data = getPackEntry(0, false);
            System.arraycopy(data, 0, fontBits, 0, 768);
            System.arraycopy(data, 768, fontWidths, 0, 96);
            System.arraycopy(data, 864, fontHeights, 0, 96);
            data = null;
            System.gc();
            tileTypes = getPackEntry(1, false);
            System.gc();
            loadSounds();
            closePack();
        } catch (Exception e) {}
    }

    private void loadResources() {
        syncSettings(false);
        appVersion = cMIDlet.instance.getAppProperty("MIDlet-Version");
        Actor.alarmTimer = 0;
        Sprite.counters[0] = 0;
        System.gc();
        Sprite.map = new Sprite[38];
        for (int index = 0; index < 38; index++) {
            Sprite.map[index] = new Sprite();
        }
        System.gc();
        loadProgress = 10;
        repaint();
        serviceRepaints();
        try {
            openPack("/s0", true, packSizes[2]);
            for (int index = 0; index < 5; index++) {
                byte[] data = getPackEntry(index, false);
                sprites[index] = new Sprite();
                sprites[index].load(data, 0);
                data = null;
                System.gc();
            }
            Sprite sprite = sprites[0];
            sprite.palettes[sprite.paletteCount] = tintPalette(3, sprite.palettes[0]);
            sprite.paletteCount++;
            Sprite sprite1 = sprites[1];
            sprite1.palettes[sprite1.paletteCount] = tintPalette(4, sprite1.palettes[0]);
            sprite1.paletteCount++;
        } catch (Exception e) {}
        loadProgress = 15;
        repaint();
        serviceRepaints();
        try {
            openPack("/s1", true, packSizes[3]);
            for (int index = 0; index < 1; index++) {
                byte[] data = getPackEntry(index, false);
                Sprite.map[0 + index].load(data, 0);
                data = null;
                System.gc();
            }
        } catch (Exception e) {}
        loadProgress = 20;
        repaint();
        serviceRepaints();
        try {
            openPack("/s2", true, packSizes[4]);
            for (int index = 0; index < 37; index++) {
                byte[] data = getPackEntry(index, false);
                Sprite.map[1 + index].load(data, 0);
                data = null;
                System.gc();
            }
        } catch (Exception e) {}
        loadProgress = 40;
        repaint();
        serviceRepaints();
        for (int index = 0; index < 38; index++) {
            Sprite sprite = Sprite.map[index];
            sprite.palettes[sprite.paletteCount] = tintPalette(spriteTints[index], sprite.palettes[0]);
            sprite.paletteCount++;
        }
        System.gc();
        loadProgress = 50;
        repaint();
        serviceRepaints();
        openPack("/l", true, packSizes[5]);
        loadProgress = 85;
        repaint();
        serviceRepaints();
        bufferImage = Image.createImage(192, 208);
        bufferGraphics = bufferImage.getGraphics();
        backBufferImage = Image.createImage(192, 208);
        backBufferGraphics = backBufferImage.getGraphics();
        System.gc();
        loadProgress = 90;
        repaint();
        serviceRepaints();
        savedPositions = new short[16];
        savedStates = new short[16];
        savedItems = new short[16];
        objects = new Actor[96];
        backgroundObjects = new Actor[48];
        camera = new Actor();
        player = new Actor(1, 0, camera, 0, 0, null);
        stats = new int[6];
        resetCheckpoint();
        loadProgress = 100;
        repaint();
        serviceRepaints();
        lastTime = System.currentTimeMillis();
        System.gc();
        waitUntil(1000L);
        if (phoneModel == 0) {
            returnState = 4;
            returnMenu = 0;
            menuScreen = 5;
            menuSelection = 0;
        } else {
            menuScreen = 0;
            menuSelection = maxDifficulty == 0 && unlockedMissions[0] <= 1 ? 0 : 1;
        }
        pressedKeys = 0;
        inputDelay = 6;
        stateTick = 0;
        gameState = 4;
    }

    private static void fillRectARGB(DirectGraphics graphics, int x1, int y1, int x2, int y2, int argb) {
        graphics.fillPolygon(new int[]{x1, x2, x2, x1}, 0, new int[]{y1, y1, y2, y2}, 0, 4, argb);
    }

    private static void paintGame(Graphics graphics) {
        if ((pressedKeys & 0x40) != 0) {
            menuSelection = 0;
            stateTick = 0;
            gameState = 5;
            return;
        }
        updateObjects();
        int[] bounds = player.getBounds();
        cameraTargetX = -player.x + ((player.flags & 0x1000000) == 0 ? 8192 : 14336);
        cameraTargetY = -(bounds[1] + bounds[3]) / 2 + 11264 - cameraOffsetY;
        if ((aimTimer > 0 || shotFired) && flashTimer <= 0) {
            if ((player.flags & 0x1000000) == 0) {
                cameraTargetX -= 4096;
            } else {
                cameraTargetX += 4096;
            }
        }
        paintWorld(graphics);
        paintHud(graphics);
        for (int index = 0; index < objectCount; index++) {
            if ((objects[index].flags & 0x20000000) != 0 || objects[index].isVisible(1)) {
                objects[index].lateUpdate();
            }
        }
        if (flashTimer > 0) {
            flashTimer--;
            int alpha = flashTimer * 255 / 30;
            fillRectARGB(directGraphics, 0, 20, 176, 196, alpha << 24 | 0xffffff);
        }
        if (aimTimer > 0) {
            aimTimer--;
            graphics.setColor(-16777216);
            graphics.fillRect(58, 32, 60, 4);
            graphics.setColor(-1);
            graphics.fillRect(59, 33, aimTimer * 60 / 30 - 2, 3);
            graphics.setColor(-16746752);
            graphics.drawRect(58, 32, 60, 4);
            if (!shotFired && (player.animation == 41 || player.animation == 42)) {
                if ((heldKeys & 0x2001) == 0 && player.animationMode <= 1) {
                    player.animationMode = 2;
                    player.animationFrame = 0;
                }
                if (player.getAction() != 255) {
                    shotFired = true;
                }
                if (aimTimer == 0) {
                    shotFired = true;
                    player.setAction(0);
                }
                if (shotFired) {
                    int facingLeft = (player.flags & 0x1000000) != 0 ? 1 : 0;
                    int spawnX;
                    int spawnY;
                    int speedX;
                    int speedY;
                    if ((player.stateFlags & 1) != 0) {
                        spawnX = player.x >> 8;
                        spawnY = (player.y >> 8) - 2;
                        speedX = facingLeft != 0 ? -1024 : 1024;
                        speedY = 0;
                    } else {
                        spawnX = player.x >> 8;
                        spawnY = (player.y >> 8) - 16;
                        speedX = facingLeft != 0 ? -768 : 768;
                        speedY = -1536;
                    }
                    int[] params = {facingLeft != 0 ? 1 : 0, speedX, speedY};
                    new Actor(17, 6, camera, spawnX, spawnY, params);
                    stats[0]++;
                }
            }
        }
        if (Actor.alarmTimer > 0) {
            Actor.alarmTimer--;
            if (difficulty > 0) {
                if (Actor.alarmTimer > 105) {
                    graphics.setColor(-16777216);
                    graphics.fillRect(0, 189, 176, 19);
                    graphics.setFont(boldFont);
                    graphics.setColor(-65536);
                    graphics.drawString("DETECTED!", 88, 193, 17);
                } else {
                    stats[4]++;
                    loadLevel();
                }
            }
        }
        if (player.state == 17 && !missionFailed) {
            missionFailed = true;
            failTimer = 100;
        }
        if (missionFailed) {
            graphics.setFont(boldFont);
            graphics.setColor(-16777216);
            graphics.fillRect(0, 189, 176, 19);
            graphics.setColor(-65536);
            graphics.drawString("MISSION FAILED", 88, 193, 17);
            failTimer--;
            if (failTimer <= 0) {
                stats[4]++;
                loadLevel();
            }
        }
    }

    private static void paintHud(Graphics graphics) {
        if (shownHealth != player.health) {
            shownHealth = player.health;
            hudDirty |= 2;
        }
        if (shownAlarm != Actor.alarmTimer) {
            shownAlarm = Actor.alarmTimer;
            hudDirty |= 0x10;
        }
        if (shownWeapon != player.inventory[4]) {
            shownWeapon = player.inventory[4];
            hudDirty |= 0xc;
        }
        int weaponIcon = -1;
        int ammo = -1;
        int maxAmmo = 0;
        int[] iconX = {106, 113, 95};
        if (shownWeapon == 1) {
            weaponIcon = 0;
            ammo = player.inventory[6];
            maxAmmo = 12;
        } else if (shownWeapon == 2) {
            weaponIcon = 1;
            ammo = player.inventory[7];
            maxAmmo = 4;
        } else if (shownWeapon == 4) {
            weaponIcon = 2;
            ammo = player.inventory[8];
            maxAmmo = 6;
        }
        if (shownAmmo != ammo) {
            shownAmmo = ammo;
            hudDirty |= 8;
        }
        int visibility = shownVisibility;
        if (player.state == 13) {
            if (tick % 2 == 0 && visibility > 0) {
                visibility--;
            }
        } else if (tick % 2 == 0 && visibility < 3) {
            visibility++;
        }
        if (shownVisibility != visibility) {
            shownVisibility = visibility;
            hudDirty |= 0x20;
        }
        hudDirty |= 0x10000;
        graphics.setClip(0, 0, 176, 208);
        graphics.clipRect(0, 0, 176, 208);
        if ((hudDirty & 1) != 0) {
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
        if ((hudDirty & 1) != 0) {
            fontColor = -3518;
            drawText(graphics, "HEALTH", 8, 5, 20);
            fontColor = -1045;
            drawText(graphics, "HEALTH", 7, 4, 20);
            graphics.setColor(3035950);
            graphics.drawRect(3, 13, 36, 3);
            graphics.drawLine(15, 14, 15, 15);
            graphics.drawLine(27, 14, 27, 15);
        }
        if ((hudDirty & 2) != 0) {
            if (player.health == 1) {
                graphics.setColor(16711680);
            } else if (player.health == 2) {
                graphics.setColor(16776960);
            } else if (player.health == 3) {
                graphics.setColor(65280);
            }
            for (int segment = 0; segment < player.health; segment++) {
                graphics.fillRect(4 + segment * 12, 14, 11, 2);
            }
            graphics.setColor(4351042);
            if ((hudDirty & 1) == 0) {
                for (int segment = player.health; segment < 3; segment++) {
                    graphics.fillRect(4 + segment * 12, 14, 11, 2);
                }
            }
        }
        if ((hudDirty & 1) != 0) {
            fontColor = -3518;
            drawText(graphics, "ALARM", 54, 5, 20);
            graphics.setColor(3035950);
            graphics.drawRect(47, 13, 36, 3);
        }
        if ((hudDirty & 0x10) != 0) {
            fontColor = -1045;
            drawText(graphics, "ALARM", 53, 4, 20);
            if ((hudDirty & 1) == 0) {
                graphics.setColor(4351042);
                graphics.fillRect(48, 14, 35, 2);
            }
            if (Actor.alarmTimer > 0) {
                if (Actor.alarmTimer % 6 < 3) {
                    fontColor = -256;
                    drawText(graphics, "ALARM", 53, 4, 20);
                }
                graphics.setColor(0xff0000 | 255 - Actor.alarmTimer * 255 / 120 << 8);
                graphics.fillRect(48, 14, Actor.alarmTimer * 34 / 120 + 1, 2);
            }
        }
        if ((hudDirty & 4) != 0) {
            if ((hudDirty & 1) == 0) {
                graphics.setColor(4351042);
                graphics.fillRect(89, 2, 61, 11);
            }
            if (weaponIcon >= 0) {
                sprites[4].drawFrame(graphics, weaponIcon, iconX[weaponIcon], 2, 0);
            }
        }
        if ((hudDirty & 8) != 0) {
            if ((hudDirty & 1) == 0) {
                graphics.setColor(4351042);
                graphics.fillRect(89, 13, 61, 4);
            }
            if (maxAmmo > 0) {
                graphics.setColor(3035950);
                graphics.fillRect(119 - maxAmmo * 3 / 2, 14, 3 * maxAmmo + 1, 2);
                graphics.setColor(16759296);
                for (int round = 0; round < ammo; round++) {
                    graphics.fillRect(119 - maxAmmo * 3 / 2 + 1 + round * 3, 13, 2, 4);
                }
                graphics.setColor(3035950);
                for (int round = ammo; round < maxAmmo; round++) {
                    graphics.fillRect(119 - maxAmmo * 3 / 2 + 1 + round * 3, 13, 2, 4);
                }
            }
        }
        if (player.inventory[4] == 4) {
            paintScope(graphics);
        }
        if ((hudDirty & 0x20) != 0) {
            graphics.setClip(0, 0, 176, 208);
            graphics.clipRect(156, 1, 20, 18);
            graphics.drawImage(visibilityImage, 156, 1 - visibility * 18, 0);
            graphics.setClip(0, 0, 176, 208);
            graphics.clipRect(0, 0, 176, 208);
        }
        if ((hudDirty & 0x10000) != 0) {
            if (messageId != 0) {
                int color = -16711936;
                switch (messageId) {
                    case 1:
                    case 2:
                    case 4:
                        color = tick % 8 < 4 ? -16711936 : -256;
                        break;
                    case 3:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        color = -1;
                        break;
                    case 9:
                    case 10:
                        color = -65536;
                        break;
                    default:
                        break;
                }
                graphics.setColor(-16777216);
                graphics.fillRect(0, 189, 176, 19);
                graphics.setFont(boldFont);
                graphics.setColor(color);
                graphics.drawString(hudMessages[messageId - 1], 88, 193, 17);
                if (messageTimer > 0) {
                    messageTimer--;
                } else {
                    messageId = 0;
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
                String time = "" + minutes / 10 % 10 + minutes % 10 + ":" + seconds / 10 % 10 + seconds % 10;
                fontColor = -3518;
                drawText(graphics, time, 11, 200, 20);
                drawText(graphics, "MENU", 167, 200, 24);
                fontColor = -1045;
                drawText(graphics, time, 10, 199, 20);
                fontColor = -1;
                drawText(graphics, "MENU", 166, 199, 24);
            }
        }
        hudDirty = 0;
    }

    static final void updateSniper() {
        if (player.inventory[4] == 4) {
            if (!sniperMode) {
                sniperMode = true;
                player.setAction(43);
                player.stateFlags &= ~1;
                if ((player.flags & 0x1000000) != 0) {
                    scopeStartX = player.x - 3072 & ~0xff;
                    scopeEndX = scopeStartX - 51200;
                    if (scopeEndX < 0) {
                        scopeEndX = 0;
                    }
                } else {
                    scopeStartX = player.x + 3072 & ~0xff;
                    scopeEndX = scopeStartX + 51200;
                    if (scopeEndX > (mapWidth << 11) - 256) {
                        scopeEndX = (mapWidth << 11) - 256;
                    }
                }
                scopeX = scopeStartX;
                scopeTargetX = scopeStartX;
                if ((player.stateFlags & 1) != 0) {
                    scopeY = player.y - 2816 & ~0xff;
                } else {
                    scopeY = player.y - 4352 & ~0xff;
                }
            }
            int previousX = scopeX;
            if ((heldKeys & 0x4010) != 0) {
                scopeTargetX += 1536;
            } else if ((heldKeys & 0x1008) != 0) {
                scopeTargetX -= 1536;
            } else {
                scopeTargetX = (scopeX + 2 * scopeTargetX) / 3;
            }
            if (scopeX != scopeTargetX) {
                scopeX = (2 * scopeX + scopeTargetX) / 3 & ~0xff;
            }
            int tile = getTile(scopeX >> 11, scopeY >> 11);
            if (tile == 8 || tile == 10 || tile == 12) {
                scopeX = previousX;
                scopeTargetX = previousX;
            }
            if ((player.flags & 0x1000000) != 0) {
                if (scopeX > scopeStartX) {
                    scopeX = scopeStartX;
                }
                if (scopeX < scopeEndX) {
                    scopeX = scopeEndX;
                }
            } else {
                if (scopeX < scopeStartX) {
                    scopeX = scopeStartX;
                }
                if (scopeX > scopeEndX) {
                    scopeX = scopeEndX;
                }
            }
            Actor target = null;
            scopeOnTarget = false;
            for (int index = 0; index < objectCount; index++) {
                Actor object = objects[index];
                if ((object.type & 0x10000) != 0 && object.isVisible(0)) {
                    int[] bounds = object.getBounds();
                    if (scopeY >= bounds[1] && scopeY <= bounds[3] && scopeX >= bounds[0] && scopeX <= bounds[2]) {
                        target = object;
                        scopeOnTarget = true;
                        break;
                    }
                }
            }
            int distance = Math.abs((scopeX >> 8) - (scopeStartX >> 8));
            if ((pressedKeys & 0x2001) != 0) {
                if (player.inventory[8] > 0) {
                    if (distance <= 190) {
                        player.inventory[8]--;
                        player.animation = 44;
                        player.animationMode = 0;
                        player.animationFrame = 0;
                        if (target != null) {
                            target.hit(100);
                        }
                        int[] params = {0, player.flags & 0x1000000 | 0x20000000, 0, 0};
                        new Actor(12, 5, camera, scopeX >> 8, scopeY >> 8, params);
                    }
                } else {
                    messageId = 9;
                    messageTimer = 10;
                }
            }
            return;
        }
        if (sniperMode) {
            sniperMode = false;
        }
    }

    private static void paintScope(Graphics graphics) {
        if (!sniperMode) {
            return;
        }
        graphics.setClip(0, 0, 176, 208);
        graphics.clipRect(0, 20, 176, 176);
        int viewX = (scopeX >> 8) + (camera.x >> 8);
        int viewY = (scopeY >> 8) + (camera.y >> 8);
        int centerX = (viewX << 1) + 0;
        int centerY = (viewY << 1) + 20;
        int distance = Math.abs((scopeX >> 8) - (scopeStartX >> 8));
        graphics.setColor(0);
        if (centerY - 48 > 20) {
            graphics.fillRect(0, 20, 176, centerY - 48 - 20);
        }
        if (centerY + 48 < 196) {
            graphics.fillRect(0, centerY + 48, 176, 148 - centerY);
        }
        if (centerX - 48 > 0) {
            graphics.fillRect(0, centerY - 48, centerX - 48 - 0, 96);
        }
        if (centerX + 48 < 176) {
            graphics.fillRect(centerX + 48, centerY - 48, 128 - centerX, 96);
        }
        sprites[3].drawFrame(graphics, 0, centerX - 48, centerY - 48, 0);
        sprites[3].drawFrame(graphics, 1, centerX, centerY - 48, 0);
        sprites[3].drawFrame(graphics, 2, centerX - 48, centerY, 0);
        sprites[3].drawFrame(graphics, 3, centerX, centerY, 0);
        if (scopeOnTarget) {
            sprites[3].drawFrame(graphics, tick % 4 < 2 ? 4 : 5, centerX, centerY, 0);
        }
        graphics.setColor(2271744);
        if (centerY - 40 > 22) {
            graphics.drawLine(centerX, 22, centerX, centerY - 40);
        }
        if (centerY + 40 < 194) {
            graphics.drawLine(centerX, centerY + 40 - 1, centerX, 194);
        }
        if (centerX - 48 > 0) {
            graphics.drawLine(0, centerY, centerX - 48, centerY);
        }
        if (centerX + 48 < 176) {
            graphics.drawLine(centerX + 48 - 1, centerY, 176, centerY);
        }
        graphics.drawImage(scopeTopImage, 8, 25, 0);
        graphics.drawImage(scopeBottomImage, 8, 185, 0);
        if (distance > 190) {
            graphics.setColor(16776960);
            graphics.fillRect(centerX - 46, centerY + 27, 91, 7);
            fontColor = -239;
            drawText(graphics, "TARGET OUT OF SIGHT", centerX, centerY + 28, 1);
        }
        graphics.setClip(0, 0, 176, 208);
        graphics.clipRect(0, 0, 176, 208);
    }

    private static void drawOutline(Graphics graphics, String text, int x, int y, int anchor) {
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.drawString(text, x, y - 1, anchor);
    }

    private static void paintSoftKeys(Graphics graphics, String left, String right, boolean outlined) {
        graphics.setFont(smallFont);
        if (outlined) {
            graphics.setColor(-13619152);
            if (left != null) {
                drawOutline(graphics, left, 5, 203, 36);
            }
            if (right != null) {
                drawOutline(graphics, right, 171, 203, 40);
            }
        }
        graphics.setColor(-1);
        if (left != null) {
            graphics.drawString(left, 5, 203, 36);
        }
        if (right != null) {
            graphics.drawString(right, 171, 203, 40);
        }
    }

    private static void paintSelectionBar(Graphics graphics, int y) {
        graphics.setColor(30464);
        graphics.drawLine(0, y + 3, 175, y + 3);
        graphics.drawLine(0, y + 5, 175, y + 5);
        graphics.drawLine(0, y + 7, 175, y + 7);
        graphics.drawLine(0, y + 9, 175, y + 9);
    }

    private static void paintMenu(Graphics graphics, int[] items, int centerY) {
        graphics.setFont(boldFont);
        int top = centerY - 15 * items.length / 2;
        paintSelectionBar(graphics, top + menuSelection * 15);
        for (int index = 0; index < items.length; index++) {
            int label = items[index];
            if (label == 5 && !soundEnabled) {
                label++;
            }
            if (label == 7 && !hintsEnabled) {
                label++;
            }
            int outlineColor;
            int color;
            if (index == menuSelection) {
                int pulse = menuBlink % 14 - 6 >> 1;
                if (pulse < 0) {
                    pulse = -pulse;
                }
                outlineColor = 3158064;
                color = pulse << 12 | 0xcf00;
            } else {
                outlineColor = 3158064;
                color = 16777215;
            }
            graphics.setColor(outlineColor);
            drawOutline(graphics, menuLabels[label], 88, top + index * 15, 17);
            graphics.setColor(color);
            graphics.drawString(menuLabels[label], 88, top + index * 15, 17);
        }
        menuBlink++;
        if ((pressedKeys & 0x402) != 0) {
            menuSelection--;
            if (menuSelection < 0) {
                menuSelection = items.length - 1;
            }
            menuBlink = 0;
        } else if ((pressedKeys & 0x10004) != 0) {
            menuSelection++;
            if (menuSelection >= items.length) {
                menuSelection = 0;
            }
            menuBlink = 0;
        } else if ((pressedKeys & 0x2041) != 0) {
            switch (items[menuSelection]) {
                case 5:
                case 6:
                    soundEnabled = !soundEnabled;
                    if (!soundEnabled) {
                        stopSound();
                    }
                    syncSettings(true);
                    break;
                case 7:
                case 8:
                    hintsEnabled = !hintsEnabled;
                    syncSettings(true);
                    break;
                default:
                    break;
            }
        }
    }

    private static void paintMainMenu(Graphics graphics) {
        stateTick++;
        if (stateTick == 1) {
            if (menuScreen == 0) {
                playSound(7);
            }
            System.gc();
            bufferGraphics.setClip(0, 0, 192, 208);
            bufferGraphics.clipRect(0, 0, 176, 208);
            bufferGraphics.setColor(-16777216);
            bufferGraphics.fillRect(0, 0, 176, 208);
            if (sprites[1] != null) {
                sprites[1].palette = 1;
                for (int row = 0; row < 8; row++) {
                    sprites[1].drawFrame(bufferGraphics, row, 0, row * 26, 20);
                }
            }
        }
        graphics.drawImage(bufferImage, 0, 0, 20);
        graphics.setColor(-16711936);
        graphics.setFont(boldFont);
        switch (menuScreen) {
            case 0:
                paintMenu(graphics, mainMenuItems, 130);
                paintSoftKeys(graphics, "EXIT", "SELECT", true);
                if ((pressedKeys & 0x20) != 0) {
                    gameState = -1;
                    break;
                }
                if ((pressedKeys & 0x2041) != 0) {
                    switch (mainMenuItems[menuSelection]) {
                        case 0:
                            mission = 1;
                            resetCheckpoint();
                            menuScreen = 2;
                            break;
                        case 1:
                            gameState = 3;
                            break;
                        case 2:
                            menuScreen = 1;
                            break;
                        case 3:
                            gameState = 6;
                            break;
                        case 9:
                            controlsPage = 0;
                            returnState = gameState;
                            gameState = 13;
                            break;
                        default:
                            break;
                    }
                    menuSelection = 0;
                    stateTick = 0;
                }
                break;
            case 1:
                paintMenu(graphics, optionsMenuItems, 130);
                paintSoftKeys(graphics, "BACK", "SELECT", true);
                if ((pressedKeys & 0x20) != 0) {
                    menuSelection = 0;
                    menuScreen = 0;
                    break;
                }
                if ((pressedKeys & 0x2041) != 0) {
                    switch (optionsMenuItems[menuSelection]) {
                        case 14:
                            returnMenu = 1;
                            menuScreen = 5;
                            returnState = 4;
                            gameState = 4;
                            menuSelection = 0;
                            stateTick = 0;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 2:
                if (maxDifficulty != 0) {
                    graphics.setColor(0);
                    drawOutline(graphics, "Choose", 88, 80, 17);
                    drawOutline(graphics, "the difficulty", 88, 95, 17);
                    drawOutline(graphics, "level:", 88, 110, 17);
                    graphics.setColor(16777215);
                    graphics.drawString("Choose", 88, 80, 17);
                    graphics.drawString("the difficulty", 88, 95, 17);
                    graphics.drawString("level:", 88, 110, 17);
                    paintMenu(graphics, difficultyMenuItems, 150);
                    paintSoftKeys(graphics, "BACK", "SELECT", true);
                    if ((pressedKeys & 0x20) != 0) {
                        menuScreen = 0;
                        menuSelection = 0;
                        break;
                    }
                    if ((pressedKeys & 0x2041) != 0) {
                        menuScreen = 4;
                        difficulty = menuSelection;
                        menuSelection = 0;
                        selectedMission = unlockedMissions[difficulty];
                    }
                    break;
                }
                menuScreen = 4;
                menuSelection = 0;
                selectedMission = unlockedMissions[difficulty];
                // only one difficulty is available, so go straight to mission selection
            case 4:
                if (unlockedMissions[difficulty] <= 1) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 176, 208);
                    stateTick = 0;
                    gameState = 3;
                } else {
                    int labelY = 123;
                    paintSelectionBar(graphics, labelY);
                    String label = "Mission " + selectedMission;
                    graphics.setColor(3158064);
                    drawOutline(graphics, label, 88, labelY, 17);
                    int pulse = tick % 16 - 8;
                    if (pulse < 0) {
                        pulse = -pulse;
                    }
                    pulse += 7;
                    graphics.setColor((pulse >> 1) + 8 << 12);
                    graphics.drawString(label, 88, labelY, 17);
                    int[] upX = {78, 98, 88};
                    int[] upY = {labelY - 15, labelY - 15, labelY - 15 - 10};
                    directGraphics.fillPolygon(upX, 0, upY, 0, 3, -1);
                    directGraphics.drawPolygon(upX, 0, upY, 0, 3, -16777216);
                    int[] downX = {78, 98, 88};
                    int[] downY = {labelY + 28, labelY + 28, labelY + 28 + 10};
                    directGraphics.fillPolygon(downX, 0, downY, 0, 3, -1);
                    directGraphics.drawPolygon(downX, 0, downY, 0, 3, -16777216);
                    paintSoftKeys(graphics, "BACK", "SELECT", true);
                    if ((pressedKeys & 0x402) != 0) {
                        selectedMission++;
                        if (selectedMission > unlockedMissions[difficulty]) {
                            selectedMission = 1;
                        }
                    } else if ((pressedKeys & 0x10004) != 0) {
                        selectedMission--;
                        if (selectedMission < 1) {
                            selectedMission = unlockedMissions[difficulty];
                        }
                    } else if ((pressedKeys & 0x20) != 0) {
                        menuSelection = 0;
                        stateTick = 0;
                        if (maxDifficulty == 0) {
                            menuScreen = 0;
                        } else {
                            menuScreen = 2;
                        }
                    } else if ((pressedKeys & 0x2041) != 0) {
                        mission = selectedMission;
                        stateTick = 0;
                        gameState = 3;
                    }
                }
                break;
            case 5:
                graphics.setColor(0);
                drawOutline(graphics, "Choose your phone:", 88, 65, 17);
                graphics.setColor(16777215);
                graphics.drawString("Choose your phone:", 88, 65, 17);
                paintMenu(graphics, phoneMenuItems, 130);
                if (phoneModel == 0) {
                    paintSoftKeys(graphics, "EXIT", "SELECT", true);
                } else {
                    paintSoftKeys(graphics, "BACK", "SELECT", true);
                }
                if ((pressedKeys & 0x20) != 0) {
                    if (phoneModel == 0) {
                        gameState = -1;
                        break;
                    }
                    gameState = returnState;
                    menuScreen = returnMenu;
                    menuSelection = 0;
                    stateTick = 0;
                    break;
                }
                if ((pressedKeys & 0x2041) != 0) {
                    phoneModel = menuSelection + 1;
                    gameState = returnState;
                    menuScreen = returnMenu;
                    menuSelection = 0;
                    stateTick = 0;
                }
                break;
            default:
                break;
        }
    }

    private static void paintBriefing(Graphics graphics) {
        if ((pressedKeys & 0x2041) != 0) {
            briefingPage++;
        }
        if (briefingPage >= briefingHints.length) {
            for (int index = 0; index < briefingHints.length; index++) {
                texts[briefingStart + index] = null;
            }
            briefingImage = null;
            System.gc();
            inputDelay = 6;
            gameState = 0;
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        graphics.setFont(smallFont);
        graphics.setColor(-16711936);
        graphics.drawString("Mission " + mission, 88, 92, 17);
        graphics.setColor(7864183);
        graphics.drawString(texts[briefingStart + briefingPage], 88, 108, 17);
        if (briefingPage == briefingHints.length - 1) {
            paintSoftKeys(graphics, null, "START", false);
        } else {
            paintSoftKeys(graphics, null, "NEXT", false);
        }
    }

    static final void showHint(int index) {
        if (!hintsEnabled) {
            return;
        }
        gameState = 18;
        hintActive = true;
        if (phoneModel == 1) {
            switch (mission) {
                case 1:
                    index += 3;
                    break;
                case 2:
                    index += 2;
                    break;
                case 3:
                    index++;
                    break;
                case 4:
                    index += 4;
                    break;
                case 5:
                    index += 4;
                    break;
                case 6:
                    index++;
                    break;
                default:
                    break;
            }
        }
        hintIndex = index;
        hintPhase = 1;
        hintHeight = 0;
        int lines = 1;
        for (int position = 0; position < texts[hintIndex].length(); position++) {
            if (texts[hintIndex].charAt(position) == '\n') {
                lines++;
            }
        }
        hintTargetHeight = lines * 7 - 2 + 10;
    }

    private static void paintHint(Graphics graphics) {
        if (pressedKeys != 0 && hintHeight > 3 * hintTargetHeight / 4) {
            hintPhase = 0;
        }
        if (hintPhase == 0) {
            if (hintHeight >= 6) {
                hintHeight -= 6;
            } else {
                hintActive = false;
                inputDelay = 6;
                gameState = 0;
            }
        } else if (hintPhase == 1) {
            hintHeight += 6;
            if (hintHeight > hintTargetHeight) {
                hintPhase = 2;
                hintHeight = hintTargetHeight;
            }
        }
        paintWorld(graphics);
        paintHud(graphics);
        graphics.setColor(-12294588);
        graphics.fillRect(0, 104 - hintHeight / 2, 176, hintHeight);
        graphics.setColor(-15650031);
        graphics.drawLine(0, 104 - hintHeight / 2 - 1, 176, 104 - hintHeight / 2 - 1);
        graphics.drawLine(0, 104 - hintHeight / 2 + hintHeight, 176, 104 - hintHeight / 2 + hintHeight);
        fontColor = -1045;
        graphics.setClip(0, 0, 176, 208);
        graphics.clipRect(0, 104 - hintHeight / 2, 176, hintHeight);
        drawText(graphics, texts[hintIndex], 88, 105, 3);
        graphics.setClip(0, 0, 176, 208);
        graphics.clipRect(0, 0, 176, 208);
    }

    private static void paintLoading(Graphics graphics) {
        stateTick++;
        if (stateTick == 1) {
            System.gc();
        } else if (stateTick == 2) {
            cMIDlet.canvas.loadResources();
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        graphics.setFont(boldFont);
        graphics.setColor(-16711936);
        graphics.drawString("Loading...", 88, 94, 17);
        if (sprites != null && sprites[1] != null) {
            sprites[1].palette = 0;
            for (int row = 0; row < 8; row++) {
                sprites[1].drawFrame(graphics, row, 0, row * 26, 20);
            }
        }
        if (loadingImage != null) {
            graphics.drawImage(loadingImage, 1, 196, 20);
        }
        graphics.setColor(0);
        graphics.fillRect(142, 198, 33, 9);
        int barWidth = 2 + loadProgress * 30 / 100;
        fontColor = -3216;
        drawText(graphics, "LOADING", 143, 199, 20);
        graphics.setColor(-13404416);
        graphics.drawLine(143, 205, 173, 205);
        graphics.setClip(0, 0, 176, 208);
        graphics.clipRect(142, 198, barWidth, 10);
        fontColor = -2064;
        drawText(graphics, "LOADING", 143, 199, 20);
        graphics.setColor(-8913152);
        graphics.drawLine(143, 205, 173, 205);
        System.gc();
    }

    private static void paintMissionComplete(Graphics graphics) {
        stateTick++;
        if (stateTick == 1) {
            playSound(9);
            resetLevel();
            resetCheckpoint();
            System.gc();
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 208);
            Sprite background = sprites[2];
            if (background != null) {
                background.palette = 0;
                for (int row = 0; row < 8; row++) {
                    background.drawFrame(graphics, row, 0, row * 26, 20);
                }
            }
            graphics.setFont(boldFont);
            String title = mission == 6 ? "CONGRATULATIONS" : "MISSION COMPLETE";
            graphics.setColor(-13619152);
            drawOutline(graphics, title, 88, 182, 17);
            graphics.setColor(-1);
            graphics.drawString(title, 88, 182, 17);
            mission++;
            gameFinished = false;
            difficultyUnlocked = false;
            if (mission > 6) {
                mission = 1;
                if (difficulty == 1) {
                    gameFinished = true;
                } else {
                    if (difficulty == maxDifficulty) {
                        maxDifficulty++;
                        difficultyUnlocked = true;
                    }
                    difficulty++;
                }
            }
            if (unlockedMissions[difficulty] < mission && unlockedMissions[difficulty] < 6) {
                unlockedMissions[difficulty]++;
            }
            syncSettings(true);
            stateStartTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - stateStartTime >= 2000L) {
            inputDelay = 6;
            stateTick = 0;
            gameState = 10;
        }
    }

    private static void paintMissionStart(Graphics graphics) {
        stateTick++;
        if (stateTick != 1) {
            lastTime = System.currentTimeMillis();
            for (int index = 0; index < 6; index++) {
                stats[index] = 0;
            }
            loadMap();
            loadTexts();
            loadLevel();
            playSound(8);
            waitUntil(2000L);
            inputDelay = 6;
            briefingPage = 0;
            gameState = 9;
            return;
        }
        graphics.setColor(-16777216);
        graphics.fillRect(0, 0, 176, 208);
        drawText(graphics, "loading...", 5, 5, 20);
        graphics.setFont(smallFont);
        graphics.setColor(-16711936);
        graphics.drawString("Mission " + mission, 88, 104, 33);
        graphics.setColor(43520);
        int lineY = 114;
        if (difficulty > 0) {
            graphics.drawString("DO NOT TRIGGER ANY ALARM!", 88, lineY, 17);
            lineY += 15;
        }
        if (mission == 4) {
            graphics.drawString("NO WEAPON AVAILABLE!", 88, lineY, 17);
            lineY += 15;
        }
        loadingImage = null;
        System.gc();
    }

    private static void paintScanLine(Graphics graphics, int y) {
        graphics.setColor(-12566464);
        graphics.drawLine(0, y, 176, y);
        int startX = stateTick % 32 * 8 - 80;
        for (int step = 0; step < 10; step++) {
            int level = 64 + (step << 4);
            graphics.setColor(level, level, level);
            graphics.drawLine(startX + step * 4, y, startX + 80 - step * 4, y);
        }
    }

    private static void paintReward(Graphics graphics) {
        stateTick++;
        graphics.setColor(-16777216);
        graphics.fillRect(0, 0, 176, 208);
        graphics.setFont(smallFont);
        graphics.setColor(-1);
        graphics.drawString("Reward", 10, 10, 20);
        paintScanLine(graphics, 30);
        paintScanLine(graphics, 178);
        graphics.setFont(boldFont);
        graphics.setColor(-16711936);
        graphics.drawString("New difficulty", 88, 79, 17);
        graphics.drawString("level", 88, 99, 17);
        graphics.drawString("available!", 88, 119, 17);
        paintSoftKeys(graphics, null, "CONTINUE", false);
        if ((pressedKeys & 0x2041) != 0) {
            stateTick = 0;
            gameState = 3;
        }
    }

    private static void paintDebriefing(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        stateTick++;
        if (stateTick == 1) {
            bufferGraphics.setClip(0, 0, 192, 208);
            bufferGraphics.clipRect(0, 0, 176, 208);
            bufferGraphics.setColor(-16777216);
            bufferGraphics.fillRect(0, 0, 176, 208);
        }
        graphics.drawImage(bufferImage, 0, 0, 20);
        paintScanLine(graphics, 30);
        paintScanLine(graphics, 178);
        graphics.setFont(boldFont);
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
        graphics.drawString(" " + minutes / 10 % 10 + minutes % 10 + ":" + seconds / 10 % 10 + seconds % 10, 166, 150,
                24);
        paintSoftKeys(graphics, null, "NEXT", false);
        if ((pressedKeys & 0x2041) != 0) {
            stateTick = 0;
            if (gameFinished) {
                gameFinished = false;
                gameState = 4;
                menuScreen = 0;
            } else if (difficultyUnlocked) {
                difficultyUnlocked = false;
                gameState = 17;
                inputDelay = 6;
            } else {
                gameState = 3;
            }
        }
    }

    private static void paintPauseMenu(Graphics graphics) {
        stateTick++;
        if ((pressedKeys & 0x2041) != 0) {
            switch (pauseMenuItems[menuSelection]) {
                case 4:
                    gameState = -1;
                    stateTick = 0;
                    return;
                case 9:
                    controlsPage = 0;
                    gameState = 13;
                    returnState = 5;
                    stateTick = 0;
                    hudDirty = -1;
                    return;
                case 12:
                    inputDelay = 10;
                    currentKeys = 0;
                    heldKeys = 0;
                    pressedKeys = 0;
                    gameState = 0;
                    menuSelection = 0;
                    stateTick = 0;
                    hudDirty = -1;
                    return;
                case 13:
                    gameState = 4;
                    menuScreen = 0;
                    menuSelection = maxDifficulty == 0 && unlockedMissions[0] <= 1 ? 0 : 1;
                    stateTick = 0;
                    hudDirty = -1;
                    return;
                case 14:
                    menuScreen = 5;
                    returnState = 5;
                    gameState = 4;
                    menuSelection = 0;
                    stateTick = 0;
                    hudDirty = -1;
                    return;
                default:
                    break;
            }
        }
        if (stateTick == 1) {
            mapValid = false;
        }
        suspended = true;
        paintWorld(graphics);
        paintHud(graphics);
        suspended = false;
        graphics.setClip(0, 0, 176, 208);
        graphics.clipRect(0, 0, 176, 208);
        graphics.setColor(4351042);
        graphics.fillRect(0, 197, 176, 10);
        graphics.setColor(1257491);
        graphics.drawLine(0, 196, 176, 196);
        graphics.drawLine(0, 207, 176, 207);
        int panelHeight = 112;
        fillRectARGB(directGraphics, 14, 107 - panelHeight / 2, 162, 107 + panelHeight / 2, -1065912457);
        directGraphics.setARGBColor(-1056964609);
        graphics.drawRect(13, 107 - panelHeight / 2, 149, panelHeight);
        graphics.setClip(0, 0, 176, 208);
        graphics.clipRect(14, 107 - panelHeight / 2, 148, panelHeight);
        paintMenu(graphics, pauseMenuItems, 108);
        graphics.setClip(0, 0, 176, 208);
        graphics.clipRect(0, 0, 176, 208);
        drawText(graphics, "Mission " + mission + " / " + menuLabels[10 + difficulty], 10, 199, 20);
        fontColor = -1;
        drawText(graphics, "SELECT", 166, 199, 24);
    }

    private static void paintAbout(Graphics graphics) {
        stateTick++;
        if ((pressedKeys & 0x2061) != 0) {
            stateTick = 0;
            gameState = 4;
            menuScreen = 0;
        }
        int scroll = stateTick % 900;
        if (scroll > 900) {
            scroll = 900;
        }
        if (stateTick == 1) {
            bufferGraphics.setClip(0, 0, 192, 208);
            bufferGraphics.clipRect(0, 0, 176, 208);
            bufferGraphics.setColor(-16777216);
            bufferGraphics.fillRect(0, 0, 176, 208);
        } else {
            bufferGraphics.setClip(0, 0, 192, 208);
            bufferGraphics.clipRect(0, 0, 176, 208);
            if (scroll < 900) {
                bufferGraphics.drawImage(bufferImage, 0, -1, 20);
            }
            bufferGraphics.setColor(-16777216);
            bufferGraphics.drawLine(0, 207, 176, 207);
        }
        int lineY = 208 - scroll;
        int minY = stateTick == 1 ? -10 : 198;
        for (int index = 0; index < aboutLines.length; index++) {
            if (aboutLines[index].charAt(0) == '*') {
                lineY += 48;
            } else if (aboutLines[index].charAt(0) == '-') {
                lineY += 4;
            } else {
                lineY += 8;
                if (lineY <= 208 && lineY >= minY) {
                    String line = aboutLines[index];
                    if (index == 2) {
                        line = line + appVersion;
                    }
                    fontColor = -2064;
                    drawText(bufferGraphics, line, 88, lineY, 17);
                }
            }
        }
        graphics.drawImage(bufferImage, 0, 0, 20);
        paintSoftKeys(graphics, null, "BACK", false);
    }

    private static void paintControls(Graphics graphics) {
        stateTick++;
        String[][] pages;
        if (phoneModel == 1) {
            pages = controls3650;
        } else if (phoneModel == 5) {
            pages = controlsNGage;
        } else {
            pages = controlsDefault;
        }
        if ((pressedKeys & 0x2041) != 0) {
            stateTick = 0;
            gameState = returnState;
        } else if ((pressedKeys & 0x1008) != 0) {
            controlsPage--;
            if (controlsPage < 0) {
                controlsPage = 0;
            }
            stateTick = 1;
        } else if ((pressedKeys & 0x4010) != 0) {
            controlsPage++;
            if (controlsPage >= pages.length) {
                controlsPage = pages.length - 1;
            }
            stateTick = 1;
        }
        if (stateTick != 1) {
            graphics.drawImage(bufferImage, 0, 0, 20);
            graphics.setFont(smallFont);
            graphics.setColor(16777215);
            graphics.drawString(pages[controlsPage][0], 10, 7, 20);
            graphics.setColor(65280);
            for (int line = 1; line < pages[controlsPage].length; line++) {
                graphics.drawString(pages[controlsPage][line], 10, 30 + 14 * line, 20);
            }
            paintScanLine(graphics, 25);
            paintScanLine(graphics, 183);
            int leftColor = controlsPage > 0 ? -16711936 : -16744704;
            int[] leftX = {76, 76, 71};
            int[] leftY = {201, 191, 196};
            directGraphics.fillPolygon(leftX, 0, leftY, 0, 3, leftColor);
            int rightColor = controlsPage < pages.length - 1 ? -16711936 : -16744704;
            int[] rightX = {98, 98, 103};
            int[] rightY = {201, 191, 196};
            directGraphics.fillPolygon(rightX, 0, rightY, 0, 3, rightColor);
            paintSoftKeys(graphics, null, "BACK", false);
            return;
        }
        bufferGraphics.setClip(0, 0, 192, 208);
        bufferGraphics.clipRect(0, 0, 176, 208);
        bufferGraphics.setColor(-16777216);
        bufferGraphics.fillRect(0, 0, 176, 208);
        drawText(bufferGraphics, (controlsPage + 1) + "/" + pages.length, 88, 201, 33);
    }

    private static void paintSplash(Graphics graphics) {
        switch (stateTick) {
            case 0:
                {
                    splashImage = null;
                    System.gc();
                    openPack("/img", true, packSizes[0]);
                    splashImage = loadImage(1);
                    graphics.setColor(-1);
                    graphics.fillRect(0, 0, 176, 208);
                    graphics.drawImage(splashImage, 88, 104, 3);
                    break;
                }
            case 5:
                splashImage = loadImage(2);
                visibilityImage = loadImage(3);
                scopeTopImage = loadImage(4);
                scopeBottomImage = loadImage(5);
                loadingImage = loadImage(0);
                System.gc();
                break;
            case 16:
                loadFontAndSounds();
                // then draws the first text page
            case 31:
            case 46:
                {
                    graphics.setColor(-16777216);
                    graphics.fillRect(0, 0, 176, 208);
                    int page = stateTick <= 30 ? 0 : stateTick <= 45 ? 1 : 2;
                    if (page > 0) {
                        graphics.drawImage(splashImage, 88, 40, 17);
                    }
                    int lineCount = splashTexts[page].length;
                    graphics.setFont(smallFont);
                    for (int line = 0; line < lineCount; line++) {
                        graphics.setColor(-16711936);
                        if (page == 0 && line == 0 || page == 2 && line == 6) {
                            graphics.setColor(-949227);
                        }
                        graphics.drawString(splashTexts[page][line], 88, 105 - (lineCount - 1) * 15 / 2 + line * 15, 17);
                    }
                    break;
                }
            default:
                break;
        }
        stateTick++;
        if (stateTick == 60) {
            splashImage = null;
            System.gc();
            gameState = 1;
            stateTick = 0;
        }
    }

    private static void syncSettings(boolean save) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("SplinterCell2", true);
            RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
            if (save) {
                byte[] record = new byte[10];
                record[0] = (byte) mission;
                record[1] = (byte) difficulty;
                record[2] = (byte) maxDifficulty;
                record[3] = (byte) unlockedMissions[0];
                record[4] = (byte) unlockedMissions[1];
                record[5] = (byte) unlockedMissions[2];
                record[6] = soundEnabled ? (byte) 1 : (byte) 0;
                record[7] = hintsEnabled ? (byte) 1 : (byte) 0;
                record[8] = (byte) phoneModel;
                if (enumeration.hasNextElement()) {
                    store.setRecord(enumeration.nextRecordId(), record, 0, record.length);
                } else {
                    store.addRecord(record, 0, record.length);
                }
            } else if (enumeration.hasNextElement()) {
                byte[] record = store.getRecord(enumeration.nextRecordId());
                mission = record[0] & 0xff;
                difficulty = record[1] & 0xff;
                maxDifficulty = record[2] & 0xff;
                unlockedMissions[0] = record[3] & 0xff;
                unlockedMissions[1] = record[4] & 0xff;
                unlockedMissions[2] = record[5] & 0xff;
                soundEnabled = record[6] != 0;
                hintsEnabled = record[7] != 0;
                phoneModel = record[8] & 0xff;
                if (mission >= 6) {
                    mission = 6;
                }
                if (difficulty >= 2) {
                    difficulty = 2;
                }
                if (maxDifficulty >= 2) {
                    maxDifficulty = 2;
                }
                if (unlockedMissions[0] >= 6) {
                    unlockedMissions[0] = 6;
                }
                if (unlockedMissions[1] >= 6) {
                    unlockedMissions[1] = 6;
                }
                if (unlockedMissions[2] >= 6) {
                    unlockedMissions[2] = 6;
                }
                if (phoneModel > 6) {
                    phoneModel = 0;
                }
            }
            enumeration.destroy();
        } catch (Exception e) {}
        try {
            if (store != null) {
                store.closeRecordStore();
                store = null;
            }
        } catch (Exception e) {}
        System.gc();
    }

    static final void addObject(Actor object) {
        if (object.layer == -1) {
            addBackgroundObject(object);
            return;
        }
        if (objectCount == 96) {
            return;
        }
        objects[objectCount] = object;
        objectCount++;
    }

    static final void removeObject(Actor object) {
        if (object.layer == -1) {
            removeBackgroundObject(object);
            return;
        }
        for (int index = 0; index < objectCount; index++) {
            if (objects[index] == object) {
                objects[index] = null;
                for (int next = index + 1; next < objectCount; next++) {
                    objects[next - 1] = objects[next];
                }
                objectCount--;
                objects[objectCount] = null;
                index--;
            } else if (objects[index].parent == object) {
                removeObject(objects[index]);
                index--;
            }
        }
        System.gc();
    }

    private static void addBackgroundObject(Actor object) {
        if (backgroundCount == 48) {
            return;
        }
        backgroundObjects[backgroundCount] = object;
        backgroundCount++;
    }

    private static final void removeBackgroundObject(Actor object) {
        for (int index = 0; index < backgroundCount; index++) {
            if (backgroundObjects[index] == object) {
                backgroundObjects[index] = null;
                for (int next = index + 1; next < backgroundCount; next++) {
                    backgroundObjects[next - 1] = backgroundObjects[next];
                }
                backgroundCount--;
                backgroundObjects[backgroundCount] = null;
                index--;
            }
        }
        System.gc();
    }

    private static void resetLevel() {
        missionFailed = false;
        failTimer = 0;
        hudDirty = -1;
        aimTimer = 0;
        shotFired = false;
        for (int index = 0; index < 96; index++) {
            objects[index] = null;
        }
        objectCount = 0;
        for (int index = 0; index < 48; index++) {
            backgroundObjects[index] = null;
        }
        backgroundCount = 0;
        mapValid = false;
        timerRunning = false;
        freeLook = false;
        freeLookToggleTick = 0;
        freeLookX = 0;
        freeLookY = 0;
        System.gc();
    }

    private static void resetCheckpoint() {
        checkpointX = -1;
        checkpointY = -1;
        checkpointFacing = false;
        for (int index = 0; index < 16; index++) {
            savedPositions[index] = -1;
        }
        for (int index = 0; index < 16; index++) {
            savedStates[index] = -1;
        }
        for (int index = 0; index < 16; index++) {
            savedItems[index] = -1;
        }
    }

    private static void refreshView() {}

    // Map entry: width, height, tile count, one 16 bit frame per tile, then width * height tile bytes.
    private static void loadMap() {
        System.gc();
        byte[] data = getPackEntry(0 + mission - 1, false);
        int offset = 0;
        mapWidth = data[offset++] & 0xff;
        mapHeight = data[offset++] & 0xff;
        int size = mapWidth * mapHeight;
        int tileCount = data[offset++] & 0xff;
        tileFrames = new short[tileCount];
        for (int tile = 0; tile < tileCount; tile++) {
            tileFrames[tile] = (short) ((data[offset++] & 0xff) + ((data[offset++] & 0xff) << 8));
        }
        mapTiles = new byte[size];
        System.arraycopy(data, offset, mapTiles, 0, size);
        data = null;
        System.gc();
        refreshView();
    }

    static final int getTile(int column, int row) {
        if (column >= 0 && column < mapWidth && row >= 0 && row < mapHeight) {
            short frame = tileFrames[mapTiles[column + row * mapWidth] & 0xff];
            if (frame < 0) {
                return 0;
            }
            return tileTypes[frame];
        }
        return -1;
    }

    static final int getTileAt(int x, int y) {
        return getTile(x >> 3, y >> 3);
    }

    // Texts are separated by line ends; an empty line starts the next text.
    private static void loadTexts() {
        try {
            byte[] data = getPackEntry(12 + mission - 1, false);
            String line = "";
            String[] entries = new String[32];
            int count = 0;
            for (int index = 0; index < 32; index++) {
                entries[index] = "";
            }
            for (int index = 0; index < data.length; index++) {
                char ch = (char) data[index];
                if (ch != '\n') {
                    if (ch == '\r') {
                        if (line.length() == 0) {
                            count++;
                        } else if (entries[count].length() != 0) {
                            entries[count] = entries[count] + "\n";
                        }
                        entries[count] = entries[count] + line;
                        line = "";
                    } else {
                        line = line + ch;
                    }
                }
            }
            texts = new String[count];
            for (int index = 0; index < count; index++) {
                texts[index] = entries[index];
            }
            data = null;
            for (int index = 0; index < 32; index++) {
                entries[index] = null;
            }
            entries = null;
            System.gc();
        } catch (Exception e) {}
    }

    static final void loadLevel() {
        inputDelay = 6;
        resetLevel();
        int offset = 0;
        int[] record = new int[16];
        int[] args = new int[13];
        byte[] data = getPackEntry(6 + mission - 1, false);
        hasStartPoint = false;
        while (offset < data.length) {
            for (int index = 0; index < 16; index++) {
                record[index] = 0;
            }
            int valueCount = data[offset++] & 0xff;
            for (int index = 0; index < valueCount; index++) {
                record[index] = (short) ((data[offset++] & 0xff) + ((data[offset++] & 0xff) << 8));
            }
            int kind = record[0];
            int x = record[1] / 2;
            int y = record[2] / 2;
            for (int index = 0; index < 13; index++) {
                args[index] = record[index + 3];
            }
            switch (kind) {
                case 0:
                    hasStartPoint = true;
                    if (checkpointX == -1 && checkpointY == -1) {
                        checkpointX = x << 8;
                        checkpointY = y << 8;
                        checkpointFacing = args[0] != 0;
                    } else {
                        stats[2] = 0;
                        stats[1] = 0;
                    }
                    addObject(player);
                    player.respawn(checkpointX, checkpointY, checkpointFacing);
                    break;
                case 1:
                    new Actor(458754, 1, camera, x, y, args);
                    break;
                case 2:
                    new Actor(458755, 1, camera, x, y, args);
                    break;
                case 3:
                    new Actor(458756, 1, camera, x, y, args);
                    break;
                case 4:
                    new Actor(10, -1, camera, x, y, args);
                    break;
                case 6:
                    new Actor(7, 12, camera, x, y, args);
                    break;
                case 7:
                    new Actor(11, 11, camera, x, y, args);
                    break;
                case 8:
                    new Actor(196613, 2, camera, x, y, args);
                    break;
                case 10:
                    new Actor(15, -1, camera, x, y, args);
                    break;
                case 13:
                    new Actor(15, -2, camera, x, y, args);
                    break;
                case 20:
                    new Actor(131078, 15, camera, x, y, args);
                    break;
                case 21:
                    new Actor(9, 14, camera, x, y, args);
                    break;
                case 50:
                    new Actor(8, 13, camera, x, y, args);
                    break;
                case 60:
                    new Actor(14, 16, camera, x, y, args);
                    break;
                case 70:
                    new Actor(18, -1, camera, x, y, args);
                    break;
                case 100:
                    {
                        // briefing: first text index, then the zero-terminated list of pages
                        briefingStart = args[0] - 1;
                        int pageCount;
                        for (pageCount = 0; args[1 + pageCount] != 0; pageCount++) {}
                        briefingHints = new byte[pageCount];
                        for (int page = 0; page < pageCount; page++) {
                            briefingHints[page] = (byte) args[1 + page];
                        }
                        break;
                    }
                case 1000:
                    new Actor(13, -1, camera, x, y, args);
                    break;
                default:
                    break;
            }
        }
        record = null;
        args = null;
        System.gc();
        playSound(8);
    }

    static final void setCheckpoint(int x, int y, boolean facing) {
        checkpointX = x << 8;
        checkpointY = y << 8;
        checkpointFacing = facing;
        int positionCount = 0;
        int stateCount = 0;
        int itemCount = 0;
        for (int index = 0; index < objectCount; index++) {
            Actor object = objects[index];
            if (object.type == 11) {
                savedPositions[positionCount * 2 + 0] = (short) object.id;
                savedPositions[positionCount * 2 + 1] = (short) (object.y >> 8);
                positionCount++;
            } else if (object.type == 131078) {
                savedStates[stateCount * 2 + 0] = (short) object.id;
                savedStates[stateCount * 2 + 1] = (short) object.animationMode;
                stateCount++;
            } else if (object.type == 10) {
                savedItems[itemCount * 2 + 0] = (short) object.id;
                savedItems[itemCount * 2 + 1] = (short) object.inventory[4];
                itemCount++;
            }
        }
    }

    static final void triggerEvent(int event) {
        if (event < 400) {
            for (int index = 0; index < objectCount; index++) {
                if (objects[index].id == event) {
                    objects[index].trigger();
                }
            }
            return;
        }
        if (event == 400) {
            Actor.triggerAll();
        } else if (event == 500) {
            gameState = 16;
            stateTick = 0;
        }
    }

    private static void updateObjects() {
        for (int index = 0; index < objectCount; index++) {
            objects[index].prepare();
        }
        for (int index = 0; index < objectCount; index++) {
            if ((objects[index].flags & 0x20000000) != 0 || objects[index].isVisible(1)) {
                objects[index].update();
            }
        }
    }

    private static void drawTile(int index, int x, int y) {
        if (index >= 0 && index <= mapWidth * mapHeight) {
            int tile = mapTiles[index] & 0xff;
            short frame = tileFrames[tile];
            if (frame >= 0) {
                sprites[0].drawFrame(mapGraphics, frame, x, y, 0);
            }
        }
    }

    private static void redrawMap(Graphics graphics) {
        int scrollX = -(camera.x >> 7);
        int scrollY = -(camera.y >> 7);
        tileOffsetX = scrollX % 16;
        tileOffsetY = scrollY % 16;
        tileColumn = scrollX / 16 * 1;
        tileRow = scrollY / 16 * 1;
        frontBufferActive = true;
        mapGraphics = bufferGraphics;
        mapGraphics.setClip(0, 0, 192, 208);
        mapGraphics.clipRect(0, 0, 192, 192);
        int row = tileRow;
        int drawY = 0;
        for (; row < mapHeight && drawY < 192; row++, drawY += 16) {
            int rowStart = row * mapWidth;
            int column = tileColumn;
            int drawX = 0;
            for (; column < mapWidth && drawX < 192; column++, drawX += 16) {
                drawTile(column + rowStart, drawX, drawY);
            }
        }
        camera.x -= 0 - tileOffsetX << 7;
        camera.y -= 20 - tileOffsetY << 7;
        for (int index = 0; index < backgroundCount; index++) {
            backgroundObjects[index].draw(mapGraphics);
        }
        camera.x += 0 - tileOffsetX << 7;
        camera.y += 20 - tileOffsetY << 7;
        graphics.setClip(0, 0, 176, 208);
        graphics.clipRect(0, 20, 176, 176);
        graphics.drawImage(bufferImage, 0 - tileOffsetX, 20 - tileOffsetY, 20);
        lastScrollX = scrollX;
        lastScrollY = scrollY;
        mapValid = true;
    }

    // Scrolls the double-buffered tile map and only redraws the newly exposed row or column.
    private static void scrollMap(Graphics graphics) {
        int scrollX = -(camera.x >> 7);
        int scrollY = -(camera.y >> 7);
        int deltaX = scrollX - lastScrollX;
        int deltaY = scrollY - lastScrollY;
        if (lastFreeLook != freeLook) {
            lastFreeLook = freeLook;
            mapValid = false;
        }
        if (mapValid && deltaX < 16 && deltaX > -16 && deltaY < 16 && deltaY > -16) {
            int shiftX = 0;
            int columnShifted = 0;
            int rowShifted = 0;
            if (deltaX != 0) {
                if (deltaX < 0) {
                    if (tileOffsetX + deltaX < 0) {
                        if (tileColumn >= 1) {
                            tileColumn--;
                            tileOffsetX += 16 + deltaX;
                            columnShifted = 1;
                            shiftX = 16;
                        }
                    } else {
                        tileOffsetX += deltaX;
                    }
                } else if (tileOffsetX + deltaX >= 16) {
                    if (tileColumn < mapWidth - 1) {
                        tileColumn++;
                        tileOffsetX += deltaX - 16;
                        columnShifted = 1;
                        shiftX = -16;
                    }
                } else {
                    tileOffsetX += deltaX;
                }
            }
            if (deltaY != 0) {
                if (deltaY < 0) {
                    if (tileOffsetY + deltaY < 0) {
                        if (tileRow >= 1) {
                            tileRow--;
                            tileOffsetY += 16 + deltaY;
                            rowShifted = 1;
                        }
                    } else {
                        tileOffsetY += deltaY;
                    }
                } else if (tileOffsetY + deltaY >= 16) {
                    if (tileRow < mapHeight - 1) {
                        tileRow++;
                        tileOffsetY += deltaY - 16;
                        rowShifted = 1;
                    }
                } else {
                    tileOffsetY += deltaY;
                }
            }
            if (columnShifted != 0 || rowShifted != 0) {
                bufferGraphics.setClip(0, 0, 192, 208);
                bufferGraphics.clipRect(0, 0, 192, 192);
                backBufferGraphics.setClip(0, 0, 192, 208);
                backBufferGraphics.clipRect(0, 0, 192, 192);
                if (rowShifted != 0) {
                    if (deltaY > 0) {
                        if (frontBufferActive) {
                            backBufferGraphics.drawImage(bufferImage, shiftX, -16, 20);
                        } else {
                            bufferGraphics.drawImage(backBufferImage, shiftX, -16, 20);
                        }
                    } else if (frontBufferActive) {
                        backBufferGraphics.drawImage(bufferImage, shiftX, 16, 20);
                    } else {
                        bufferGraphics.drawImage(backBufferImage, shiftX, 16, 20);
                    }
                } else if (deltaX > 0) {
                    if (frontBufferActive) {
                        backBufferGraphics.drawImage(bufferImage, -16, 0, 20);
                    } else {
                        bufferGraphics.drawImage(backBufferImage, -16, 0, 20);
                    }
                } else if (frontBufferActive) {
                    backBufferGraphics.drawImage(bufferImage, 16, 0, 20);
                } else {
                    bufferGraphics.drawImage(backBufferImage, 16, 0, 20);
                }
                frontBufferActive = !frontBufferActive;
                if (frontBufferActive) {
                    mapGraphics = bufferGraphics;
                } else {
                    mapGraphics = backBufferGraphics;
                }
            }
            camera.x -= 0 - tileOffsetX << 7;
            camera.y -= 20 - tileOffsetY << 7;
            if (columnShifted != 0) {
                if (deltaX < 0) {
                    mapGraphics.setClip(0, 0, 192, 208);
                    mapGraphics.clipRect(0, 0, 16, 192);
                    for (int strip = 0; strip < 1; strip++) {
                        int column = tileColumn + strip;
                        int drawX = strip * 16;
                        int row = tileRow;
                        int drawY = 0;
                        for (; drawY < 192 && row < mapHeight; row++, drawY += 16) {
                            drawTile(column + row * mapWidth, drawX, drawY);
                        }
                    }
                    for (int index = 0; index < backgroundCount; index++) {
                        backgroundObjects[index].draw(mapGraphics);
                    }
                } else if (tileColumn + 11 <= mapWidth - 1) {
                    mapGraphics.setClip(0, 0, 192, 208);
                    mapGraphics.clipRect(176, 0, 16, 192);
                    for (int strip = 0; strip < 1; strip++) {
                        int column = tileColumn + strip + 11;
                        int drawX = 176 + strip * 16;
                        int row = tileRow;
                        int drawY = 0;
                        for (; drawY < 192 && row < mapHeight; row++, drawY += 16) {
                            drawTile(column + row * mapWidth, drawX, drawY);
                        }
                    }
                    for (int index = 0; index < backgroundCount; index++) {
                        backgroundObjects[index].draw(mapGraphics);
                    }
                }
            }
            if (rowShifted != 0) {
                if (deltaY < 0) {
                    mapGraphics.setClip(0, 0, 192, 208);
                    mapGraphics.clipRect(0, 0, 192, 16);
                    for (int strip = 0; strip < 1; strip++) {
                        int rowStart = (tileRow + strip) * mapWidth;
                        int drawY = strip * 16;
                        int column = tileColumn;
                        int drawX = 0;
                        for (; drawX < 192 && column < mapWidth; column++, drawX += 16) {
                            drawTile(column + rowStart, drawX, drawY);
                        }
                    }
                    for (int index = 0; index < backgroundCount; index++) {
                        backgroundObjects[index].draw(mapGraphics);
                    }
                } else if (tileRow + 11 <= mapHeight - 1) {
                    mapGraphics.setClip(0, 0, 192, 208);
                    mapGraphics.clipRect(0, 176, 192, 16);
                    for (int strip = 0; strip < 1; strip++) {
                        int rowStart = (tileRow + strip + 11) * mapWidth;
                        int drawY = 176 + strip * 16;
                        int column = tileColumn;
                        int drawX = 0;
                        for (; drawX < 192 && column < mapWidth; column++, drawX += 16) {
                            drawTile(column + rowStart, drawX, drawY);
                        }
                    }
                    for (int index = 0; index < backgroundCount; index++) {
                        backgroundObjects[index].draw(mapGraphics);
                    }
                }
            }
            camera.x += 0 - tileOffsetX << 7;
            camera.y += 20 - tileOffsetY << 7;
            if (graphics != mapGraphics) {
                if (sniperMode) {
                    int clipX = ((scopeX >> 8) + (camera.x >> 8) << 1) + 0 - 48;
                    int clipY = ((scopeY >> 8) + (camera.y >> 8) << 1) + 20 - 48;
                    graphics.setClip(0, 0, 176, 208);
                    graphics.clipRect(clipX, clipY, 96, 96);
                } else {
                    graphics.setClip(0, 0, 176, 208);
                    graphics.clipRect(0, 20, 176, 176);
                }
                if (frontBufferActive) {
                    graphics.drawImage(bufferImage, 0 - tileOffsetX, 20 - tileOffsetY, 20);
                } else {
                    graphics.drawImage(backBufferImage, 0 - tileOffsetX, 20 - tileOffsetY, 20);
                }
            }
            lastScrollX = scrollX;
            lastScrollY = scrollY;
            return;
        }
        redrawMap(graphics);
    }

    static final void updateFreeLook() {
        if ((heldKeys & 0x40000) != 0 && tick - freeLookToggleTick > 6) {
            freeLook = !freeLook;
            if (freeLook) {
                freeLookX = camera.x;
                freeLookY = camera.y;
            }
            freeLookToggleTick = tick;
            refreshView();
        }
        if (!freeLook) {
            return;
        }
        if ((pressedKeys & 0x1008) != 0) {
            freeLookX += 1024;
        }
        if ((pressedKeys & 0x4010) != 0) {
            freeLookX -= 1024;
        }
        if ((pressedKeys & 0x402) != 0) {
            freeLookY += 1024;
        }
        if ((pressedKeys & 0x10004) != 0) {
            freeLookY -= 1024;
        }
        int[] bounds = player.getBounds();
        int minY = 6144 - bounds[3];
        int maxY = 16384 - bounds[1];
        int minX;
        int maxX;
        if ((player.flags & 0x1000000) == 0) {
            minX = -2048 - bounds[2];
            maxX = 12288 - bounds[0];
        } else {
            minX = 10240 - bounds[2];
            maxX = 24576 - bounds[0];
        }
        if (freeLookX < minX) {
            freeLookX = minX;
        }
        if (freeLookX > maxX) {
            freeLookX = maxX;
        }
        if (freeLookY < minY) {
            freeLookY = minY;
        }
        if (freeLookY > maxY) {
            freeLookY = maxY;
        }
        heldKeys = 0;
        pressedKeys = 0;
    }

    private static void paintWorld(Graphics graphics) {
        int minCameraX = -(mapWidth * 16 - 176 << 7);
        int minCameraY = -(mapHeight * 16 - 176 << 7);
        int previousX = camera.x;
        int previousY = camera.y;
        if (sniperMode) {
            camera.x = -scopeX + 11264;
            camera.y = -scopeY + 11264;
        } else if (freeLook) {
            if (freeLookX > 0) {
                freeLookX = 0;
            }
            if (freeLookX < minCameraX) {
                freeLookX = minCameraX;
            }
            if (freeLookY > 0) {
                freeLookY = 0;
            }
            if (freeLookY < minCameraY) {
                freeLookY = minCameraY;
            }
            camera.x = (3 * camera.x + 2 * freeLookX) / 5;
            camera.y = (3 * camera.y + 2 * freeLookY) / 5;
        } else {
            if (cameraTargetX > 0) {
                cameraTargetX = 0;
            }
            if (cameraTargetX < minCameraX) {
                cameraTargetX = minCameraX;
            }
            if (cameraTargetY > 0) {
                cameraTargetY = 0;
            }
            if (cameraTargetY < minCameraY) {
                cameraTargetY = minCameraY;
            }
            camera.x = (2 * camera.x + cameraTargetX) / 3;
            camera.y = (2 * camera.y + cameraTargetY) / 3;
        }
        camera.x &= ~0xff;
        camera.y &= ~0xff;
        int movedX = (previousX >> 7) - (camera.x >> 7);
        int movedY = (previousY >> 7) - (camera.y >> 7);
        if (movedX >= 16 && movedX < 96) {
            camera.x = previousX - 1792;
        }
        if (movedX <= -16 && movedX > -96) {
            camera.x = previousX + 1792;
        }
        if (movedY >= 16 && movedY < 96) {
            camera.y = previousY - 1792;
        }
        if (movedY <= -16 && movedY > -96) {
            camera.y = previousY + 1792;
        }
        if (camera.x > 0) {
            camera.x = 0;
        }
        if (camera.x < minCameraX) {
            camera.x = minCameraX;
        }
        if (camera.y > 0) {
            camera.y = 0;
        }
        if (camera.y < minCameraY) {
            camera.y = minCameraY;
        }
        scrollMap(graphics);
        graphics.setClip(0, 0, 176, 208);
        graphics.clipRect(0, 20, 176, 176);
        for (int layer = 0; layer <= 3; layer++) {
            for (int index = 0; index < objectCount; index++) {
                if (objects[index].layer == layer && objects[index].isVisible(0)) {
                    objects[index].draw(graphics);
                }
            }
        }
        for (int index = 0; index < objectCount; index++) {
            if (objects[index].isVisible(0)) {
                switch (objects[index].type) {
                    case 9:
                        objects[index].drawOverlay(graphics);
                        break;
                    default:
                        break;
                }
            }
        }
        if (freeLook) {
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
        if (inputDelay > 0) {
            return;
        }
        currentKeys = mapKey(keyCode);
        if ((currentKeys & 0x1008) != 0) {
            long now = System.currentTimeMillis();
            if (runDirection == -1 && now - lastTapTime < 500L) {
                runDirection = -2;
                lastTapTime = 0L;
            } else {
                runDirection = -1;
                lastTapTime = now;
            }
        }
        if ((currentKeys & 0x4010) != 0) {
            long now = System.currentTimeMillis();
            if (runDirection == 1 && now - lastTapTime < 500L) {
                runDirection = 2;
                lastTapTime = 0L;
            } else {
                runDirection = 1;
                lastTapTime = now;
            }
        }
    }

    protected final void keyRepeated(int keyCode) {
        if (inputDelay > 0) {
            return;
        }
        currentKeys = mapKey(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        if ((heldKeys & mapKey(keyCode)) != 0) {
            currentKeys &= ~mapKey(keyCode);
        } else {
            pendingRelease |= mapKey(keyCode);
        }
    }

    // Maps a key code to the game's key bit; the 3650 layout folds the number keys together.
    private static int mapKey(int keyCode) {
        if (phoneModel == 1) {
            switch (keyCode) {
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
                case 35:
                    return 262144;
                case 42:
                    return 262144;
                case 48:
                    return 8192;
                case 49:
                    return 8192;
                case 50:
                    return 32768;
                case 51:
                    return 32768;
                case 52:
                    return 32768;
                case 53:
                    return 32768;
                case 54:
                    return 32768;
                case 55:
                    return 32768;
                case 56:
                    return 32768;
                case 57:
                    return 32768;
                default:
                    return 0;
            }
        }
        switch (keyCode) {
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
            case 35:
                return 1048576;
            case 42:
                return 524288;
            case 48:
                return 262144;
            case 49:
                return 512;
            case 50:
                return 1024;
            case 51:
                return 2048;
            case 52:
                return 4096;
            case 53:
                return 8192;
            case 54:
                return 16384;
            case 55:
                return 32768;
            case 56:
                return 65536;
            case 57:
                return 131072;
            default:
                return 0;
        }
    }

    public final void resume() {
        if (suspended) {
            suspended = false;
            Display.getDisplay(cMIDlet.instance).setCurrent(this);
        }
        repaint();
    }

    public final void pause() {
        suspended = true;
    }

    protected final void hideNotify() {
        hudDirty = -1;
        if (gameState == 0) {
            menuSelection = 0;
            stateTick = 0;
            gameState = 5;
        }
        if (gameState == 13) {
            stateTick = 0;
        }
    }

    protected final void showNotify() {}

    private static void waitUntil(long millis) {
        while (System.currentTimeMillis() - lastTime < millis) {
            Thread.yield();
        }
    }

    public final void run() {
        gameState = 8;
        tick = 0;
        while (gameState != -1) {
            Thread.yield();
            if (inputDelay > 0) {
                inputDelay--;
            }
            long now = System.currentTimeMillis();
            if (timerRunning) {
                int elapsed = (int) (now - lastTime);
                stats[5] += elapsed;
                timerRunning = false;
            }
            lastTime = now;
            if (!suspended) {
                repaint();
                serviceRepaints();
            }
            if (gameState == 8) {
                waitUntil(150L);
            } else {
                waitUntil(50L);
            }
            tick++;
        }
        syncSettings(true);
        cMIDlet.instance.destroyApp(true);
    }

    protected final void paint(Graphics graphics) {
        pressedKeys = ~heldKeys & currentKeys;
        releasedKeys = heldKeys & ~currentKeys;
        heldKeys = currentKeys;
        if (suspended) {
            return;
        }
        DeviceControl.stopVibra();
        DeviceControl.setLights(0, 100);
        screenGraphics = graphics;
        directGraphics = DirectUtils.getDirectGraphics(graphics);
        graphics.setClip(0, 0, 176, 208);
        graphics.clipRect(0, 0, 176, 208);
        switch (gameState) {
            case 0:
                paintGame(graphics);
                break;
            case 1:
                paintLoading(graphics);
                break;
            case 3:
                paintMissionStart(graphics);
                break;
            case 4:
                paintMainMenu(graphics);
                break;
            case 5:
                paintPauseMenu(graphics);
                break;
            case 6:
                paintAbout(graphics);
                break;
            case 8:
                paintSplash(graphics);
                break;
            case 9:
                paintBriefing(graphics);
                break;
            case 10:
                paintDebriefing(graphics);
                break;
            case 13:
                paintControls(graphics);
                break;
            case 16:
                paintMissionComplete(graphics);
                break;
            case 17:
                paintReward(graphics);
                break;
            case 18:
                paintHint(graphics);
                break;
            default:
                break;
        }
        if (pendingRelease != 0) {
            currentKeys = 0;
        }
        pendingRelease = 0;
    }

    // Draws text with the bitmap font; control characters 1-3 switch the colour.
    private static void drawText(Graphics graphics, String text, int x, int y, int anchor) {
        y--;
        int width = 0;
        int height = 7;
        if ((anchor & 0x2b) != 0) {
            int lineWidth = 0;
            for (int index = 0; index < text.length(); index++) {
                char ch = text.charAt(index);
                if (ch == ' ') {
                    lineWidth += 3;
                } else if (ch == '\n') {
                    if (lineWidth > width) {
                        width = lineWidth;
                    }
                    lineWidth = 0;
                    height += 7;
                } else if (ch >= ' ') {
                    lineWidth += fontWidths[ch - 32] + 1;
                }
            }
            if (lineWidth > width) {
                width = lineWidth;
            }
        }
        if ((anchor & 8) != 0) {
            x -= width - 1;
        } else if ((anchor & 1) != 0) {
            x -= width / 2;
        }
        if ((anchor & 0x20) != 0) {
            y -= height;
        } else if ((anchor & 2) != 0) {
            y -= height / 2;
        }
        int penX = x;
        int penY = y;
        short savedColor = fontColor;
        for (int index = 0; index < text.length(); index++) {
            int ch = text.charAt(index);
            if (ch == 32) {
                penX += 3;
            } else if (ch == 10) {
                penX = x;
                penY += 7;
            } else if (ch < 32) {
                switch (ch) {
                    case 1:
                        fontColor = -1;
                        break;
                    case 2:
                        fontColor = -144;
                        break;
                    case 3:
                        fontColor = -2064;
                        break;
                    default:
                        break;
                }
            } else {
                ch -= 32;
                byte glyphWidth = fontWidths[ch];
                if (glyphWidth != 0) {
                    byte glyphHeight = fontHeights[ch];
                    if (glyphHeight != 0) {
                        int bitsOffset = ch * 8;
                        int pixel = 0;
                        for (int row = 0; row < glyphHeight; row++) {
                            byte bits = fontBits[bitsOffset + row];
                            int mask = 1;
                            for (int column = 0; column < glyphWidth; column++) {
                                glyphPixels[pixel++] = (bits & mask) != 0 ? fontColor : (short) 0;
                                mask <<= 1;
                            }
                        }
                        DirectUtils.getDirectGraphics(graphics).drawPixels(glyphPixels, true, 0, glyphWidth, penX, penY,
                                glyphWidth, glyphHeight, 0, 4444);
                        penX += glyphWidth + 1;
                    }
                }
            }
        }
        fontColor = savedColor;
    }

    private static final void loadSounds() {
        try {
            sounds = new Sound[26];
            for (int index = 0; index < 26; index++) {
                byte[] data = getPackEntry(index + 2, false);
                sounds[index] = new Sound(data, 1);
                sounds[index].setGain(255);
            }
        } catch (Exception e) {}
        currentSound = -1;
        System.gc();
    }

    static final void playSound(int index) {
        stopSound();
        if (!soundEnabled) {
            return;
        }
        if (phoneModel == 5) {
            index += 13;
        }
        try {
            sounds[index].play(1);
            currentSound = index;
        } catch (Exception e) {}
    }

    private static final void stopSound() {
        if (currentSound >= 0 && sounds[currentSound].getState() == 0) {
            sounds[currentSound].stop();
            currentSound = -1;
        }
        DeviceControl.stopVibra();
    }
}
