package org.pritetix.ui.fragment;

/**
 * Implemented by the host activity to hide a bar when the user closes it.
 */
public interface BreakingNewsFragment$OnVisibilityChangeListener {
  public void onHide(String id);
}
