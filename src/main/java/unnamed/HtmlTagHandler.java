package unnamed;

import android.text.Editable;
import android.text.Html;

import org.pritetix.ui.fragment.dialog.SimpleHtmlDialog;
import org.xml.sax.XMLReader;

/**
 * The list tags that Html.fromHtml leaves out: each li on its own line, with a bullet in ul and
 * its number in ol.
 */
public class HtmlTagHandler implements Html.TagHandler {

	private boolean ordered;
	private int index;

	public HtmlTagHandler(SimpleHtmlDialog dialog, byte unused) {
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
			if (opening) {
				ordered = tag.equalsIgnoreCase("ol");
				index = 0;
			}
			newLine(output);
		} else if (tag.equalsIgnoreCase("li")) {
			if (opening) {
				newLine(output);
				output.append(ordered ? ++index + ". " : "\u2022 ");
			} else {
				newLine(output);
			}
		}
	}

	private static void newLine(Editable output) {
		if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
			output.append('\n');
		}
	}
}
