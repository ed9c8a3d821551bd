package host;

import android.app.Activity;
import android.content.Intent;

import com.lanmebex.weizhang.R;
import com.lanmebex.weizhang.first.KaijiAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on its host: the API stand-in runs, KaijiAct is launched at a position in
 * Beijing, and the texts of each screen the app reaches are printed: the launch, the weather,
 * then each tab through the bottom bar. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() throws Exception {
		Host.prepare();
		Host.locate(39.91, 116.40);
		Activity screen = Robolectric.buildActivity(KaijiAct.class).setup().get();
		print(screen);
		screen = Host.launch(Host.nextStarted(screen));
		Host.settle(1000);
		print(screen);
		int[] tabs = { R.id.search_br, R.id.count_oil, R.id.call_for_present_btn, R.id.last_active_btn, R.id.wash_index };
		for (int tab : tabs) {
			screen.findViewById(tab).performClick();
			Intent next = Host.nextStarted(screen);
			screen = Host.launch(next);
			Host.settle(1500);
			print(screen);
		}
	}

	private static void print(Activity screen) {
		System.out.println("===== " + screen.getClass().getSimpleName() + " =====");
		System.out.print(Host.texts(screen));
	}
}
