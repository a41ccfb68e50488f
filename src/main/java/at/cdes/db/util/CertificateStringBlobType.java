/*
 * Maps a String property to a BLOB column for Hibernate, writing it as UTF-8 bytes. On read, bytes
 * that begin with 0x30 0x82 are returned as a PEM certificate block wrapping their Base64 form,
 * and all other bytes are decoded as UTF-8 text. Writing null or an empty string stores SQL NULL,
 * and reading a NULL blob gives an empty string, so a stored null comes back as "". The copy,
 * cache and merge methods hand out new String instances or pass the value through unchanged.
 */
package at.cdes.db.util;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.commons.codec.binary.Base64;
import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

/**
 * String stored as UTF-8 blob; DER encoded certificates are read back in PEM form.
 *
 * @see org.hibernate.usertype.UserType
 */
public class CertificateStringBlobType implements UserType {

    public int[] sqlTypes() {
        return new int[]{Types.BLOB};
    }

    public Class returnedClass() {
        return String.class;
    }

    public boolean equals(Object x, Object y) {
        if (x == y) return true;
        if (x == null || y == null) return false;
        return x.equals(y);
    }

    public Object nullSafeGet(ResultSet rs, String[] names, Object owner)
            throws HibernateException, SQLException {
        Blob blob = rs.getBlob(names[0]);
        // A NULL column reads back as an empty string, never as null.
        if (blob == null)
            return new String();
        try {
            // The whole blob is fetched in one call; JDBC blob positions start at 1.
            byte[] ba = blob.getBytes(1, (int)blob.length());
            // 0x30 0x82 starts a DER encoded sequence
            if (ba == null || ba.length < 2 || ba[0] != 0x30 || ba[1] != (byte)0x82) {
                return new String(blob.getBytes(1, (int) blob.length()), "UTF-8");
            } else {
                // The header line ends in CRLF, but nothing is inserted between the Base64 text
                // and the footer, so any line break there comes from the encoder's output.
                String result = "-----BEGIN CERTIFICATE-----\r\n" +
                    Base64.encodeBase64String(ba) +
                    "-----END CERTIFICATE-----\r\n";

                return result;
            }
        } catch (UnsupportedEncodingException e) {
            throw new HibernateException("Fatal: UTF-8 no supported.", e);
        }
    }

    public void nullSafeSet(PreparedStatement st, Object value, int index)
            throws HibernateException, SQLException {

        String s = (String) value;

        // Null and empty strings are both written as SQL NULL.
        if (s == null || 0 == s.length())
            st.setNull(index, Types.BLOB);
        else {
            try {
                st.setBytes(index, ((String) value).getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new HibernateException("Fatal: UTF-8 no supported.", e);
            }
        }
    }

    public Object deepCopy(Object value) {
        if (value == null) return null;

        // Going through toString means a non-String value is copied as its text form; the UTF-8
        // round trip produces a new String instance.
        String string = value.toString();
        try {
            byte[] data = string.getBytes("UTF-8");

            byte[] bytes = new byte[data.length];
            System.arraycopy(data, 0, bytes, 0, data.length);

            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new HibernateException("Fatal: UTF-8 no supported.", e);
        }
    }

    /**
     * Reporting mutable makes Hibernate snapshot values with deepCopy and compare them with equals
     * for dirty checking.
     */
    public boolean isMutable() {
        return true;
    }

    public int hashCode(Object value) throws HibernateException {
        // Any Hibernate path that asks this type for a hash code fails with this exception.
        throw new HibernateException("HashCode in BinaryBlob is called");
    }

    public Serializable disassemble(Object value) throws HibernateException {
        if (value == null)
            return null;

        String string = (String) value;
        String result = new String(string);

        return result;
    }

    public Object assemble(Serializable cached, Object owner)
            throws HibernateException {
        if (cached == null)
            return null;

        String string = (String) cached;
        String result = new String(string);

        return result;
    }

    public Object replace(Object original, Object target, Object owner)
            throws HibernateException {
        // A merge gives the target entity the same String instance as the original.
        return original;
    }


}
