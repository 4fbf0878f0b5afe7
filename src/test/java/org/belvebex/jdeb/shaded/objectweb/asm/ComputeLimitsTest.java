/*
 * Checks the budget accounting of ComputeLimits: the first constructor argument limits int-array
 * allocations, the second limits operation counts. Each test spends part of a budget and probes
 * the point where a request stops fitting.
 */
package org.belvebex.jdeb.shaded.objectweb.asm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ComputeLimitsTest {

  @Test
  void intArraysCost16Plus4PerIntAndAFailedCheckDeductsNothing() {
    ComputeLimits limits = new ComputeLimits(100, 0);
    assertThrows(LimitExceededException.class, () -> limits.checkNewIntArray(22));
    // 4 GiB, whose cost wraps to 16 bytes in int arithmetic.
    assertThrows(LimitExceededException.class, () -> limits.checkNewIntArray(1 << 30));
    // 16 + 4 * 21 = 100 fits exactly, which only works because the two rejected requests above
    // left all 100 bytes unspent.
    assertEquals(21, limits.checkNewIntArray(21).length);
    // Nothing is left, so even an empty array fails on its 16-byte base cost.
    assertThrows(LimitExceededException.class, () -> limits.checkNewIntArray(0));
  }

  @Test
  void operationsAreDeductedOnlyWhenTheyFit() {
    ComputeLimits limits = new ComputeLimits(0, 5);
    assertThrows(LimitExceededException.class, () -> limits.checkNewOperations(6));
    limits.checkNewOperations(5);
    assertThrows(LimitExceededException.class, () -> limits.checkNewOperations(1));
  }

  @Test
  void aCopyCountsDownIndependently() {
    ComputeLimits source = new ComputeLimits(0, 5);
    source.checkNewOperations(2);
    ComputeLimits copy = new ComputeLimits(source);
    copy.checkNewOperations(3);
    assertThrows(LimitExceededException.class, () -> copy.checkNewOperations(1));
    // The source still has its own 5 - 2 = 3 left, so the copy's spending never reached it.
    source.checkNewOperations(3);
  }
}
