/*
 * Tests LicenseRequestFactory. A request and a V3 heartbeat must carry the given MAC, UUID,
 * component enum name and resource, and a timestamp taken at build time. decreaseResourceNodes
 * must change its map in place.
 */
package tls.api.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import dnw.srvlic.info.v2.CompLicInfoV2.CompTypeV2;
import dnw.srvlic.info.v3.CompTypeV3OuterClass.CompTypeV3;

import java.util.Map;

import org.junit.Test;

import tls.api.LicenseHeartbeat;
import tls.api.LicenseRequest;

public class LicenseRequestFactoryTest {

	@Test
	public void buildsARequestAndAHeartbeatFromIt() {
		// Taken before building, so both timestamps must be in milliseconds and no earlier than
		// this.
		long before = System.currentTimeMillis();
		Map<String, Integer> resource = LicenseRequestFactory.getResourceByNode(4);
		LicenseRequest request = LicenseRequestFactory.getLicenseRequest("mac", "uuid", CompTypeV2.HADOOP, resource);
		assertEquals("mac", request.MacAddr);
		assertEquals("uuid", request.Uuid);
		assertEquals("HADOOP", request.ComponentName);
		// The request keeps the caller's own map, not a copy, so later changes to resource show up
		// in it.
		assertSame(resource, request.Resource);
		assertTrue(request.Timestamp >= before);

		LicenseHeartbeat heartbeat = LicenseRequestFactory.getLicenseHeartbeatV3("mac", "uuid", CompTypeV3.INCEPTOR,
				LicenseRequestFactory.getResourceForMaster());
		assertEquals("mac", heartbeat.MacAddr);
		assertEquals("uuid", heartbeat.Uuid);
		assertEquals("INCEPTOR", heartbeat.ComponentName);
		assertEquals(Integer.valueOf(1), heartbeat.Resource.get("master"));
		assertTrue(heartbeat.Timestamp >= before);
	}

	@Test
	public void decreaseResourceNodesChangesThePassedMap() {
		Map<String, Integer> resource = LicenseRequestFactory.getResourceByNode(5);
		// 5 nodes minus 2 leaves 3, in the same map that is returned.
		assertSame(resource, LicenseRequestFactory.decreaseResourceNodes(resource, 2));
		assertEquals(Integer.valueOf(3), resource.get("nodes"));
	}
}
