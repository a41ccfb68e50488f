package at.cdes.api.sec;

import java.io.Serializable;

/**
 * Configuration handed to the client with its login info.
 */
public class ClientConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;
}
