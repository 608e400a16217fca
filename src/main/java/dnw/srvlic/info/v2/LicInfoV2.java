/*
 * Collects a cluster's licence: at most one CompLicInfoV2 per component type, plus the cluster
 * size and the support start day.
 */
package dnw.srvlic.info.v2;

import dnw.srvlic.info.v2.CompLicInfoV2.CompTypeV2;

import java.util.EnumMap;
import java.util.Map;

/**
 * The licence of a cluster: its components keyed by their type.
 */
public class LicInfoV2 {

	/**
	 * An EnumMap allows one entry per CompTypeV2. getCompMap returns this live map, so callers add
	 * and replace components directly in it.
	 */
	private final Map<CompTypeV2, CompLicInfoV2> compMap = new EnumMap<>(CompTypeV2.class);
	private int clusterSize;
	private String supportStartDay;

	public Map<CompTypeV2, CompLicInfoV2> getCompMap() {
		return compMap;
	}

	public int getClusterSize() {
		return clusterSize;
	}

	public void setClusterSize(int clusterSize) {
		this.clusterSize = clusterSize;
	}

	public String getSupportStartDay() {
		return supportStartDay;
	}

	public void setSupportStartDay(String supportStartDay) {
		this.supportStartDay = supportStartDay;
	}
}
