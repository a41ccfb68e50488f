// Replaces org.clazzes.util.sql.helper.JDBCHelper of the org.clazzes.util library (not available);
// written from its callers in this tree.
package org.clazzes.util.sql.helper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * JDBC accessors that map SQL NULL to and from Java null.
 */
public class JDBCHelper {

	public static Integer getInt(ResultSet rs, int index) throws SQLException {
		int value = rs.getInt(index);
		return rs.wasNull() ? null : Integer.valueOf(value);
	}

	public static Long getLong(ResultSet rs, int index) throws SQLException {
		long value = rs.getLong(index);
		return rs.wasNull() ? null : Long.valueOf(value);
	}

	public static Boolean getBoolean(ResultSet rs, int index) throws SQLException {
		boolean value = rs.getBoolean(index);
		return rs.wasNull() ? null : Boolean.valueOf(value);
	}

	/**
	 * @return The timestamp column as seconds since 1970-01-01T00:00:00Z, or null.
	 */
	public static Double getUtcSeconds(ResultSet rs, int index) throws SQLException {
		Timestamp value = rs.getTimestamp(index);
		return value == null ? null : Double.valueOf(value.getTime() / 1000.0);
	}

	public static void setInt(PreparedStatement ps, int index, Integer value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.INTEGER);
		} else {
			ps.setInt(index, value.intValue());
		}
	}

	public static void setLong(PreparedStatement ps, int index, Long value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.BIGINT);
		} else {
			ps.setLong(index, value.longValue());
		}
	}
}
