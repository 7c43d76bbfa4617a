/*
 * Builds one batch insert that links an article to a multimedia item by writing both ids as values
 * for the ArticleMultimedias content URI.
 */
package org.pritetix.provider;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

public class ArticleMultimediaOperations {

	public static ContentProviderOperation operationInsert(
			Contract.ArticleMultimedia articleMultimedia ) {
		ContentValues optimizedCv = new ContentValues();
	        optimizedCv.put( "article_id", articleMultimedia.articleId );
	        optimizedCv.put( "multimedia_id", articleMultimedia.multimediaId );
		return ContentProviderOperation.newInsert(Contract.ArticleMultimedias.CONTENT_URI).
			withValues(optimizedCv).build();
	}
}
