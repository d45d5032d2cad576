/*
 * Builds composite pictures by taking one image from each loaded folder and shifting each image so
 * that a coloured joint marker it shares with an earlier image lands on the same spot. Folders
 * become image sets in the left list. Picking a set fills the thumbnail list, and picking a
 * thumbnail opens that image for editing. A joint colour chosen in the right list is then placed
 * with a click on the canvas. preview and the recording modes call build, which writes positions
 * into the chosen images, and renderBuffer then draws them by layer order into buffer, which draw
 * shows and saves as PNG. Selection, layer and recording state is shared through the GLOBAL_
 * fields and the dOrder list, and save and load write that state as tab-separated text.
 */
import controlP5.Button;
import controlP5.ControlEvent;
import controlP5.ControlFont;
import controlP5.ControlP5;
import controlP5.Controller;
import controlP5.ControllerView;
import controlP5.Toggle;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.RandomStringUtils;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PGraphics;
import processing.core.PImage;

public class Variations_RC5 extends PApplet {
  ControlP5 cp5;
  MenuList browser;
  CustomList setBrowser;
  JointList jointList;
  /**
   * renderPanel is what appears on screen at x = 500; buffer holds the finished composite and is
   * what gets saved to disk.
   */
  PGraphics renderPanel;
  PGraphics buffer;
  PFont font;
  PFont iconFont;

  //png size
  int view_w = 1080;
  int view_h = 1080;
  
  //final buffer
  int buffer_w = 1080;
  /**
   * Because the buffer and the view are both 1080, the offset that renderBuffer translates by,
   * (buffer_w - view_w) / 2, is 0.
   */
  int buffer_h = 1080;

  /**
   * The window is 1080 + 700 = 1780 wide: the set list fills x 0 to 300, the thumbnail list 300 to
   * 500, the render panel 500 to 1580 and the joint list the last 200.
   */
  public void settings() {
    size(view_w + 700, view_h);
  }

  public void setup() {

    // buffer must exist before the first frame, because draw shows it whenever no image is open,
    // even before anything has been built.
    buffer = createGraphics(buffer_w, buffer_h);

    renderPanel = createGraphics(view_w, view_h);
    renderPanel.ellipseMode(CENTER);
    renderPanel.beginDraw();
    renderPanel.background(255);
    renderPanel.endDraw();
    background(240); 

    cp5 = new ControlP5(this);
    font = createFont("SourceCodePro-Regular.ttf", 18, true);
    iconFont = createFont("icomoon.ttf", 21, true);
    // The icon font becomes the default for every controller, so the button captions set in
    // buildButtons are glyphs of that font, while SAVE and LOAD switch to the text font.
    cp5.setFont(new ControlFont(iconFont));

    // The list is given imageSets itself rather than a copy, so sets added or removed elsewhere
    // show up here once updateHeight is called.
    setBrowser = new CustomList(cp5, "setBrowser", 300, height - 50, imageSets);
    setBrowser.setPosition(0, 50);

    buildButtons();
    updateDrawOrder();

    // empty has to exist before the thumbnail list is built, and later it is what deselectAll and
    // set removal pass to updateSource to clear the thumbnails.
    empty = new ArrayList<AnchorImage>();
    browser = new MenuList(cp5, "browser", 200, height - 50, empty);
    browser.setPosition(300, 50);

    // The palette has to be filled first, because the JointList constructor works out its height
    // from the joints list.
    addJointList();
    jointList = new JointList(cp5, "jointlist", 200, height - 100, joints);
    jointList.setPosition(width - 200, 50);
  }

  /**
   * A joint is placed only when a palette colour is chosen, an image is open and the pointer is
   * over the render panel. Coordinates are stored relative to the panel, so a release at (740,
   * 300) stores (240, 300). An image that already has that joint id has it moved; otherwise it
   * gets a new Joint that carries the palette id and colour.
   */
  public void mouseReleased() {  
    if (GLOBAL_joint > -1 && GLOBAL_selectedAnchorImage != null && 
      mouseX > 500 && mouseX < width - 200) {

      Joint j = joints.get(GLOBAL_joint);

      int jid = GLOBAL_selectedAnchorImage.hasJoint(j.id);
      if (jid > -1) {
        GLOBAL_selectedAnchorImage.joints.get(jid).setXY(mouseX - 500, mouseY);
      } else {
        Joint newJoint = new Joint(j.id, j.c);
        newJoint.setXY(mouseX - 500, mouseY);
        GLOBAL_selectedAnchorImage.joints.add(newJoint);
      }
      // The thumbnail list holds the same AnchorImage objects, so redrawing it shows the new joint
      // dot.
      browser.updateMenu();
    }
  }
  
  /**
   * Result of findCommonJointDeep. Both c1 and c2 stay -1 when no earlier image shares a joint id.
   */
  class CommonId {
  int c1; //joint index on first AI
  int c2; //joint index on 2nd AI
  int baseIndex; //index of the base image within the pickmap
 }

  /**
   * Each frame runs one of three modes. In edit mode (an image open and not rendering) it shows
   * that image with a circle per joint. In record mode (GLOBAL_startRecord at 0 or above) it
   * builds and saves one combination. Otherwise it shows the last composite, and while recRandom
   * is on with a folder chosen it builds and saves a fresh random composite every frame.
   */
  public void draw() {
    
    
    // Redrawn every frame so that the set list's scroll easing and hover highlight keep moving
    // without waiting for a mouse event.
    setBrowser.updateMenu();



    background(240);
    surface.setTitle(String.format(getClass().getName() + "  [fps %6.2f]", frameRate));

    renderPanel.beginDraw();
    renderPanel.background(255);
    // build sets GLOBAL_render to true and a thumbnail click sets it back to false, so clicking a
    // thumbnail returns the panel to edit mode.
    if (GLOBAL_selectedAnchorImage != null && !GLOBAL_render) {
      renderPanel.image(GLOBAL_selectedAnchorImage.img, 0, 0);
      
      for (Joint j : GLOBAL_selectedAnchorImage.joints) {
        renderPanel.noFill();
        renderPanel.stroke(j.c);
        renderPanel.strokeWeight(4);
        renderPanel.ellipse(j.x, j.y, 50, 50);
      }
    } else {
      if (GLOBAL_startRecord >= 0) {
        // Combinations are saved from the last index down to 0. With 3 combinations, the first
        // frame saves combs[2] and then shows "1 remaining".
        build(combs.get(GLOBAL_startRecord));
        buffer.save(saveFolder + "/" + RandomStringUtils.randomNumeric(8) + ".png");
        GLOBAL_startRecord--;
        renderPanel.fill(0);
        renderPanel.textSize(32);
        renderPanel.textAlign(CENTER, CENTER);
        renderPanel.text(GLOBAL_startRecord + " remaining", view_w/2, view_h/2);
      } else {


        if (recRandom && saveFolderExist) {
          preview();
          renderPanel.image(buffer, 0, 0, view_w, view_h);
          // The composite is saved in every frame while random recording runs, each time under a
          // new eight-digit random name.
          buffer.save(saveFolder + "/" + RandomStringUtils.randomNumeric(8) + ".png");
        } else {
          renderPanel.image(buffer, 0, 0, view_w, view_h);
        }
      }
    }
    renderPanel.endDraw();
    image(renderPanel, 500, 0, view_w, view_h);
  }  




