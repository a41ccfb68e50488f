/*
 * Mail mode constants NEVER 1, BRIEF 2 and ALWAYS 3. They are distinct boxed objects, so compare
 * them with equals, not ==.
 */
package at.cdes.bo.data.mail;

public final class MailModes {
	public final static Integer NEVER=new Integer(1);;
	public final static Integer BRIEF=new Integer(2);;
	public final static Integer ALWAYS=new Integer(3);;
}
