package dnw.srvlic.info.v3;

import dnw.srvlic.info.v3.CompLicInfoV3OuterClass.CompLicInfoV3;
import dnw.srvlic.info.v3.CompTypeV3OuterClass.CompTypeV3;
import dnw.srvlic.info.v3.LicEditionV3OuterClass.LicEditionV3;
import dnw.srvlic.info.v3.LicTypeV3OuterClass.LicTypeV3;

/**
 * Builds the CompLicInfoV3 of one component. The component type is stored by its name.
 */
public class CompFactory {

	public static CompLicInfoV3 buildComp(CompTypeV3 compType, int compSize, LicTypeV3 licType,
			LicEditionV3 licEdition, int supportPeriod) {
		return CompLicInfoV3.newBuilder().setCompType(compType.name()).setCompSize(compSize).setLicType(licType)
				.setLicEdition(licEdition).setSupportPeriod(supportPeriod).build();
	}
}
