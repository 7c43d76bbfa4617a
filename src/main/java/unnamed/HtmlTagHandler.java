package unnamed;

import org.pritetix.ui.fragment.dialog.SimpleHtmlDialog;

/**
 * The list tags that Html.fromHtml leaves out, laid out for the dialog's pages as for the legal
 * documents.
 */
public class HtmlTagHandler extends LegalDocsTagHandler {

	public HtmlTagHandler(SimpleHtmlDialog dialog) {
		super(dialog.getActivity());
	}
}
