package org.pritetix.ui.fragment.article;

import android.webkit.JavascriptInterface;

	// Youtube js callback
	public class ArticleFragment$YoutubeJSInterface {
		
		private ArticleFragment$YoutubeJSInterface$YoutubeCallback youtubeCallback;
		
		public ArticleFragment$YoutubeJSInterface(ArticleFragment$YoutubeJSInterface$YoutubeCallback callback) {
			this.youtubeCallback = callback;
		}
		
		@JavascriptInterface
		public void startYouTube(String videoUrl) {
			youtubeCallback.onStart(videoUrl);
		}
	}
