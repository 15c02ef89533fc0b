/*
 * Runs a charge for one cyclotron period in 500 steps and compares its position and velocity with
 * the closed forms.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class chargeTest {
  /**
   * With QM 0.01 and B 50, PERIOD is 2π/0.5, about 12.57.
   */
  static final double QM= 0.01, B= 50, PERIOD= 2*Math.PI/(QM*B);

  static double[] oneperiod(charge q) {
    for (int i= 0; i < 500; i++) q.advanced(PERIOD/500);
    return q.XV();
  }

  @Test void circlesBackToItsStartInBAlone() {
    charge q= new charge(QM, 0, 0, 0, B);
    q.resetXV(new double[] {10, 0, 0});
    assertArrayEquals(new double[] {0, 0, 0, 10, 0, 0}, oneperiod(q), 1e-3);
    // VAvalue holds velocity and acceleration at the new position: emField draws them as arrows
    assertArrayEquals(new double[] {10, 0, 0, 0, 0, QM*10*B}, q.VAvalue(), 1e-3);
  }

  @Test void driftsAlongExBWithEAlongX() {
    charge q= new charge(QM, 500, 0, 0, B);
    // The drift is 500/B, which is 10, so the charge ends about 125.7 along Z.
    assertArrayEquals(new double[] {0, 0, 500/B*PERIOD, 0, 0, 0}, oneperiod(q), 1e-3);
  }
}
