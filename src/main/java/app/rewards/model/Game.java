/*
 * Public fields for one row of the games and tasks list. The point counts are kept as strings, and
 * image stays null until a Bitmap is assigned.
 */
package app.rewards.model;

import android.graphics.Bitmap;

public class Game {
	public int id;
	public String title;
	public String description;
	public int type;
	public int howManyWinTask;
	public String imageUrl;
	public String url;
	public String points;
	public String userPoints;
	public boolean webOffer;
	public boolean launchable;
	public boolean completed;
	public String gramPoints;
	public String packageName;
	public Bitmap image;
}
