/*
 * Converts a ComponentLicense (a name, a resource map and an annotation map) into a CompLicInfoV2,
 * and merges such a license into an existing record. componentLicenseToCompLicInfo maps the name
 * to a component enum, then reads the node count, license type, edition and support months,
 * falling back to defaults. The updateCompLicInfo overloads build a new record through it and copy
 * selected fields into the existing record only when the component types match. The private
 * string-to-enum helpers return null instead of throwing, so callers can apply their defaults.
 */
package tls.api.adaptor;

import dnw.srvlic.info.v2.CompLicInfoV2;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import tls.api.ComponentLicense;
import tls.api.util.TOSConstants;

/**
 * This class implements converters among the ComponentLicense in the application layer and
 * the CompLicInfo in the file layer
 */
public class ComponentLicenseToCompLicInfo {

    private static final Log logger = LogFactory.getLog("org.apache.hadoop.util.StringUtils");

    /**
     * Convert the tls.api.ComponentLicense to dnw.srvlic.info.v2.CompLicInfoV2.
     * Missing or unrecognized license type, edition and support period fall back to defaults.
     *
     * @param componentLicense
     * @return dnw.srvlic.info.v2.CompLicInfoV2
     */
    public static CompLicInfoV2 componentLicenseToCompLicInfo(ComponentLicense componentLicense) {
        // A null result means there is nothing to convert, and both update paths rely on that.
        if (componentLicense == null || componentLicense.Name == null) {
            logger.warn("WARNING: No component found.");
            return null;
        }
        CompLicInfoV2.CompTypeV2 compType = stringToCompType(componentLicense.Name);
        if (compType == null) {
            logger.warn("WARNING: Can not find this component: " + componentLicense.Name + ". Get comp lic info failed.");
            return null;
        }
        // The size stays 0 when there is no resource map or it lacks the node key; only the
        // missing key is logged.
        int compSize = 0;
        if (componentLicense.Resource != null) {
            Integer compSizeGot = componentLicense.Resource.get(TOSConstants.LICENSE_RESOURCE_NODES);
            if (compSizeGot != null) {
                compSize = compSizeGot;
            } else {
                logger.warn("WARNING: Can not get the resource of node for the component [" + componentLicense.Name + "].");
            }
        }
        // These defaults also apply, without any log, when the annotation map is null.
        CompLicInfoV2.LicTypeV2 licType = CompLicInfoV2.LicTypeV2.EVALUATION;
        CompLicInfoV2.LicEditionV2 licEdition = CompLicInfoV2.LicEditionV2.BASIC;
        int supportPeriod = 3;
        if (componentLicense.Annotation != null) {
            String licTypeStr = componentLicense.Annotation.get(TOSConstants.LICENSE_TYPE);
            if (licTypeStr != null) {
                CompLicInfoV2.LicTypeV2 licTypeGot = stringToLicType(licTypeStr);
                if (licTypeGot != null) {
                    licType = licTypeGot;
                } else {
                    logger.warn("WARNING: Can not recognize this license type[" + licTypeStr + "] for the component [" + componentLicense.Name + "], use the default EVALUATION.");
                }
            } else {
                logger.warn("WARNING: Can not get the license type for the component [" + componentLicense.Name + "], use the default EVALUATION.");
            }
            // The edition is resolved the same way as the type; a missing or unknown value keeps
            // BASIC.
            String licEditionStr = componentLicense.Annotation.get(TOSConstants.LICENSE_EDITION);
            if (licEditionStr != null) {
                CompLicInfoV2.LicEditionV2 licEditionGot = stringToLicEdition(licEditionStr);
                if (licEditionGot != null) {
                    licEdition = licEditionGot;
                } else {
                    logger.warn("WARNING: Can not recognize this license edition[" + licEditionStr + "] for the component [" + componentLicense.Name + "], use the default FREE.");
                }
            } else {
                logger.warn("WARNING: Can not get the license edition for the component [" + componentLicense.Name + "], use the default FREE.");
            }
            String supportPeriodStr = componentLicense.Annotation.get(TOSConstants.SUPPORT_PERIOD);
            if (supportPeriodStr != null) {
                try {
                    // "12" gives 12, while "" or "12 " throws and keeps 3; negative numbers such
                    // as "-1" are accepted as they are.
                    supportPeriod = Integer.parseInt(supportPeriodStr); //here the period unit is month
                } catch (NumberFormatException e) {
                    logger.warn("WARNING: Can not get valid support period for the component [" + componentLicense.Name + "], use the default 3 months. The support period string is: " + supportPeriodStr);
                }
            } else {
                logger.warn("WARNING: Can not get valid support period for the component [" + componentLicense.Name + "], use the default 3 months. The support period string is: " + supportPeriodStr);
            }
        }
        return new CompLicInfoV2(1, compType, compSize, licType, licEdition, supportPeriod);
    }


