package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import org.pritetix.service.BitlyService;

/**
 * Fetches the link shortener's access token off the main thread and hands it to the service.
 */
public class BitlyAuthTask extends AsyncTask<String, Void, String> {

	private final BitlyService service;
	private final Context context;

	public BitlyAuthTask(BitlyService service, Context context) {
		this.service = service;
		this.context = context;
	}

	@Override
	protected String doInBackground(String... params) {
		return BitlyService.fetchAccessToken(context);
	}

	@Override
	protected void onPostExecute(String token) {
		if (token != null && !token.isEmpty()) {
			BitlyService.setAccessToken(service, token);
		}
	}
}
