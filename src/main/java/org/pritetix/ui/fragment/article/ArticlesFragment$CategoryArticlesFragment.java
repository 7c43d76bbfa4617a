package org.pritetix.ui.fragment.article;

import android.content.ContentResolver;
import android.support.v4.content.CursorLoader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import org.pritetix.provider.ArticleOperations;
import org.pritetix.ui.activity.article.ArticleActivity;

public class ArticlesFragment$CategoryArticlesFragment extends ArticlesFragment implements AdapterView.OnItemLongClickListener {

    /**
     * Projection for category rows. A clone is passed so the loader cannot change this shared
     * array.
     */
    private static final String[] columnNames = { "_id", "article_id", "category_id", "title", "thumbnail_url",
            "thumbnail_file", "audios", "videos", "photogalleries_count", "short_url", "starred", "rtl" };

    @Override
    public CursorLoader newCursorLoader() {
        String id = getArguments().getString(ARG_CATEGORY_ID);
        return ArticleOperations.loaderCategoryArticles(getActivity(), columnNames.clone(), id);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        String catId = getArguments().getString(ARG_CATEGORY_ID);
        String catTitle = getArguments().getString(ARG_CATEGORY_TITLE);

        // The tapped position tells ArticleActivity which article of the category to open first.
        startActivity(ArticleActivity.INTENT_CATEGORY(getActivity(), catId, catTitle, position));
    }

    @Override
    protected void deleteAllContent() {
        ContentResolver contentResolver = getActivity().getContentResolver();
        // Always clears the fixed category "-70", not the one held in ARG_CATEGORY_ID.
        ArticleOperations.deleteCategory(contentResolver, "-70");
    }
}
