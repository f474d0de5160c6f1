/*
 * Runs a Java ME game as a singleton engine whose thread repeatedly dispatches on the static
 * loopMode to one of four loops: loading, main menu, stage screen or splash. Each pass takes at
 * least 100 ms, and frame statistics are measured when timing is on. Modes hand over by calling
 * setLoopMode. The pending position and action fields carry a start state into the next stage
 * load. Images are cached in two Hashtables chosen by a cache group. Progress and settings persist
 * in two RMS record stores, serialized through the shared static recordBuffer by paired write and
 * read methods that must keep the same field order.
 */
package unnamed;

import com.obmgame.engine.GameMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class GameEngine implements Runnable {
   /**
    * Created lazily by getInstance and set back to null when run() ends, so a later getInstance
    * builds a fresh engine.
    */
   private static GameEngine instance;
   public      Thread           gameThread;
   public  static Input    canvas;
   public      GameScene          scene;
   /**
    * Stage id loaded by runScreen; 6 is also the value resetPlayerData restores, and loading a
    * saved game overwrites it.
    */
   public static int              screenId            = 6;
   /**
    * Selects what run() calls each pass: -1 loading loop, 0 main menu, 1 stage screen, 2 splash.
    * Starting at 2 makes the splash appear first; any other value makes a pass do nothing but
    * wait.
    */
   public static int              loopMode            = 2;
   public static long             idleTime = 0L;
   /**
    * When true, run() updates frameSlack, frameTime and fps; otherwise they keep their last
    * values.
    */
   public  static boolean timing               = false;
   private static long            frameStart          = 0L;
   private static long            lastFrameEnd        = 0L;
   public static int fps              = 0;
   public  static long  frameTime           = 0L;
   public     static int frameSlack          = 0;
   public   static long  frameCount          = 0L;
   public static boolean running            = true;
   public static boolean paused             = false;
   private static long   lastSleep          = 0L;
   /**
    * Points at primaryCache or secondaryCache once setCacheGroup has run; it is null until then.
    */
   public static Hashtable imageCache = null;
   public static Hashtable primaryCache   = new Hashtable();
   public   static Hashtable secondaryCache = new Hashtable();
   public static int cacheGroup        = 0;
   public static int previousCacheGroup = 0;
   public static boolean ready              = true;
   /**
    * -1 means no pending value for this field and the next two; runScreen applies any other value
    * to the hero and then resets it to -1.
    */
   private static   int pendingX             = -1;
   private static   int pendingY             = -1;
   private static   int pendingAction           = -1;
   /**
    * Cleared by setLoopMode, which is how runLoadingLoop is ended.
    */
   private boolean looping          = true;
   String[] messageLines        = null;
   /**
    * Each '|' marks a line break for MathUtil.wrapText; entry 0 is shown by menu item 4 and entry
    * 1 by menu item 3.
    */
   public static final String[] textStrings          = new String[]{
      "故事简介|美国受到叛国恐怖分子的核威胁。最高机密特种部队“最终防线”临危受命，传说中的绝地战士“风暴”受到上校的邀请，再度归来。" +
      "为了阻止恐怖分子的野心，风暴孤身一人潜入了敌人的巢穴，可是事情并不是他想象的那样……||操作说明|摇杆上/数字键2：上移动|摇杆下/数字键8：下移动|摇杆左/数字键4：左移动|摇杆右/数字键6：右移动|中心键/数字键5：主武器射击|连击方向键/数字键1、3：翻滚|数字键7：副武器发动|数字键0：隐身状态|*键：瞬杀能力|#键：子弹时间||系统说明|主武器分为手枪、冲锋枪、散弹枪三类。不同武器特点不一样，并存在组装效果。|翻滚、隐身状态、子弹时间、瞬杀能力均消耗体力，体力每5秒回复一格。|翻滚，快速向前鱼跃，回避敌人的攻击。|隐身状态，迷惑敌人，让敌人看不见主角。隐身状态中，可以瞬间发动攻击，让敌人措手不及。消耗体力较少。|子弹时间，敌人的动作以及攻击速度变慢，主角速度不变，持续10秒。消耗体力适中。|瞬杀能力，一次性消耗大量体力，瞬间向周围所有的敌人进行攻击，威力很大。||副武器操作说明|手雷，7号键激活，5号键投掷|闪光弹，7号键激活，5号键投掷|地雷，7号键埋雷|火焰枪，7号键开火|狙击枪，7号键激活，5号键开火",
      "游戏名称：|CS反恐特警|游戏版本：V1.0|内容提供:|示例游戏独家发行|客服电话：010-55550100|客服信箱：support@games.example"
   };
   public int menuPage = 0;
   private Sprite titleSprite;
   public static boolean dirty = false;
   /**
    * Hand-off buffer between the record-store methods and the serializers; it is filled just
    * before use and set back to null after each load or save.
    */
   public static byte[] recordBuffer;

   /**
    * Order matters: both record stores are created before hasSystemRecord checks them, and system
    * slot 0 (record id 1) is read only when it holds data.
    */
   private GameEngine() {
      canvas = new Input();
      initGameRecord();
      initSystemRecord();
      Config.init();
      if(hasSystemRecord(0)) {
         accessSystemRecord(0, 0);
      }

      GameUi.loadZidanImage();
   }

   public static GameEngine getInstance() {
      if(instance == null) {
         instance = new GameEngine();
      }

      return instance;
   }

   /**
    * Starts run() on a new thread; that loop continues until running is set to false.
    */
   public void startThread() {
      this.gameThread = new Thread(this);
      this.gameThread.start();
   }

   /**
    * Besides switching mode, clears looping so a running runLoadingLoop exits after its current
    * pass; run() picks up the new mode on its next pass.
    */
   public void setLoopMode(int mode) {
      loopMode = mode;
      idleTime = 0L;
      this.looping = false;
   }

   /**
    * Each pass dispatches once on loopMode and then waits until 100 ms have passed since the pass
    * began. Mode methods with their own inner loops hold the pass until they return. While paused
    * the loop only yields.
    */
   public void run() {
      while(running) {
         if(paused) {
            Thread.yield();
         } else {
            long frameEnd = System.currentTimeMillis() + 100L;
            if(timing) {
               frameStart = System.currentTimeMillis();
               // Milliseconds spent between setting the deadline and reading frameStart: frameEnd
               // is t0 + 100, so frameStart + 100 - frameEnd equals frameStart - t0, normally 0 or
               // 1.
               frameSlack = (int)(frameStart + 100L - frameEnd);
            }

            switch(loopMode) {
            case -1:
               this.runLoadingLoop();
               break;
            case 0:
               this.runMainMenu();
               break;
            case 1:
               this.runScreen();
               break;
            case 2:
               this.runSplashScreen();
            }

            if(timing) {
               frameTime = System.currentTimeMillis() - frameStart;
               // Measure the frame rate once every 16 frames
               if((frameCount & 15L) == 0L) {
                  // The first measurement only seeds lastFrameEnd, which makes elapsed 0; the
                  // guard below skips that case instead of dividing by zero.
                  if(lastFrameEnd == 0L) {
                     lastFrameEnd = frameTime + frameStart;
                  }

                  int elapsed = (int)(frameTime + frameStart - lastFrameEnd);
                  if(elapsed != 0) {
                     // elapsed covers 16 passes, so fps = 16 * 1000 / elapsed; 16 passes of 100 ms
                     // give an elapsed of 1600 and an fps of 10.
                     fps = 16000 / elapsed;
                  }

                  lastFrameEnd = frameTime + frameStart;
               }
            }

            // Yields until the deadline, so a pass that finishes early still takes 100 ms, while a
            // pass that overruns continues at once.
            while(System.currentTimeMillis() < frameEnd) {
               Thread.yield();
            }

            ++frameCount;
         }
      }

      // Reached only after running goes false. It clears the singleton and destroys the MIDlet
      // through its static instance, then nulls that instance.
      instance = null;
      GameMIDlet.s_instance.destroyApp(true);
      GameMIDlet.s_instance = null;
   }

   public static void limitFrameRate() {
      try {
         // Sleeps for the rest of a 60 ms budget measured from the previous call, with 0 and 100
         // passed as bounds. If the last call was 25 ms ago it sleeps 35 ms; past 60 ms the raw
         // value is negative.
         Thread.sleep(MathUtil.clamp((int)(60L - (System.currentTimeMillis() - lastSleep)), 0, 100));
         lastSleep = System.currentTimeMillis();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Busy-waits with Thread.yield instead of sleeping, so the thread stays runnable for the whole
    * duration.
    */
   public static void waitMillis(long millis) {
      long end = millis + System.currentTimeMillis();

      while(end > System.currentTimeMillis()) {
         Thread.yield();
      }
   }

   /**
    * Blocks with no timeout, polling input about every 100 ms until Input reports any key.
    */
   public static void waitForKeyPress() {
      Input.clearKeys();
      Input.updateKeys();
      while(!Input.anyKeyPressed()){
         Input.updateKeys();
         Thread.yield();
         Input.clearKeys();
         waitMillis(100L);
      }

   }

   /**
    * Polls the same way as waitForKeyPress but gives up after timeout ms; the caller cannot tell
    * whether a key or the timeout ended it.
    */
   public static void waitForKeyPressTimeout(long timeout) {
      Input.clearKeys();
      Input.updateKeys();
      long end = timeout + System.currentTimeMillis();
      while((!Input.anyKeyPressed()) && System.currentTimeMillis() < end){
         Input.updateKeys();
         Thread.yield();
         Input.clearKeys();
         waitMillis(100L);
      }

   }

   /**
    * Returns true as soon as the given key is seen and false after timeout ms. A keyCode of 0 or
    * less never matches, so it always waits the full timeout and returns false.
    */
   public static boolean waitForKeyCode(long timeout, int keyCode) {
      Input.clearKeys();
      Input.updateKeys();
      long end = timeout + System.currentTimeMillis();

      while(System.currentTimeMillis() < end) {
         Input.updateKeys();
         if(keyCode > 0 && Input.isKeyPressed(keyCode)) {
            Input.clearKeys();
            return true;
         }

         Thread.yield();
         Input.clearKeys();
         waitMillis(100L);
      }

      return false;
   }

   /**
    * Records the old group for restoreCacheGroup. Groups other than 0 and 1 still update
    * cacheGroup but leave imageCache on whichever table it held before.
    */
   public static void setCacheGroup(int group) {
      previousCacheGroup = cacheGroup;
      cacheGroup = group;
      switch(group) {
      case 0:
         imageCache = primaryCache;
         break;
      case 1:
         imageCache = secondaryCache;
      }

   }

   /**
    * Only one level of history is kept. From group 0, setCacheGroup(1) and then restore gives
    * group 0 with previous set to 1, so a second restore returns to group 1.
    */
   public static void restoreCacheGroup() {
      setCacheGroup(previousCacheGroup);
   }

   /**
    * The chosen group stays active after the call; unlike removeCachedImage, nothing restores the
    * previous group.
    */
   public static Image getGroupImage(int group, String name) {
      setCacheGroup(group);
      return getCachedImage(name);
   }

   public static Image getGroupIndexedImage(int group, String name, int index) {
      setCacheGroup(group);
      return getIndexedImage(name, index);
   }

   public static Image getGroupImageBytes(int group, String name, int index, byte[] data) {
      setCacheGroup(group);
      return getIndexedImageBytes(name, index, data);
   }

   /**
    * Loads an image on its first request and keeps it under its plain name in the current group's
    * table; later requests return the cached instance.
    */
   private static Image getCachedImage(String name) {
      if(imageCache.containsKey(name)) {
         return (Image)imageCache.get(name);
      } else {
         Image image = MathUtil.loadImage(name);
         imageCache.put(name, image);
         return image;
      }
   }

   private static Image getIndexedImage(String name, int index) {
      // The key is the name followed by the index in decimal: "icon" and 3 give "icon3".
      // removeIndexedImage builds the same key.
      String key = (new StringBuffer()).append(name).append(index).toString();
      if(imageCache.containsKey(key)) {
         return (Image)imageCache.get(key);
      } else {
         Image image = null;

         try {
            image = MathUtil.loadIndexedImage(index, name);
         } catch (Exception e) {
            e.printStackTrace();
         }

         imageCache.put(key, image);
         return image;
      }
   }

   private static Image getIndexedImageBytes(String name, int index, byte[] data) {
      // data must hold at least four bytes, because the key comes from its last four. index goes
      // to the loader but not into the key, so calls with the same name and tail share one cache
      // entry whatever their index.
      int length = data.length;
      // The last four bytes of the data form the cache key suffix
      String key = (new StringBuffer()).append(name).append(MathUtil.bytesToInt(data[length - 4], data[length - 3], data[length - 2], data[length - 1])).toString();
      if(imageCache.containsKey(key)) {
         return (Image)imageCache.get(key);
      } else {
         Image image = null;

         try {
            image = MathUtil.loadImageFromBytes(name, index, data);
         } catch (Exception e) {
            e.printStackTrace();
         }

         imageCache.put(key, image);
         return image;
      }
   }

   /**
    * Switches to the target group only for the removal and then restores, so the caller's active
    * group is unchanged, though previousCacheGroup now holds the group just used. System.gc()
    * follows so the removed image can be reclaimed.
    */
   public static void removeCachedImage(String key, int group) {
      setCacheGroup(group);
      imageCache.remove(key);
      restoreCacheGroup();
      System.gc();
   }

   public static void removeIndexedImage(String name, int index, int group) {
      removeCachedImage((new StringBuffer()).append(name).append(index).toString(), group);
   }

   /**
    * Needs the same name and data that were given to getIndexedImageBytes, since the key is built
    * only from the name and the last four data bytes.
    */
   public static void removeIndexedImageBytes(String name, int group, int index, byte[] data) {
      int length = data.length;
      removeCachedImage((new StringBuffer()).append(name).append(MathUtil.bytesToInt(data[length - 4], data[length - 3], data[length - 2], data[length - 1])).toString(), group);
   }

   public static void showMessage(String message) {
      showErrorScreen(message, null);
   }

   /**
    * Modal: blocks the calling thread and redraws the wrapped text every 60 ms until key code 4096
    * is pressed. The exception text is appended directly after the message, and '|' splits lines
    * within a 230-pixel width.
    */
   public static void showErrorScreen(String message, Exception error) {
      String text = message;
      if(error != null) {
         text = (new StringBuffer()).append(text).append(error.toString()).toString();
      }

      String[] lines = MathUtil.wrapText(text, Input.font, '|', 230);
      boolean done = false;
      Graphics g = canvas.getGraphics();

      while(!done) {
         Input.updateKeys();
         if(Input.isKeyPressed(4096)) {
            done = true;
         }

         drawMessageLines(g, lines);
         Input.clearKeys();
         canvas.flushScreen();
         waitMillis(60L);
      }

   }

   /**
    * Lines are drawn 20 px apart from y = 10 at x = 5, with the back label anchored bottom-left at
    * y = 315. The area is not cleared first, so each redraw paints over the last.
    */
   private static void drawMessageLines(Graphics g, String[] lines) {
      g.setColor(65535);

      for(int i = 0; i < lines.length; ++i) {
         g.drawString(lines[i], 5, 10 + i * 20, Graphics.TOP | Graphics.LEFT);
      }

      g.drawString("返回", 5, 315, Graphics.BOTTOM | Graphics.LEFT);
   }

   /**
    * Only stores the values. Unlike applyPendingState it neither stops the scene nor changes the
    * loop mode, so the values take effect at the next runScreen.
    */
   public static void setPendingState(int screen, int x, int y, int action) {
      screenId = screen;
      pendingX = x;
      pendingY = y;
      pendingAction = action;
   }

   /**
    * Requires scene to be non-null: it flags the current scene to stop, then picks the next mode.
    * All four arguments being -1 returns to the main menu; any other combination loads the stage
    * screen with these pending values.
    */
   public void applyPendingState(int screen, int x, int y, int action) {
      this.scene.state.changed = true;
      this.scene.running = false;
      screenId = screen;
      pendingX = x;
      pendingY = y;
      pendingAction = action;
      if(screen == -1 && x == -1 && y == -1 && action == -1) {
         this.setLoopMode(0);
      } else {
         screenId = screen;
         this.setLoopMode(1);
      }
   }

   /**
    * Reuses the stored values. After runScreen has consumed them, x, y and action are -1, so this
    * reloads screenId with the hero wherever loadStage places it, or goes to the menu if screenId
    * is also -1.
    */
   public void reapplyState() {
      this.applyPendingState(screenId, pendingX, pendingY, pendingAction);
   }

   public void runScreen() {
      // The stage is built for a 240 by 320 screen.
      this.scene = StageScene.loadStage(screenId, 240, 320);
      if(this.scene.heroSprite != null) {
         // Each pending value is applied once and reset to -1, so a later reload of the stage does
         // not reuse it.
         if(pendingX != -1) {
            this.scene.heroSprite.x = pendingX;
            pendingX = -1;
         }

         if(pendingY != -1) {
            this.scene.heroSprite.y = pendingY;
            pendingY = -1;
         }

         if(pendingAction != -1) {
            this.scene.heroSprite.setAnimState(pendingAction, true);
            pendingAction = -1;
         }

         this.scene.setPlayer(this.scene.heroSprite);
      }

      // An exception from the scene loop is printed and the engine waits for a key. run() then
      // dispatches on loopMode again, which reloads the stage if the mode is still 1.
      try {
         this.scene.runLoop();
      } catch (Exception e) {
         e.printStackTrace();
         waitForKeyPress();
      }

   }

   /**
    * Draws nothing itself. It keeps reading and clearing input and flushing the screen every 100
    * ms until setLoopMode clears looping.
    */
   public void runLoadingLoop() {
      this.looping = true;

      while(this.looping) {
         long frameEnd = System.currentTimeMillis() + 100L;
         Input.updateKeys();
         Input.clearKeys();
         canvas.flushScreen();

         while(frameEnd > System.currentTimeMillis()) {
            Thread.yield();
         }
      }

   }

   /**
    * Shows the cover menu and its sub-pages until a choice leaves it. menuPage values are 0 cover,
    * 1 text entry 0, 2 text entry 1, 3 overwrite confirmation and 4 sound prompt; returning from a
    * sub-page puts selection back on the item that opened it.
    */
   public void runMainMenu() {
      Graphics g = canvas.getGraphics();
      boolean inMenu = true;
      int selection = 0;
      // The loading bar reaches 75 and then 95 around loading the menu images, before the
      // background track starts.
      GameUi.drawLoadingBar(75);
      GameUi.loadMenuImages();
      GameUi.drawLoadingBar(95);
      SoundManager.getInstance().load("/sound_bg.bin", 0);
      SoundManager.getInstance().play();
      this.menuPage = 0;

      while(inMenu) {
         Input.updateKeys();
         switch(this.menuPage) {
         case 0:
            GameUi.drawCoverMenu(g, selection);
            // The selection is updated from input with 6 passed as the item count, matching cases
            // 0 to 5 below.
            selection = GameUi.clampIncrease(selection, 6);
            if(Input.isConfirmPressed()) {
               switch(selection) {
               case 0:
                  // A new game while slot 0 holds data first asks for confirmation on page 3.
                  if(hasGameRecord(0)) {
                     this.messageLines = MathUtil.wrapText("新游戏将会覆盖存档！|确认开始新游戏？", Input.font, '|', 180);
                     this.menuPage = 3;
                  } else {
                     inMenu = false;
                     this.newGame();
                     this.setLoopMode(1);
                  }
                  break;
               case 1:
                  // Continue loads slot 0 if it holds data, otherwise starts fresh; either way the
                  // stage screen follows.
                  inMenu = false;
                  this.continueGame();
                  this.setLoopMode(1);
                  break;
               case 2:
                  this.menuPage = 4;
                  break;
               case 3:
                  String aboutText = textStrings[1];
                  this.messageLines = MathUtil.wrapText(aboutText, Input.font, '|', 180);
                  GameUi.listScrollOffset = 0;
                  this.menuPage = 2;
                  break;
               case 4:
                  String helpText = textStrings[0];
                  this.messageLines = MathUtil.wrapText(helpText, Input.font, '|', 180);
                  GameUi.listScrollOffset = 0;
                  this.menuPage = 1;
                  break;
               case 5:
                  // A confirmed exit clears running, so after this method returns run() leaves its
                  // loop and destroys the MIDlet.
                  if(GameUi.confirmExit(g)) {
                     inMenu = false;
                     running = false;
                  }
               }
            }
            break;
         case 1:
            GameUi.drawScrollableTextList(g, this.messageLines);
            if(Input.isBackPressed() || Input.isConfirmPressed()) {
               this.menuPage = 0;
               selection = 4;
            }
            break;
         case 2:
            GameUi.drawScrollableTextList(g, this.messageLines);
            if(Input.isBackPressed() || Input.isConfirmPressed()) {
               this.menuPage = 0;
               selection = 3;
            }
            break;
         case 3:
            GameUi.drawCenteredTextList(g, this.messageLines);
            if(Input.isConfirmPressed()) {
               inMenu = false;
               this.newGame();
               this.setLoopMode(1);
            } else if(Input.isBackPressed()) {
               this.menuPage = 0;
               selection = 0;
            }
            break;
         case 4:
            GameUi.drawSoundPrompt(g);
            if(Input.isConfirmPressed()) {
               this.menuPage = 0;
               // Confirming restarts music only when sound was off, at volume 60 and the track
               // index SoundManager reports; pressing back turns sound off. Both return to item 2.
               if(!SoundManager.getInstance().isEnabled()) {
                  SoundManager.getInstance().enable();
                  SoundManager.getInstance().setVolume(60);
                  SoundManager.getInstance().load("/sound_bg.bin", SoundManager.getInstance().getTrackIndex());
                  SoundManager.getInstance().play();
               }

               selection = 2;
            } else if(Input.isBackPressed()) {
               this.menuPage = 0;
               SoundManager.getInstance().disable();
               selection = 2;
            }
         }

         // Each menu pass flushes, clears input and waits 100 ms, so input is sampled about ten
         // times a second.
         canvas.flushScreen();
         Input.clearKeys();
         waitMillis(100L);
      }

      SoundManager.getInstance().stop();
      // Menu images are released only when leaving for a game, not when exiting.
      if(running) {
         GameUi.drawLoadingBar(5);
         GameUi.releaseMenuImages();
         GameUi.drawLoadingBar(10);
      }

   }

   /**
    * With no Graphics available it just flushes and returns; loopMode stays 2, so run() tries the
    * splash again on its next pass.
    */
   public void runSplashScreen() {
      Graphics g = canvas.getGraphics();
      if(g == null) {
         canvas.flushScreen();
      } else {
         Image cover = null;

         try {
            cover = Image.createImage("/fengmian.png");
         } catch (IOException e) {
            e.printStackTrace();
         }

         // The title sprite is centred at (120, 160) and plays once. The loop below ends when
         // animFinished is set, which is checked before each draw.
         this.titleSprite = new Sprite(102, 0);
         this.titleSprite.x = 240 / 2;
         this.titleSprite.y = 320 / 2;
         this.titleSprite.setAnimState(0, true);
         boolean playing = true;
         SoundManager.getInstance().load("/sound_bg.bin", 0);
         SoundManager.getInstance().play();

         while(playing) {
            Input.updateKeys();
            g.setColor(0);
            if(this.titleSprite.animFinished) {
               break;
            }

            g.fillRect(0, 0, 240, 320);
            this.titleSprite.draw(g, 0, 0);
            this.titleSprite.update();
            waitMillis(80L);
            canvas.flushScreen();
            Input.clearKeys();
         }

         int fading = 1;
         int tick = 0;

         // Fade out, fade in the cover image, then blink the prompt until a key is pressed
         while(fading != 0) {
            Input.updateKeys();
            g.setColor(0);
            // Ticks 0–7 fill with 32 × tick in the top byte, masked by 0xFF000000, so tick 3 gives
            // 96 << 24. Ticks 8–14 draw the cover and then fill with 32 × (15 − tick), falling
            // from 224 at tick 8 to 32 at tick 14.
            if(tick < 8) {
               MathUtil.drawFill(g, 0, 0, 240, 320, 32 * tick << 24 & -16777216);
            } else if(tick < 8 + 7) {
               g.drawImage(cover, 0, 0, 0);
               MathUtil.drawFill(g, 0, 0, 240, 320, 32 * (15 - tick) << 24 & -16777216);
            } else {
               // From tick 15 on, the prompt shows when tick % 8 < 4, four ticks on and four off
               // at 80 ms each. Only here can a key end the loop, so the earliest exit is about
               // 1.2 s into the fade.
               g.drawImage(cover, 0, 0, 0);
               g.setColor(16777215);
               if(tick % 8 < 4) {
               MathUtil.drawOutlinedString(g, "按任意键继续", 120, 290, 16711680, 16777215, Graphics.HCENTER | Graphics.BOTTOM);
               }

               if(Input.anyKeyPressed()) {
                  fading = 0;
               }
            }

            ++tick;
            waitMillis(80L);
            canvas.flushScreen();
            Input.clearKeys();
         }

         // Stops the sound, releases the sprite and switches the next pass to the main menu. The
         // loading bar shows 20, 40 and 60, and runMainMenu continues from 75.
         try {
            SoundManager.getInstance().stop();
            GameUi.drawLoadingBar(20);
            this.titleSprite.destroy();
            this.titleSprite = null;
            GameUi.drawLoadingBar(40);
            this.setLoopMode(0);
            GameUi.drawLoadingBar(60);
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   /**
    * Zeroes every progress entry and resets the hero; screenId returns to 6, its initial value.
    */
   public void resetPlayerData() {
      for(int i = 0; i < Config.progress.length; ++i) {
         Config.progress[i] = 0;
      }

      Hero.initGame();
      StageScene.hudVisible = true;
      screenId = 6;
   }

   /**
    * Starts from reset data. When purchaseAvailable[0] is false it adds 999 to ammo ids 0, 2 and 1
    * with the true flag and 9 to ids 0 to 4 with the false flag. When purchaseAvailable[3] is
    * false it adds every Item.itemTable entry by index.
    */
   public void newGame() {
      this.resetPlayerData();
      if(!GameUi.purchaseAvailable[0]) {
         Hero.addAmmo(true, 0, 999);
         Hero.addAmmo(true, 2, 999);
         Hero.addAmmo(true, 1, 999);

         for(int i = 0; i < 5; ++i) {
            Hero.addAmmo(false, i, 9);
         }
      }

      if(!GameUi.purchaseAvailable[3]) {
         for(int i = 0; i < Item.itemTable.length; ++i) {
            Hero.addItem(i);
         }
      }

   }

   /**
    * Loading slot 0 sets screenId and the pending position, which runScreen then applies.
    */
   public void continueGame() {
      if(hasGameRecord(0)) {
         accessGameRecord(0, 0);
      } else {
         this.resetPlayerData();
      }

   }

   /**
    * An empty store gets two empty records, which in a new store receive ids 1 and 2 for slots 0
    * and 1 (slot n is record id n + 1). A store that already has records is left alone, and
    * failures are ignored.
    */
   public static final void initGameRecord() {
      try {
         RecordStore store = RecordStore.openRecordStore("GAME_RECORD", true);
         RecordEnumeration records = store.enumerateRecords(null, null, false);
         // Reserve the save slots on first launch
         if(!records.hasNextElement()) {
            for(int i = 0; i <= 1; ++i) {
               store.addRecord(null, 0, 0);
            }
         }

         records.destroy();
         store.closeRecordStore();
         store = null;
         records = null;
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Works like initGameRecord but reserves a single record, id 1, for slot 0.
    */
   public static final void initSystemRecord() {
      try {
         RecordStore store = RecordStore.openRecordStore("SYSTEM_RECORD", true);
         RecordEnumeration records = store.enumerateRecords(null, null, false);
         if(!records.hasNextElement()) {
            for(int i = 0; i < 1; ++i) {
               store.addRecord(null, 0, 0);
            }
         }

         records.destroy();
         store.closeRecordStore();
         store = null;
         records = null;
      } catch (Exception e) {
         ;
      }

   }

   /** mode 0 loads the slot, 1 saves it, 2 clears it. */
   public static void accessGameRecord(int slot, int mode) {
      try {
         RecordStore store = RecordStore.openRecordStore("GAME_RECORD", true);
         RecordEnumeration records = store.enumerateRecords(null, null, false);

         while(records.hasNextElement()) {
            int recordId = records.nextRecordId();
            // Slot n is record id n + 1, so slot 0 is record 1; if no record matches, nothing
            // happens.
            if(recordId == slot + 1) {
               if(mode == 0) {
                  // An empty record comes back from getRecord as null and is skipped, leaving the
                  // current game state unchanged.
                  recordBuffer = store.getRecord(recordId);
                  if(recordBuffer != null) {
                     readGameData();
                  }

                  recordBuffer = null;
               } else if(mode == 1) {
                  // writeGameData fills recordBuffer, whose bytes then replace the record's
                  // contents.
                  writeGameData();
                  store.setRecord(recordId, recordBuffer, 0, recordBuffer.length);
                  recordBuffer = null;
               } else if(mode == 2) {
                  recordBuffer = null;
                  // Writing zero bytes keeps the record but empties it, so hasGameRecord then
                  // reports the slot as unused.
                  store.setRecord(recordId, recordBuffer, 0, 0);
               }
            }
         }

         records.destroy();
         store.closeRecordStore();
         store = null;
         records = null;
      } catch (Exception e) {
         // RMS and serialization failures are logged here and not rethrown to the caller.
         System.out.println((new StringBuffer()).append("Exception: error: savedocument() ").append(e).toString());
         e.printStackTrace();
      }

   }

   /**
    * True only when the slot's record exists and holds data. The loop advances only through
    * continue, and each exit closes the store. As a side effect, recordBuffer keeps the record's
    * bytes or null.
    */
   public static boolean hasGameRecord(int slot) {
      try {
         RecordStore store = RecordStore.openRecordStore("GAME_RECORD", true);
         RecordEnumeration records = store.enumerateRecords(null, null, false);

         while(true) {
            if(records.hasNextElement()) {
               int recordId = records.nextRecordId();
               if(recordId != slot + 1) {
                  continue;
               }

               recordBuffer = null;
               recordBuffer = store.getRecord(recordId);
               records.destroy();
               store.closeRecordStore();
               if(recordBuffer != null) {
                  return true;
               }
            } else {
               records.destroy();
               store.closeRecordStore();
               store = null;
               records = null;
            }

            return false;
         }
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Reads recordBuffer in exactly the order writeGameData writes it. Array lengths are not
    * stored, so Config.progress, Hero.ammo and Hero.sidearmAmmo must match their lengths at save
    * time. A short buffer throws partway; the exception is printed, and fields read so far stay
    * changed.
    */
   public static void readGameData() {
      try {
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(recordBuffer));
         // These values travel as shorts, so anything outside −32768 to 32767 was truncated on
         // save; 40000, for example, reads back as −25536.
         screenId = in.readShort();
         pendingX = in.readShort();
         pendingY = in.readShort();
         Hero.health = in.readShort();
         StageScene.hudVisible = in.readBoolean();

         for(int i = 0; i < Config.progress.length; ++i) {
            Config.progress[i] = in.readInt();
         }

         // All three saved part lists go through Hero.addItem; they differ only in their position
         // in the stream.
         Hero.clearItems();

         int index;
         // Counts are signed bytes, so a list longer than 127 would read back negative and load
         // nothing.
         byte count = in.readByte();
         for(index = 0; index < count; ++index) {
            Hero.addItem(in.readByte());
         }

         count = in.readByte();
         for(index = 0; index < count; ++index) {
            Hero.addItem(in.readByte());
         }

         count = in.readByte();
         for(index = 0; index < count; ++index) {
            Hero.addItem(in.readByte());
         }

         byte weaponId = in.readByte();

         for(int slot = 0; slot < 3; ++slot) {
            Hero.weaponCounts[slot] = in.readByte();

            for(int n = 0; n < Hero.weaponCounts[slot]; ++n) {
               Hero.weapons[slot][n] = null;
               Hero.weapons[slot][n] = new Weapon();
               Hero.weapons[slot][n].read(in);
               // currentWeapon becomes the loaded weapon whose typeIndex matches the saved id. If
               // several match, the last one read wins; if none does, currentWeapon keeps its old
               // value.
               if(Hero.weapons[slot][n].typeIndex == weaponId) {
                  Hero.currentWeapon = Hero.weapons[slot][n];
               }
            }
         }

         Hero.selectedSlot = in.readByte();
         Hero.sidearmCount = in.readByte();

         for(index = 0; index < Hero.sidearmCount; ++index) {
            Hero.ownedSidearms[index] = in.readByte();
         }

         Hero.equipment = in.readByte();
         Hero.equipmentCount = in.readByte();

         for(index = 0; index < Hero.equipmentCount; ++index) {
            Hero.ownedEquipment[index] = in.readByte();
         }

         for(index = 0; index < Hero.ammo.length; ++index) {
            Hero.ammo[index] = in.readShort();
         }

         for(index = 0; index < Hero.sidearmAmmo.length; ++index) {
            Hero.sidearmAmmo[index] = in.readByte();
         }

         in.close();
         in = null;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Writes screenId, pendingX, pendingY and health as shorts, then hudVisible, each progress int,
    * the three part lists, the current weapon type and each slot's weapons. Slot, sidearm and
    * equipment data follow with their counts, then ammo as shorts and sidearm ammo as bytes.
    * Hero.currentWeapon must not be null.
    */
   public static void writeGameData() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeShort(screenId);
         out.writeShort(pendingX);
         out.writeShort(pendingY);
         out.writeShort(Hero.health);
         out.writeBoolean(StageScene.hudVisible);

         for(int i = 0; i < Config.progress.length; ++i) {
            out.writeInt(Config.progress[i]);
         }

         // Each list's size is written as one byte before its ids, so readGameData knows how many
         // to read.
         int count = Hero.pistolParts.size();
         out.writeByte(count);

         int index;
         for(index = 0; index < count; ++index) {
            out.writeByte(((Item)Hero.pistolParts.get(index)).id);
         }

         count = Hero.smgParts.size();
         out.writeByte(count);

         for(index = 0; index < count; ++index) {
            out.writeByte(((Item)Hero.smgParts.get(index)).id);
         }

         count = Hero.shotgunParts.size();
         out.writeByte(count);

         for(index = 0; index < count; ++index) {
            out.writeByte(((Item)Hero.shotgunParts.get(index)).id);
         }

         // Only the current weapon's type id is stored; readGameData finds the weapon again by
         // matching typeIndex among the saved weapons.
         out.writeByte(Hero.currentWeapon.typeIndex);

         for(index = 0; index < 3; ++index) {
            out.writeByte(Hero.weaponCounts[index]);

            for(count = 0; count < Hero.weaponCounts[index]; ++count) {
               Hero.weapons[index][count].write(out);
            }
         }

         out.writeByte(Hero.selectedSlot);
         out.writeByte(Hero.sidearmCount);

         for(index = 0; index < Hero.sidearmCount; ++index) {
            out.writeByte(Hero.ownedSidearms[index]);
         }

         out.writeByte(Hero.equipment);
         out.writeByte(Hero.equipmentCount);

         for(index = 0; index < Hero.equipmentCount; ++index) {
            out.writeByte(Hero.ownedEquipment[index]);
         }

         for(index = 0; index < Hero.ammo.length; ++index) {
            out.writeShort(Hero.ammo[index]);
         }

         for(index = 0; index < Hero.sidearmAmmo.length; ++index) {
            out.writeByte(Hero.sidearmAmmo[index]);
         }

         out.flush();
         // The caller receives the serialized bytes only through recordBuffer.
         recordBuffer = bytes.toByteArray();
         out.close();
         bytes.close();
         bytes = null;
         out = null;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /** mode 0 loads the slot, 1 saves it, 2 clears it. */
   public static void accessSystemRecord(int slot, int mode) {
      try {
         RecordStore store = RecordStore.openRecordStore("SYSTEM_RECORD", true);
         RecordEnumeration records = store.enumerateRecords(null, null, false);

         while(records.hasNextElement()) {
            int recordId = records.nextRecordId();
            // Uses the same mapping as accessGameRecord: slot 0 is record id 1, the only record
            // initSystemRecord creates.
            if(recordId == slot + 1) {
               if(mode == 0) {
                  recordBuffer = store.getRecord(recordId);
                  if(recordBuffer != null) {
                     readSystemData();
                  }

                  recordBuffer = null;
               } else if(mode == 1) {
                  writeSystemData();
                  store.setRecord(recordId, recordBuffer, 0, recordBuffer.length);
                  recordBuffer = null;
               } else if(mode == 2) {
                  recordBuffer = null;
                  store.setRecord(recordId, recordBuffer, 0, 0);
               }
            }
         }

         records.destroy();
         store.closeRecordStore();
         store = null;
         records = null;
      } catch (Exception e) {
         System.out.println((new StringBuffer()).append("Exception: error: savedocument() ").append(e).toString());
         e.printStackTrace();
      }

   }

   /**
    * Writes three booleans, then one boolean per purchaseAvailable entry, one byte each.
    * readSystemData reads the same order, so the array length must not change between save and
    * load.
    */
   public static void writeSystemData() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeBoolean(Hero.ammoUnlimited);
         out.writeBoolean(Hero.easyMode);
         out.writeBoolean(Hero.fastMode);

         for(int i = 0; i < GameUi.purchaseAvailable.length; ++i) {
            out.writeBoolean(GameUi.purchaseAvailable[i]);
         }

         out.flush();
         recordBuffer = bytes.toByteArray();
         out.close();
         bytes.close();
         bytes = null;
         out = null;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Performs the same check as hasGameRecord on SYSTEM_RECORD, and also leaves the record's bytes
    * in recordBuffer.
    */
   public static boolean hasSystemRecord(int slot) {
      try {
         RecordStore store = RecordStore.openRecordStore("SYSTEM_RECORD", true);
         RecordEnumeration records = store.enumerateRecords(null, null, false);

         while(true) {
            if(records.hasNextElement()) {
               int recordId = records.nextRecordId();
               if(recordId != slot + 1) {
                  continue;
               }

               recordBuffer = null;
               recordBuffer = store.getRecord(recordId);
               records.destroy();
               store.closeRecordStore();
               if(recordBuffer != null) {
                  return true;
               }
            } else {
               records.destroy();
               store.closeRecordStore();
               store = null;
               records = null;
            }

            return false;
         }
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Mirrors writeSystemData; a shorter record throws partway and leaves the later flags
    * unchanged.
    */
   public static void readSystemData() {
      try {
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(recordBuffer));
         Hero.ammoUnlimited = in.readBoolean();
         Hero.easyMode = in.readBoolean();
         Hero.fastMode = in.readBoolean();

         for(int i = 0; i < GameUi.purchaseAvailable.length; ++i) {
            GameUi.purchaseAvailable[i] = in.readBoolean();
         }

         in.close();
         in = null;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
