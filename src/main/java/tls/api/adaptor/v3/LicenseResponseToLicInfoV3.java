package tls.api.adaptor.v3;

import dnw.srvlic.info.v3.CompLicInfoV3OuterClass.CompLicInfoV3;
import dnw.srvlic.info.v3.LicInfoFactory;
import dnw.srvlic.info.v3.LicInfoV3OuterClass.LicInfoV3;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import tls.api.LicenseResponse;
import tls.api.util.TOSConstants;

public class LicenseResponseToLicInfoV3 {
    
    private static final Log logger = LogFactory.getLog(LicenseResponseToLicInfoV3.class);

    /**
     * @param licenseResponse - the acquired license response.
     * @return LicInfoV3, or null if there is no response
     * @description convert LicenseResponse to LicInfoV3.
     */
    public static LicInfoV3 licenseResponseToLicInfoV3(LicenseResponse licenseResponse){
        if (licenseResponse == null){
            logger.warn("WARNING: No licenseResponse found.");
            return null;
        }
        
        // May be null for a missing or unknown component; the result is then built with an empty
        // map and a cluster size of 0.
        CompLicInfoV3 compLicInfo = ComponentLicenseToCompLicInfoV3.componentLicenseToCompLicInfoV3(licenseResponse.Acquired);
        
        Map<String, CompLicInfoV3> compMap = new HashMap<>();
        int clusterSize = 0;
        if(compLicInfo!=null){
            // The map is keyed by component type, so it holds at most one entry per type.
            compMap.put(compLicInfo.getCompType(), compLicInfo);
            // The cluster size is the node count of the single acquired component.
            clusterSize = compLicInfo.getCompSize();
        }
        
        // Stays empty when there is no acquired component or it has no annotations.
        String supportStartDay = "";
        
        if(licenseResponse.Acquired != null && licenseResponse.Acquired.Annotation != null){
            supportStartDay = licenseResponse.Acquired.Annotation.get(TOSConstants.SUPPORT_START_DAY);
        }
        
        return LicInfoFactory.buildLicInfo(clusterSize, supportStartDay, compMap, "");
    }
    
    /**
     * @param licInfo - the license info to update.
     * @param licenseResponse - the acquired license response.
     * @return the LicInfoV3 with the acquired component appended
     * @description append LicenseResponse to LicInfoV3.
     */
    public static LicInfoV3 appendLicInfoV3(LicInfoV3 licInfo, LicenseResponse licenseResponse){
    	if(licenseResponse == null){
    		logger.info("Nothing need to be updated for the licinfo.");
    		return licInfo;
    	}
    	
    	// An entry of the same component type already in licInfo is replaced in the returned copy,
    	// not merged. Unknown components leave licInfo unchanged.
    	CompLicInfoV3 newCompLicInfo = ComponentLicenseToCompLicInfoV3.componentLicenseToCompLicInfoV3(licenseResponse.Acquired);
        if(newCompLicInfo != null){
        	return licInfo.toBuilder().putCompMap(newCompLicInfo.getCompType(), newCompLicInfo).build();
        }
        return licInfo;
    }
}