  public void controlEvent(ControlEvent theEvent) {
  }

  int randomTimes = 50;
  /**
   * Each controller name matches a method of the sketch, which ControlP5 calls when that control
   * is used; for example, the "rec" toggle calls rec(boolean). Renaming a controller therefore
   * breaks its link to its handler.
   */
  public void buildButtons() {
    cp5.addButton("addFolder").setPosition(0, 0).setSize(100, 50).setCaptionLabel("\ue145");
    cp5.addButton("preview").setPosition(100, 0).setSize(100, 50).setCaptionLabel("\ue5d5");
    Toggle recRandomToggle = cp5.addToggle("recRandom").setPosition(200, 0).setSize(100, 50);
    recRandomToggle.setLabel("\ue037").getCaptionLabel().align(CENTER, CENTER);
    Toggle recToggle = cp5.addToggle("rec").setPosition(300, 0).setSize(100, 50);
    recToggle.setCaptionLabel("\ue064").getCaptionLabel().align(CENTER, CENTER);
    cp5.addButton("saveCurrent").setPosition(400, 0).setSize(100, 50).setLabel("\ue5db");
    cp5.addButton("clearJoints").setPosition(width-200, 0).setSize(200, 50).setCaptionLabel("\ue5cd");
    cp5.addButton("saveButton").setPosition(width-200, height-50).setSize(100, 50).setFont(font).setCaptionLabel("SAVE");
    cp5.addButton("loadButton").setPosition(width-100, height-50).setSize(100, 50).setFont(font).setCaptionLabel("LOAD");
  }

  boolean recRandom = false;
  /**
   * Locks the other recording toggle so that only one mode can run. Turning it on asks for a
   * folder, and draw starts saving only after folderSaveSelected sets saveFolderExist. Turning it
   * off clears that flag, which stops the saving.
   */
  public void recRandom(boolean theFlag) {
    recRandom = theFlag;
    if (theFlag) {
      cp5.getController("rec").setLock(true);
      saveToFolder();
    } else {
      cp5.getController("rec").setLock(false);
      saveFolderExist = false;
    }
    println(recRandom);
  }
  
  /**
   * Works only while a composite is shown. The name gets no folder prefix, unlike the recorded
   * files.
   */
  public void saveCurrent() {
   if(GLOBAL_render) buffer.save(RandomStringUtils.randomNumeric(8) + ".png");
  }

  /**
   * Only in edit mode; removes every joint of the open image and then redraws the thumbnails so
   * the joint dots go away.
   */
  public void clearJoints() {
    if (GLOBAL_selectedAnchorImage != null && !GLOBAL_render) {
      GLOBAL_selectedAnchorImage.joints.clear();
      browser.updateMenu();
    }
  }

  /**
   * Closing the open image lets draw show the buffer, and build only draws when at least two sets
   * are loaded.
   */
  public void preview() {
    browser.deselectAll();
    browser.updateMenu();
    build(pick());
    println("g " + GLOBAL_selectedSet);
  }

  /**
   * Returns one random image per set in imageSets order, so position i of the result always comes
   * from set i, which build and renderBuffer rely on. With no sets it returns an empty list. The
   * Random is recreated on each call before getRandom uses it.
   */
  public ArrayList<AnchorImage> pick() {
    ArrayList<AnchorImage> pickmap = new ArrayList<AnchorImage>();
    randomGenerator = new Random();
    if (imageSets.size() > 0) {
      for (ImageSet iSet : imageSets) {
        pickmap.add(getRandom(iSet));
      }
    }
    return pickmap;
  }

  /**
   * Turning rec on lists every combination at once, for example 3 × 2 × 4 = 24 for sets holding 3,
   * 2 and 4 images. Recording starts only when a folder is chosen. Turning it off stops it by
   * setting GLOBAL_startRecord to -1 and empties the lists; clearing pickMaps drops only its
   * references to the sets' image lists.
   */
  public void rec(boolean theFlag) {
    rec = theFlag;
    if (theFlag) {
      cp5.getController("recRandom").setLock(true);
      buildUnqPickmaps();
      println("uniq nu " + combs.size());
      saveToFolder();
    } else {
      cp5.getController("recRandom").setLock(false);
      GLOBAL_startRecord = -1;
      combs.clear();
      pickMaps.clear();
    }
  }

  boolean rec = false;

  boolean saveFolderExist = false;
  public void saveToFolder() {
    // draw records only while no image is open for joint editing, so it is closed as in preview.
    browser.deselectAll();
    browser.updateMenu();
    selectFolder("Select a folder to process:", "folderSaveSelected");
  }

  String saveFolder;

  /**
   * On cancel, saveFolderExist stays false and GLOBAL_startRecord stays -1, so neither recording
   * mode saves anything even though its toggle stays on.
   */
  public void folderSaveSelected(File selection) {
    if (selection == null) {
      println("Window was closed or the user hit cancel.");
    } else {
      saveFolder = selection.getAbsolutePath();
      saveFolderExist = true;
      if (rec) {
        // draw counts this index down to 0, saving one combination per frame.
        GLOBAL_startRecord = combs.size() - 1;
      }
    }
  }

  /**
   * The order of imageSets is the row order of the set list and the order in which build aligns
   * images; the first set is the base.
   */
  ArrayList<ImageSet> imageSets = new ArrayList<ImageSet>();
  ArrayList<Joint> joints = new ArrayList<Joint>(); 
  /**
   * dOrder.get(i) is the layer of set i. renderBuffer draws layer 0 first, so higher layers end up
   * on top.
   */
  ArrayList<Integer> dOrder = new ArrayList<Integer>();

