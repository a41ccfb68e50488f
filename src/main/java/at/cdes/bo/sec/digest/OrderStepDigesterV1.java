/*
 * Hashes three kinds of order step by writing their id, creation and finish values, the referenced
 * person or participation id and the comment into a SHA1 digest stream, and returns the Base64
 * text. Each visit returns a stored digest untouched when the step has one. Checked digest
 * failures are rethrown as UncheckedDigestCalculatorException so they can leave the visitor
 * methods. Two protected helpers write an order or order item, followed by the fields of its
 * billing or delivery address, into a stream the caller supplies.
 */
package at.cdes.bo.sec.digest;

import at.cdes.bo.data.order.Order;
import at.cdes.bo.data.order.OrderAddress;
import at.cdes.bo.data.order.OrderItem;
import at.cdes.bo.data.order.OrganisationOrderStep;
import at.cdes.bo.data.order.OrganisationPersonOrderStep;
import at.cdes.bo.data.order.ProjectParticipationOrderStep;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.DigestOutputStream;

import org.bouncycastle.util.encoders.Base64;

public class OrderStepDigesterV1 extends OrderStepDigestCalculator
{

	private static final long serialVersionUID = 1L;


	/* (non-Javadoc)
	 * @see at.cdes.bo.sec.digest.OrderStepDigestCalculator#visit(at.cdes.bo.data.order.OrganisationPersonOrderStep)
	 */
	@Override
	public String visit(OrganisationPersonOrderStep step) throws UncheckedDigestCalculatorException
	{
		// A step that already has a digest is returned as is.
		if (step.getDigest() != null)
			return step.getDigest();
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		final DataOutputStream osd = new DataOutputStream(os);
		DigestOutputStream dos;
		try
		{
			// Creating the digest can throw a checked DigestCalculatorException, which this visit
			// method does not declare, so it is wrapped unchecked.
			dos = new DigestOutputStream(osd, getMessageDigest());
		} catch (DigestCalculatorException e)
		{
			throw new UncheckedDigestCalculatorException("Hashing DocumentList = ", e);
		}
		try
		{
			// Labels and values are concatenated without separators; created and finished use
			// their string form, so a null finish is hashed as null.
			dos.write(("id=" + step.getId()).getBytes());
			dos.write(("created=" + step.getCreated()).getBytes());
			dos.write(("finished=" + step.getFinished()).getBytes());
			dos.write(("organisationPersonId=" + step.getOrganisationPerson().getId()).getBytes());
			dos.write(("comment=" + step.getComment()).getBytes());
		} catch (final IOException e)
		{
			throw new UncheckedDigestCalculatorException("Hashing DocumentList = ", e);
		}
		// The 20-byte SHA1 result becomes a 28-character Base64 string.
		final String res = new String(Base64.encode(dos.getMessageDigest().digest()));
		return res;
	}

	/* (non-Javadoc)
	 * @see at.cdes.bo.sec.digest.OrderStepDigestCalculator#visit(at.cdes.bo.data.order.ProjectParticipationOrderStep)
	 */
	@Override
	public String visit(ProjectParticipationOrderStep step) throws UncheckedDigestCalculatorException
	{
		// Uses the same layout as the person step, with the project participation id in place of
		// the organisation person id.
		if (step.getDigest() != null)
			return step.getDigest();
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		final DataOutputStream osd = new DataOutputStream(os);
		DigestOutputStream dos;
		try
		{
			dos = new DigestOutputStream(osd, getMessageDigest());
		} catch (DigestCalculatorException e)
		{
			throw new UncheckedDigestCalculatorException("Hashing DocumentList = ", e);
		}
		try
		{
			dos.write(("id=" + step.getId()).getBytes());
			dos.write(("created=" + step.getCreated()).getBytes());
			dos.write(("finished=" + step.getFinished()).getBytes());
			dos.write(("projectParticipationId=" + step.getProjectParticipation().getId()).getBytes());
			dos.write(("comment=" + step.getComment()).getBytes());
		} catch (final IOException e)
		{
			throw new UncheckedDigestCalculatorException("Hashing DocumentList = ", e);
		}
		final String res = new String(Base64.encode(dos.getMessageDigest().digest()));
		return res;
	}

	/**
	 * Writes the order id and then the billing address fields through digestOrderAddress; the
	 * caller owns the stream and handles IOException.
	 */
	protected void digestOrder(Order order, DigestOutputStream dos) throws IOException
	{
		dos.write(("orderid=" + order.getId()).getBytes());
		digestOrderAddress(order.getBillingAddress(), dos);
	}

	protected void digestOrderAddress(OrderAddress address, DigestOutputStream dos)
		throws IOException
	{
		// Address fields go in this fixed order with short labels; the country is hashed only by
		// its id, so the address needs a non-null country.
		dos.write(("addid=" + address.getId()).getBytes());
		dos.write(("addgn=" + address.getGivenName()).getBytes());
		dos.write(("addsv=" + address.getSurName()).getBytes());
		dos.write(("addln=" + address.getLocalityName()).getBytes());
		dos.write(("addpa=" + address.getPostalAddress()).getBytes());
		dos.write(("addpc=" + address.getPostalCode()).getBytes());
		dos.write(("addtitle=" + address.getTitle()).getBytes());
		dos.write(("addgen=" + address.getGender()).getBytes());
		dos.write(("addcountryId=" + address.getCountry().getId()).getBytes());
	}

	/**
	 * Item overload: the item id is followed by the delivery address instead of the billing
	 * address.
	 */
	protected void digestOrder(OrderItem item, DigestOutputStream dos) throws IOException
	{
		dos.write(("itemid=" + item.getId()).getBytes());
		digestOrderAddress(item.getDeliveryAddress(), dos);
	}

	/* (non-Javadoc)
	 * @see at.cdes.bo.data.order.OrderStepVisitor#visit(at.cdes.bo.data.order.OrganisationOrderStep)
	 */
	@Override
	public Object visit(OrganisationOrderStep step)
	{
		// Returns Object, but the value returned here is either the stored digest or the Base64
		// text.
		if (step.getDigest() != null)
			return step.getDigest();
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		final DataOutputStream osd = new DataOutputStream(os);
		DigestOutputStream dos;
		try
		{
			dos = new DigestOutputStream(osd, getMessageDigest());
		} catch (DigestCalculatorException e)
		{
			throw new UncheckedDigestCalculatorException("Hashing DocumentList = ", e);
		}
		try
		{
			// Writes the same labels, including organisationPersonId, as the organisation-person
			// step, filled from this step's own fields.
			dos.write(("id=" + step.getId()).getBytes());
			dos.write(("created=" + step.getCreated()).getBytes());
			dos.write(("finished=" + step.getFinished()).getBytes());
			dos.write(("organisationPersonId=" + step.getOrganisationPerson().getId()).getBytes());
			dos.write(("comment=" + step.getComment()).getBytes());
		} catch (final IOException e)
		{
			throw new UncheckedDigestCalculatorException("Hashing DocumentList = ", e);
		}
		final String res = new String(Base64.encode(dos.getMessageDigest().digest()));
		return res;
	}

}
