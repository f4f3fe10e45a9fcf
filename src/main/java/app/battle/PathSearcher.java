/*
 * Picks up to eight entries from host.dataTable, maximizing their summed cost while their summed
 * weight stays within budgetB. startSearch resets the results and starts a thread that runs run.
 * run collects candidates among indices 1 to 89, keeping those with clampIndex >= 0 and weight <=
 * budgetB, scores each by mode, and searches depth first. Callers poll isDone, then read
 * getBest(0..7) and getError. The threads share fields without locking, apart from the volatile
 * done, so results should be read only after isDone returns true.
 */
package app.battle;

final class PathSearcher implements Runnable {
    private int budgetA;
    private int budgetB;
    private int count;
    private int bestCost;
    /**
     * Written last in run, so a caller that sees true also sees the finished bestTable and error.
     */
    private volatile boolean done;
    final SceneRenderer host;
    private int mode;
    private boolean cancelled = false;
    private int error = 0;
    /**
     * Row 1 is the path being built, one candidate index per level; row 0 is the best path copied
     * by recordBest.
     */
    private int[][] bestTable = new int[2][8];
    private int[] indices = null;
    private byte[] bytes = null;
    private int[] costs = null;
    private int[] weights = null;

    PathSearcher(SceneRenderer host) {
        this.host = host;
        this.done = false;
        this.budgetA = 0;
        this.budgetB = 0;
        this.mode = 0;
        this.bestCost = 0;
        this.count = 0;
    }

    /**
     * The argument is a cost sum, and the field "bestCost" keeps the highest one seen. A strictly
     * greater value is needed to replace the path, so ties keep the first path found.
     */
    private void recordBest(int cost) {
        if (this.bestCost < cost) {
            this.bestCost = cost;
            for (int i = 0; i < 8; i++) {
                this.bestTable[0][i] = this.bestTable[1][i];
            }
        }
    }

    /**
     * Depth-first, and each level takes only candidates after the previous level's, so no entry
     * repeats. Example: weights 6 and 5, costs 1000 and 900, budget 10. Level 0 takes entry 0,
     * entry 1 would give 11 and is skipped, and 1000 is recorded. Entry 1 alone then gives 900,
     * which does not beat it.
     */
    private void search(int level, int first, int budget, int weightSum, int costSum, int costLimit) {
        if (this.cancelled) {
            return;
        }
        if (level >= 8) {
            recordBest(costSum);
            return;
        }
        int i = first;
        while (i < this.count) {
            this.bestTable[1][level] = this.indices[i];
            int weightAfter = this.weights[i] + weightSum;
            int costAfter = this.costs[i] + costSum;
            if (weightAfter <= budget) {
                int next = i + 1;
                search(level + 1, next, budget, weightAfter, costAfter, costLimit);
                i = next;
            } else {
                // A candidate that does not fit is dropped from the slot, the sum so far is
                // recorded, and the loop tries the next candidate.
                this.bestTable[1][level] = 0;
                recordBest(costSum);
                i++;
            }
        }
        // Clearing this level's slot on the way out means a parent's next branch never inherits
        // deeper entries.
        this.bestTable[1][level] = 0;
        recordBest(costSum);
    }

    public final int getError() {
        return this.error;
    }

    public final int getBest(int slot) {
        return this.bestTable[0][slot];
    }

    /**
     * Each call starts a new thread over the same fields, so it should wait until isDone is true
     * from the previous search.
     */
    public final void startSearch(int budgetA, int budgetB, int mode) {
        this.bestCost = 0;
        this.error = 0;
        for(int i = 0; i < 8; ++i) {
            this.bestTable[0][i] = 0;
            this.bestTable[1][i] = 0;
        }
        this.budgetA = budgetA;
        this.budgetB = budgetB;
        this.mode = mode;
        this.done = false;
        this.cancelled = false;
        (new Thread(this)).start();
    }

    public final boolean isDone() {
        return this.done;
    }

