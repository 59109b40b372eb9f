/*
 * Accepts directory entries whose names OperationManager treats as feedback files. FILTER is one
 * shared stateless instance.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

final class FeedbackFileFilter implements FilenameFilter {
    static final FeedbackFileFilter FILTER = new FeedbackFileFilter();

    @Override
    public final boolean accept(File dir, String name) {
        return OperationManager.isFeedbackFileName(name);
    }
}
