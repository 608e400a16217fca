/*
 * Builds license requests and heartbeats, plus the resource maps and host identifiers that go into
 * them. The V2 and V3 typed entry points both reduce to the string overload, which stamps the
 * current time and passes the given resource map into the request as it is. Resource maps are
 * HashMaps keyed by the node and master constants, and the set and decrease helpers change the map
 * they are handed. getMacAddr and getUuid supply the address and random id that callers pass to
 * the builders.
 */
package tls.api.factory;

import dnw.srvlic.info.v2.CompLicInfoV2.CompTypeV2;
import dnw.srvlic.info.v3.CompTypeV3OuterClass.CompTypeV3;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import tls.api.LicenseHeartbeat;
import tls.api.LicenseRequest;
import tls.api.util.TOSConstants;

public class LicenseRequestFactory {

	private static final Log logger = LogFactory.getLog("org.apache.hadoop.util.StringUtils");
	
	/**
	* @param macAddr
	* @param uuid
	* @param compType
	* @param resource
	* @description get a LicenseRequest heartbeat
	* @return LicenseHeartbeat
	*/
	public static LicenseHeartbeat getLicenseHeartbeat(String macAddr, String uuid, CompTypeV2 compType, Map<String, Integer> resource){
		// Each heartbeat wraps a freshly built request, so every call carries a new timestamp.
		return new LicenseHeartbeat(getLicenseRequest(macAddr, uuid, compType, resource));
	}
	
	public static LicenseHeartbeat getLicenseHeartbeatV3(String macAddr, String uuid, CompTypeV3 compType, Map<String, Integer> resource){
		return new LicenseHeartbeat(getLicenseRequestV3(macAddr, uuid, compType, resource));
	}
	
	public static LicenseRequest getLicenseRequestV3(String macAddr, String uuid, CompTypeV3 compType, Map<String, Integer> resource){
		// Only the enum constant's name is sent, and a null compType throws NullPointerException
		// here.
		return getLicenseRequest(macAddr, uuid, compType.name(), resource);
	}
	
	public static LicenseRequest getLicenseRequest(String macAddr, String uuid, CompTypeV2 compType, Map<String, Integer> resource){
		return getLicenseRequest(macAddr, uuid, compType.name(), resource);
	}
	
	public static LicenseRequest getLicenseRequest(String macAddr, String uuid, String compTypeName, Map<String, Integer> resource){
		LicenseRequest licenseRequest = new LicenseRequest();
		licenseRequest.setMacAddr(macAddr);
		licenseRequest.setUuid(uuid);
		// Epoch milliseconds from the local clock.
		licenseRequest.setTimestamp(System.currentTimeMillis());
		licenseRequest.setComponentName(compTypeName);
		licenseRequest.setResource(resource);
		
		return licenseRequest;
	}
	
	
	public static Map<String, Integer> getResourceForMaster(){
		Map<String, Integer> resource= new HashMap<String, Integer>();
		// The master count starts at 1; setResourceMaster changes it in place.
		resource.put(TOSConstants.LICENSE_RESOURCE_MASTER, 1);
		return resource;
	}
	
	public static void setResourceMaster(Map<String, Integer> resource, int masterNum){
		resource.put(TOSConstants.LICENSE_RESOURCE_MASTER, masterNum);
	}

	public static Map<String, Integer> getResourceByNode(int nodeNum){
		Map<String, Integer> resource= new HashMap<String, Integer>();
		resource.put(TOSConstants.LICENSE_RESOURCE_NODES, nodeNum);
		return resource;
	}
	
	public static void setResourceNodes(Map<String, Integer> resource, int nodeNum){
		resource.put(TOSConstants.LICENSE_RESOURCE_NODES, nodeNum);
	}
	
	public static Map<String, Integer> decreaseResourceNodes(Map<String, Integer> resource, int decreaseNum){
		// Unboxing means a map with no nodes entry throws NullPointerException. The result is not
		// bounded below, so 3 nodes minus 5 stores -2.
		int curNodeNum = resource.get(TOSConstants.LICENSE_RESOURCE_NODES);
		resource.put(TOSConstants.LICENSE_RESOURCE_NODES, curNodeNum-decreaseNum);
		return resource;
	}
	
	
	public static String getMacAddr(){
		try {
			
			InetAddress ia = InetAddress.getLocalHost();
			
			if(ia == null){
				logger.warn("WARNING: Can not get current host info.");
				return null;
			}

			// Get the container's mac address.
			byte[] mac = NetworkInterface.getByInetAddress(ia).getHardwareAddress();
			
            // getHardwareAddress returns null when the interface has no accessible hardware
            // address.
            if(mac == null){
                logger.warn("WARNING: Can not get mac address from "+ia);
                return null;
            }
            
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < mac.length; i++) {
                if (i != 0) {
                    sb.append(":");
                }
                // Masking with 0xFF turns the signed byte into 0 to 255, so byte -16 becomes "f0".
                // A single digit gets a leading zero: 10 gives "a" and then "0a", because 0 + s is
                // string concatenation.
                String s = Integer.toHexString(mac[i] & 0xFF);
                sb.append(s.length() == 1 ? 0 + s : s);
            }

            // Colon-separated lower-case hex string.
            return sb.toString().toLowerCase();
            
		} catch (Exception e) {
		    // Every failure ends here and yields null, including a null interface from
		    // getByInetAddress when no interface has the host address.
		    logger.warn("WARNING: Get this container's mac address failed: "+e.getMessage());
		}
		
		return null;
	}
	
	public static String getUuid(){
		// A fresh random UUID on each call, as a 36-character string.
		return UUID.randomUUID().toString();
	}
	
	public static void main(String[] args) {
		System.out.println(getMacAddr());
	}
		
}