  ArrayList<ArrayList<AnchorImage>> pickMaps = new ArrayList<ArrayList<AnchorImage>>();
  /**
   * pickMaps holds one image list per set, combs receives every combination, and comb is the
   * scratch array that generateUniques fills in place.
   */
  ArrayList<ArrayList<AnchorImage>> combs = new ArrayList<ArrayList<AnchorImage>>();
  AnchorImage[] comb;
  public void buildUnqPickmaps() {
    pickMaps.clear();
    combs.clear();
    for (ImageSet iSet : imageSets) {
      pickMaps.add(iSet.aImages);
    }
    comb = new AnchorImage[pickMaps.size()];
    generateUniques(0);
  }

  /**
   * Recurses once per set and fixes position pos to each image in turn, so the last set varies
   * fastest. For sets [A1, A2] and [B1, B2] it gives A1B1, A1B2, A2B1, A2B2. The leaf copies comb
   * because the array is overwritten on the next branch. With no sets it adds a single empty
   * combination.
   */
  public void generateUniques(int pos) {
    if (pos == comb.length) {
      combs.add(new ArrayList<AnchorImage>(Arrays.asList(comb)));
      return;
    }
    ArrayList<AnchorImage> arr = pickMaps.get(pos);
    for (AnchorImage el : arr) {     
      comb[pos] = el;
      generateUniques(pos + 1);
    }
  }


  /**
   * Needs more than one set. The first image is added at its stored position, and each later image
   * is placed by the first joint it shares with an earlier image; drawBuffer index i then matches
   * set i.
   */
  public void build(ArrayList<AnchorImage> pickmap) {
   
    randomGenerator = new Random();

    if (imageSets.size() > 1) { //if we have anything to blend
      int  dx = 0, dy = 0;
      GLOBAL_render = true;
      drawBuffer.clear();

      AnchorImage base = pickmap.get(0);
      drawBuffer.add(new AnchorImage(base.img, base.posx, base.posy)); 
        //render the rest
        for (int i=1; i< imageSets.size(); i++) {
          
        AnchorImage pa = pickmap.get(i-1);
        AnchorImage a = pickmap.get(i);
        
        CommonId commonID = findCommonJointDeep(a, pickmap);        
      
        if( commonID.c2 > -1){
        
        pa = pickmap.get(commonID.baseIndex);
        Joint pj = pa.joints.get(commonID.c1);
        Joint j = a.joints.get(commonID.c2);
      
        // Example: the base sits at (0, 0) with a joint at (400, 300), and a's matching joint is
        // at (100, 50). Then dx = -300 and dy = -250, so a is drawn at (300, 250) and its joint
        // lands on (400, 300). The base's own offset is subtracted as well, so the alignment also
        // holds for a base that was itself shifted.
        dx = j.x - pj.x - pa.posx;
        dy = j.y - pj.y - pa.posy;

         // The position is written onto the shared AnchorImage, so later images in this pickmap
         // can align to it. An image with no shared joint stands at the origin.
         a.posx = -1 * dx;
         a.posy = -1 * dy;

        } else {
          a.posx = a.posy = 0;
        }
        drawBuffer.add(new AnchorImage(a.img, a.posx, a.posy)); 
      }
      renderBuffer();
    }
  }

  // searches all earlier images in the pickmap for a joint id shared with stem
  public CommonId findCommonJointDeep(AnchorImage stem, ArrayList<AnchorImage> pickmap) {
    // When stem is not in the pickmap, indexOf gives -1, the loop never runs and both -1 indexes
    // come back. Within one base image, the first base joint in list order that any stem joint
    // shares wins.
    int startIndex = pickmap.indexOf(stem);
    CommonId idFound = new CommonId();
    idFound.c1 = -1;
    idFound.c2 = -1;
    // Scans from the nearest earlier image back to index 0 and stops at the first shared id.
    for (int i = startIndex - 1; i >= 0; i--) {
      AnchorImage base = pickmap.get(i);
      if (base.joints.size() > 0 && stem.joints.size() > 0) {
        for (Joint baseJoint : base.joints) {
          for (Joint stemJoint : stem.joints) {
            if (baseJoint.id == stemJoint.id) {
              idFound.c1 = base.joints.indexOf(baseJoint);
              idFound.c2 = stem.joints.indexOf(stemJoint);
              idFound.baseIndex = pickmap.indexOf(base);
              return idFound;
            }
          }
        }
      }
    }
    return idFound;
  }


  Random randomGenerator; 
  /**
   * randomGenerator must already be set, as pick does. Both loaders create a set only when its
   * folder has at least one image, so the bound passed to nextInt is positive.
   */
  public AnchorImage getRandom(ImageSet imgset) {
    int index = randomGenerator.nextInt(imgset.aImages.size());
    return imgset.aImages.get(index);
  }

  /**
   * selectFolder returns at once, and the chosen folder arrives later in folderSelected.
   */
  public void addFolder() {
    selectFolder("Select a folder to process:", "folderSelected");
  }

  /**
   * Lists only tga, jpg and png files directly in the folder, without subfolders. The new set goes
   * at the end of the list with a layer equal to its index, so it is drawn on top.
   */
  public void folderSelected(File selection) {
    if (selection == null) {
      println("Window was closed or the user hit cancel.");
    } else {
      String folder = selection.getAbsolutePath();
      File imgsdir = new File(folder);
      println("User selected " + folder);
      String[] extensions = {"tga", "jpg", "png"};
      List<File> files = (List<File>) FileUtils.listFiles(imgsdir, extensions, false);
      if (files.size() > 0) {
        printArray(files);
        println("Found " + files.size() + " images in folder " + folder);
        ImageSet is = new ImageSet(files, selection.getName());
        is.absFolderName = folder;
        imageSets.add(is);
        // The scroll range of the set list depends on totalHeight, so it has to be recomputed
        // after each set is added.
        setBrowser.updateHeight();

        dOrder.add(imageSets.size()-1);
        updateDrawOrder();
      } else {
        println("WARNING - no Images in folder " +  folder);
      }
    }
  }


  /**
   * Every image is loaded in the constructor. drawOrder mirrors this set's entry in dOrder once
   * updateDrawOrder has run, and it stays -1 until then.
   */
  class ImageSet {

    ArrayList <AnchorImage> aImages; //list of AnchorImages

    boolean selected = false;
    String folderName;
    String absFolderName;

    int drawOrder = -1;

    ImageSet(List<File> files, String _folder) {
      aImages = new ArrayList <AnchorImage>();
      folderName = _folder;
      for (int i=0; i< files.size(); i++) {
        aImages.add(new AnchorImage( loadImage(files.get(i).getAbsolutePath())));
      }

      setBrowser.updateMenu();
    }
  }

