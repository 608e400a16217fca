/*
 * Tests how LicenseResponseToLicInfo turns an accepted LicenseResponse into a LicInfoV2, and how
 * updateLicInfo merges a later response into an existing one. The cases cover names and annotation
 * values in any letter case, defaults for missing or unknown annotations, components that are not
 * a CompTypeV2, replacing versus adding sizes, and keeping a stronger licence type or edition.
 */
package tls.api.adaptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dnw.srvlic.info.v2.CompLicInfoV2;
import dnw.srvlic.info.v2.CompLicInfoV2.CompTypeV2;
import dnw.srvlic.info.v2.CompLicInfoV2.LicEditionV2;
import dnw.srvlic.info.v2.CompLicInfoV2.LicTypeV2;
import dnw.srvlic.info.v2.LicInfoV2;

import org.junit.Test;

import tls.api.Responses;

public class LicenseResponseToLicInfoTest {

	private static LicInfoV2 enterpriseHadoop() {
		// The component name "hadoop" and the values "commercial" and "Enterprise" are not upper
		// case, yet they must map to HADOOP, COMMERCIAL and ENTERPRISE.
		return LicenseResponseToLicInfo.licenseResponseToLicInfo(Responses.ok("hadoop", 5, "LicenseType", "commercial",
				"LicenseEdition", "Enterprise", "SupportStartDay", "2026-01-01", "SupportPeriod", "6"));
	}

	@Test
	public void convertsTheAcquiredComponent() {
		LicInfoV2 licInfo = enterpriseHadoop();
		CompLicInfoV2 comp = licInfo.getCompMap().get(CompTypeV2.HADOOP);
		assertEquals(5, comp.getCompSize());
		assertEquals(LicTypeV2.COMMERCIAL, comp.getLicType());
		assertEquals(LicEditionV2.ENTERPRISE, comp.getLicEdition());
		assertEquals(5, licInfo.getClusterSize());
		assertEquals("2026-01-01", licInfo.getSupportStartDay());
	}

	@Test
	public void missingOrUnknownAnnotationsTakeTheDefaults() {
		// "trial" is no licence type and no edition is given, so the defaults EVALUATION and BASIC
		// are expected; without SupportStartDay the start day stays null.
		LicInfoV2 licInfo = LicenseResponseToLicInfo
				.licenseResponseToLicInfo(Responses.ok("INCEPTOR", 2, "LicenseType", "trial", "SupportPeriod", "3m"));
		CompLicInfoV2 comp = licInfo.getCompMap().get(CompTypeV2.INCEPTOR);
		assertEquals(LicTypeV2.EVALUATION, comp.getLicType());
		assertEquals(LicEditionV2.BASIC, comp.getLicEdition());
		assertNull(licInfo.getSupportStartDay());
	}

	@Test
	public void anUnknownComponentAddsNothingButTheStartDay() {
		// "spark" is not a CompTypeV2, so nothing is added and the cluster size stays 0, yet the
		// start day is still copied.
		LicInfoV2 licInfo = LicenseResponseToLicInfo
				.licenseResponseToLicInfo(Responses.ok("spark", 5, "SupportStartDay", "2026-01-01"));
		assertTrue(licInfo.getCompMap().isEmpty());
		assertEquals(0, licInfo.getClusterSize());
		assertEquals("2026-01-01", licInfo.getSupportStartDay());
	}

	@Test
	public void updateReplacesOrAddsTheSize() {
		LicInfoV2 licInfo = enterpriseHadoop();
		// The two-argument update replaces the size (5 becomes 3); passing false adds instead, so
		// 3 + 4 gives 7.
		LicenseResponseToLicInfo.updateLicInfo(licInfo, Responses.ok("HADOOP", 3));
		assertEquals(3, licInfo.getCompMap().get(CompTypeV2.HADOOP).getCompSize());
		LicenseResponseToLicInfo.updateLicInfo(licInfo, Responses.ok("HADOOP", 4), false);
		assertEquals(7, licInfo.getCompMap().get(CompTypeV2.HADOOP).getCompSize());
	}

	@Test
	public void updateKeepsTheTypeForEvaluationAndTheEditionForBasicOrBelow() {
		LicInfoV2 licInfo = enterpriseHadoop();
		// An EVALUATION type and a FREE edition must not overwrite the existing COMMERCIAL
		// ENTERPRISE licence.
		LicenseResponseToLicInfo.updateLicInfo(licInfo,
				Responses.ok("HADOOP", 3, "LicenseType", "EVALUATION", "LicenseEdition", "FREE"));
		CompLicInfoV2 comp = licInfo.getCompMap().get(CompTypeV2.HADOOP);
		assertEquals(LicTypeV2.COMMERCIAL, comp.getLicType());
		assertEquals(LicEditionV2.ENTERPRISE, comp.getLicEdition());

		// Starting from the defaults EVALUATION and BASIC, a COMMERCIAL ENTERPRISE update does
		// take effect.
		LicInfoV2 basic = LicenseResponseToLicInfo.licenseResponseToLicInfo(Responses.ok("HADOOP", 1));
		LicenseResponseToLicInfo.updateLicInfo(basic,
				Responses.ok("HADOOP", 3, "LicenseType", "COMMERCIAL", "LicenseEdition", "ENTERPRISE"));
		assertEquals(LicTypeV2.COMMERCIAL, basic.getCompMap().get(CompTypeV2.HADOOP).getLicType());
		assertEquals(LicEditionV2.ENTERPRISE, basic.getCompMap().get(CompTypeV2.HADOOP).getLicEdition());
	}

	@Test
	public void updateRejectsAnotherComponent() {
		LicInfoV2 licInfo = enterpriseHadoop();
		// A response for another component leaves both the map size and the HADOOP size unchanged.
		LicenseResponseToLicInfo.updateLicInfo(licInfo, Responses.ok("INCEPTOR", 9));
		assertEquals(1, licInfo.getCompMap().size());
		assertEquals(5, licInfo.getCompMap().get(CompTypeV2.HADOOP).getCompSize());
	}
}
