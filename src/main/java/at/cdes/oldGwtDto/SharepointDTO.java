/*
 * Serializable wrapper around a list of resource DTOs. The empty constructor starts with a new
 * empty list, while the list constructor and setList keep the given reference, which may be null.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SharepointDTO
implements
        Serializable {
    private static final long serialVersionUID = -3917173276259562899L;
    private List<SharepointResourceDTO> list;

    public SharepointDTO() {
        list = new ArrayList<SharepointResourceDTO>();
    }

    public SharepointDTO(List<SharepointResourceDTO> list) {
        this.list = list;
    }

    public List<SharepointResourceDTO> getList() {
        return list;
    }

    public void setList(List<SharepointResourceDTO> list) {
        this.list = list;
    }
}
