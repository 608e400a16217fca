/*
 * Turns a component license's name, node count and annotation strings into a CompLicInfoV3 built
 * by CompFactory. The public converter first resolves the name to a CompTypeV3 and returns null if
 * that fails. The node count, license type, edition and support period then fall back to defaults
 * when missing or unparseable, each fallback logged as a warning. The three private string-to-enum
 * helpers share one pattern: upper-case the input, call valueOf, and turn any exception into null.
 */
package tls.api.adaptor.v3;

import dnw.srvlic.info.v3.CompFactory;
import dnw.srvlic.info.v3.CompLicInfoV3OuterClass.CompLicInfoV3;
import dnw.srvlic.info.v3.CompTypeV3OuterClass.CompTypeV3;
import dnw.srvlic.info.v3.LicEditionV3OuterClass.LicEditionV3;
import dnw.srvlic.info.v3.LicTypeV3OuterClass.LicTypeV3;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import tls.api.ComponentLicense;
import tls.api.util.TOSConstants;

public class ComponentLicenseToCompLicInfoV3{
  
  private static final Log logger = LogFactory.getLog("org.apache.hadoop.util.StringUtils");
  
  /**
   * @param componentLicense - the acquired license component.
   * @return CompLicInfoV3, or null if the component is missing or unknown
   * @description convert ComponentLicense to CompLicInfoV3.
   */
  public static CompLicInfoV3 componentLicenseToCompLicInfoV3(ComponentLicense componentLicense){
    // A missing license or name gives null, which LicenseResponseToLicInfoV3 treats as "no
    // component" and so builds an empty component map with cluster size 0.
    if (componentLicense == null || componentLicense.Name == null){
      logger.warn("WARNING: No component found.");
      return null;
    }
    
    CompTypeV3 compType = stringToCompTypeV3(componentLicense.Name);
    if (compType == null){
      logger.warn("WARNING: Can not find this component: "+componentLicense.Name+". Get comp lic info failed.");
      return null;
    }
    
    // compSize stays 0 when Resource is null or has no nodes entry, but only the missing-entry
    // case is logged.
    int compSize = 0;
    if (componentLicense.Resource != null){
      Integer compSizeGot = componentLicense.Resource.get(TOSConstants.LICENSE_RESOURCE_NODES);
      if (compSizeGot != null) {
        compSize = compSizeGot;
      } else {
        logger.warn("WARNING: Can not get the resource of node for the component ["+componentLicense.Name+"].");
      }
    }
    
    // These defaults survive unchanged, with no warning, when the Annotation map itself is null.
    LicTypeV3 licType = LicTypeV3.EVALUATION;
    LicEditionV3 licEdition = LicEditionV3.BASIC;
    int supportPeriod = 3;
    
    if (componentLicense.Annotation != null) {
      String licTypeStr = componentLicense.Annotation.get(TOSConstants.LICENSE_TYPE);
      if (licTypeStr != null) {
        LicTypeV3 licTypeGot = stringToLicTypeV3(licTypeStr);
        if (licTypeGot != null){
          licType = licTypeGot;
        } else {
          logger.warn("WARNING: Can not recognize this license type["+licTypeStr+"] for the component ["+componentLicense.Name+"], use the default EVALUATION.");
        }
      } else {
        logger.warn("WARNING: Can not get the license type for the component ["+componentLicense.Name+"], use the default EVALUATION.");
      }
      
      String licEditionStr = componentLicense.Annotation.get(TOSConstants.LICENSE_EDITION);
      if (licEditionStr != null) {
        LicEditionV3 licEditionGot = stringToLicEditionV3(licEditionStr);
        if (licEditionGot != null){
          licEdition = licEditionGot;
        } else {
          logger.warn("WARNING: Can not recognize this license edition["+licEditionStr+"] for the component ["+componentLicense.Name+"], use the default FREE.");
        }
      } else {
        logger.warn("WARNING: Can not get the license edition for the component ["+componentLicense.Name+"], use the default FREE.");
      }
      
      String supportPeriodStr = componentLicense.Annotation.get(TOSConstants.SUPPORT_PERIOD);
      if(supportPeriodStr != null){
        try {
          // For example "12" gives 12, while "12m" throws NumberFormatException and 3 is kept; a
          // negative string such as "-1" parses and is used as is.
          supportPeriod = Integer.parseInt(supportPeriodStr);
        } catch (NumberFormatException e) {
          logger.warn("WARNING: Can not get valid support period for the component ["+componentLicense.Name+"], use the default 3 months. The support period string is: "+supportPeriodStr);
        }
      } else {
        logger.warn("WARNING: Can not get valid support period for the component ["+componentLicense.Name+"], use the default 3 months. The support period string is: "+supportPeriodStr);
      }
    }

    return CompFactory.buildComp(compType, compSize, licType, licEdition, supportPeriod);
  }
  
  
  /**
   * The name is upper-cased before valueOf, so "hadoop" is looked up as "HADOOP"; an unknown
   * constant throws IllegalArgumentException, which is caught and yields null.
   */
  private static CompTypeV3 stringToCompTypeV3(String name){
    CompTypeV3 res = null;
    try {
      res = CompTypeV3.valueOf(name.toUpperCase());
    } catch (Exception e){
      logger.warn("WARNING: Can not find this component: "+ name);
    }
    return res;
  }
  
  /**
   * Same lookup pattern as stringToCompTypeV3, applied to LicTypeV3.
   */
  private static LicTypeV3 stringToLicTypeV3(String licTypeStr){
    LicTypeV3 res = null;
    try {
      res = LicTypeV3.valueOf(licTypeStr.toUpperCase());
    } catch (Exception e){
      logger.warn("WARNING: Can not find this licence type: "+ licTypeStr);
    }
    return res;
  }

  /**
   * Same lookup pattern, applied to LicEditionV3.
   */
  private static LicEditionV3 stringToLicEditionV3(String licEditionStr){
    LicEditionV3 res = null;
    try {
      res = LicEditionV3.valueOf(licEditionStr.toUpperCase());
    } catch (Exception e){
      logger.warn("WARNING: Can not find this license edition: "+ licEditionStr);
    }
    return res;
  }
  
  /**
   * Prints the constant found for "hadoop", or null if the lookup fails.
   */
  public static void main(String[] args) {
    System.out.println(stringToCompTypeV3("hadoop"));
  }
}
