/*
 * Plain mutable holder that pairs a content string with its hash string; both fields start null
 * until their setters run.
 */
package org.pritetix.common;

public class PromoFeed {
	
	private String hash;
	private String content;

	
	public PromoFeed() {
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "PromoFeed [hash=" + hash + ", content=" + content + "]";
	}
	
}