  /**
   * The positioned constructor leaves joints null. It is used only for the drawBuffer copies, of
   * which renderBuffer reads just img, posx and posy. build overwrites posx and posy on the
   * library images themselves.
   */
  class AnchorImage {

    ArrayList<Joint> joints;  
    PImage img;
    int thumbW, thumbH;
    boolean selected = false;
    int posx = 0, posy = 0;
    int drawOrder;

    AnchorImage(PImage _img) {
      img = _img;
      joints = new ArrayList<Joint>();
    }

    AnchorImage(PImage _img, int x, int y) {
      img = _img;
      posx = x;
      posy = y;
    }

    /**
     * Returns the list index of the first joint with this id, or -1 if there is none.
     */
    public int hasJoint(int _id) {
      int has = -1;
      for (Joint joint : joints) {
        if (joint.id == _id) {
          has = joints.indexOf(joint);
          break;
        }
      }
      return has;
    }



    /**
     * Returns the thumbnail height for a given width. Wider images shrink in proportion, for
     * example 800 × 600 at 200 gives 200 * 600 / 800 = 150. Narrower images keep their own height,
     * and the list then stretches them to full width.
     */
    public int fitImageWidth(int new_width) {
      int w = img.width;
      int h = img.height;
      int new_height = h;
      if (w > new_width) {
        new_height = new_width * h / w;
      }
      return new_height;
    }
  }

  class Anchor {
    String name;
    int x, y; 
    Anchor (int _x, int _y, String _name) {
      name = _name;
      x = _x;
      y = _y;
    }
  }

  /**
   * id is a palette position, which draw and load use to find the colour. x and y stay -1 until
   * the joint is placed.
   */
  class Joint {
    int x = -1;
    int y = -1;
    int c;
    boolean selected = false;
    String name;
    int id;
    Joint (int _id) {
      id = _id;
    }
    Joint (int _id, int _c) {
      c = _c;
      id = _id;
    }
    Joint (String _name, int _c, int _id) {
      name = _name;
      c = _c;
      id = _id;
    }
    public void setXY(int _x, int _y) {
      x = _x;
      y = _y;
    }
  }

  /**
   * Ids equal list positions 0 to 8, so the palette index chosen in the joint list and the joint
   * id are the same number, and loading looks colours up with joints.get(id).
   */
  public void addJointList() {

    joints.add(new Joint("Green", 0xFF7EBF29, 0));
    joints.add(new Joint("Teal", 0xFF2BFFCE, 1));
    joints.add(new Joint("Orange", 0xFFFF9F32, 2));
    joints.add(new Joint("Purple", 0xFFCF6FFF, 3));
    joints.add(new Joint("Red", 0xFFE85107, 4));
    joints.add(new Joint("Yellow", 0xFFFFE04F, 5));
    joints.add(new Joint("Blue", 0xFF6259FF, 6));
    joints.add(new Joint("Grey", 0xFF919191, 7));
    joints.add(new Joint("Black", 0xFF000000, 8));
  }

  /**
   * A scrollable list of image sets drawn into its own offscreen graphic. Each row is 50 px tall,
   * and the rightmost 50 px of a row act as its remove button. pos eases toward the scroll target
   * npos.
   */
  class CustomList extends Controller<CustomList> {

    ArrayList<ImageSet> setImages;   
    float pos, npos;
    int itemHeight = 50;
    int scrollerLength = 40;
    PGraphics menu;
    boolean updateMenu;
    int totalHeight = 0;
    int w, h;
    int btSize = 50;

    CustomList(ControlP5 controlP5, String theName,  int theWidth, int theHeight, ArrayList<ImageSet> _setImages) {
      super(controlP5, theName, 0, 0, theWidth, theHeight);
      controlP5.register(this);
      w=theWidth;
      setImages = _setImages;
      updateHeight();
      menu = createGraphics( getWidth(), getHeight());
      // The menu graphic is redrawn only while updateMenu is set; otherwise the last drawing is
      // reused.
      setView(new ControllerView<CustomList>() {
        public void display(PGraphics pg, CustomList controller) {
          if (updateMenu) updateMenu();
          if (inside()) {
            menu.beginDraw();
            menu.endDraw();
          }
          pg.image(menu, 0, 0);
        }
      }
      );
      updateMenu();
    }

    /**
     * Clamps the scroll target to between getHeight() - totalHeight and 0. For example, a height
     * of 1030 with 25 sets (1250 px) allows -220 to 0. pos then moves 10% of the remaining
     * distance per call. The hovered row is (pointer y - pos) / 50, truncated, so y = 120 gives
     * row 2.
     */
    public void updateMenu() {
      int len = -totalHeight + (getHeight()) ;
      npos = constrain(npos, len, 0);
      if (totalHeight < getHeight()) { 
        pos = 0;
      } else {
        pos +=(npos - pos) * 0.1f;
      }
      if (inside() && setImages.size() > 0) {
        int len2 = itemHeight * setImages.size();
        int index = parseInt(map(getPointer().y()- pos, 0, len2, 0, setImages.size()));
        drawNormal();
        if (index < setImages.size()) {
          drawOver(index);
        }
      } else { 
        drawNormal();
      }
      updateMenu = (abs(npos - pos) > 0.01f);
    }

    /**
     * Must run after drawNormal, because drawNormal clears the whole graphic. The remove glyph is
     * faint until the pointer enters the button area, which is then filled red.
     */
    public void drawOver(int index) {
      int mX = getPointer().x();

      menu.beginDraw();
      menu.pushMatrix();
      menu.translate(0, pos + itemHeight*index);
      menu.pushMatrix();
      menu.textFont(iconFont);
      menu.textSize(21);
      menu.textAlign(CENTER, CENTER);
      if (mX < (w - btSize)) {
        menu.fill(0, 50);
        menu.text("\ue5cd", w - btSize/2, btSize/2 - 2);
      } else {
        menu.fill(255, 0, 0);
        menu.rect( w - btSize, 0, btSize, itemHeight-1);
        menu.fill(255);
        menu.text("\ue5cd", w - btSize/2, btSize/2 - 2);
      }

      menu.popMatrix();
      menu.popMatrix();
      menu.endDraw();
    }

