package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class BattleScene implements Scene {

    public GameCore game;
    public GameMap map;
    public int selectedIndex2;
    public Hero units[];
    public Actor actor;
    public int state;
    private int cursor = 0;
    private int phase = 0;
    public static boolean drawing = false;
    public EquipPanel equipPanel;
    public ItemList bag;
    public Formation formation;
    private Sprite banner, coinIcon, buttons, leftButton, closeButton;
    private String[] dialogLines;
    private Sprite[] effects;
    private Sprite[] effectFrames;
    private UnitSlot[] unitSlots;
    private Sprite cancelButton;
    public Sprite cursorLayer;
    private Sprite arrowLayer;
    public Sprite bottomButton;
    private Sprite hintPanel, expBar, critIcon, arrowsLeft, arrowsRight, displayTokens, menuButtons, border, keyIcons;
    public Sprite statusBar;
    private Sprite soldierIcon, knifeIcon;
    private Button commandButton, bossButton, deathButton;
    public Button attackButton;
    private Button helpButton, ambientButton, menuButton, backButton;
    public Button bookButton;
    public Vector activeEntities = new Vector(3, 3);
    private Vector effects2 = new Vector(3, 3);
    public Image backgroundImage, background;
    private Image buffer;
    private String[] descLines;
    private static int helpScrollStart;
    private static int visibleLines;
    private static int helpTimer;
    private String[] confirmText;
    private static int mapWidth;
    private static int mapHeight;
    private static int levelIndex;
    private String[] mapNames;
    private String caption;
    private int[] choiceCodes;
    private int counter;
    private int column;
    private int columnIndex;
    private int eventCount;
    private int listOffset;
    private Vector events = new Vector(3, 3);
    public Vector activeEffects = new Vector(3, 3);
    public int tileMap[][];
    private int[] palette = new int[6];
    public boolean dirty = false;
    private int flashTimer = 0;
    private int attackerSkillId, attackerPower, attackerRange, damage, turnCount;
    private int[] lastResult;
    private int fadeLevel;
    private int shakeAmount;
    private int lastState;
    private Vector candidates = new Vector();
    private Item nextPath;
    private Item selectedItem;
    private int[][] cursorTable = {{0, 1, 3, 2}, {0, 3, 1, 2}};
    private int animX = 0, animY = 1, animStep = 10;
    private int effectParam, effectDirection, effectSize, effectStep, effectSpeed, effectDrift, effectType;
    private int[] costs, distances, frames;
    private boolean[] blocked;
    private int[] cloudX, cloudY, rainX, rainY, closedList;
    private int selectedIndex;
    private Image cacheImage, fogImageNear, fogImageFar;
    private int[] flakeAmp, flakeSpeed;
    private boolean[] flakeLeft;
    private int currentState;
    private int stepTimer;
    private int timer;
    private int partyOffset;
    private int selectOffset;

    public BattleScene(GameCore game) {
        int[] values = {100, 103, 106, 109, 112, 114, 116};
        partyOffset = 0;
        selectOffset = 0;
        this.game = game;
        actor = new Actor(this);
        map = new GameMap(this);
        formation = new Formation();
        equipPanel = new EquipPanel();
        bag = new ItemList();
    }

    public final Walker getMainHero() {
        // Returns null until units is assigned; after that selectedIndex2 must be a valid index.
        if (units == null) {
            return null;
        }
        return units[selectedIndex2];
    }

    /**
     * Expects units to be set and i to be a valid index into it; the chosen unit leads and every
     * other unit joins one follow chain.
     */
    public final void setMainHero(int i) {
        if (Config.debug) {
            System.out.println("==================setMainHero " + i);
        }
        this.selectedIndex2 = i;
        Hero hero = units[i];
        // Starting the chain at the leader makes the first other unit follow the leader directly.
        Walker last = hero;

        ((PartyMember) hero).leader = true;
        // The leader gets mode 0 and no follow target, so it is not left following a unit from an
        // earlier chain.
        last.setMode(0);
        last.setFollowTarget(null);

        // the other units line up behind the main hero, each following the previous one
        for (int j = 0; j < units.length; j++) {
            if (i != j) {
                if (Config.debug) {
                    System.out.println(units[j].name + " follow " + last.name);
                }
                units[j].setMode(4);
                units[j].setFollowTarget(last);
                // Each unit becomes the target of the next, so the chain follows array order: with
                // three units and i = 1, unit 0 follows unit 1 and unit 2 follows unit 0.
                last = units[j];
            }
        }

        // Kept equal to selectedIndex2 so both hold the same leader index.
        InputKeys.heroIndex = i;
    }
}
