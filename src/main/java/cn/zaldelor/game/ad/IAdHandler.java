/*
 * Contract for an ad provider: set up timed display, advance its timers, realign it, and close it,
 * plus four integer ids from 0 to 3.
 */
package cn.zaldelor.game.ad;

public interface IAdHandler {
	int AD_GOOGLE=0;
	int AD_MOBWIN=1;
	int AD_WAPS=2;
	int AD_KUGUO=3;
	
	void showAds(boolean show, boolean canClosed, int firstShowTime,
			int nextShowTime);

	void update();

	void layout(int verb1, int verb2);

	void close();
}
