/*
 * Callback contract for components that can share a given article.
 */
package org.pritetix.ui;

import org.pritetix.provider.Contract;

public interface ArticleShareProvider {
    void shareArticle(Contract.Article article);
}
