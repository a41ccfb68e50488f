/*
 * Integer codes for the status of a mail. The values run from 0 to 7 with no 5 defined, so code
 * must not assume the range has no gaps.
 */
package at.cdes.bo.data.mail;

public class MailStatii {
	public final static int MAIL_STATUS_UNKNOWN=0;
	public final static int MAIL_STATUS_COLLECTING=1;
	public final static int MAIL_STATUS_TOSEND=2;
	public final static int MAIL_STATUS_OBSOLETED=3;
	public final static int MAIL_STATUS_PENDING=4;
	public final static int MAIL_STATUS_SENT=6;
	public final static int MAIL_STATUS_SENDERROR=7;	
}
