package game.syronor.kemcoadmob;

/**
 * What the ad classes tell their caller (the game implements it).
 */
public interface syronorAdMobCallbackInterface {
	void adLoad();
	void adOpen();
	void adClose();
	void adClick();
	void adError(int code);
	void adErrorMessage(int code, String message);
	void adUserEarnedReward();
}
