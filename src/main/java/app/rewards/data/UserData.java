/*
 * A mutable holder of one user's account fields, with every field starting at 0 or "". AppConfig
 * keeps the current instance, and tests replace it through AppConfig.setUser. The level is kept
 * twice: lvl holds the string as received, and level holds the integer that setDecodedLvl parses.
 * Nothing in the class ties the two together, so the caller must keep them in step.
 */
package app.rewards.data;

public class UserData {

	/**
	 * These defaults let a new, empty user be read without null checks on the strings.
	 */
	private String code = "";
	private int userId = 0;
	private String email = "";
	private String country = "";
	private String language = "";
	private int wait = 0;
	private String lvl = "";
	/**
	 * This is set only by setDecodedLvl, never by setLvl.
	 */
	private int level = 0;
	private int taskPoints = 0;
	private int userStateId = 0;
	private int stateId = 0;
	private int allGivePoints = 0;
	private int referalPoints = 0;
	private int referalVar2 = 0;
	private int gamePoints = 0;
	private int referalUserId = 0;
	private String referalEmail = "";
	private String savedVersion = "";

	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }

	public int getUserId() { return userId; }
	public void setUserId(int userId) { this.userId = userId; }

	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }

	public String getCountry() { return country; }
	public void setCountry(String country) { this.country = country; }

	/**
	 * The language, wait and referalEmail fields have setters here but no getters.
	 */
	public void setLanguage(String language) { this.language = language; }

	public void setWait(int wait) { this.wait = wait; }

	// the level as the server sends it, encrypted
	public String getLvl() { return lvl; }
	public void setLvl(String lvl) { this.lvl = lvl; }

	// the level decrypted with CodecUtils.decode
	public void setDecodedLvl(String decodedLvl) { this.level = Integer.parseInt(decodedLvl); }
	/**
	 * This stays 0 until setDecodedLvl runs. Given a string such as "abc", Integer.parseInt throws
	 * NumberFormatException and the old level is kept.
	 */
	public int getLevel() { return level; }

	// allPoints: the GramPoints won with tasks and codes
	public int getTaskPoints() { return taskPoints; }
	/**
	 * The home screen shows this total. For example, 40 task points plus a 50-point promo code
	 * make 90.
	 */
	public void setTaskPoints(int taskPoints) { this.taskPoints = taskPoints; }

	public int getUserStateId() { return userStateId; }
	public void setUserStateId(int userStateId) { this.userStateId = userStateId; }

	// account status: 1 is active
	public int getStateId() { return stateId; }
	public void setStateId(int stateId) { this.stateId = stateId; }

	// withdrawals made
	public int getAllGivePoints() { return allGivePoints; }
	public void setAllGivePoints(int allGivePoints) { this.allGivePoints = allGivePoints; }

	// referalVar1: the referral points plus the server's offset
	public int getReferalPoints() { return referalPoints; }
	public void setReferalPoints(int referalPoints) { this.referalPoints = referalPoints; }

	public int getReferalVar2() { return referalVar2; }
	public void setReferalVar2(int referalVar2) { this.referalVar2 = referalVar2; }

	// the games' GramPoints, -1 when they must be loaded again
	public int getGamePoints() { return gamePoints; }
	/**
	 * Any code that reads this must treat -1 as "not loaded" and never add it into a total.
	 */
	public void setGamePoints(int gamePoints) { this.gamePoints = gamePoints; }

	public int getReferalUserId() { return referalUserId; }
	public void setReferalUserId(int referalUserId) { this.referalUserId = referalUserId; }
	public void setReferalEmail(String referalEmail) { this.referalEmail = referalEmail; }

	public String getSavedVersion() { return savedVersion; }
	public void setSavedVersion(String savedVersion) { this.savedVersion = savedVersion; }
}
