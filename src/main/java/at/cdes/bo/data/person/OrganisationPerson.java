/*
 * Models one person's membership in an organisation. It holds contact and address data, which
 * copyOrganisationValues can fill from the organisation, along with certificate data, an active
 * period, and mail notification settings. getNextEMailSendTime combines emailSendMode,
 * emailSendTime and the inactive flag to decide when mail may next be sent. The object joins the
 * order-address visitor by passing itself to the visitor. Equality and hash code depend on the id
 * alone.
 */
package at.cdes.bo.data.person;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.localisation.Country;
import at.cdes.bo.data.mail.MailModes;
import at.cdes.bo.data.order.OrderAddress;
import at.cdes.bo.data.order.OrderAddressVisitor;
import at.cdes.bo.data.order.OrderAddressVisitorAcceptor;
import at.cdes.bo.data.organisation.Organisation;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

public class OrganisationPerson implements CdesDataObject, OrderAddressVisitorAcceptor
{
	static final long serialVersionUID = 1;
	/**
	 * Raw Map; its key and value types are not fixed here.
	 */
	private Map certificates;
	
	private Organisation organisation;
	private Person person;
	private Country country;
	private Integer id;
	private String organisationalUnitName;
	private String facsimileNumber;
	/**
	 * Minutes after midnight, as getNextEMailSendTime splits it with / 60 for the hour and % 60
	 * for the minute.
	 */
	private Integer emailSendTime;
	private Integer emailSendMode;
	private String emailAddress;
	private boolean inActive;
	private String retiredComment;
	private Date from;
	private Date to;
	
	private String postalAddress;
	private String postalCode;
	private String localityName;
	private String stateOrProvinceName;

	private String mobileTelephoneNumber;
	private String telephoneNumber;
	
	private OrganisationPerson directCertificationRequestIssuer;
	
	private boolean certificateHasExpired;

	/**
	 * Overwrites the contact and address fields with the organisation's values, including nulls.
	 * Organisation, person, unit name, id and the mail settings are not touched.
	 */
	public void copyOrganisationValues(Organisation org)
	{
		this.country = org.getCountry();
		this.facsimileNumber = org.getFacsimileNumber();
		this.emailAddress = org.getEmailAddress();
		this.postalAddress = org.getPostalAddress();
		this.postalCode = org.getPostalCode();
		this.localityName = org.getLocalityName();
		this.stateOrProvinceName = org.getStateOrProvinceName();
		this.mobileTelephoneNumber = org.getMobileTelephoneNumber();
		this.telephoneNumber = org.getTelephoneNumber();
	}
	
	public Map getCertificates()
	{
		return certificates;
	}
	public void setCertificates(Map certificates)
	{		
		this.certificates = certificates;
	}
	public String getEmailAddress()
	{
		return emailAddress;
	}
	public void setEmailAddress(String emailAddress)
	{
		this.emailAddress = emailAddress;
	}

	public Integer getEmailSendTime()
	{
		return emailSendTime;
	}

	public void setEmailSendTime(Integer emailSendTime)
	{
		this.emailSendTime = emailSendTime;
	}
	
	public String getFacsimileNumber()
	{
		return facsimileNumber;
	}
	public void setFacsimileNumber(String facsimileNumber)
	{
		this.facsimileNumber = facsimileNumber;
	}
	public Date getFrom()
	{
		return from;
	}
	public void setFrom(Date from)
	{
		this.from = from;
	}
	@Override
	public Integer getId()
	{
		return id;
	}
	
