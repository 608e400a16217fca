/*
 * Shared string keys for license resource maps (node and master counts) and annotation maps (type,
 * edition, support start day and period), plus response status values and a request-id key.
 */
package tls.api.util;

public class TOSConstants {
  
  // tls license constants
  public static final String LICENSE_RESOURCE_NODES = "nodes"; 
  public static final String LICENSE_RESOURCE_MASTER = "master";
  public static final String LICENSE_TYPE = "LicenseType";
  public static final String LICENSE_EDITION = "LicenseEdition";
  public static final String LICENSE_RESPONSE_OK = "ok";
  public static final String LICENSE_RESPONSE_FAILED = "failed";
  public static final String INIT_REQUEST_ID = "InitRequestId";
  public static final String SUPPORT_START_DAY = "SupportStartDay";
  public static final String SUPPORT_PERIOD = "SupportPeriod";
  
  
}
