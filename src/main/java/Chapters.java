/**
 * Level data: one chapter (back0.png, front0.png) of three stages.
 */
public final class Chapters {
    /** Per stage: layer 0 speed, layer 0 y, layer 1 speed, layer 1 y, in pixels. */
    public static final byte[][] scrollData = { { 1, 0, 3, 96 }, { 1, 0, 2, 96 }, { 2, 0, 4, 96 } };

    /**
     * Per stage, its waves: row 0 the start delay in frames, then entries of enemy type, count,
     * path and interval code, and an optional initial delay in tens of frames. The last wave is the
     * stage's boss.
     */
    private static final byte[][][][] waves = {
        {
            { { 20 }, { 0, 5, 0 }, { 0, 5, 3, 2 } },
            { { 20 }, { 1, 4, 4 }, { 2, 4, 5, 1 }, { 6, 1, 2, 3 } },
            { { 20 }, { 3, 3, 6 }, { 4, 2, 1, 2 }, { 5, 1, 2, 4 } },
            { { 30 }, { 8, 1, 7 } }
        },
        {
            { { 20 }, { 1, 5, 1 }, { 2, 5, 2, 2 } },
            { { 20 }, { 3, 4, 6 }, { 4, 3, 4, 1 }, { 6, 1, 0, 3 } },
            { { 20 }, { 5, 2, 5 }, { 2, 4, 3, 2 }, { 0, 5, 0, 4 } },
            { { 30 }, { 7, 1, 7 } }
        },
        {
            { { 20 }, { 2, 5, 0 }, { 3, 5, 3, 2 } },
            { { 20 }, { 4, 3, 4 }, { 5, 3, 5, 1 }, { 6, 1, 1, 3 } },
            { { 20 }, { 6, 2, 6 }, { 1, 5, 2, 2 }, { 5, 2, 0, 4 } },
            { { 30 }, { 9, 1, 7 } }
        }
    };

    public static byte[][][] getWaves(int stage) {
        return waves[stage - 1];
    }
}