	@Override
	public void setId(Integer id)
	{
		this.id = id;
	}
	public boolean isInActive()
	{
		return inActive;
	}
	public void setInActive(boolean inActive)
	{
		this.inActive = inActive;
	}
	public String getLocalityName()
	{
		return localityName;
	}
	public void setLocalityName(String localityName)
	{
		this.localityName = localityName;
	}
	public String getMobileTelephoneNumber()
	{
		return mobileTelephoneNumber;
	}
	public void setMobileTelephoneNumber(String mobileTelephoneNumber)
	{
		this.mobileTelephoneNumber = mobileTelephoneNumber;
	}
	public Organisation getOrganisation()
	{
		return organisation;
	}
	public void setOrganisation(Organisation organisation)
	{
		this.organisation = organisation;
	}
	public String getOrganisationalUnitName()
	{
		return organisationalUnitName;
	}
	public void setOrganisationalUnitName(String organisationalUnitName)
	{
		this.organisationalUnitName = organisationalUnitName;
	}
	public Person getPerson()
	{
		return person;
	}
	public void setPerson(Person person)
	{
		this.person = person;
	}
	public String getPostalAddress()
	{
		return postalAddress;
	}
	public void setPostalAddress(String postalAddress)
	{
		this.postalAddress = postalAddress;
	}
	public String getPostalCode()
	{
		return postalCode;
	}
	public void setPostalCode(String postalCode)
	{
		this.postalCode = postalCode;
	}
	public String getRetiredComment()
	{
		return retiredComment;
	}
	public void setRetiredComment(String retiredComment)
	{
		this.retiredComment = retiredComment;
	}
	public String getStateOrProvinceName()
	{
		return stateOrProvinceName;
	}
	public void setStateOrProvinceName(String stateOrProvinceName)
	{
		this.stateOrProvinceName = stateOrProvinceName;
	}
	public Date getTo()
	{
		return to;
	}
	public void setTo(Date to)
	{
		this.to = to;
	}
	public String getTelephoneNumber()
	{
		return telephoneNumber;
	}
	public void setTelephoneNumber(String telephoneNumber)
	{
		this.telephoneNumber = telephoneNumber;
	}
	
	public Integer getEmailSendMode()
	{
		return emailSendMode;
	}

	public void setEmailSendMode(Integer emailSendMode)
	{
		this.emailSendMode = emailSendMode;
	}

	/**
	 * Returns null when mail is off: the mode is null, the mode is NEVER, or the person is
	 * inactive. Mode ALWAYS, or a missing daily time, returns the passed calendar object itself.
	 * Otherwise it returns today's send time, or tomorrow's if that time has already passed.
	 */
	public Calendar getNextEMailSendTime(Calendar now)
	{
		if((emailSendMode == null) || emailSendMode.equals(MailModes.NEVER) || isInActive())
		{
			return null;
		}
		if(emailSendMode.equals(MailModes.ALWAYS))
		{
			return now;
		}
		// daily at predefined time
		if(emailSendTime == null)
		{
			return now;
		}
		
		// Example: now at 09:30 gives 9 * 60 + 30 = 570. With emailSendTime 480 (08:00), 480 <
		// 570, so the result is 08:00 on the next day. A send time equal to the current minute
		// stays on today.
		int minute_of_day = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		
		// Seconds and milliseconds are zero, because only year, month, day, hour and minute are
		// passed.
		Calendar ret = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE), emailSendTime / 60, emailSendTime % 60);
		
		if(emailSendTime < minute_of_day)
		{
			// Calendar.add rolls the month and year over, so 31 December moves to 1 January.
			ret.add(Calendar.DATE, 1);
		}
		return ret;
	}

	/**
	 * Splits the multi-line postal address on \n, giving one element per line; postalAddress must
	 * not be null.
	 */
	public String[] getPostalAddressArray() {
		return postalAddress.split("\n");
	}
	
	public Country getCountry()
	{
		return country;
	}

	public void setCountry(Country country)
	{
		this.country = country;
	}

	/**
	 * Lets an OrderAddressVisitor build the order address from this person; the result is whatever
	 * the visitor's getOrderAddress returns.
	 */
	public OrderAddress accept(OrderAddressVisitor visitor)
  {
		return visitor.getOrderAddress(this);
  }

	/**
	 * Uses only the id, matching equals; a null id hashes to 31.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		// isAssignableFrom accepts subclass instances, and two objects that both have a null id
		// compare equal.
		if (!OrganisationPerson.class.isAssignableFrom(obj.getClass())) return false;
		
		final OrganisationPerson other = (OrganisationPerson) obj;
		
		if (getId() == null)
		{
			if (other.getId() != null) return false;
		}
		else if (!getId().equals(other.getId())) return false;
		
		return true;
	}

	/**
	 * Get the OrganisationPerson who should receive the (renewed) certificate(s) for this OrganisationPerson
	 */
	public OrganisationPerson getDirectCertificationRequestIssuer() {
		return directCertificationRequestIssuer;
	}

	public void setDirectCertificationRequestIssuer(OrganisationPerson directCertificationRequestIssuer) {
		this.directCertificationRequestIssuer = directCertificationRequestIssuer;
	}

	
	/**
	 * Flag which shows if at least one certificate of a OrganisationPerson (User) has expired
	 * (and no new one was created in the meantime)
	 */
	public boolean isCertificateHasExpired() {
		return certificateHasExpired;
	}

	public void setCertificateHasExpired(boolean certificateHasExpired) {
		this.certificateHasExpired = certificateHasExpired;
	}

}
