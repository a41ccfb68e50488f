/*
 * Base for filters tied to one meta tag id. Each subclass decides through isEmpty whether the
 * filter holds any criteria; the no-argument constructor leaves the id null.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;

public abstract class MetaInformationFilterDTO implements Serializable {


	private static final long serialVersionUID = 5848766980569401314L;

	private Integer metaTagId;

    public abstract boolean isEmpty();

    public MetaInformationFilterDTO() {

    }

    public MetaInformationFilterDTO(Integer id) {
        this.metaTagId = id;
    }

    public Integer getMetaTagId() {
        return metaTagId;
    }

    public void setMetaTagId(Integer metaTagId) {
        this.metaTagId = metaTagId;
    }
}