    /**
     * Defaults to replacing the stored node count rather than adding to it.
     */
    public static void updateCompLicInfo(CompLicInfoV2 compLicInfo, ComponentLicense componentLicense) {
        updateCompLicInfo(compLicInfo, componentLicense, true);
    }


    /**
     * Update the CompLicInfo.
     *
     * @param compLicInfo
     * @param componentLicense
     */
    public static void updateCompLicInfo(CompLicInfoV2 compLicInfo, ComponentLicense componentLicense, boolean replaceCompSize) {
        // compLicInfo must be non-null, since it is read even when conversion fails, and a failed
        // conversion leaves it unchanged.
        CompLicInfoV2 newCompLicInfo = componentLicenseToCompLicInfo(componentLicense);
        if (newCompLicInfo == null) {
            logger.info("Nothing need to be updated for the compLicInfo of component: " + compLicInfo.getCompType());
            return;
        }
        if (newCompLicInfo.getCompType() == compLicInfo.getCompType()) {
            if (replaceCompSize) {
                compLicInfo.setCompSize(newCompLicInfo.getCompSize());
            } else {
                // With a stored size of 10 and a new size of 5, replacing gives 5 and adding gives
                // 15.
                compLicInfo.setCompSize(compLicInfo.getCompSize() + newCompLicInfo.getCompSize());
            }
            // Since a missing type defaults to EVALUATION, an update never overwrites the stored
            // type with EVALUATION.
            if (newCompLicInfo.getLicType() != CompLicInfoV2.LicTypeV2.EVALUATION) {
                compLicInfo.setLicType(newCompLicInfo.getLicType());
            }
            // The new edition is compared with BASIC, not with the stored edition, so any edition
            // declared after BASIC overwrites. Support period is never copied by an update.
            if (newCompLicInfo.getLicEdition().ordinal() > CompLicInfoV2.LicEditionV2.BASIC.ordinal()) {
                compLicInfo.setLicEdition(newCompLicInfo.getLicEdition());
            }
        } else {
            logger.info("Update failed. Different component type! Expected: " + compLicInfo.getCompType() + ", but: " + newCompLicInfo.getCompType());
        }
    }


    /**
     * Get the CompType from the name string
     *
     * @param name
     */
    private static CompLicInfoV2.CompTypeV2 stringToCompType(String name) {
        CompLicInfoV2.CompTypeV2 res = null;
        try {
            // Upper-casing lets "hadoop" match HADOOP; an unknown name makes valueOf throw, which
            // becomes null.
            res = CompLicInfoV2.CompTypeV2.valueOf(name.toUpperCase());
        } catch (Exception e) {
            logger.warn("WARNING: Can not find this component: " + name);
        }
        return res;
    }

    /**
     * Get the LicType from the name string
     *
     * @param licTypeStr
     */
    private static CompLicInfoV2.LicTypeV2 stringToLicType(String licTypeStr) {
        CompLicInfoV2.LicTypeV2 res = null;
        try {
            res = CompLicInfoV2.LicTypeV2.valueOf(licTypeStr.toUpperCase());
        } catch (Exception e) {
            logger.warn("WARNING: Can not find this licence type: " + licTypeStr);
        }
        return res;
    }

    /**
     * Get the LicEdition from the name string
     *
     * @param licEditionStr
     */
    private static CompLicInfoV2.LicEditionV2 stringToLicEdition(String licEditionStr) {
        CompLicInfoV2.LicEditionV2 res = null;
        try {
            res = CompLicInfoV2.LicEditionV2.valueOf(licEditionStr.toUpperCase());
        } catch (Exception e) {
            logger.warn("WARNING: Can not find this license edition: " + licEditionStr);
        }
        return res;
    }

    /**
     * Prints the enum that the lower-case name "hadoop" resolves to.
     */
    public static void main(String[] args) {
        System.out.println(stringToCompType("hadoop"));
    }
}
