/*
 * Accepts directory entries whose names OperationManager treats as operation files. FILTER is one
 * shared stateless instance.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

final class OperationFileFilter implements FilenameFilter {
    static final OperationFileFilter FILTER = new OperationFileFilter();

    @Override
    public final boolean accept(File dir, String name) {
        return OperationManager.isOperationFileName(name);
    }
}
