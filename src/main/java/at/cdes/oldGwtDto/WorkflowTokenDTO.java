/*
 * Links a workflow token to two node positions by their Integer ids: the position that initiated
 * it and the position that owns it. It holds only these ids, not WorkflowNodePositionDTO objects,
 * and has no logic beyond its accessors.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;

public class WorkflowTokenDTO implements Serializable {
    private static final long serialVersionUID = 2513302953487320015L;

    private Integer id;
    private Integer initiatorNodePositionId;
    private Integer ownerNodePositionId;

    /**
     * The no-arg constructor leaves all three ids null.
     */
    public WorkflowTokenDTO() {}

    /**
     * Stores the ids as given. Nothing here checks them, so initiator and owner may be the same id
     * or null.
     */
    public WorkflowTokenDTO(final Integer id, final Integer initiatorNodePositionId, final Integer ownerNodePositionId) {
        this.id = id;
        this.initiatorNodePositionId = initiatorNodePositionId;
        this.ownerNodePositionId = ownerNodePositionId;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getInitiatorNodePositionId() {
        return initiatorNodePositionId;
    }

    public void setInitiatorNodePositionId(Integer initiatorNodePositionId) {
        this.initiatorNodePositionId = initiatorNodePositionId;
    }

    public Integer getOwnerNodePositionId() {
        return ownerNodePositionId;
    }

    public void setOwnerNodePositionId(Integer ownerNodePositionId) {
        this.ownerNodePositionId = ownerNodePositionId;
    }

}
