/*
 * Checks Matrix3D against the view that resetView builds, yrot(-30) then xrot(-20): where the
 * three axis tips land on screen, that mult by a turn about Y changes only screen x, and that
 * invert gives back a vector lying in each coordinate plane.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class Matrix3DTest {
  static final double[] AXES= {100, 0, 0, 0, 100, 0, 0, 0, 100};

  static Matrix3D resetView() {   // as emField.reset() builds it
    Matrix3D m= new Matrix3D();
    m.unit(); m.yrot(-30); m.xrot(-20);
    return m;
  }

  @Test void resetViewShowsXRightYUpZTowardTheViewerLowerLeft() {
    int[] t= new int[9];
    resetView().transform(AXES, t, 3);
    assertTrue(t[0] > 80 && Math.abs(t[1]) < 20, "X to the right");
    // The Y tip's screen x is exactly 0 because yrot writes row 0 with a zero y entry and xrot
    // never touches row 0.
    assertTrue(t[3] == 0 && t[4] > 80, "Y up");
    // The Z tip lands near (-50, -30) with depth about 81, from 100·sin(-30), 100·cos30·sin(-20)
    // and 100·cos30·cos20.
    assertTrue(t[6] < 0 && t[7] < 0 && t[8] > 0, "Z toward the viewer, lower left");
  }

  @Test void multTurnsTheViewAboutTheScreenAxis() {
    Matrix3D m= resetView(), turn= new Matrix3D();
    turn.unit(); turn.yrot(40);
    int[] before= new int[9], after= new int[9];
    m.transform(AXES, before, 3);
    m.mult(turn);
    m.transform(AXES, after, 3);
    for (int i= 0; i < 9; i+= 3) {
      assertEquals(before[i+1], after[i+1], 1, "screen y kept");
      assertNotEquals(before[i], after[i], "screen x turned");
    }
  }

  @Test void invertGivesTheProjectedVectorBackInEachPlane() {
    Matrix3D m= resetView();
    int[] p= new int[2];
    for (int zeroAxis= 1; zeroAxis <= 3; zeroAxis++) {
      double[] u= {120, -80, 150}, v= new double[3];
      u[zeroAxis-1]= 0;
      m.transform(u, p);
      m.invert(p[0], p[1], v, 2, zeroAxis);
      // With scale 2 the result is 2u; the tolerance of 5 absorbs the rounding of p to whole
      // pixels.
      for (int k= 0; k < 3; k++) assertEquals(2*u[k], v[k], 5);
    }
  }
}
