package org.belvebex.jdeb.shaded.objectweb.asm;

/**
 * Bounds for untrusted class files, to prevent memory exhaustion DOS attacks.
 */
final class ComputeLimits {

  /** Maximum bytes, used to limit memory exhaustion due to allocation. */
  private int remainingBytes;

  /** Maximum operations, used to limit CPU exhaustion. */
  private long remainingOperations;

  /** The overhead in bytes in the heap memory for an array. */
  private static final int ARRAY_HEADER_BYTES = 16;

  /** Create a budget with the given values. */
  ComputeLimits(int allocatedMemory, long operations) {
    this.remainingBytes = allocatedMemory;
    this.remainingOperations = operations;
  }

  /** Create copy of budget. */
  ComputeLimits(ComputeLimits budget) {
    // The copy starts from what the given budget has left and then counts down independently of
    // it.
    this(budget.remainingBytes, budget.remainingOperations);
  }

  /** Throw if too much memory allocated. */
  int[] checkNewIntArray(int len) {
    // Each int costs four bytes plus the fixed array header; e.g. len 10 costs 16 + 10 * 4 = 56
    // bytes.
    // Counted as a long, so a large len can't wrap past int range.
    long more = ARRAY_HEADER_BYTES + (len * 4L);
    // A negative total, from a negative len, is rejected.
    // On any rejection, nothing is deducted.
    if (more < 0 || more > remainingBytes) {
      throw new LimitExceededException("Too many allocated bytes");
    }
    remainingBytes -= more;
    return new int[len];
  }

  /** Throw if too many operations. */
  void checkNewOperations(int more) {
    // Operations are deducted only when the whole request fits; a failed check leaves the budget
    // unchanged.
    if (more > remainingOperations) {
      throw new LimitExceededException("Too many operations");
    }
    remainingOperations -= more;
  }
}
