package at.cdes.oldGwtDto;

import java.io.Serializable;

/**
 * A resource (file or folder) in SharePoint.
 */
public class SharepointResourceDTO implements Serializable {

	private static final long serialVersionUID = 3679338830419405211L;

	public SharepointResourceDTO() {
	}
}
