// Replaces org.clazzes.jdbc2xml.schema.ColumnInfo of the jdbc2xml library (not available); written from its callers.
package org.clazzes.jdbc2xml.schema;

/**
 * One column of a table: name, java.sql.Types code, length/precision, scale, nullability,
 * default value (as SQL text, null for none) and auto increment.
 */
public class ColumnInfo {

	private String name;
	private int type;
	private Integer size;
	private Integer decimalDigits;
	private boolean nullable;
	private String defaultValue;
	private boolean autoIncrement;

	public ColumnInfo(String name, int type, Integer size, Integer decimalDigits, boolean nullable, String defaultValue) {
		this(name, type, size, decimalDigits, nullable, defaultValue, false);
	}

	public ColumnInfo(String name, int type, Integer size, Integer decimalDigits, boolean nullable, String defaultValue,
			boolean autoIncrement) {
		this.name = name;
		this.type = type;
		this.size = size;
		this.decimalDigits = decimalDigits;
		this.nullable = nullable;
		this.defaultValue = defaultValue;
		this.autoIncrement = autoIncrement;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public Integer getSize() {
		return size;
	}

	public Integer getDecimalDigits() {
		return decimalDigits;
	}

	public boolean isNullable() {
		return nullable;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public boolean isAutoIncrement() {
		return autoIncrement;
	}
}
