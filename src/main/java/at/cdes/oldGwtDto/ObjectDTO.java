/*
 * Carries one object's code, name and stretch for transfer; the fields are set only through the
 * full constructor and read through the getters, with no setters.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;

/**
 * An object (construction section) with its stretch, the kilometres given as text.
 */
public class ObjectDTO implements Serializable {

	private static final long serialVersionUID = -3343494511720317944L;

	private Integer id;
	private String code;
	private String name;
	/**
	 * The stretch bounds are kept as strings exactly as given, so no number format and no order of
	 * from and to is checked here.
	 */
	private String stretchKmFrom;
	private String stretchKmTo;

	public ObjectDTO() {
	}

	public ObjectDTO(Integer id, String code, String name, String stretchKmFrom, String stretchKmTo) {
		this.id = id;
		this.code = code;
		this.name = name;
		this.stretchKmFrom = stretchKmFrom;
		this.stretchKmTo = stretchKmTo;
	}

	public Integer getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getStretchKmFrom() {
		return stretchKmFrom;
	}

	public String getStretchKmTo() {
		return stretchKmTo;
	}
}