    /**
     * Draws each row with a yellow tint when selected, the set's layer in red (blank while it is
     * -1) and the folder name, moving down one row height after each.
     */
    public void drawNormal() {
      menu.beginDraw();
      menu.pushMatrix();
      menu.translate(0, pos);
      menu.pushMatrix();
      menu.noStroke();
      menu.background( 240 );
      menu.textAlign(LEFT); 
      for (ImageSet set : setImages) {
        if (set.selected) {
          menu.fill(255, 255, 155);
        } else {
          menu.fill(255);
        }
        menu.rect(0, 0, w, itemHeight-1);

        menu.textFont(font);

        menu.textSize(16);
        menu.fill(255, 0, 0);
        menu.text("" + ( (set.drawOrder ==-1) ? "" :  set.drawOrder ) , 18, 29);
        menu.fill(0);
        menu.text(set.folderName, 40, 29);
        menu.translate(0, itemHeight);
      }
      menu.popMatrix();
      menu.popMatrix();
      menu.endDraw();
    }

    public void onMove() {
      updateMenu = true;
    }

    public void onEnter() {
      updateMenu = true;
    }
    public void onLeave() {
      updateMenu = true;
    }

    /**
     * A click left of the button area toggles the set. Selecting it stores its index and gives the
     * thumbnail list its images; selecting it again clears both the set and the open image. A
     * click on the button area removes the set.
     */
    public void onRelease() {
      int len = itemHeight * setImages.size();
      int index = parseInt(map(getPointer().y() - pos, 0, len, 0, setImages.size()));
      
      if(index < setImages.size()){
      
      
      ImageSet s = setImages.get(index);
      if (getPointer().x() < w - btSize) {    
        if (!s.selected) {
          for (ImageSet set : setImages) {
            set.selected = false;
          
            s.selected = true;
          }
          GLOBAL_selectedSet = index;
          browser.updateSource(s.aImages);
        
          updateMenu = true;
        } else {
          s.selected = false;
          GLOBAL_selectedSet = -1;
          GLOBAL_selectedAnchorImage = null;
          browser.updateSource(empty);
        }
      } else {
        setImages.remove(s);
        updateHeight();
        if (s.aImages.contains(GLOBAL_selectedAnchorImage)) GLOBAL_selectedAnchorImage = null;
        GLOBAL_selectedSet = -1;
        browser.updateSource(empty);
        // dOrder entries refer to set positions, so a removal resets layers to list order. For
        // example, three sets at [2, 0, 1] with the middle one removed become [0, 1].
        resetDrawOrder();
      }
    }
      println(GLOBAL_selectedSet);
    }

    /**
     * The reset of the global selection and of the thumbnail list sits inside the loop, so it runs
     * only when at least one set exists.
     */
    public void deselectAll() {
      for (ImageSet set : setImages) {
        set.selected = false;
         GLOBAL_selectedSet = -1;
          GLOBAL_selectedAnchorImage = null;
          browser.updateSource(empty);
      }
    }

    public void onDrag() { 
      npos += getPointer().dy() * 2;
      updateMenu = true;
    }
    public void onScroll(int steps) {
      // One wheel step scrolls 64 px; a drag moves the target by twice the pointer's movement.
      npos -= steps * 64;
      updateMenu = true;
    }

    /**
     * Must be called after every change to the set list, because updateMenu clamps scrolling with
     * this value.
     */
    public void updateHeight() {
      totalHeight =  itemHeight * setImages.size();
    }
  }

  /**
   * A scrollable list of the joint palette, built on the same pattern as the set list but with no
   * remove area. A selected row is filled with the joint's colour and has white text, and other
   * rows show the colour on the glyph.
   */
  class JointList extends Controller<JointList> {

    ArrayList<Joint> joints;   
    float pos, npos;
    int itemHeight = 50;
    int scrollerLength = 40;
    PGraphics menu;
    boolean updateMenu;
    int totalHeight = 0;
    int w, h;
    int btSize = 50;

    JointList(ControlP5 controlP5, String theName,  int theWidth, int theHeight, ArrayList<Joint> _joints) {
      super(controlP5, theName, 0, 0, theWidth, theHeight);
      controlP5.register(this);
      w=theWidth;
      joints = _joints;
      updateHeight(theWidth);
      menu = createGraphics( getWidth(), getHeight());
      setView(new ControllerView<JointList>() {
        public void display(PGraphics pg, JointList controller) {
          if (updateMenu) updateMenu();
          if (inside()) {
            menu.beginDraw();
            menu.endDraw();
          }
          pg.image(menu, 0, 0);
        }
      }
      );
      updateMenu();
    }

    public void updateMenu() {
      int len = -totalHeight + (getHeight()) ;
      npos = constrain(npos, len, 0);
      if (totalHeight < getHeight()) { 
        pos = 0;
      } else {
        pos +=(npos - pos) * 0.1f;
      }
      if (inside() && joints.size() > 0) {
        int len2 = itemHeight * joints.size();
        int index = parseInt(map(getPointer().y() - pos, 0, len2, 0, joints.size()));
        drawNormal();
        if (index < joints.size()) {
          drawOver(index);
        }
      } else { 
        drawNormal();
      }
      updateMenu = (abs(npos - pos) > 0.01f);
    }

    public void drawOver(int index) {
      menu.beginDraw();
      menu.pushMatrix();
      menu.translate(0, itemHeight*index);
      menu.pushMatrix();
      menu.textFont(iconFont);
      menu.textSize(21);
      menu.textAlign(CENTER, CENTER);
      menu.popMatrix();
      menu.popMatrix();
      menu.endDraw();
    }

    public void drawNormal() {
      menu.beginDraw();
      menu.pushMatrix();
      menu.translate(0, pos);
      menu.pushMatrix();
      menu.noStroke();
      menu.background( 240 );
      menu.textAlign(LEFT); 
      for (Joint joint : joints) {
        if (joint.selected) {
          menu.fill(joint.c);
          menu.rect(0, 0, w, itemHeight-1);
          menu.textFont(iconFont);
          menu.textAlign(CENTER, CENTER); 
          menu.fill(255);
          menu.textSize(21);
          menu.text("\ue836", btSize/2, btSize/2 - 2);

          menu.textAlign(LEFT); 
          menu.textFont(font);
          menu.textSize(16);
          menu.fill(255);
          menu.text(joint.name, 48, 28);
        } else {
          menu.fill(255);
          menu.rect(0, 0, w, itemHeight-1);
          menu.textFont(iconFont);
          menu.textAlign(CENTER, CENTER); 
          menu.fill(joint.c);
          menu.textSize(21);
          menu.text("\ue836", btSize/2, btSize/2 - 2);

          menu.textAlign(LEFT); 
          menu.textFont(font);
          menu.textSize(16);
          menu.fill(0);
          menu.text(joint.name, 48, 29);
        }
        menu.translate(0, itemHeight);
      }
      menu.popMatrix();
      menu.popMatrix();
      menu.endDraw();
    }

