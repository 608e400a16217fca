/*
 * Assembles a LicInfoV3 through its builder from a cluster size, a component map keyed by name,
 * and two optional strings.
 */
package dnw.srvlic.info.v3;

import dnw.srvlic.info.v3.CompLicInfoV3OuterClass.CompLicInfoV3;
import dnw.srvlic.info.v3.LicInfoV3OuterClass.LicInfoV3;

import java.util.Map;

/**
 * Builds a LicInfoV3. A null string leaves its field unset.
 */
public class LicInfoFactory {

	public static LicInfoV3 buildLicInfo(int clusterSize, String supportStartDay, Map<String, CompLicInfoV3> compMap,
			String extraInfo) {
		LicInfoV3.Builder builder = LicInfoV3.newBuilder().setClusterSize(clusterSize).putAllCompMap(compMap);
		// Each optional string is set only when it is non-null, so a null leaves that field unset
		// and is never handed to the builder.
		if (supportStartDay != null) {
			builder.setSupportStartDay(supportStartDay);
		}
		if (extraInfo != null) {
			builder.setExtraInfo(extraInfo);
		}
		return builder.build();
	}
}
