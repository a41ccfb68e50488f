package at.cdes.util;

import java.io.Serializable;

/**
 * Holds archive estimations ({@link #getFilesCount()}, 
 * {@link #getEstimatedFilesize()}) and the remaining available disk space
 * ({@link #getAvailableDiskSpace()}).
 */
public class ArchiveEstimation implements Serializable {
	/**
	 * Value object. equals and hashCode use all three fields and compare doubles by bit pattern,
	 * so NaN equals NaN and 0.0 differs from -0.0.
	 */
	private static final long serialVersionUID = 4942317355921530033L;
	
	private int filesCount;
	private double estimatedFilesize;
	private double availableDiskSpace;
	
	public ArchiveEstimation(int filesCount, double estimatedFilesize, double availableDiskSpace) {
		this.filesCount = filesCount;
		this.estimatedFilesize = estimatedFilesize;
		this.availableDiskSpace = availableDiskSpace;
	}
	
	/**
	 * Returns the number of documents, which match the archiving filters.
	 * @return the number of the matched documents.
	 */
	public int getFilesCount() {
		return filesCount;
	}
	
	/**
	 * Set the number of the matched files.
	 * @param filesCount Number of matched documents.
	 */
	public void setFilesCount(int filesCount) {
		// Changes hashCode, so do not call this while the object is a key in a hash-based
		// collection.
		this.filesCount = filesCount;
	}

	/**
	 * Returns the (estimated) archive size accumulated by all matched files.
	 * @return estimated archive size
	 */
	public double getEstimatedFilesize() {
		return estimatedFilesize;
	}
	
	/**
	 * Returns the remaining available disk space.
	 * @return available disk space
	 */
	public double getAvailableDiskSpace() {
		return availableDiskSpace;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(availableDiskSpace);
		// Folds the 64-bit pattern into an int by XOR of its halves.
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(estimatedFilesize);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + filesCount;
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ArchiveEstimation other = (ArchiveEstimation) obj;
		if (Double.doubleToLongBits(availableDiskSpace) != Double
				.doubleToLongBits(other.availableDiskSpace))
			return false;
		if (Double.doubleToLongBits(estimatedFilesize) != Double
				.doubleToLongBits(other.estimatedFilesize))
			return false;
		if (filesCount != other.filesCount)
			return false;
		return true;
	}
}
