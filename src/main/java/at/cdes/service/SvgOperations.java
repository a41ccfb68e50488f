package at.cdes.service;

import at.cdes.batik.BatikSvgException;
import at.cdes.bo.data.svg.SvgDataContainer;

public interface SvgOperations {

  /**
   * Width and height are primitive ints and cannot be null, while the id parameters are Integer
   * and can be.
   */
  public SvgDataContainer renderSmallReviewSummary( int w, int h, Integer pVersionId, boolean filteringEnabled, boolean developmentLine, boolean documentLine,
      boolean userLine, Integer participationId, boolean participationLine, Integer cycleInstId );

  public SvgDataContainer renderReviewProtocoll( int w, int h, Integer dvId );

  public SvgDataContainer renderUploadStatistic( int w, int h, Integer projectId, Integer monthLimit, boolean useObjectPlanner );
  
  /**
   * Unlike renderReviewProtocoll, this takes no width or height.
   */
  public SvgDataContainer renderReviewProtocollGWT(Integer dvId);

  /**
   * Returns the PNG as raw bytes and declares the checked BatikSvgException, which callers must
   * handle.
   */
  public byte[] convertSvgToPng(String svgString, double scaleFactor, double scaleX, double scaleY) throws BatikSvgException;

}
