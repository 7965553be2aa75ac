/*
 * A plain pair of public strings, title and description, both null until assigned.
 */
package core.app.model;

public class Instruction {
	public String title;
	public String description;
}
