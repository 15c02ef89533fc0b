/*
 * Opens emField through emFieldViewer.open and drives it by dispatching AWT events on the event
 * thread: buttons and text fields get ActionEvents and the drawing gets press, drag and release
 * sequences. The tests then read the applet's fields and its charge's state. Timed sleeps let the
 * running motion advance, and after each test the applet is stopped and its window disposed.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.*;
import java.awt.event.*;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/* Drives emField in the viewer's window as AWT delivers events to it (run under Xvfb). */
class emFieldTest {
  /**
   * These are modifier masks, and drag maps them to the button numbers that press and release
   * events carry.
   */
  static final int LEFT= InputEvent.BUTTON1_DOWN_MASK, RIGHT= InputEvent.BUTTON3_DOWN_MASK;
  emField app;
  Frame frame;

  void open(String... args) { frame= emFieldViewer.open(app= new emField(), args); }

  @AfterEach void close() { app.stop(); frame.dispose(); }

  void dispatch(AWTEvent e) throws Exception {
    // invokeAndWait blocks until the event has been handled, so fields read afterwards already
    // show its effect.
    EventQueue.invokeAndWait(() -> ((Component) e.getSource()).dispatchEvent(e));
  }

  <T extends Component> T find(Class<T> type, String label) {
    // Only the applet's first child is searched; a null label matches the first component of the
    // type, and otherwise a Button's label or a Label's text is compared.
    for (Component c : ((Container) app.getComponent(0)).getComponents())
      if (type.isInstance(c) && (label == null || label.equals(c instanceof Button
          ? ((Button) c).getLabel() : ((Label) c).getText()))) return type.cast(c);
    return null;
  }

  void press(String label) throws Exception {
    dispatch(new ActionEvent(find(Button.class, label), ActionEvent.ACTION_PERFORMED, label));
  }

