/*
 * One sketch instance is shared by every test, so each test starts from a reset and builds its own
 * input. Helpers write folders of small PNG, JPG and TGA images into a temporary sketch folder and
 * add each folder as an image set through the folder-dialog handler. They also attach joints to
 * images and step one frame at a time while the loop is stopped. Assertions then read sketch
 * fields, pixel colours of the window and buffers, and the files the sketch writes into that
 * folder.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import processing.core.PApplet;
import processing.core.PImage;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

/**
 * Starts the sketch once in a real window (it needs a display, e.g. xvfb-run), stops its loop, and
 * drives it as a user does: mouse and key events posted to the sketch, and the handlers that the
 * file dialogs call handed the file a user would pick.
 */
public class Variations_RC5Test {
  /**
   * Static so the window opens only once; state the reset does not clear carries over from one
   * test to the next.
   */
  static Variations_RC5 s = new Variations_RC5();
  static File work;
  /**
   * Counter that gives each generated folder a distinct name, set0, set1 and so on, under the work
   * folder.
   */
  static int folders;

  @BeforeAll
  static void start() throws Exception {
    // The temporary folder is the sketch path, so save.txt and saved composites land here, where
    // pngs(work) and the file checks look for them.
    work = Files.createTempDirectory("sketch").toFile();
    PApplet.runSketch(new String[] {"--sketch-path=" + work, "Variations_RC5"}, s);
    while (s.frameCount < 2) Thread.sleep(10);
    s.noLoop();
    Thread.sleep(200);
  }

  @BeforeEach
  void reset() {
    // Clears the sets, then updates the set list's height to match the emptied list, and drops the
    // preview flag and joint choice left by an earlier test.
    s.clearAll();
    s.setBrowser.updateHeight();
    s.GLOBAL_render = false;
    s.GLOBAL_joint = -1;
  }

  /**
   * With the loop stopped, redraw asks for one draw; waiting for frameCount to change makes pixel
   * checks read a finished frame.
   */
  static void frame() throws InterruptedException {
    int f = s.frameCount;
    s.redraw();
    while (s.frameCount == f) Thread.sleep(5);
  }

  static void mouse(int action, int x, int y, int count) {
    // No native event, time 0, no modifiers and the left button; count is the click count, or the
    // wheel steps for WHEEL.
    s.postEvent(new MouseEvent(null, 0, action, 0, x, y, PApplet.LEFT, count));
  }

  static void click(int x, int y) {
    mouse(MouseEvent.MOVE, x, y, 0);
    mouse(MouseEvent.PRESS, x, y, 1);
    mouse(MouseEvent.RELEASE, x, y, 1);
    mouse(MouseEvent.CLICK, x, y, 1);
  }

