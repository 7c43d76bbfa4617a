package org.pritetix.ui.fragment.article;

public interface ArticleFragment$YoutubeJSInterface$YoutubeCallback {
		
	public void onStart(String videoUrl);
			
}
