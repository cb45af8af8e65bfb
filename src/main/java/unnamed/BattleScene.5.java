package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Battle and map screen. Holds the party, the weather overlay, the scrolling dialog box, save and
 * load, and the sprites and buttons it frees in releaseResources.
 */
public final class BattleScene extends Object implements Scene 
{
    public GameCore canvas;
    public GameMap map;
    public Hero[] units;
    public int state;
    private int cursor = 0;
    private int phase = 0;
    public Formation formation;// 队伍类
    public ItemList bag;
    public EquipPanel equipPanel;
    public int selectedIndex2;
    public Actor actor;
    private Sprite backButton;
    private Sprite cursor2;
    private Sprite attackSprite;
    private Sprite banner;
    private Sprite cloudLayer;
    private String[] mapNames;
    private Sprite[] menuButtons;
    private Sprite [] buttons;
    private TextLabel[] effects;
    private Sprite cancelButton;
    public Sprite bottomButton;
    private Sprite ammoBar;
    public Sprite goldIcon;
    private Sprite arrow;
    private Sprite expIcon;
    private Sprite attackIcon;
    private Sprite coinIcon2;
    private Sprite arrowLayer;
    private Sprite cursorLayer;
    private Sprite bankPanel;
    private Sprite critIcon;
    private Sprite hintPanel;
    public Sprite coinIcon;
    private Sprite border;
    private Sprite attrPanel;
    private Button commandPanel;
    private Button bookSprite;
    private Button ambientTrack;
    public Button attackButton;
    private Button deathTrack;
    private Button bossTrack;
    private Button leftButton;
    private Button helpSprite;
    public Button closeButton;
    public Vector activeEntities = new Vector(3, 3);
    private Vector effects2 = new Vector(3, 3);
    public Image backgroundImage;
    public Image background;
    private Image cacheImage;
    private String[] dialogLines;
    /**
     * These three scroll fields are static, so every instance of this scene shares one dialog
     * scroll position and timer.
     */
    private static int helpScrollStart;
    private static int visibleLines;
    private static int helpTimer;
    private String[] descLines;
    
    private Vector events = new Vector(3, 3);
    public Vector activeEffects = new Vector(3, 3);
    public boolean dirty = false;
    private Vector candidates = new Vector();
    /**
     * resetMapState uses this as the length of the new units array. It starts at 1, which leaves
     * room for only the default member.
     */
    private int animY = 1;
    /**
     * setEffect uses 1 for rain, 2 for snow and 3 for fog. Any other value allocates nothing, so
     * no overlay data exists.
     */
    private int effectType;
    private int effectParam;
    private int effectDirection;
    private int effectSize;
    private int effectStep;
    private int effectSpeed;
    private int effectDrift;
    //雨滴
    private int[] rainX;
    private int[] rainY;
    private int [] frames;
    //雪花
    private boolean[] flakeLeft;
    private int[] costs;
    private int[] distances;
    private int[] flakeAmp;
    private int[] flakeSpeed;
    private int[] closedList;
    
    private Image buffer;
    private Image fogImageNear;
    private Image fogImageFar;
    private int[] cloudX;
    private int[] cloudY;
    private boolean[] blocked;
    private int fadeLevel;