    public void onMove() {
      updateMenu = true;
    }

    public void onEnter() {
      updateMenu = true;
    }
    public void onLeave() {
      updateMenu = true;
    }

    /**
     * Selecting a row makes it the only selected joint and stores its index in GLOBAL_joint for
     * mouseReleased. Clicking it again keeps it selected.
     */
    public void onRelease() {

      int len = itemHeight * joints.size();
      int index = parseInt(map(getPointer().y() - pos, 0, len, 0, joints.size()));
      if(index < joints.size()){
      Joint s = joints.get(index);


      for (Joint joint : joints) {
        joint.selected = false;
        s.selected = true;
      }
      GLOBAL_joint = index;
      updateMenu = true;
  } 
    println(GLOBAL_joint);
    }


    public void onDrag() { 
      npos += getPointer().dy() * 2;
      updateMenu = true;
    }
    public void onScroll(int steps) {
      npos += steps * 4;
      updateMenu = true;
    }

    public void updateHeight(int w) {
      totalHeight =  itemHeight * joints.size();
    }
  }

  /**
   * A scrollable list of the open set's images as thumbnails of varying height, taken from thumbH.
   * Each thumbnail gets a dot per joint, spaced 30 px apart down its left edge, and the selected
   * one gets a yellow frame.
   */
  class MenuList extends Controller<MenuList> {

    ArrayList<AnchorImage> aImages;
    float pos, npos;
    int itemHeight = 100;
    int scrollerLength = 40;
    PGraphics menu;
    boolean updateMenu;
    int totalHeight = 0;
    int w, h;

    MenuList(ControlP5 controlP5, String theName,  int theWidth, int theHeight, ArrayList<AnchorImage> _aImages) {
      super(controlP5, theName, 0, 0, theWidth, theHeight);
      controlP5.register(this);
      w=theWidth;
      aImages = _aImages;
      updateHeight(theWidth);
      menu = createGraphics( getWidth(), getHeight());
      setView(new ControllerView<MenuList>() {
        public void display(PGraphics pg, MenuList controller) {
          if (updateMenu) updateMenu();
          if (inside()) {
            menu.beginDraw();
            menu.endDraw();
          }
          pg.image(menu, 0, 0);
        }
      }
      );
      updateMenu();
    }

    /**
     * The list is copied but the AnchorImage objects are shared, so joints and selection changed
     * through GLOBAL_selectedAnchorImage show here.
     */
    public void updateSource(ArrayList<AnchorImage> newSource) {
      aImages   = new ArrayList<AnchorImage>(newSource);
      updateHeight(w);
      updateMenu();
    }

    public void updateMenu() {
      int len = -totalHeight + (getHeight()) ;
      npos = constrain(npos, len, 0);
      if (totalHeight < getHeight()) { 
        pos = 0;
      } else {
        pos +=(npos - pos) * 0.1f;
      }
      menu.beginDraw();
      menu.pushMatrix();
      menu.translate(0, pos);      
      menu.pushMatrix();
      menu.noStroke();
      menu.background( 240 );

      for (AnchorImage anchor : aImages) {
        int newH = anchor.thumbH;

        menu.image(anchor.img, 0, 0, w, newH);
        if (anchor.selected) {
          menu.noFill();
          menu.stroke(255, 255, 155);
          menu.strokeWeight(4);
          menu.rect(2, 2, w-4, newH-4);
        }

        for (int i = 0; i< anchor.joints.size(); i++) {

          Joint j = anchor.joints.get(i);
          menu.noStroke();
          menu.fill(j.c);
          menu.ellipse(20, 20+i*30, 20, 20);
        }
        menu.translate(0, newH);
      }
      menu.popMatrix();
      menu.popMatrix();
      menu.endDraw();
      updateMenu = (abs(npos - pos) > 0.01f);
    }

    /**
     * Walks the thumbnails while adding up their heights. With heights 150 and 200, y = 160 falls
     * in [150, 350) and returns 1.
     */
    public int returnIndex(int y) {
      int index = 0;
      int b1 = 0;
      for (AnchorImage anchor : aImages) {
        index = aImages.indexOf(anchor);
        int b2 = b1 + anchor.thumbH;  //bounds
        // The top bound is inclusive and the bottom one exclusive; a y below the last thumbnail
        // returns -1. An empty list returns 0.
        if (y >= b1 && y < b2) {
          break;
        } else {
          index = -1;
        }
        b1 = b2;
      }
      return index;
    }

    /**
     * Toggles the clicked thumbnail as the open image. GLOBAL_render is cleared even when the
     * click misses every thumbnail, so the panel returns to edit mode.
     */
    public void onClick() {
      int index = returnIndex((int) (getPointer().y()-pos));
      if (index > -1 && aImages.size() > 0) {
        AnchorImage s = aImages.get(index);
        if (!s.selected) {
          for (AnchorImage anchor : aImages) {
            anchor.selected = false;
          }
          s.selected = true;
          GLOBAL_selectedAnchorImage = s;
        } else {
          s.selected = false;
          GLOBAL_selectedAnchorImage = null;
        }
      }
      println(index);
      GLOBAL_render = false;
      updateMenu = true;
    }

    /**
     * Only resets flags and does not redraw, so callers follow it with updateMenu.
     */
    public void deselectAll() {
      for (AnchorImage anchor : aImages) {
        anchor.selected = false;
      }
      GLOBAL_selectedAnchorImage = null;
    }

    public void onDrag() { 
      npos += getPointer().dy() * 2;
      updateMenu = true;
    }

    public void onScroll(int steps) {
      npos -= steps * 64;
      updateMenu = true;
    }

    /**
     * Caches each thumbnail's height for the given width, and the sum of these heights sets the
     * scroll range.
     */
    public void updateHeight(int w) {

      totalHeight = 0;
      for (AnchorImage anchor : aImages) {
        int thumbH = anchor.fitImageWidth(w);
        anchor.thumbH = thumbH;
        totalHeight += thumbH;
      }
    }
  }


  /**
   * GLOBAL_selectedSet indexes imageSets and GLOBAL_joint indexes the palette, with -1 meaning
   * none. GLOBAL_startRecord is the next combs index to save, or -1 when idle.
   */
  AnchorImage GLOBAL_selectedAnchorImage = null;
  ArrayList<AnchorImage> empty;
  int GLOBAL_selectedSet = -1;
  int GLOBAL_joint = -1;
  boolean GLOBAL_render = false;
  int GLOBAL_startRecord = -1;

