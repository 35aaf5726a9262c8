package jp.melrovio.logica.media;

/**
 * {@link TimeRange} is a simple start and end wrapper for keeping the a range of the player
 */
public final class TimeRange {
    /**
     * Immutable. equals compares index, startMs and endMs, so equal ranges always produce equal
     * hash codes.
     */
    public final int index;
    private final long startMs;
    private final long endMs;

    public TimeRange(int index, long startMs, long endMs) {
        this.index = index;
        this.startMs = startMs;
        this.endMs = endMs;
    }

    /**
     * Fills the range and divides both values by 1000.
     *
     * @param range
     * @return
     */
    public long[] toSeconds(long[] range) {
        // fillRange may return a new array, so callers must use the returned one. Division
        // truncates: 1 999 ms becomes 1.
        range = fillRange(range);
        range[0] /= 1000;
        range[1] /= 1000;

        return range;
    }

    /**
     * Fill in the start and end of the range, allocating a new array if the given one is too small
     *
     * @param range
     * @return
     */
    public long[] fillRange(long[] range) {
        if (range == null || range.length < 2) {
            range = new long[2];
        }
        range[0] = startMs;
        range[1] = endMs;
        return range;
    }

    @Override
    public int hashCode() {
        // index in the top bits, the summed range divided by 1000 in the lower 30 bits
        int hash = 0;
        // Only the low two bits of index survive the shift, and the range sum in seconds keeps its
        // low 30 bits. Index 1 with 0 to 60 000 ms gives (1 << 30) | 60.
        hash |= (index << 30);
        hash |= ((startMs + endMs) / 1000) & (1 << 30) - 1;
        return hash;
    }

    public long getStartMs() {
        return startMs;
    }

    public long getEndMs() {
        return endMs;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof TimeRange)) return false;
        TimeRange that = (TimeRange) obj;
        return (that.index == this.index) &&
                (that.startMs == this.startMs) &&
                (that.endMs == this.endMs);
    }
}