    @Override
    public final void run() {
        try {
            // Sized 90 so that every index from 1 to 89 fits as a candidate.
            this.indices = new int[90];
            this.bytes = new byte[90];
            this.costs = new int[90];
            this.weights = new int[90];
            int budgetB = this.budgetB;
            int mode = this.mode;
            this.count = 0;

            // Collect the entries whose weight fits into the budget
            final short[] raw = this.host.dataTable.header;
            final int[] offsets = this.host.dataTable.offsets;
            final int[] sizes = this.host.dataTable.lengths;

            for (int index = 1; index < 90; ++index) {
                int clamped = this.host.clampIndex(index);
                if (clamped >= 0) {
                    final int row = index + 170;
                    // Each value is a little-endian 16-bit number from block K (offset sizes[row]
                    // * K) of row index + 170, element clamped, cast to a signed short. Bytes
                    // 0x2C, 0x01 give 300, which is skipped when budgetB is 250; a high byte of
                    // 0x80 or more gives a negative value.
                    short weight = (short)((raw[offsets[row] + sizes[row] * 48 + clamped * 2 + 1] & 255) << 8 | raw[offsets[row] + sizes[row] * 48 + clamped * 2] & 255);
                    if (weight > budgetB) continue;

                    this.indices[this.count] = index;
                    this.bytes[this.count] = (byte)clamped;
                    this.weights[this.count] = weight;

                    // Mode 0 adds blocks 50 and 52 plus 1000 times blocks 6 and 12; mode 1 uses
                    // blocks 50 and 6; any other mode uses blocks 52 and 12.
                    switch(mode) {
                    case 0:
                        this.costs[this.count] = (short)((raw[offsets[row] + sizes[row] * 50 + clamped * 2 + 1] & 255) << 8 | raw[offsets[row] + sizes[row] * 50 + clamped * 2] & 255);
                        this.costs[this.count] += (short)((raw[offsets[row] + sizes[row] * 52 + clamped * 2 + 1] & 255) << 8 | raw[offsets[row] + sizes[row] * 52 + clamped * 2] & 255);
                        this.costs[this.count] += 1000 * (short)((raw[offsets[row] + sizes[row] * 6 + clamped * 2 + 1] & 255) << 8 | raw[offsets[row] + sizes[row] * 6 + clamped * 2] & 255);
                        this.costs[this.count] += 1000 * (short)((raw[offsets[row] + sizes[row] * 12 + clamped * 2 + 1] & 255) << 8 | raw[offsets[row] + sizes[row] * 12 + clamped * 2] & 255);
                        break;
                    case 1:
                        this.costs[this.count] = (short)((raw[offsets[row] + sizes[row] * 50 + clamped * 2 + 1] & 255) << 8 | raw[offsets[row] + sizes[row] * 50 + clamped * 2] & 255);
                        this.costs[this.count] += 1000 * (short)((raw[offsets[row] + sizes[row] * 6 + clamped * 2 + 1] & 255) << 8 | raw[offsets[row] + sizes[row] * 6 + clamped * 2] & 255);
                        break;
                    default:
                        this.costs[this.count] = (short)((raw[offsets[row] + sizes[row] * 52 + clamped * 2 + 1] & 255) << 8 | raw[offsets[row] + sizes[row] * 52 + clamped * 2] & 255);
                        this.costs[this.count] += 1000 * (short)((raw[offsets[row] + sizes[row] * 12 + clamped * 2 + 1] & 255) << 8 | raw[offsets[row] + sizes[row] * 12 + clamped * 2] & 255);
                    }

                    ++this.count;
                }
            }

            for(int i = 0; i < this.count; ++i) {
                if(this.cancelled) {
                    for(int slot = 0; slot < 8; ++slot) {
                        this.bestTable[0][slot] = 0;
                        this.bestTable[1][slot] = 0;
                    }
                    break;
                }

                // Every candidate is tried as the first entry of a separate search.
                search(0, i, this.budgetB, 0, 0, this.mode);
            }
        } catch (Exception e) {
            // Any exception leaves error at 1, and whatever best path was recorded before it stays
            // in row 0.
            this.error = 1;
        }

        // The work arrays are dropped before done is set, so the final write signals that
        // everything is finished.
        this.indices = null;
        this.bytes = null;
        this.costs = null;
        this.weights = null;
        this.done = true;
    }
}
