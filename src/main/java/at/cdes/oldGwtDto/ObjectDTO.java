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

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStretchKmFrom() {
		return stretchKmFrom;
	}

	public void setStretchKmFrom(String stretchKmFrom) {
		this.stretchKmFrom = stretchKmFrom;
	}

	public String getStretchKmTo() {
		return stretchKmTo;
	}

	public void setStretchKmTo(String stretchKmTo) {
		this.stretchKmTo = stretchKmTo;
	}
}
