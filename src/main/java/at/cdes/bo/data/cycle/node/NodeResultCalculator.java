package at.cdes.bo.data.cycle.node;

import java.io.Serializable;

/**
 * Foreseen calculation modes of dealing with reviewer results.
 */
public class NodeResultCalculator implements Serializable
{
  private static final long serialVersionUID = 1L;
  
  /**
   * The only negative mode; the other mode shown is 1.
   */
  public static final int EXTERNAL               = -1;

  /**
   * Counted mode, distinct from EXTERNAL's -1.
   */
  public static final int RELATIVE_MAYORITY      = 1;
  
}
