package rpg;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import unnamed.AnimationSet;
import unnamed.DataPack;
import unnamed.GameImage;
import unnamed.Sound;

/**
 * Holds the game's resources: the jar loader, the packed-blob reader, the text packs, the shared
 * images and the animation sets. Images are /i/{name}.png (arrays /i/{name}{index}.png), text packs
 * /t/{name}.tdf, animation sets /a/{name}. A blob is a sequence of records, each a big-endian
 * 16-bit length followed by that many bytes.
 */
public final class Audio {
    private static Audio instance = null;

    /** Set once the splash loader has begun loading the resources. */
    public static boolean ready = false;
    private static boolean imagesLoaded = false;
    private static boolean gameLoaded = false;
    private static boolean animationsLoaded = false;
    private static boolean menuLoaded = false;
    /** Images loadImages may still load; -1 means no limit. */
    private static int budget = -1;

    // text packs
    public static DataPack texts;
    public static DataPack messages;
    public static DataPack menuText;
    public static DataPack scripts;
    public static DataPack menuData;
    public static DataPack labelTexts;
    public static DataPack itemTexts;
    public static DataPack iconSet;
    public static DataPack textData;
    public static DataPack slotTexts;
    public static DataPack dialogs;
    public static DataPack stringTable;
    public static DataPack panelTexts;
    public static DataPack menuLabels;
    public static DataPack pageTexts;
    public static DataPack imageTexts;
    public static DataPack paletteTexts;
    public static DataPack spriteTexts;
    /** "Press any key" under the title. */
    public static byte[] prompt;
    /** Caption of the quick-slot panel. */
    public static byte[] slotLabel;

    // images of the title, the loading screen and the menus
    public static GameImage titleImage;
    public static GameImage bandSprite;
    public static GameImage edgeSprite;
    public static GameImage edgeSpriteBottom;
    public static GameImage tileSprite;
    public static GameImage hintIcon;
    public static GameImage scoreIcon;
    public static GameImage counterIcon;
    public static GameImage digitFont;
    public static GameImage[] digitFonts;
    public static GameImage[] menuIcons;
    public static GameImage backdrop;
    public static GameImage[] classIcons;
    public static GameImage heartSprite;
    public static GameImage iconSprite;
    public static GameImage smallIcons;
    // images of the world and the HUD
    public static GameImage tileStrip;
    public static GameImage[] statIcons;
    public static GameImage headerImage;
    public static GameImage sideIcon;
    public static GameImage soundIcon;
    public static GameImage musicIcon;
    public static GameImage panelImage;
    public static GameImage[] itemIcons;
    public static GameImage[] popupIcons;
    public static GameImage cooldownOverlay;
    public static GameImage[] shadowSprites;
    public static GameImage[] unitSprites;
    public static GameImage[] markerSprites;
    public static GameImage[] arrowSprites;
    public static GameImage skipIcon;
    public static GameImage[] sprites;
    public static GameImage[] portraits;
    // images of the in-game menu, loaded by acquire and dropped by release
    public static GameImage[] labels;
    public static GameImage[] palette;
    public static GameImage[] badges;
    public static GameImage[] pips;
    public static GameImage[] panels;
    public static GameImage slotSprite;
    public static GameImage emptySlotIcon;
    public static GameImage highlightIcon;
    public static GameImage[] selectedIcons;
    public static GameImage plainIcon;
    public static GameImage[] badgeIcons;

    // animation sets
    public static AnimationSet animations;
    public static AnimationSet effects;
    public static AnimationSet deathAnimations;
    public static AnimationSet[] tables;
    public static AnimationSet heroAnimations;
    public static AnimationSet companionAnim;
    public static AnimationSet portraitAnimations;
    /** Track to come back to after the title (see startMusic). */
    public static byte savedTrack = -1;

    /** The track noted by the class-change screen. */
    public static byte track = -1;

    private Audio() {
    }

    public static Audio getInstance() {
        if (instance == null) {
            instance = new Audio();
        }
        return instance;
    }