  static void key(char k) {
    // Key and keyCode are both k, and the press is not an auto-repeat.
    s.postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, k, k, false));
  }

  /** A folder of images, each transparent but for a 10x10 square of colour c at (x, y). */
  static File folder(int c, int x, int y, String... names) {
    File dir = new File(work, "set" + folders++);
    for (String name : names) {
      PImage img = s.createImage(100, 100, PApplet.ARGB);
      // i runs over 0..99 as column i % 10 and row i / 10; for example i = 23 sets pixel (x + 3, y
      // + 2).
      for (int i = 0; i < 100; i++) img.set(x + i % 10, y + i / 10, c);
      img.save(new File(dir, name).getAbsolutePath());
    }
    return dir;
  }

  static Variations_RC5.ImageSet addSet(File dir) {
    // Calls the handler the folder dialog would call, and takes the set it appends last.
    s.folderSelected(dir);
    return s.imageSets.get(s.imageSets.size() - 1);
  }

  static void joint(Variations_RC5.AnchorImage img, int id, int x, int y) {
    // Joint is an inner class, so it is built on the sketch, with the colour the sketch's joint
    // list holds for the same id.
    Variations_RC5.Joint j = s.new Joint(id, s.joints.get(id).c);
    j.setXY(x, y);
    img.joints.add(j);
  }

  /** Two sets of one image: red at (50,50) and blue at (20,20), both with joint 0 on the square. */
  static void twoJoinedSets() {
    joint(addSet(folder(0xFFFF0000, 50, 50, "a.png")).aImages.get(0), 0, 55, 55);
    joint(addSet(folder(0xFF0000FF, 20, 20, "b.png")).aImages.get(0), 0, 25, 25);
  }

  static File[] pngs(File dir) {
    // listFiles returns null when the folder does not exist yet, for example before any save, so
    // that case becomes an empty array.
    File[] f = dir.listFiles((d, n) -> n.endsWith(".png"));
    return f == null ? new File[0] : f;
  }

  @Test
  void addSetTakesTopLevelImagesOnly() throws Exception {
    File dir = folder(0xFFFF0000, 0, 0, "a.png", "b.jpg", "c.tga");
    // The nested folder and the text file must be skipped, so only a.png, b.jpg and c.tga count.
    folder(0xFFFF0000, 0, 0, "d.png").renameTo(new File(dir, "sub"));
    Files.write(new File(dir, "notes.txt").toPath(), "x".getBytes());
    addSet(dir);
    Variations_RC5.ImageSet set = addSet(dir);
    assertEquals(3, set.aImages.size());
    assertEquals(dir.getName(), set.folderName);
    // The same folder added twice gives a second set whose draw order is 1.
    assertEquals(1, set.drawOrder);
    File empty = new File(work, "empty");
    empty.mkdir();
    // An empty folder and a cancelled dialog (null) must add no set.
    s.folderSelected(empty);
    s.folderSelected(null);
    assertEquals(2, s.imageSets.size());
  }

  @Test
  void setListSelectsDeselectsAndRemoves() {
    File dir = folder(0xFFFF0000, 0, 0, "a.png", "b.png");
    addSet(dir);
    addSet(dir);
    // The set list has 50 px rows: y = 60 hits the first set and y = 110 the second. Selecting a
    // set loads its images into the browser, and a second click deselects it.
    click(100, 110);
    assertEquals(1, s.GLOBAL_selectedSet);
    assertEquals(2, s.browser.aImages.size());
    click(100, 110);
    assertEquals(-1, s.GLOBAL_selectedSet);
    assertEquals(0, s.browser.aImages.size());
    click(100, 60);
    key('1');
    assertEquals(Arrays.asList(1, 0), s.dOrder);
    // x = 280 on a set's row removes that set, and its entry leaves the draw order.
    click(280, 60);
    assertEquals(1, s.imageSets.size());
    assertEquals(Arrays.asList(0), s.dOrder);
  }

  @Test
  void setListScrollRangeFollowsAddAndRemove() {
    File dir = folder(0xFFFF0000, 0, 0, "a.png");
    for (int i = 0; i < 22; i++) addSet(dir);
    mouse(MouseEvent.MOVE, 100, 500, 0);
    mouse(MouseEvent.WHEEL, 100, 500, 5);
    s.setBrowser.updateMenu();
    // Five wheel steps over the 22-row list should give a target scroll of -70. After three sets
    // are removed, scrolling again must clamp the position to 0.
    assertEquals(-70, s.setBrowser.npos, 0.01);
    for (int i = 0; i < 3; i++) click(280, 60);
    mouse(MouseEvent.WHEEL, 100, 500, 5);
    s.setBrowser.updateMenu();
    assertEquals(0, s.setBrowser.pos, 0.01);
  }

  @Test
  void imageListSelectsFromTheTopRowAndShowsTheImage() throws Exception {
    twoJoinedSets();
    click(100, 60);
    click(400, 50);
    assertSame(s.imageSets.get(0).aImages.get(0), s.GLOBAL_selectedAnchorImage);
    frame();
    // (51, 51) lies inside the red square, which covers 50..59.
    assertEquals(0xFFFF0000, s.renderPanel.get(51, 51));
    click(400, 50);
    assertNull(s.GLOBAL_selectedAnchorImage);
  }

  @Test
  void imageListScrollsALongList() {
    String[] names = new String[12];
    for (int i = 0; i < 12; i++) names[i] = i + ".png";
    addSet(folder(0xFFFF0000, 0, 0, names));
    click(100, 60);
    mouse(MouseEvent.MOVE, 400, 500, 0);
    mouse(MouseEvent.WHEEL, 400, 500, 1);
    s.browser.updateMenu();
    // One wheel step scrolls the image list by -64. Dragging 20 px upward should then take it
    // another 40 further, to -104.
    assertEquals(-64, s.browser.npos, 0.01);
    mouse(MouseEvent.PRESS, 400, 500, 1);
    mouse(MouseEvent.DRAG, 400, 480, 1);
    mouse(MouseEvent.RELEASE, 400, 480, 1);
    s.browser.updateMenu();
    assertEquals(-104, s.browser.npos, 0.01);
  }

  @Test
  void thumbnailIndexBounds() {
    addSet(folder(0xFFFF0000, 0, 0, "a.png", "b.png"));
    s.browser.updateSource(s.imageSets.get(0).aImages);
    // Thumbnails are 100 px tall: y 0..99 maps to index 0, y 100 to index 1, and y 200 is past
    // both images, giving -1.
    assertEquals(0, s.browser.returnIndex(0));
    assertEquals(0, s.browser.returnIndex(99));
    assertEquals(1, s.browser.returnIndex(100));
    assertEquals(-1, s.browser.returnIndex(200));
  }

  @Test
  void jointListChoosesAColour() throws Exception {
    // The joint list at x = 1700 also has 50 px rows: y = 60 is joint 0, 110 is joint 1, 160 is
    // joint 2, and y = 25 clears the joints.
    click(1700, 160);
    assertEquals(2, s.GLOBAL_joint);
    frame();
    assertEquals(s.joints.get(2).c, s.get(1750, 160));
  }

  @Test
  void jointsArePlacedMovedAndCleared() {
    addSet(folder(0xFFFF0000, 0, 0, "a.png"));
    click(100, 60);
    click(400, 60);
    click(1700, 60);
    // The image is expected at x offset 500. The first click places joint 0, the second moves it
    // to (100, 300), and (550, 250) places joint 1 at (50, 250).
    click(600, 200);
    click(600, 300);
    click(1700, 110);
    click(550, 250);
    List<Variations_RC5.Joint> js = s.GLOBAL_selectedAnchorImage.joints;
    assertEquals(2, js.size());
    assertEquals(Arrays.asList(0, 100, 300, 1, 50, 250),
        Arrays.asList(js.get(0).id, js.get(0).x, js.get(0).y, js.get(1).id, js.get(1).x, js.get(1).y));
    assertEquals(s.joints.get(1).c, js.get(1).c);
    click(1700, 25);
    assertTrue(js.isEmpty());
  }

  @Test
  void previewNeedsTwoSets() {
    addSet(folder(0xFFFF0000, 50, 50, "a.png"));
    click(150, 25);
    assertFalse(s.GLOBAL_render);
  }

  @Test
  void previewAlignsSharedJoints() {
    twoJoinedSets();
    click(150, 25);
    assertTrue(s.GLOBAL_render);
    // Blue is shifted so that its joint at (25, 25) lies on red's at (55, 55). Blue's square then
    // covers red's, and its old spot shows the white background.
    assertEquals(0xFF0000FF, s.buffer.get(55, 55));
    assertEquals(0xFFFFFFFF, s.buffer.get(25, 25));
  }

  @Test
  void alignmentOffsetAndUnjoinedPicksAtTheOrigin() {
    twoJoinedSets();
    Variations_RC5.AnchorImage red = s.imageSets.get(0).aImages.get(0);
    Variations_RC5.AnchorImage blue = s.imageSets.get(1).aImages.get(0);
    Variations_RC5.AnchorImage green = addSet(folder(0xFF00FF00, 0, 0, "c.png")).aImages.get(0);
    // Red is offset by 10, so its joint sits at (65, 55). Blue must move by 65 - 25 = 40 and 55 -
    // 25 = 30, and green, which shares no joint, is reset to the origin.
    red.posx = 10;
    green.posx = green.posy = 40;
    s.build(new ArrayList<Variations_RC5.AnchorImage>(Arrays.asList(red, blue, green)));
    assertEquals(Arrays.asList(40, 30, 0, 0), Arrays.asList(blue.posx, blue.posy, green.posx, green.posy));
    assertEquals(0xFF0000FF, s.buffer.get(65, 55));
    assertEquals(0xFF00FF00, s.buffer.get(5, 5));
  }

  @Test
  void nearestSharedJointWins() {
    Variations_RC5.AnchorImage[] a = new Variations_RC5.AnchorImage[3];
    for (int i = 0; i < 3; i++) a[i] = s.new AnchorImage(s.createImage(1, 1, PApplet.RGB));
    // a[0] holds joint 1, a[1] holds joints 2 and 1, and a[2] holds joint 1. For a[2] the expected
    // match is the closer image a[1], at its joint index 1 and a[2]'s index 0. An image alone in
    // the list finds none, so c2 = -1.
    joint(a[0], 1, 0, 0);
    joint(a[1], 2, 0, 0);
    joint(a[1], 1, 0, 0);
    joint(a[2], 1, 0, 0);
    Variations_RC5.CommonId id =
        s.findCommonJointDeep(a[2], new ArrayList<Variations_RC5.AnchorImage>(Arrays.asList(a)));
    assertEquals(Arrays.asList(1, 1, 0), Arrays.asList(id.baseIndex, id.c1, id.c2));
    id = s.findCommonJointDeep(a[1], new ArrayList<Variations_RC5.AnchorImage>(Arrays.asList(a[1])));
    assertEquals(-1, id.c2);
  }

  @Test
  void layerKeysSwapLayersAndMoveSets() {
    twoJoinedSets();
    addSet(folder(0xFF00FF00, 0, 0, "c.png"));
    click(100, 60);
    // With the first set selected, key '2' should give it layer 2, so red is drawn over blue at
    // (55, 55).
    key('2');
    assertEquals(Arrays.asList(2, 1, 0), s.dOrder);
    assertEquals(2, s.imageSets.get(0).drawOrder);
    click(150, 25);
    assertEquals(0xFFFF0000, s.buffer.get(55, 55));
    Variations_RC5.ImageSet red = s.imageSets.get(0);
    // ']' moves the selected set one place down the list and keeps it selected; '[' moves it back.
    // '9' must leave the order unchanged.
    key(']');
    assertSame(red, s.imageSets.get(1));
    assertEquals(1, s.GLOBAL_selectedSet);
    key('[');
    assertSame(red, s.imageSets.get(0));
    key('9');
    assertEquals(Arrays.asList(2, 1, 0), s.dOrder);
  }

  @Test
  void saveCurrentWritesOnlyAComposite() {
    twoJoinedSets();
    for (File f : pngs(work)) f.delete();
    // Saving before any preview must write no file; after a preview it writes one composite.
    click(450, 25);
    assertEquals(0, pngs(work).length);
    click(150, 25);
    click(450, 25);
    assertEquals(1, pngs(work).length);
  }

  @Test
  void recordRandomSavesEveryFrameUntilOff() throws Exception {
    twoJoinedSets();
    click(100, 60);
    click(400, 60);
    // x = 250 toggles random recording and x = 350 toggles recording of all combinations; turning
    // one on leaves the other off.
    click(250, 25);
    assertTrue(s.recRandom);
    click(350, 25);
    assertFalse(s.rec);
    File out = new File(work, "random");
    // Once an output folder is chosen, each frame is expected to save one PNG until recording is
    // switched off.
    s.folderSaveSelected(out);
    frame();
    frame();
    assertEquals(2, pngs(out).length);
    click(250, 25);
    frame();
    assertEquals(2, pngs(out).length);
    assertFalse(s.recRandom);
  }

  @Test
  void recordAllSavesEveryCombination() throws Exception {
    addSet(folder(0xFFFF0000, 50, 50, "a.png", "b.png"));
    addSet(folder(0xFF0000FF, 20, 20, "c.png", "d.png", "e.png"));
    click(350, 25);
    assertTrue(s.rec);
    assertEquals(6, s.combs.size());
    click(250, 25);
    assertFalse(s.recRandom);
    File out = new File(work, "all");
    s.folderSaveSelected(out);
    for (int i = 0; i < 6; i++) frame();
    assertEquals(-1, s.GLOBAL_startRecord);
    File[] saved = pngs(out);
    assertEquals(6, saved.length);
    // Saved frames keep a transparent background: the alpha of pixel (0, 0) is 0.
    assertEquals(0, s.loadImage(saved[0].getAbsolutePath()).get(0, 0) >>> 24);
    click(350, 25);
    assertFalse(s.rec);
    assertTrue(s.combs.isEmpty());
  }

  @Test
  void combinationsTakeOneImagePerSetOnce() {
    File dir = folder(0xFFFF0000, 0, 0, "a.png", "b.png", "c.png");
    addSet(dir);
    addSet(folder(0xFFFF0000, 0, 0, "d.png", "e.png"));
    addSet(dir);
    s.buildUnqPickmaps();
    // 3 × 2 × 3 = 18 distinct combinations, each taking its i-th image from set i. With no sets,
    // the result is one empty combination.
    assertEquals(18, new HashSet<Object>(s.combs).size());
    for (ArrayList<Variations_RC5.AnchorImage> c : s.combs) {
      for (int i = 0; i < 3; i++) assertTrue(s.imageSets.get(i).aImages.contains(c.get(i)));
    }
    s.clearAll();
    s.buildUnqPickmaps();
    assertEquals(Arrays.asList(new ArrayList<Object>()), s.combs);
  }

  @Test
  void projectSavesInItsFormatAndLoadsBack() throws Exception {
    twoJoinedSets();
    click(100, 110);
    key('0');
    File file = new File(work, "project.txt");
    s.saveSelected(file);
    String a = s.imageSets.get(0).absFolderName, b = s.imageSets.get(1).absFolderName;
    // Fields are tab-separated and each line ends with a tab. Each joint is written as set index,
    // image index, id, x and y.
    assertEquals(Arrays.asList("SETS\t" + a + "\t" + b + "\t", "DORDER\t1\t0\t", "JOINTS\t0\t0\t0\t55\t55\t1\t0\t0\t25\t25\t"),
        Files.readAllLines(file.toPath()));
    s.clearAll();
    s.loadSelected(file);
    assertEquals(Arrays.asList(1, 0), s.dOrder);
    assertEquals(1, s.imageSets.get(0).drawOrder);
    assertEquals(b, s.imageSets.get(1).absFolderName);
    Variations_RC5.Joint j = s.imageSets.get(1).aImages.get(0).joints.get(0);
    assertEquals(Arrays.asList(0, 25, 25, s.joints.get(0).c), Arrays.asList(j.id, j.x, j.y, j.c));
  }

  @Test
  void projectKeysUseSaveTxt() {
    twoJoinedSets();
    // With no save.txt, 'l' must leave the sets as they are; 's' writes save.txt, and 'l' restores
    // the sets with their joints.
    new File(work, "save.txt").delete();
    key('l');
    assertEquals(2, s.imageSets.size());
    key('s');
    assertTrue(new File(work, "save.txt").exists());
    s.clearAll();
    key('l');
    assertEquals(2, s.imageSets.size());
    assertEquals(1, s.imageSets.get(1).aImages.get(0).joints.size());
  }

  @Test
  void helpers() {
    assertEquals(Arrays.asList("a x", "a y", "b x", "b y"),
        s.combineTwoLists(Arrays.asList("a", "b"), Arrays.asList("x", "y")));
    List<String> l = new ArrayList<String>(Arrays.asList("a", "b", "c", "d"));
    // Removing from index 0 and inserting at 2 turns a b c d into b c a d; moving index 3 to 1
    // then gives b d c a.
    s.moveItemList(0, 2, l);
    assertEquals(Arrays.asList("b", "c", "a", "d"), l);
    s.moveItemList(3, 1, l);
    assertEquals(Arrays.asList("b", "d", "c", "a"), l);
    File dir = folder(0xFFFF0000, 0, 0, "a.png", "b.jpg");
    folder(0xFFFF0000, 0, 0, "c.tga").renameTo(new File(dir, "sub"));
    // The folder is named relative to the sketch path, and the nested folder's image is not
    // counted.
    assertEquals(3, s.loadImagesFolder(dir.getName()).size());
  }
}