    // 绘制触发出的对话框
    private void drawDialogBox(Graphics gn, int color, int color2, int x, int y, int width, int height)
    {
        // The sprite is drawn first so the filled box and its text are painted over it.
        attackSprite.draw(gn, (Globals.screenWidth >> 1), (Globals.canvasHeight >> 1) + 10);
        gn.setColor(color2);
        gn.fillRect(x, y, width, height);
        gn.setColor(color);
        gn.drawRect(x, y, width, height);
        // 如果当前没有内容，直接退出
        if (dialogLines == null)
        {
            return;
        }
        // Draws only the visible window: lines helpScrollStart up to helpScrollStart +
        // visibleLines - 1, and never past the end of the array.
        for (int ii = helpScrollStart; ii < dialogLines.length && ii < visibleLines + helpScrollStart; ii++)
        {
            int colonIndex;
            // 寻找名字与台词之间的冒号
            if ((colonIndex = dialogLines[ii].indexOf(":")) == -1)
            {
                colonIndex = dialogLines[ii].indexOf(":");
             }
            // 找到冒号后，名字和台词分开显示
            if (!(colonIndex == -1))
            {
                // 名字部分（含冒号），台词紧接在名字宽度之后显示
                String speakerName = dialogLines[ii].substring(0, colonIndex + 1);
                // The speaker text includes the colon. The line's own text starts right after it,
                // shifted right by the speaker's pixel width.
                int speakerWidth = Globals.font.stringWidth(speakerName);
                // 显示说出此台词的 人的名字
                TextRenderer.drawText(gn, speakerName, x + 2, y + 1 + Globals.lineHeight * (ii - helpScrollStart), 20, GameConfig.colorValueAv, GameConfig.colorValueAw);
                // 显示台词本身
                TextRenderer.drawText(gn, dialogLines[ii].substring(colonIndex + 1, dialogLines[ii].length()), x + 2 + speakerWidth, y + 1 + Globals.lineHeight * (ii - helpScrollStart), 20, GameConfig.colorValueAx, GameConfig.colorValueAy);
            }
            // 如果这行只有台词，没有说话者，直接显示这行的所有文字
            else
            {
                TextRenderer.drawText(gn, dialogLines[ii], x + 2, y + 1 + Globals.lineHeight * (ii - helpScrollStart), 20, GameConfig.colorValueAx, GameConfig.colorValueAy);
            }
        }

        // 定时向下滚动一行，到底后回到开头
        if ((helpTimer -= 100) <= 0)
        {
            helpTimer = GameConfig.colorLimitAu;
            // Example: with 10 lines and 4 visible, the start goes 0 through 6 and then wraps to
            // 0. With fewer lines than visible, the limit is negative, so the start stays at 0.
            if (helpScrollStart < dialogLines.length - visibleLines)
            {
                helpScrollStart++;
            }
            else
            {
                helpScrollStart = 0;
            }
        }
    }

    /**
     * Switches the weather overlay. The arrays of the old effect are dropped first. Then the
     * arrays for the new type are sized from strength, and direction sets drift, speed or fade.
     */
    public final void setEffect(int type, int strength, int direction)
    {
        // 释放上一种效果的数据
        switch (effectType)
        {
            case 1:
                rainX = null;
                rainY = null;
                frames = null;
                break;
            case 2:
                costs = null;
                distances = null;
                flakeAmp = null;
                flakeSpeed = null;
                closedList = null;
                break;
            case 3:
                cloudX = null;
                cloudY = null;
                blocked = null;
                buffer = null;
                fogImageNear = null;
                fogImageFar = null;
                break;
        }

        // 设置新的气象效果值
        effectType = type;
        effectParam = strength;
        effectDirection = direction;

        // 对于每一种特殊视觉效果，进行单独的初始化
        switch (effectType)
        {
            // 下雨效果
            case 1:
                // 雨滴数量为强度的10倍
                effectSize = 10 * effectParam;
                // Example: strength 3 gives 30 drops.
                effectStep = 10;
                // 风向绝对值越大，速度值越小
                effectSpeed = 30 - Math.abs(effectDirection) * 5;

                effectDrift = effectDirection;
                rainX = new int[effectSize];
                rainY = new int[effectSize];
                frames = new int[effectSize];
                for (int i = 0; i < effectSize; i++)
                {
                     // Each drop gets a starting frame index taken from nextInt() % 3.
                     frames[i] = Util.nextInt()%3 ;
                }
                break;
            // 下雪效果
            case 2:
                // 雪花数量为强度的64倍
                effectSize = effectParam << 6;

                // costs[]、distances[]、flakeAmp[]、flakeSpeed[]、closedList[] 的长度与雪花的数量相等
                closedList = new int[effectSize];
                distances = new int[effectSize];
                flakeLeft = new boolean[effectSize];
                flakeAmp = new int[effectSize];
                costs = new int[effectSize];
                flakeSpeed = new int[effectSize];
                for (int i = 0; i < costs.length; i++)
                {
                    costs[i] = Util.nextInt() % Globals.screenWidth;
                    distances[i] = Util.nextInt() % Globals.screenHeight;
                    // Each flake starts drifting left or right from a parity test on the random
                    // value.
                    flakeLeft[i] = (Util.random.nextInt() % 2) == 0;
                    // The sideways amplitude is biased by the wind direction.
                    flakeAmp[i] = Util.nextInt() % 2 + effectDirection;
                    flakeSpeed[i] = 1 + Util.nextInt() % 2;
                    closedList[i] = ((Util.nextInt() % 3) < 1) ? 1: 0;
                }
                break;
            case 3:
                buffer = Util.loadImage("/fog.png");
                // 初始化要显示的雾的灰块
                fogImageNear = Util.loadImage("/fog01.png");
                fogImageFar = Util.loadImage("/fog02.png");

                // 根据传递过来的参数，设定这个雾效果的强度，使用移位运算
                effectSize = effectParam << 1;
                fadeLevel = effectDirection;

                // blocked[]、cloudX[]、cloudY[] 的长度与雾块的数量相等
                cloudX = new int[effectSize];
                cloudY = new int[effectSize];
                blocked = new boolean[effectSize];
                for (int i = 0; i < effectSize; i++)
                {
                    cloudX[i] = Util.nextInt(Globals.screenWidth);
                    cloudY[i] = Util.nextInt(Globals.screenHeight);
                    blocked[i] = Util.nextBoolean();
                }
                break;
        }
    }

