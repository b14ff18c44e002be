/*
 * Connects to the offer SDK with the key and channel, and turns its point balance into player
 * experience. resume() asks for the total, and getUpdatePoints credits only the rise above the
 * last total seen, which is saved under "point" in the "waps" preferences.
 */
package cn.zaldelor.game.ad;

import android.app.Activity;
import android.content.Context;

import cn.zaldelor.game.game.Player;
import cn.zaldelor.game.realcorpseisland.GameMainLogic;

import com.waps.AppConnect;
import com.waps.UpdatePointsNotifier;

public class WapsAD implements IAdHandler, UpdatePointsNotifier {
	Activity activity;
	private int point = 0;

	public WapsAD(Activity activity, String key, String channel) {
		this.activity = activity;
		// The baseline outlives the process, as the balance it is taken from does.
		point = activity.getSharedPreferences("waps", Context.MODE_PRIVATE).getInt("point", 0);

		AppConnect.getInstance(key, channel, activity);

	}

	public void showAds(boolean show, boolean canClosed, int firstShowTime,
			int nextShowTime) {
	}

	public void showAds() {
		AppConnect.getInstance(activity).showOffers(activity);
	}

	public void update() {
	}

	public void layout(int verb1, int verb2) {
	}

	public void close() {
		AppConnect.getInstance(activity).finalize();
	}

	public void resume() {
		AppConnect.getInstance(activity).getPoints(this);
	}

	public void destroy() {
		AppConnect.getInstance(activity).finalize();
	}

	public void getUpdatePoints(String currencyName, int pointTotal) {
		Player player = GameMainLogic.getInstance().getPlayer();
		// With no player, the baseline is kept, so the gain is credited on a later report.
		if (player != null) {
			// credit only the points gained since the last report
			if (point == 0) {
				// With a baseline of 0, the whole total counts; for example, a report of 50 adds
				// 50.
				player.setExp(player.getExp() + pointTotal);
			} else {
				// Example: with a baseline of 50, a report of 80 adds 30, while a report of 40
				// adds nothing but lowers the baseline to 40.
				if (pointTotal >= point)
					player.setExp(player.getExp() + pointTotal - point);
			}
			point = pointTotal;
			activity.getSharedPreferences("waps", Context.MODE_PRIVATE).edit().putInt("point", point).commit();
		}
	}

	public void getUpdatePointsFailed(String error) {
	}

	public void spendPoints(int points) {
		AppConnect.getInstance(activity).spendPoints(points, this);
	}

}
