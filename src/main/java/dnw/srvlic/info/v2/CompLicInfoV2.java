/*
 * Holds the licence terms of one component: its type, size, licence type, edition and support
 * period in months. The version and component type are fixed at construction. Size, licence type
 * and edition have setters, so a later response can change an instance in place.
 */
package dnw.srvlic.info.v2;

/**
 * The licence of one component.
 */
public class CompLicInfoV2 {

	public enum CompTypeV2 {
		HADOOP, INCEPTOR
	}

	public enum LicTypeV2 {
		EVALUATION, COMMERCIAL
	}

	/**
	 * Ordered from the lowest edition to the highest.
	 */
	public enum LicEditionV2 {
		/**
		 * Keep any new edition in rank order, because this declaration order is the only ranking
		 * the enum carries.
		 */
		FREE, BASIC, ENTERPRISE
	}

	private int version;
	private CompTypeV2 compType;
	private int compSize;
	private LicTypeV2 licType;
	private LicEditionV2 licEdition;
	/**
	 * In months.
	 */
	private int supportPeriod;

	public CompLicInfoV2(int version, CompTypeV2 compType, int compSize, LicTypeV2 licType, LicEditionV2 licEdition,
			int supportPeriod) {
		this.version = version;
		this.compType = compType;
		this.compSize = compSize;
		this.licType = licType;
		this.licEdition = licEdition;
		this.supportPeriod = supportPeriod;
	}

	public CompTypeV2 getCompType() {
		return compType;
	}

	public int getCompSize() {
		return compSize;
	}

	public void setCompSize(int compSize) {
		this.compSize = compSize;
	}

	public LicTypeV2 getLicType() {
		return licType;
	}

	public void setLicType(LicTypeV2 licType) {
		this.licType = licType;
	}

	public LicEditionV2 getLicEdition() {
		return licEdition;
	}

	public void setLicEdition(LicEditionV2 licEdition) {
		this.licEdition = licEdition;
	}
}