  /**
   * ] and [ move the selected set one row down or up. A digit gives the selected set that layer,
   * and only digits below the number of sets count. s and l save to and load from save.txt.
   */
  public void keyPressed() {
    if (key ==']') { 
      moveItem(GLOBAL_selectedSet, imageSets, true);
      browser.updateMenu();
    } else if (key =='[') { 
      moveItem(GLOBAL_selectedSet, imageSets, false);
      browser.updateMenu();
    } else if (key >= '0' && key <= '9') {   
      if (GLOBAL_selectedSet != -1) {
        int t = key - '0';
        if (t < dOrder.size()) autoUpdateDrawOrder(t);
      }
    } else if (key == 's') {
      saveCreate();
    } else if (key == 'l') {
      loadSave();
    }
  };

  /**
   * up moves the set to the next higher index, which is one row lower in the list. For example,
   * with 3 sets, s = 1 swaps with 2 and the selection becomes 2. dOrder is swapped along with the
   * set so that each set keeps its layer.
   */
  public void moveItem(int s, ArrayList<?> list, boolean up) { 
    // Swaps the selected set and its layer with its neighbour's and keeps the selection on it. The
    // first set is the base that build aligns to, so this changes which pick anchors the composite.
    if (up && s >= 0 && list.size() > s + 1) {  
      Collections.swap(list, s, s+1); 
      Collections.swap(dOrder, s, s+1);
      GLOBAL_selectedSet++;
    }
    if (!up  && s-1 >= 0) {    
      Collections.swap(list, s, s-1);
      Collections.swap(dOrder, s, s-1);
      GLOBAL_selectedSet--;
    }
  }

  /**
   * Moves one element to a new index by rotating the span between them. [A, B, C, D] from 0 to 2
   * gives [B, C, A, D], and from 3 to 1 gives [A, D, B, C].
   */
  public void moveItemList(int sourceIndex, int targetIndex, java.util.List<?> list) {
    if (sourceIndex <= targetIndex) {
      Collections.rotate(list.subList(sourceIndex, targetIndex + 1), -1);
    } else {
      Collections.rotate(list.subList(targetIndex, sourceIndex + 1), 1);
    }
  }

  /**
   * Holds positioned copies from the last build; index i belongs to set i.
   */
  ArrayList<AnchorImage> drawBuffer = new ArrayList<AnchorImage>();

  /**
   * The buffer is cleared to transparent and filled white only when not recording, so recorded
   * PNGs stay transparent wherever no image covers them. dOrder must be a permutation of 0..n-1
   * matching drawBuffer's size. With [1, 2, 0], set 2 is drawn first, then set 0, and set 1 ends
   * up on top.
   */
  public void renderBuffer() {
    buffer.beginDraw();
    buffer.clear();
    buffer.pushMatrix();
    buffer.translate( (buffer_w - view_w) /2, (buffer_h-view_h) /2);
    if (GLOBAL_startRecord < 0)buffer.background(255);
    for (int i = 0; i < dOrder.size(); i++) {
      AnchorImage a = drawBuffer.get(dOrder.indexOf(i));
      buffer.image(a.img, a.posx, a.posy);
    }

    buffer.popMatrix();
    buffer.endDraw();
  }

  /**
   * Swaps the selected set's layer with that of the set holding layer t. For example, with [0, 1,
   * 2], set 0 selected and key 2, positions 0 and 2 swap to give [2, 1, 0]. The first
   * updateDrawOrder makes sure drawOrder is current before it is read.
   */
  public void autoUpdateDrawOrder(int t) {

    updateDrawOrder();
    int sIndex = dOrder.indexOf(imageSets.get(GLOBAL_selectedSet).drawOrder);
    int tIndex = dOrder.indexOf(t);
    println("pressed: " + t + " " + sIndex + " -> "+ tIndex);
    Collections.swap(dOrder, sIndex, tIndex);
    updateDrawOrder();
    printArray(dOrder);
  }

  /**
   * Copies dOrder into each set's drawOrder field, which the set list displays. dOrder must have
   * at least as many entries as imageSets.
   */
  public void updateDrawOrder() {
    for (int i = 0; i < imageSets.size(); i++) {
      imageSets.get(i).drawOrder = dOrder.get(i);
    }
  }


  /**
   * Sets every layer equal to the set's list position.
   */
  public void resetDrawOrder() {
    dOrder.clear();
    for (int i = 0; i < imageSets.size(); i++) {
      dOrder.add(i);
      imageSets.get(i).drawOrder =i;
    }
  }

  PrintWriter output;


  public void loadButton() {
    selectInput("Select a file to process:", "loadSelected");
  }

  public void saveButton() {
    selectOutput("Select a file to process:", "saveSelected");
  }

  /**
   * Writes three tab-separated lines. SETS holds absolute folder paths and DORDER the layers,
   * while JOINTS holds groups of five values: set index, image index, joint id, x and y. Every
   * value is followed by a tab, which leaves a trailing empty piece that the loader skips. Image
   * indexes are positions in each set's image list.
   */
  public void saveSelected(File selection) {
    if (selection != null) {
      output = createWriter(selection.getAbsolutePath());


      //Sets
      output.print("SETS" + '\t');
      for (int i = 0; i < imageSets.size(); i++) {
        ImageSet set = imageSets.get(i);
        output.print(set.absFolderName + '\t');
      }
      output.print('\n');



      //Draw order
      output.print("DORDER" + '\t');
      for ( int i = 0; i < dOrder.size(); i++) {
        output.print(dOrder.get(i) + "\t");
      }
      output.print('\n');




      //Joints
      output.print("JOINTS" + '\t');
      for (int i = 0; i < imageSets.size(); i++) {
        ImageSet set = imageSets.get(i);
        for (int j = 0; j < set.aImages.size(); j++) {
          AnchorImage ai = set.aImages.get(j);
          for (int k = 0; k < ai.joints.size(); k++) {
            Joint jnt = ai.joints.get(k);
            output.print(i + "\t" + j + "\t" + jnt.id + "\t" + jnt.x + "\t" + jnt.y + "\t");
          }
        }
      }

      output.flush(); // Writes the remaining data to the file
      output.close(); // Finishes the file
    } else {
      println("Window was closed or the user hit cancel.");
    }
  }