    /**
     * Starts a new game. All map state is reset first, then the configured start level is loaded
     * for the selected party member.
     */
    public final void enterDefaultMap()
    {
        if (Config.debug)
        {
            System.out.println("MapManager.initDefaultStart()");
        }
        resetMapState();
        ScreenManager.setCurrent(ScreenManager.loadMap("/" + Config.startLevel, units[selectedIndex2], true));
    }

    /**
     * Returns global state to a new-game baseline. It clears triggers, counters and timelines,
     * rebuilds the party, enters the selected map, and finally turns every switch off and sets
     * progress to 0.
     */
    public final void resetMapState()
    {
        for (int i = 0; i < Globals.triggers.length; i++)
        {
            // 重置所有触发器的状态
            Globals.triggers[i].state = 0;
        }
        for (int i = 0; i < Globals.counters.length; i++)
        {
            // 将所有计数器归零
            Globals.counters[i].value = 0;
        }
        // 清除现存的所有时间线
        Globals.timelines.clear();

        ScreenManager.reset();

        // 建立一个新的空的队伍索引
        units = new Hero[animY];

        // 初始化默认的第一个队员
        units[0] = new Hero(0, null, actor, map);
        units[0].active= false;

        for (int i = 0; i < units.length; i++)
        {
            units[i].active = false;
        }

        // 进入当前选中的地图
        enterMap(selectedIndex2);

        // 关闭所有开关
        for (int i = 0; i < Globals.switches.length; i++)
        {
            Globals.switches[i].set(false);
        }

        // 进度归零
        Globals.progress = 0;
    }

    /**
     * Opens a different menu resource depending on whether a game is in progress.
     */
    public final void showHelpScreen()
    {
        if (GameMenu.inGame)
        {
            Config.currentMenu = GameConfig.mapResourceName;
        }
        else
        {
            Config.currentMenu = GameConfig.mapResourcePrefix;
        }
        MenuRenderer.open(canvas, Config.currentMenu, 11,
       32);
    }
    private static final String STORE_NAME = "RECORD";

