/*
 * Tests LicenseResponseToLicInfoV3, which builds and extends a LicInfoV3 whose component map is
 * keyed by the component's upper-case name.
 */
package tls.api.adaptor.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import dnw.srvlic.info.v3.CompLicInfoV3OuterClass.CompLicInfoV3;
import dnw.srvlic.info.v3.LicEditionV3OuterClass.LicEditionV3;
import dnw.srvlic.info.v3.LicInfoV3OuterClass.LicInfoV3;
import dnw.srvlic.info.v3.LicTypeV3OuterClass.LicTypeV3;

import org.junit.Test;

import tls.api.Responses;

public class LicenseResponseToLicInfoV3Test {

	@Test
	public void convertsTheAcquiredComponent() {
		LicInfoV3 licInfo = LicenseResponseToLicInfoV3.licenseResponseToLicInfoV3(Responses.ok("hadoop", 5,
				"LicenseType", "commercial", "LicenseEdition", "free", "SupportStartDay", "2026-01-01",
				"SupportPeriod", "6"));
		// The key is "HADOOP" even though the response named "hadoop", matching CompFactory's use
		// of the enum name.
		CompLicInfoV3 comp = licInfo.getCompMapOrThrow("HADOOP");
		assertEquals(5, comp.getCompSize());
		assertEquals(LicTypeV3.COMMERCIAL, comp.getLicType());
		assertEquals(LicEditionV3.FREE, comp.getLicEdition());
		assertEquals(6, comp.getSupportPeriod());
		assertEquals(5, licInfo.getClusterSize());
		assertEquals("2026-01-01", licInfo.getSupportStartDay());
	}

	@Test
	public void missingOrUnknownAnnotationsTakeTheDefaults() {
		LicInfoV3 licInfo = LicenseResponseToLicInfoV3
				.licenseResponseToLicInfoV3(Responses.ok("INCEPTOR", 2, "LicenseEdition", "gold", "SupportPeriod", "3m"));
		CompLicInfoV3 comp = licInfo.getCompMapOrThrow("INCEPTOR");
		assertEquals(LicTypeV3.EVALUATION, comp.getLicType());
		assertEquals(LicEditionV3.BASIC, comp.getLicEdition());
		assertEquals(3, comp.getSupportPeriod());
		assertFalse(licInfo.hasSupportStartDay());
	}

	@Test
	public void appendAddsOrReplacesAComponentAndSkipsAnUnknownOne() {
		LicInfoV3 licInfo = LicenseResponseToLicInfoV3.licenseResponseToLicInfoV3(Responses.ok("HADOOP", 5));
		// LicInfoV3 is an immutable protobuf message, so the test reads the returned message;
		// appending INCEPTOR keeps HADOOP.
		LicInfoV3 appended = LicenseResponseToLicInfoV3.appendLicInfoV3(licInfo, Responses.ok("INCEPTOR", 2));
		assertEquals(5, appended.getCompMapOrThrow("HADOOP").getCompSize());
		assertEquals(2, appended.getCompMapOrThrow("INCEPTOR").getCompSize());

		// A second HADOOP response replaces the first entry, so its size becomes 8 and the map
		// still holds two entries.
		appended = LicenseResponseToLicInfoV3.appendLicInfoV3(appended, Responses.ok("HADOOP", 8));
		assertEquals(8, appended.getCompMapOrThrow("HADOOP").getCompSize());
		assertEquals(2, appended.getCompMapCount());

		// For an unknown component, the very same instance is expected back, unchanged.
		assertSame(appended, LicenseResponseToLicInfoV3.appendLicInfoV3(appended, Responses.ok("spark", 1)));
	}
}
