/*
 * Declares renderers that return SvgDataContainer results for review summaries, review protocols
 * and upload statistics, plus a conversion of an SVG string to PNG bytes.
 */
package at.cdes.service;

import at.cdes.batik.BatikSvgException;
import at.cdes.bo.data.svg.SvgDataContainer;

public interface SvgOperations {

  public SvgDataContainer renderSmallReviewSummary( int height, int width, Integer documentId, boolean withNodeDurationLabel, boolean withNodeDelayLabelExtended, boolean withCycleDelayLabel,
      boolean onlyCurrentNode, Integer taskId, boolean oOOMode, Integer personId );

  public SvgDataContainer renderReviewProtocoll( int height, int width, Integer dvId );

  public SvgDataContainer renderUploadStatistic( int height, int width, Integer projectId, Integer personId, boolean showAll );
  
  public SvgDataContainer renderReviewProtocollGWT(Integer documentId);

  /**
   * Takes width before height as doubles, while the render methods take int height before width;
   * mixing up the order still compiles.
   */
  public byte[] convertSvgToPng(String svgString, double width, double height, double resolution) throws BatikSvgException;

}