    /**
     * Writes the whole save as one record. The field order below is the file format, and loadGame
     * reads it back in exactly this order. Adding, removing or reordering a section on one side
     * only shifts every later read.
     */
    public final void saveGame()
        {
            try
            {
                RecordStore record = RecordStore.openRecordStore(STORE_NAME,
                        true);

                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                DataOutputStream dout = new DataOutputStream(bout);

                // 当前队员的数据与全局进度
                dout.writeInt(units[selectedIndex2].experience);
                dout.writeInt(units[selectedIndex2].level);
                dout.writeInt(Globals.progress);
                // 1
                for (int i = 0; i < equipPanel.lists.length; i++)
                {
                    // Each equipment list is written as a count followed by that many (id, count)
                    // pairs. loadGame relies on the count to know how many pairs to read.
                    dout.writeInt(equipPanel.lists[i].size());

                    for (int j = 0; j < equipPanel.lists[i].size(); j++)
                    {
                        dout.writeInt(((Item) equipPanel.lists[i].elementAt(j)).id);
                        dout.writeInt(((Item) equipPanel.lists[i].elementAt(j)).count);
                    }
                }
                // 2
                dout.writeInt(bag.items.size());

                for (int i = 0; i < bag.items.size(); i++)
                {
                    dout.writeInt(((Item) bag.items.elementAt(i)).id);
                    dout.writeInt(((Item) bag.items.elementAt(i)).count);
                }
                // 3
                for (int i = 0; i < equipPanel.slots.length; i++)
                {
                    dout.writeInt(equipPanel.slots[i].id);
                    dout.writeInt(equipPanel.slots[i].count);
                }
                // 4
                for (int i = 0; i < formation.slots.length; i++)
                {
                    dout.writeInt(formation.slots[i]);
                }
                // 5
                for (int i = 0; i < bag.flags.length; i++)
                {
                    dout.writeInt(bag.flags[i]);
                }
                // 6
                dout.writeInt(Formation.memberCount);
                // 7
                for (int i = 0; i < 14; i++)
                {
                    dout.writeByte(ItemTable.entries[i].state);
                }
                // 8
                // 保存时间线事件的当前执行计数器值
                boolean timeline = false;
                // Only the first timeline whose name ends in "timeLine" is saved. Each of sections
                // 8 to 11 always writes exactly one int, with 0 when no event matches, so the
                // record length does not depend on which events exist.
                for (Enumeration e = (Enumeration) Globals.timelines
                        .elements(); e.hasMoreElements() && !timeline;)
                {
                    TimelineEvent script2 = (TimelineEvent) e.nextElement();
                    if (script2.name.endsWith("timeLine"))
                    {
                        dout.writeInt(script2.getStep());
                        // 只保存第一个匹配的事件
                        timeline = true;
                    }
                }
                // 未找到时写入 0
                if (timeline == false)
                {
                    dout.writeInt(0);
                }
                // 9
                // 保存BOSS事件的当前执行计数器值
                timeline = false;
                for (Enumeration e = (Enumeration) Globals.timelines
                        .elements(); e.hasMoreElements() && !timeline;)
                {
                    TimelineEvent script2 = (TimelineEvent) e.nextElement();
                    if (script2.name.endsWith("boss1"))
                    {
                        dout.writeInt(script2.getStep());
                        timeline = true;
                    }
                }
                if (timeline == false)
                {
                    dout.writeInt(0);
                }
                // 10
                timeline = false;
                for (Enumeration e = (Enumeration) Globals.timelines
                        .elements(); e.hasMoreElements() && !timeline;)
                {
                    TimelineEvent script2 = (TimelineEvent) e.nextElement();
                    if (script2.name.endsWith("boss2"))
                    {
                        dout.writeInt(script2.getStep());
                        timeline = true;
                    }
                }
                if (timeline == false)
                {
                    dout.writeInt(0);
                }
                // 11
                timeline = false;
                for (Enumeration e = (Enumeration) Globals.timelines
                        .elements(); e.hasMoreElements() && !timeline;)
                {
                    TimelineEvent script = (TimelineEvent) e.nextElement();
                    if (script.name.endsWith("boss3"))
                    {
                        dout.writeInt(script.getStep());
                        timeline = true;
                    }
                }
                if (timeline == false)
                {
                    dout.writeInt(0);
                }
                // 12
                // 保存所有计数器信息
                for (int i = 0; i < Globals.counters.length; i++)
                {
                    dout.writeInt(Globals.counters[i].value);
                }

                byte[] raw = bout.toByteArray();

                // 已有记录则覆盖第1条，否则新增
                if (record.getNumRecords() > 0)
                {
                    record.setRecord(1, raw, 0, raw.length);
                }
                else
                {
                    record.addRecord(raw, 0, raw.length);
                }
                // The save flag is set only after the record write returns. Any exception skips it
                // and is swallowed, so a failed save leaves the flag as it was.
                GameMenu.saveFlag(true);
                bout.close();
                dout.close();
                record.closeRecordStore();
            }
            catch (Exception e)
            {
            }
        }
        // 读档动作
        private void loadGame()
        {
            try
            {
                RecordStore record = RecordStore.openRecordStore(STORE_NAME,
                        true);

                // 如果连第1条记录都没有，那么说明还没有存过档，直接退出
                if (record.getNumRecords() == 0)
                {
                    record.closeRecordStore();
                    return;
                }

                // 讀取記錄裡面的資料為 recordData
                byte[] recordData = record.getRecord(1);
                // 如果没资料，直接退出
                if (recordData == null)
                {
                    return;
                }

                ByteArrayInputStream bin = new ByteArrayInputStream(recordData);

                DataInputStream input = new DataInputStream(bin);

                units[selectedIndex2].experience = input.readInt();
                units[selectedIndex2].level = input.readInt();
                Hero.setProgress(input.readInt());
                // 1
                for (int i = 0; i < equipPanel.lists.length; i++)
                {

                    // Each list is emptied before refilling, so loading replaces its contents
                    // rather than adding to them.
                    equipPanel.lists[i].removeAllElements();

                    int len = input.readInt();

                    for (int j = 0; j < len; j++)
                    {
                        int drug = input.readInt();
                        int level = input.readInt();
                        equipPanel.lists[i].addElement(new Item(drug, level));
                    }
                }
                // 2
                bag.items.removeAllElements();
                int len = input.readInt();
                for (int i = 0; i < len; i++)
                {
                    
                    int code = input.readInt();
                    int id = input.readInt();
                    bag.add(new Item(code, id));
                }
                // 3
                for (int i = 0; i < equipPanel.slots.length; i++)
                {
                    equipPanel.slots[i].id = input.readInt();
                    equipPanel.slots[i].count = input.readInt();
                }
                // 4
                for (int i = 0; i < formation.slots.length; i++)
                {
                    formation.slots[i] = input.readInt();
                }
                // 5
                for (int i = 0; i < bag.flags.length; i++)
                {
                    bag.flags[i] = input.readInt();
                }
                // 6
                Formation.memberCount = input.readInt();
                // 7
                for (int i = 0; i < 14; i++)
                {
                   // Saved states are pushed through formation.setState rather than written
                   // directly into ItemTable.
                   formation .setState(i, input.readByte());
                }
                // 8
                int currentLine = input.readInt();
                // 设定时间线事件，从刚刚取得的档案值直接开始执行
                for (Enumeration e = (Enumeration) Globals.timelines
                        .elements(); e.hasMoreElements();)
                {
                    TimelineEvent script2 = (TimelineEvent) e.nextElement();
                    if (script2.name.endsWith("timeLine"))
                    {
                        script2.step = currentLine;
                        break;
                    }
                }
                // 9
                // 还原BOSS事件的计数器值
                currentLine = input.readInt();
                for (Enumeration e = (Enumeration) Globals.timelines
                        .elements(); e.hasMoreElements();)
                {
                    TimelineEvent script2 = (TimelineEvent) e.nextElement();
                    if (script2.name.endsWith("boss1"))
                    {
                        script2.step = currentLine;
                        break;
                    }
                }
                // 10
                currentLine = input.readInt();
                for (Enumeration e = (Enumeration) Globals.timelines
                        .elements(); e.hasMoreElements();)
                {
                    TimelineEvent script = (TimelineEvent) e.nextElement();
                    if (script.name.endsWith("boss2"))
                    {
                        script.step = currentLine;
                        break;
                    }
                }
                // 11
                currentLine = input.readInt();
                for (Enumeration e = (Enumeration) Globals.timelines
                        .elements(); e.hasMoreElements();)
                {
                    TimelineEvent script = (TimelineEvent) e.nextElement();
                    if (script.name.endsWith("boss3"))
                    {
                        script.step = currentLine;
                        break;
                    }
                }
                // 12
                // 还原全局所有的计数器数值
                for (int i = 0; i < Globals.counters.length; i++)
                {
                    Globals.counters[i].value = input.readInt();
                }
                bin.close();
                input.close();
                record.closeRecordStore();
            }
            catch (Exception e)
            {
            }
        }

