package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.Html;

import java.util.ArrayDeque;
import java.util.Deque;

import org.xml.sax.XMLReader;

/**
 * Lays out the lists of the legal documents, which Html.fromHtml leaves to a tag handler: each
 * item on its own line, with a bullet in an unordered list and its number in an ordered one.
 */
public class LegalDocsTagHandler implements Html.TagHandler {

	/**
	 * One entry per open list: -1 for an unordered list, else the last number of an ordered one.
	 */
	private final Deque<Integer> lists = new ArrayDeque<Integer>();

	public LegalDocsTagHandler(Context context) {
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
			if (opening) {
				lists.push(tag.equalsIgnoreCase("ul") ? -1 : 0);
			} else if (!lists.isEmpty()) {
				lists.pop();
			}
			newLine(output);
		} else if (tag.equalsIgnoreCase("li")) {
			newLine(output);
			if (opening) {
				int number = lists.isEmpty() ? -1 : lists.peek();
				if (number < 0) {
					output.append("\u2022 ");
				} else {
					lists.pop();
					lists.push(++number);
					output.append(String.valueOf(number)).append(". ");
				}
			}
		}
	}

	private static void newLine(Editable output) {
		if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
			output.append('\n');
		}
	}
}
