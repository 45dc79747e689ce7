/*
 * Shortens stack traces by collapsing back-to-back repetitions of the same block of frames, as
 * produced by deep recursion. compact scans the frames once, using a map of where each frame was
 * last seen to find a candidate block, and isRepeat confirms that the block repeats immediately.
 * Only maxRepeats consecutive copies of a block are kept. trim returns the shortened array only
 * when something was removed.
 */
package app.trace;

import java.util.HashMap;
import java.util.Map;

public class StackTraceCompactor implements CardValue {
    private final int maxRepeats;

    public StackTraceCompactor(int maxRepeats) {
        this.maxRepeats = maxRepeats;
    }

    /**
     * True when the frames from start up to next reappear immediately after next; false when that
     * second copy would run past the end.
     */
    private static boolean isRepeat(StackTraceElement[] elements, int start, int next) {
        int length = next - start;
        if (next + length > elements.length) {
            return false;
        }

        for (int offset = 0; offset < length; offset++) {
            if (!elements[start + offset].equals(elements[next + offset])) {
                return false;
            }
        }

        return true;
    }

    /**
     * Frames A B A B A B C with maxRepeats 2: A and B are copied, the second A B matches and is
     * kept, raising repeats to 2, and the third is skipped, giving A B A B C.
     */
    private static StackTraceElement[] compact(StackTraceElement[] elements, int maxRepeats) {
        Map<StackTraceElement, Integer> lastSeen = new HashMap<>();
        StackTraceElement[] result = new StackTraceElement[elements.length];
        int resultSize = 0;
        int repeats = 1;

        for (int index = 0; index < elements.length; index++) {
            StackTraceElement element = elements[index];
            Integer previousIndex = lastSeen.get(element);
            // Remember where this element was met before skipping a repeated run
            lastSeen.put(element, index);

            if (previousIndex != null && isRepeat(elements, previousIndex, index)) {
                int runLength = index - previousIndex;
                // repeats counts consecutive kept copies and resets to 1 at the next frame that
                // starts no repetition.
                if (repeats < maxRepeats) {
                    System.arraycopy(elements, index, result, resultSize, runLength);
                    resultSize += runLength;
                    repeats++;
                }
                // Jumps past the whole matched block, kept or not; with the loop's increment, the
                // scan resumes at the frame after it.
                index += runLength - 1;
            } else {
                result[resultSize] = elements[index];
                resultSize++;
                repeats = 1;
            }
        }

        StackTraceElement[] trimmed = new StackTraceElement[resultSize];
        System.arraycopy(result, 0, trimmed, 0, resultSize);
        return trimmed;
    }

    /**
     * Returns the compacted copy only when it is shorter; otherwise the caller gets the array it
     * passed in.
     */
    @Override
    public StackTraceElement[] trim(StackTraceElement[] elements) {
        StackTraceElement[] compacted = compact(elements, maxRepeats);
        if (compacted.length < elements.length) {
            return compacted;
        }
        return elements;
    }
}
