package unnamed;

import java.lang.ref.WeakReference;

/**
 * An ImageView's tag naming the LoaderTask that loads into it.
 */
public class TaskTag {

	public final WeakReference<LoaderTask> task;

	public TaskTag(LoaderTask task) {
		this.task = new WeakReference<LoaderTask>(task);
	}
}