  /**
   * Clears the current sets first and then rebuilds them from the file. The SETS line has to come
   * before DORDER and JOINTS, because DORDER replaces the order that loadImageSet builds and
   * joints refer to sets by index.
   */
  public void loadSelected(File selection) {
    if (selection == null) {
      println("Window was closed or the user hit cancel.");
    } else {

      ArrayList<String> temp = new ArrayList<String>(); 
      BufferedReader reader = createReader(selection.getAbsolutePath());
      if (reader == null) return;
      String line = null;

      try {

        clearAll();

        while ((line = reader.readLine()) != null) {
          String[] pieces = split(line, '\t');

          switch(pieces[0]) {
          case "SETS":
            for (int i = 1; i< pieces.length-1; i++) { //exclude "SETS" and the trailing empty piece
              temp.add(pieces[i]);
            }
            for (String s : temp) {
              loadImageSet(s); //-------------create imagesets from list
            }
            setBrowser.updateHeight(); 
            break;
          case "DORDER":
            dOrder.clear();
            for (int i = 1; i< pieces.length-1; i++) { 
              dOrder.add(parseInt(pieces[i]));
            }
            updateDrawOrder();
            break;
          case "JOINTS":
            // Reads one five-value joint group per step and takes the colour from the palette by
            // joint id.
            for (int i = 1; i< pieces.length-1; i+= 5) { 
              ImageSet set = imageSets.get(parseInt(pieces[i]));
              AnchorImage img = set.aImages.get(parseInt(pieces[i + 1]));
              Joint j = new Joint(parseInt(pieces[i + 2]), joints.get(parseInt(pieces[i + 2])).c);
              j.setXY(parseInt(pieces[i + 3]), parseInt(pieces[i + 4]));
              img.joints.add(j);
            }
            break;
          }
        }
        reader.close();
        printArray(temp);
      } 
      catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Same format as saveSelected, but written to the fixed name save.txt.
   */
  public void saveCreate() {

    output = createWriter("save.txt");

    //Sets
    output.print("SETS" + '\t');
    for (int i = 0; i < imageSets.size(); i++) {
      ImageSet set = imageSets.get(i);
      output.print(set.absFolderName + '\t');
    }
    output.print('\n');



    //Draw order
    output.print("DORDER" + '\t');
    for ( int i = 0; i < dOrder.size(); i++) {
      output.print(dOrder.get(i) + "\t");
    }
    output.print('\n');




    //Joints
    output.print("JOINTS" + '\t');
    for (int i = 0; i < imageSets.size(); i++) {
      ImageSet set = imageSets.get(i);
      for (int j = 0; j < set.aImages.size(); j++) {
        AnchorImage ai = set.aImages.get(j);
        for (int k = 0; k < ai.joints.size(); k++) {
          Joint jnt = ai.joints.get(k);
          output.print(i + "\t" + j + "\t" + jnt.id + "\t" + jnt.x + "\t" + jnt.y + "\t");
        }
      }
    }

    output.flush(); // Writes the remaining data to the file
    output.close(); // Finishes the file
  }

  /**
   * Same parsing as loadSelected, but read from the fixed name save.txt.
   */
  public void loadSave() {
    ArrayList<String> temp = new ArrayList<String>(); 
    BufferedReader reader = createReader("save.txt");
    // With no save.txt yet there is nothing to load, and the sets stay.
    if (reader == null) return;
    String line = null;
    try {

      clearAll();

      while ((line = reader.readLine()) != null) {
        String[] pieces = split(line, '\t');

        switch(pieces[0]) {
        case "SETS":
          for (int i = 1; i< pieces.length-1; i++) { //exclude "SETS" and the trailing empty piece
            temp.add(pieces[i]);
          }
          for (String s : temp) {
            loadImageSet(s); //-------------create imagesets from list
          }
          setBrowser.updateHeight();
          break;
        case "DORDER":
          dOrder.clear();
          for (int i = 1; i< pieces.length-1; i++) { 
            dOrder.add(parseInt(pieces[i]));
          }
          updateDrawOrder();
          break;
        case "JOINTS":
          for (int i = 1; i< pieces.length-1; i+= 5) { 
            ImageSet set = imageSets.get(parseInt(pieces[i]));
            AnchorImage img = set.aImages.get(parseInt(pieces[i + 1]));
            Joint j = new Joint(parseInt(pieces[i + 2]), joints.get(parseInt(pieces[i + 2])).c);
            j.setXY(parseInt(pieces[i + 3]), parseInt(pieces[i + 4]));
            img.joints.add(j);
          }
          break;
        }
      }
      reader.close();
      printArray(temp);
    } 
    catch (IOException e) {
      e.printStackTrace();
    }
  }


  /**
   * Deselection has to come before the clear, because the set list walks imageSets to reset the
   * selection, which would do nothing once the list is empty.
   */
  public void clearAll() {
    browser.deselectAll();
    setBrowser.deselectAll();
    imageSets.clear();
    dOrder.clear();
  }

  /**
   * Rebuilds a set from a saved path with no dialog, giving it the next layer. A folder with no
   * images is skipped.
   */
  public void loadImageSet(String folder) {
    File imgsdir = new File(folder);
    String[] extensions = {"tga", "jpg", "png"};
    List<File> files = (List<File>) FileUtils.listFiles(imgsdir, extensions, false);
    if (files.size() > 0) {
      ImageSet is = new ImageSet(files, imgsdir.getName());
      is.absFolderName = folder;
      imageSets.add(is);

      dOrder.add(imageSets.size()-1);
      updateDrawOrder();
    }
  }

  /**
   * Searches subfolders under the sketch folder, and returns the list even when it is empty.
   */
  public List<File> loadImagesFolder(String folder) {
    File imgsdir = new File(sketchPath() + "/" + folder);
    String[] extensions = {"tga", "jpg", "png"};
    List<File> files = (List<File>) FileUtils.listFiles(imgsdir, extensions, true);
    if (files.size() > 0) {
      println("Found " + files.size() + " images in folder " + folder);
      return files;
    } else {
      println("WARNING - no Images in folder " +  folder);
      return files;
    }
  }

  /**
   * Pairs each string of list1 with each of list2, joined by a space. ["a", "b"] and ["x"] give
   * ["a x", "b x"].
   */
  public List<String> combineTwoLists(List<String> list1, List<String> list2) {
    List<String> result = new ArrayList<String>();
    StringBuilder sb = new StringBuilder();
    for (String s1 : list1) {
      for (String s2 : list2) {
        sb.setLength(0);
        sb.append(s1).append(' ').append(s2);
        result.add(sb.toString());
      }
    }
    return result;
  }


  /**
   * Starts the sketch by its class name and passes along any extra arguments.
   */
  public static void main(String[] passedArgs) {
    String[] appletArgs = new String[] { "Variations_RC5" };
    if (passedArgs != null) {
      PApplet.main(concat(appletArgs, passedArgs));
    } else {
      PApplet.main(appletArgs);
    }
  }
}
