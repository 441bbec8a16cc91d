/*
 * Fields travel as same-named attributes through encode and decode; a String left null is omitted
 * on sending and stays null on receipt, which differs from the empty password that keeps the old
 * one.
 */
package common;

/** A user as users_data carries it. The password is the MD5 hex, or "" to keep the old one; the
 *  permission flags are "Yes" or "No". A delete carries only the id and the user name.
 */
public class UsersData {

	public int users_id;
	public String user_name;
	public String password;
	public String first_name;
	public String last_name;
	public int teams_id;
	public String unitize;
	public String uqc;
	public String coding;
	public String codingqc;
	public String qa;
	public String team_leader;
	public String admin;
	public String admin_users;
	public String admin_project;
	public String admin_edit;
	public String admin_import;
	public String admin_export;

}
