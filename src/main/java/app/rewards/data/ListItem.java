/*
 * A plain pair of public strings, title and value, both null until assigned.
 */
package app.rewards.data;

public class ListItem {
	public String title;
	public String value;
}
