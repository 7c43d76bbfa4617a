package unnamed;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * The download's response stream as FileManager.saveFile reads it.
 */
public class WrappedInputStream extends FilterInputStream {

	public WrappedInputStream(InputStream in) {
		super(in);
	}
}