  void enter(TextField field, String text) throws Exception {
    field.setText(text);
    dispatch(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, text));
  }

  // (x0, y0) to (x1, y1): from the origin on the drawing, y up, as the applet's code counts them
  void drag(int button, int x0, int y0, int x1, int y1) throws Exception {
    // The drawing's origin is at (xc, yc+yOffset) on the component, and y is subtracted because
    // drawing y points up, so drag(LEFT, 0, 0, 30, -20) presses on the origin itself.
    int x= app.xc, y= app.yc + app.yOffset, b= button == LEFT ? MouseEvent.BUTTON1 : MouseEvent.BUTTON3;
    dispatch(new MouseEvent(app, MouseEvent.MOUSE_PRESSED, 0, button, x+x0, y-y0, 1, false, b));
    dispatch(new MouseEvent(app, MouseEvent.MOUSE_DRAGGED, 0, button, x+x1, y-y1, 0, false));
    dispatch(new MouseEvent(app, MouseEvent.MOUSE_RELEASED, 0, 0, x+x1, y-y1, 1, false, b));
  }

  /**
   * A press and release at one point with no movement.
   */
  void click() throws Exception { drag(LEFT, 100, 100, 100, 100); }

  @Test void startMovesTheChargeAlongTheDrift() throws Exception {
    open();
    press("Start");
    Thread.sleep(1000);
    assertTrue(app.q.XV()[2] > 0, "drifts along +Z");
    assertTrue(app.time > 0);
  }

  @Test void aClickPausesAndResumes() throws Exception {
    open();
    press("Start");
    Thread.sleep(500);
    click();
    Thread.sleep(100);
    double z= app.q.XV()[2];
    Thread.sleep(300);
    // z was read 100 ms after the click and must be unchanged 300 ms later, so the motion has
    // stopped.
    assertFalse(app.running);
    assertEquals(z, app.q.XV()[2]);
    click();
    Thread.sleep(300);
    assertTrue(app.q.XV()[2] > z);
  }

  @Test void resetPutsTheChargeBackWithTheDefaultView() throws Exception {
    open();
    // The view is turned first so that Reset has to rebuild the matrix as well as the charge.
    drag(RIGHT, 0, 0, 100, 50);
    press("Start");
    Thread.sleep(500);
    click();
    Thread.sleep(100);
    press("Reset");
    assertArrayEquals(new double[6], app.q.XV());
    assertArrayEquals(new double[3], app.Vini);
    // The array is sized 54 to match tvert, because assertArrayEquals also compares lengths.
    int[] view= new int[54];
    Matrix3DTest.resetView().transform(app.vert, view, app.nvert);
    assertArrayEquals(view, app.tvert);
    assertEquals(0, app.time);
    drag(LEFT, -60, 60, -80, 100);    // a new initial velocity
    assertNotEquals(0, app.Vini[1]);
  }

  @Test void enterSetsTheFieldsValue() throws Exception {
    open();
    enter(app.Eyfield, "30");
    enter(app.Ezfield, "-20");
    enter(app.Bfield, "80");
    enter(app.QMfield, "0.02");
    // A value that is not a number is expected to leave Ex at 0 and to write "0" back into the
    // field.
    enter(app.Exfield, "abc");
    assertArrayEquals(new double[] {0, 30, -20}, app.q.Evalue());
    assertEquals("0", app.Exfield.getText());
    assertEquals(80, app.q.Bvalue());
    // 20π/(0.02·80) is 39.27, which truncates to 39, so the period shown is 3.9.
    assertEquals((int) (20*Math.PI/(0.02*80))/10., app.q.period());
  }

  @Test void dragSetsTheInitialVelocityThatStartLaunches() throws Exception {
    open();
    drag(LEFT, -60, 60, -80, 100);    // up and to the left: the Y-Z plane
    double[] v= app.Vini.clone(), xv= app.q.XV();
    assertEquals(0, v[0]);
    assertTrue(v[1] > 0 && v[2] > 0);
    assertArrayEquals(v, new double[] {xv[3], xv[4], xv[5]});
    press("Start");
    Thread.sleep(500);
    // Vy must stay as dragged, within 1e-9, since the field has no E component along Y.
    assertEquals(v[1], app.q.XV()[4], 1e-9);   // no Ey: Vy stays as dragged
    assertTrue(app.q.XV()[1] > 0);
  }

  @Test void draggingTheEArrowSetsE() throws Exception {
    open();
    // The press starts on the arrow's tip at (xE, yE), and the tip must follow to (60, -40) within
    // a pixel.
    drag(LEFT, app.xE, app.yE, 60, -40);     // from its tip, in the Z-X plane
    double[] e= app.q.Evalue();
    assertEquals(0, e[1]);
    assertEquals(60, app.xE, 1);
    assertEquals(-40, app.yE, 1);
    assertEquals(app.d2String(e[0]), app.Exfield.getText());
    assertEquals(app.d2String(e[1]), app.Eyfield.getText());
    assertEquals(app.d2String(e[2]), app.Ezfield.getText());
  }

  @Test void draggingTheOriginMovesIt() throws Exception {
    open();
    int xc= app.xc, yc= app.yc;
    drag(LEFT, 0, 0, 30, -20);
    assertEquals(xc+30, app.xc);
    // yc grows by 20 because the drawing's -20 points down the screen.
    assertEquals(yc+20, app.yc);
  }

  @Test void rightDragTurnsTheView() throws Exception {
    open();
    int[] before= app.tvert.clone();
    // tvert[6] is the third point's screen x, which must move by more than 50 pixels.
    drag(RIGHT, -200, 0, -200+app.area.width/2, 0);    // half the window
    assertTrue(Math.abs(app.tvert[6] - before[6]) > 50, "the Z axis turns by a visible angle");
  }

  @Test void theTickedBoxKeepsTheTrajectory() throws Exception {
    open();
    Checkbox box= find(Checkbox.class, null);
    box.setState(true);
    // Checkbox.setState fires no ItemEvent by itself, so the test dispatches one.
    dispatch(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box, ItemEvent.SELECTED));
    press("Start");
    Thread.sleep(1000);
    // Nsav is private and is read by reflection.
    java.lang.reflect.Field kept= emField.class.getDeclaredField("Nsav");
    kept.setAccessible(true);
    assertTrue(kept.getInt(app) > 0);
  }

  @Test void parametersRelabelTheControls() throws Exception {
    // Each NAME=VALUE argument becomes what getParameter returns for that name, so the Start
    // button is expected to be labelled Go.
    open("Start=Go", "Ex=Ex(V/m)");
    assertNotNull(find(Label.class, "Ex(V/m)"));
    press("Go");
    assertTrue(app.running);
  }
}
