// Stand-in for Google Play services vision MultiProcessor: one tracker per detected code.
package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class FrameProcessor {

    /** Frames an item may be missing before its tracker is done. */
    private static final int MAX_GAP_FRAMES = 3;

    public interface TrackerFactory<T> {
        TrackerCallback create();
    }

    public static final class Builder<T> {
        public final FrameProcessor processor;

        public Builder(TrackerFactory<T> factory) {
            this.processor = new FrameProcessor(factory);
        }
    }

    private final TrackerFactory<?> factory;
    private final Map<String, TrackerCallback> trackers = new HashMap<>();
    private final Map<String, Integer> missedFrames = new HashMap<>();
    private int nextId = 0;

    private FrameProcessor(TrackerFactory<?> factory) {
        this.factory = factory;
    }

    /**
     * Hands the codes of one frame to their trackers, creating one for each new value.
     */
    void receiveDetections(List<QrCode> codes) {
        for (QrCode code : codes) {
            // Trackers are keyed by the decoded text, so two codes with the same text share one
            // tracker; the real MultiProcessor keys them by the detector's item ids.
            TrackerCallback tracker = trackers.get(code.value);
            if (tracker == null) {
                tracker = factory.create();
                trackers.put(code.value, tracker);
                tracker.onTrackingId(nextId++);
            }
            missedFrames.put(code.value, 0);
            tracker.onUpdate(code);
        }
        for (Iterator<Map.Entry<String, TrackerCallback>> it = trackers.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, TrackerCallback> entry = it.next();
            if (containsValue(codes, entry.getKey()))
                continue;
            int missed = missedFrames.get(entry.getKey()) + 1;
            missedFrames.put(entry.getKey(), missed);
            if (missed > MAX_GAP_FRAMES) {
                entry.getValue().onDone();
                missedFrames.remove(entry.getKey());
                it.remove();
            } else {
                entry.getValue().onMissing();
            }
        }
    }

    private static boolean containsValue(List<QrCode> codes, String value) {
        for (QrCode code : codes)
            if (code.value.equals(value))
                return true;
        return false;
    }

    public void release() {
        for (TrackerCallback tracker : trackers.values())
            tracker.onDone();
        trackers.clear();
        missedFrames.clear();
    }
}