        // 事件
        public final void handleEvent(Event2 event)
        {
            for (int i = 0; i < units.length; i++)
            {
                // 清除队员身上残留的事件数据
                units[i].activeScript = null;
                units[i].scriptTarget = null;
            }
            for (int i = 0; i < units.length; i++)
            {
                units[i].resetState();
                // 将事件交给每个队员处理
                event.apply(units[i]);
            }
        }

        // 按键处理
        public final void handleInput(int keyCode, int actionType)
        {
            for (int i = 0; i < units.length; i++)
            {
                units[i].handleKey(keyCode, actionType);
            }
        }

    // 全局资源释放
    public final void releaseResources()
    {
        canvas.reset();
        map.release();
        for (int i = 0; i < units.length; i++)
        {
            units[i].release();
            units[i] = null;
        }
        units = null;
        backButton.release();
        backButton = null;
        cursor2.release();
        cursor2 = null;
        attackSprite.release();
        attackSprite = null;
        banner.release();
        banner = null;
        cloudLayer.release();
        cloudLayer = null;
        
        mapNames = null;
        
        for (int i = 0; i < menuButtons.length; i++)
        {
            menuButtons[i].release();
            menuButtons[i] = null;
        }
        menuButtons = null;
        
        for (int i = 0; i < buttons.length; i++)
        {
            buttons[i].release();
            buttons[i] = null;
        }
        for (int i = 0; i < effects.length; i++)
        {
            effects[i].release();
            effects[i] = null;
        }
        effects = null;
        
        cancelButton.release();
        cancelButton = null;
        bottomButton.release();
        bottomButton = null;
   
        ammoBar.release();
        ammoBar = null;
        goldIcon.release();
        goldIcon = null;
        arrow.release();
        arrow = null;
        
        expIcon.release();
        expIcon = null;
        attackIcon.release();
        attackIcon = null;
        coinIcon2.release();
        coinIcon2 = null;
        arrowLayer.release();
        arrowLayer = null;
        cursorLayer.release();
        cursorLayer = null;
        
        bankPanel.release();
        bankPanel = null;
        
        critIcon.release();
        critIcon = null;
        hintPanel.release();
        hintPanel = null;
        coinIcon.release();
        coinIcon = null;
        border.release();
        border = null;
      
        attrPanel.release();
        attrPanel = null;
        
        commandPanel.release();
        commandPanel = null;
        bookSprite.release();
        bookSprite = null;
        ambientTrack.release();
        ambientTrack = null;
        attackButton.release();
        attackButton = null;
        deathTrack.release();
        deathTrack = null;
        bossTrack.release();
        bossTrack = null;
        leftButton.release();
        leftButton = null;
        helpSprite.release();
        helpSprite = null;
        closeButton.release();
        closeButton = null;
        
        candidates.removeAllElements();
        activeEntities.removeAllElements();
        effects2.removeAllElements();
        backgroundImage = null;
        background = null;
        cacheImage = null;
        dialogLines = null;
        descLines = null;
        events.removeAllElements();
        activeEffects.removeAllElements();
        // The shared resource pool and the globals are cleared last, after the scene has released
        // its own references.
        ResourcePool.getInstance().clear();
        dirty = false;
        Globals.releaseAll();
    }
}
