/*
 * Filter for directory listings that accepts only regular files whose name is not in the exclusion
 * collection. A null collection excludes nothing, and directories are always rejected.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;

import org.pritetix.app.FileManager;

/**
 * Accepts the files of FileManager.deleteOldFiles that no excluded name keeps.
 */
public class OldFileFilter implements FileFilter {

	private final Collection<String> excludeFileNames;

	public OldFileFilter(FileManager fileManager, Collection<String> excludeFileNames) {
		this.excludeFileNames = excludeFileNames;
	}

	@Override
	public boolean accept(File file) {
		return file.isFile() && (excludeFileNames == null || !excludeFileNames.contains(file.getName()));
	}
}
