package org.pritetix.ui;

/**
 * What a page title strip shows for a pager: the number of pages, each page's title and the
 * title of the whole set.
 */
public interface PageInfoProvider {

	int getCount();

	CharSequence getPageTitle(int position);

	CharSequence getTitle();
}
