package tls.api.adaptor;

import dnw.srvlic.info.v2.CompLicInfoV2;
import dnw.srvlic.info.v2.LicInfoV2;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import tls.api.LicenseResponse;
import tls.api.util.TOSConstants;

/**
 * This class implements converters among the LicenseResponse object in the application layer and
 * the LicInfoV2 in the file layer
 */
public class LicenseResponseToLicInfo {

    private static final Log logger = LogFactory.getLog("org.apache.hadoop.util.StringUtils");

    /**
     * Convert a LicenseResponse object to a LicInfoV2 object.
     *
     * @param licenseResponse The LicenseResponse object to convert.
     * @return dnw.srvlic.info.v2.LicInfoV2
     */
    public static LicInfoV2 licenseResponseToLicInfo(LicenseResponse licenseResponse) {
        if (licenseResponse == null) {
            logger.warn("WARNING: No licenseResponse found.");
            return null;
        }
        LicInfoV2 licInfo = new LicInfoV2();
        CompLicInfoV2 compLicInfo = ComponentLicenseToCompLicInfo.componentLicenseToCompLicInfo(licenseResponse.Acquired);
        if (compLicInfo != null) {
            licInfo.getCompMap().put(compLicInfo.getCompType(), compLicInfo);
            licInfo.setClusterSize(compLicInfo.getCompSize());
        }
        if (licenseResponse.Acquired != null && licenseResponse.Acquired.Annotation != null) {
            // The start day is copied as a raw string, even if the component itself failed to
            // convert.
            String supportStartDay = licenseResponse.Acquired.Annotation.get(TOSConstants.SUPPORT_START_DAY);
            if (supportStartDay != null) {
                licInfo.setSupportStartDay(supportStartDay);
            }
        }
        return licInfo;
    }


    public static void updateLicInfo(LicInfoV2 licInfo, LicenseResponse licenseResponse) {
        updateLicInfo(licInfo, licenseResponse, true);
    }

    /**
     * The same as the function updateCompLicInfo, this function supports to
     * update the component size by increasing the new size or replace it.
     *
     * @param licInfo        : the LicInfoV2 to be updated
     * @param licenseResponse: the component license information got from the server.
     * @param replaceCompSize: boolean:
     *                         true  -> replace the original component size by the new
     *                         false -> increase the original component size by the new
     */
    public static void updateLicInfo(LicInfoV2 licInfo, LicenseResponse licenseResponse, boolean replaceCompSize) {
        if (licenseResponse == null) {
            logger.info("Nothing need to be updated for the licinfo.");
            return;
        }
        if (licInfo.getCompMap().size() == 0) {
            CompLicInfoV2 newCompLicInfo = ComponentLicenseToCompLicInfo.componentLicenseToCompLicInfo(licenseResponse.Acquired);
            if (newCompLicInfo != null) {
                licInfo.getCompMap().put(newCompLicInfo.getCompType(), newCompLicInfo);
                licInfo.setClusterSize(newCompLicInfo.getCompSize());
            }
        } else if (licInfo.getCompMap().size() == 1) {
            // The single entry is taken whatever its key. A response for another component type is
            // rejected inside updateCompLicInfo.
            CompLicInfoV2 compLicInfo = licInfo.getCompMap().values().iterator().next();
            ComponentLicenseToCompLicInfo.updateCompLicInfo(compLicInfo, licenseResponse.Acquired, replaceCompSize);
        } else {
            logger.warn("Unexpected comp map size [" + licInfo.getCompMap().size() + "] for the licinfo.");
        }
    }
}