    /** The whole content of a jar resource, or null when it is missing. */
    public static byte[] loadResource(String path) {
        InputStream in = null;
        try {
            in = Audio.class.getResourceAsStream(path);
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
            }
        }
    }

    /** Record n (from 0) of a packed blob, or null when there is no such record. */
    public static byte[] loadChunk(byte[] blob, int n) {
        if (blob == null || n < 0) {
            return null;
        }
        int pos = 0;
        while (pos + 2 <= blob.length) {
            int len = ((blob[pos] & 255) << 8) | (blob[pos + 1] & 255);
            pos += 2;
            if (pos + len > blob.length) {
                return null;
            }
            if (n-- == 0) {
                byte[] record = new byte[len];
                System.arraycopy(blob, pos, record, 0, len);
                return record;
            }
            pos += len;
        }
        return null;
    }

    public static byte[] loadRecord(String path, int n) {
        return loadChunk(loadResource(path), n);
    }

    /** An empty or missing record stands for "no entry". */
    public static boolean isValid(byte[] record) {
        return record != null && record.length > 0;
    }

    /** Frees what can be loaded again. */
    public static void flush() {
        portraits = null;
        System.gc();
    }

    /** Loads the text packs. */
    public final void load() {
        if (texts != null) {
            return;
        }
        texts = new DataPack("/t/sys");
        messages = new DataPack("/t/msg");
        menuText = new DataPack("/t/menu");
        scripts = new DataPack("/t/scr");
        menuData = new DataPack("/t/mdat");
        labelTexts = new DataPack("/t/lbl");
        itemTexts = new DataPack("/t/item");
        iconSet = new DataPack("/t/load");
        textData = new DataPack("/t/help");
        slotTexts = new DataPack("/t/slot");
        dialogs = new DataPack("/t/dlg");
        stringTable = new DataPack("/t/cls");
        panelTexts = new DataPack("/t/pnl");
        menuLabels = new DataPack("/t/title");
        pageTexts = new DataPack("/t/about");
        imageTexts = new DataPack("/t/intro");
        paletteTexts = new DataPack("/t/slotv");
        spriteTexts = new DataPack("/t/grid");
        prompt = labelTexts.getEntry(0);
        slotLabel = labelTexts.getEntry(1);
    }

    /** Loads the images of the title, the loading screen and the menus; at most count of them. */
    public static void loadImages(int count) {
        if (imagesLoaded) {
            return;
        }
        imagesLoaded = true;
        budget = count;
        titleImage = image("title");
        bandSprite = image("band");
        edgeSprite = image("edge");
        edgeSpriteBottom = image("edgeb");
        tileSprite = image("tile");
        hintIcon = image("hint");
        scoreIcon = image("score");
        counterIcon = image("counter");
        digitFont = image("digit");
        digitFonts = images("digit", 8);
        menuIcons = images("menuicon", 6);
        backdrop = image("backdrop");
        classIcons = images("class", 6);
        heartSprite = image("heart");
        iconSprite = image("classbig");
        smallIcons = image("smallicon");
        budget = -1;
    }

    /** Loads the images of the world and the HUD. */
    public static void init() {
        if (gameLoaded) {
            return;
        }
        gameLoaded = true;
        tileStrip = image("slotstrip");
        statIcons = images("stat", 2);
        headerImage = image("header");
        sideIcon = image("side");
        soundIcon = image("sound");
        musicIcon = image("music");
        panelImage = image("panel");
        itemIcons = images("itemicon", 16);
        popupIcons = images("popup", 1);
        cooldownOverlay = image("cooldown");
        shadowSprites = images("shadow", 2);
        unitSprites = images("unit", 12);
        markerSprites = images("marker", 2);
        arrowSprites = images("arrow", 4);
        skipIcon = image("skip");
        sprites = images("item", 40);
    }

    /** Loads the animation sets. */
    public static void loadAnimations() {
        if (animationsLoaded) {
            return;
        }
        animationsLoaded = true;
        animations = AnimationSet.create("/a/anim", "/a/anim");
        effects = AnimationSet.create("/a/effect", "/a/effect");
        deathAnimations = AnimationSet.create("/a/death", "/a/death");
        tables = new AnimationSet[11];
        for (int i = 0; i < tables.length; ++i) {
            tables[i] = AnimationSet.create("/a/table" + i, "/a/table" + i);
        }
        heroAnimations = AnimationSet.create("/a/hero", "/a/hero");
        companionAnim = AnimationSet.create("/a/companion", "/a/companion");
        portraitAnimations = AnimationSet.create("/a/portrait", "/a/portrait");
    }

    /** Loads the images of the in-game menu. */
    public final void acquire() {
        if (menuLoaded) {
            return;
        }
        menuLoaded = true;
        labels = images("statlabel", 8);
        palette = images("palette", 2);
        badges = images("badge", 1);
        pips = images("pip", 4);
        panels = images("menupanel", 1);
        slotSprite = image("slot");
        emptySlotIcon = image("emptyslot");
        highlightIcon = image("highlight");
        selectedIcons = images("tabon", 10);
        plainIcon = image("taboff");
        badgeIcons = images("newbadge", 2);
    }

    /** Drops the images of the in-game menu. */
    public final void release() {
        menuLoaded = false;
        labels = null;
        palette = null;
        badges = null;
        pips = null;
        panels = null;
        slotSprite = null;
        emptySlotIcon = null;
        highlightIcon = null;
        selectedIcons = null;
        plainIcon = null;
        badgeIcons = null;
    }

    /** Loads the portraits a script names; a negative id leaves its place empty. */
    public final void configure(byte[] ids) {
        portraits = new GameImage[ids.length];
        for (int i = 0; i < ids.length; ++i) {
            if (ids[i] >= 0) {
                portraits[i] = GameImage.loadFromPath("/i/face" + ids[i] + ".png");
            }
        }
    }

    /** Map cut-in: music track n once. */
    public static void play(int n) {
        Sound.play((byte) n, false);
    }

    /** Plays the saved track again, looped. */
    public static void startMusic() {
        if (savedTrack >= 0) {
            Sound.play(savedTrack, true);
        }
    }

    private static GameImage image(String name) {
        if (budget == 0) {
            return null;
        }
        if (budget > 0) {
            --budget;
        }
        return GameImage.loadFromPath("/i/" + name + ".png");
    }

    private static GameImage[] images(String name, int count) {
        GameImage[] result = new GameImage[count];
        for (int i = 0; i < count; ++i) {
            result[i] = image(name + i);
        }
        return result;
    }
}
