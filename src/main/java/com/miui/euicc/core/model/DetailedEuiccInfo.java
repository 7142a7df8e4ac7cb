/*
 * Holds the values that describe an eUICC (version numbers, card resources, capability flags,
 * certificate key identifier lists, category and TRE data) in final fields filled once by the
 * private constructor. The only way to create one is the nested Builder: callers get it from
 * Builder.builder(), set any subset of values with the chained with* methods, then call build(),
 * which passes every Builder field to the constructor. Values that are never set keep the Builder
 * defaults: empty versions, empty lists, an empty accreditation string, and null for the remaining
 * object fields. List getters return read-only views over the lists the Builder was given, so
 * later changes to those lists remain visible.
 */
package com.miui.euicc.core.model;

import com.miui.euicc.core.ProfilePolicyRulesId;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DetailedEuiccInfo
{

	/**
	 * Returns null unless the Builder set it, because the Builder supplies no default for this
	 * field.
	 */
	public CertificationDataObject getCertificationDataObject()
	{
		return certificationDataObject;
	}

	public EuiccCategory getEuiccCategory()
	{
		return euiccCategory;
	}

	/**
	 * Returns a read-only view, not a copy, and needs a non-null list:
	 * Collections.unmodifiableList throws NullPointerException on null.
	 */
	public List<SubjectKeyIdentifier> getEuiccCiPKIdListForSigning()
	{
		return Collections.unmodifiableList(euiccCiPKIdListForSigning);
	}

	public List<SubjectKeyIdentifier> getEuiccCiPKIdListForSigningV3()
	{
		// Unlike the other list getters, this one accepts a null list and returns an empty list
		// instead.
		if (euiccCiPKIdListForSigningV3 != null)
		{
			return Collections.unmodifiableList(euiccCiPKIdListForSigningV3);
		}
		return Collections.emptyList();

	}

	public List<SubjectKeyIdentifier> getEuiccCiPKIdListForVerification()
	{
		return Collections.unmodifiableList(euiccCiPKIdListForVerification);
	}

	public VersionType getEuiccFirmwareVersion()
	{
		return euiccFirmwareVersion;
	}

	/**
	 * Null unless withExtendedCardResource was called, since the Builder gives this field no
	 * default.
	 */
	public ExtendedCardResource getExtendedCardResource()
	{
		return extendedCardResource;
	}

	/**
	 * Same read-only view rule as the other lists; without a Builder call this is an empty list.
	 */
	public List<ProfilePolicyRulesId> getForbiddenProfilePolicyRules()
	{
		return Collections.unmodifiableList(forbiddenProfilePolicyRules);
	}

	public VersionType getGlobalPlatformVersion()
	{
		return globalPlatformVersion;
	}

	public VersionType getLpaSvn()
	{
		return lpaSvn;
	}

	public VersionType getPpVersion()
	{
		return ppVersion;
	}

	public VersionType getProfileVersion()
	{
		return profileVersion;
	}

	public RspCapability getRspCapability()
	{
		return rspCapability;
	}

	public String getSasAccreditationNumber()
	{
		return sasAccreditationNumber;
	}

	public VersionType getSvn()
	{
		return svn;
	}

	public String getTreProductReference()
	{
		return treProductReference;
	}

	/**
	 * Null unless withTREProperties was called; treProductReference also has no default.
	 */
	public TreProperties getTreProperties()
	{
		return treProperties;
	}

	public VersionType getTs102241Version()
	{
		return ts102241Version;
	}

	public UiccCapability getUiccCapability()
	{
		return uiccCapability;
	}

	@Override
	public String toString()
	{
		// Lists are printed through toArray so their elements appear. Only the V3 list is
		// null-checked here, so the other three lists must be non-null or this throws.
		return "DetailedEuiccInfo{" +
			"profileVersion=" + profileVersion +
			", svn=" + svn +
			", euiccFirmwareVersion=" + euiccFirmwareVersion +
			", extendedCardResource=" + extendedCardResource +
			", uiccCapability=" + uiccCapability +
			", ts102241Version=" + ts102241Version +
			", globalPlatformVersion=" + globalPlatformVersion +
			", rspCapability=" + rspCapability +
			", euiccCiPKIdListForVerification=" + Arrays.toString(euiccCiPKIdListForVerification.toArray()) +
			", euiccCiPKIdListForSigning=" + Arrays.toString(euiccCiPKIdListForSigning.toArray()) +
			", euiccCategory=" + euiccCategory +
			", forbiddenProfilePolicyRules=" + Arrays.toString(forbiddenProfilePolicyRules.toArray()) +
			", ppVersion=" + ppVersion +
			", sasAccreditationNumber='" + sasAccreditationNumber +
			", certificationDataObject=" + certificationDataObject +
			", lpaSvn=" + lpaSvn +
			", euiccCiPKIdListForSigningV3=" + (euiccCiPKIdListForSigningV3 != null ? Arrays.toString(euiccCiPKIdListForSigningV3.toArray()) : "null") +
			", treProperties=" + treProperties +
			", treProductReference=" + treProductReference +
			'}';
	}

	/**
	 * Stores each argument as given, including list references, without copying or checking. Keep
	 * the argument order in step with the call in Builder.build(): several parameters share the
	 * type VersionType, so a swapped pair would still compile.
	 */
	private DetailedEuiccInfo(
		VersionType profileVersion,
		VersionType svn,
		VersionType euiccFirmwareVersion,
		ExtendedCardResource extendedCardResource,
		UiccCapability uiccCapability,
		VersionType ts102241Version,
		VersionType globalPlatformVersion,
		RspCapability rspCapability,
		List<SubjectKeyIdentifier> euiccCiPKIdListForVerification,
		List<SubjectKeyIdentifier> euiccCiPKIdListForSigning,
		EuiccCategory euiccCategory,
		List<ProfilePolicyRulesId> forbiddenProfilePolicyRules,
		VersionType ppVersion,
		String sasAccreditationNumber,
		CertificationDataObject certificationDataObject,
		VersionType lpaSvn,
		List<SubjectKeyIdentifier> euiccCiPKIdListForSigningV3,
		TreProperties treProperties,
		String treProductReference
	)
	{
		this.profileVersion = profileVersion;
		this.svn = svn;
		this.euiccFirmwareVersion = euiccFirmwareVersion;
		this.extendedCardResource = extendedCardResource;
		this.uiccCapability = uiccCapability;
		this.ts102241Version = ts102241Version;
		this.globalPlatformVersion = globalPlatformVersion;
		this.rspCapability = rspCapability;
		this.euiccCiPKIdListForVerification = euiccCiPKIdListForVerification;
		this.euiccCiPKIdListForSigning = euiccCiPKIdListForSigning;
		this.euiccCategory = euiccCategory;
		this.forbiddenProfilePolicyRules = forbiddenProfilePolicyRules;
		this.ppVersion = ppVersion;
		this.sasAccreditationNumber = sasAccreditationNumber;
		this.certificationDataObject = certificationDataObject;
		this.lpaSvn = lpaSvn;
		this.euiccCiPKIdListForSigningV3 = euiccCiPKIdListForSigningV3;
		this.treProperties = treProperties;
		this.treProductReference = treProductReference;
	}

	/**
	 * Each with* call overwrites one field and returns this same Builder, so calls chain in any
	 * order and the last value set for a field wins.
	 */
	public static final class Builder
	{
		private VersionType profileVersion;
		private VersionType svn;
		private VersionType euiccFirmwareVersion;
		private ExtendedCardResource extendedCardResource;
		private UiccCapability uiccCapability;
		private VersionType ts102241Version;
		private VersionType globalPlatformVersion;
		private RspCapability rspCapability;
		private List<SubjectKeyIdentifier> euiccCiPKIdListForVerification;
		private List<SubjectKeyIdentifier> euiccCiPKIdListForSigning;
		private EuiccCategory euiccCategory;
		private List<ProfilePolicyRulesId> forbiddenProfilePolicyRules;
		private VersionType ppVersion;
		private String sasAcreditationNumber;
		private CertificationDataObject certificationDataObject;
		private VersionType lpaSvn;
		private List<SubjectKeyIdentifier> euiccCiPKIdListForSigningV3;
		private TreProperties treProperties;
		private String treProductReference;

		/**
		 * Private, so builder() is the entry point. Defaults are set only for the version, list
		 * and accreditation fields; extendedCardResource, uiccCapability, rspCapability,
		 * euiccCategory, certificationDataObject, treProperties and treProductReference start as
		 * null.
		 */
		private Builder()
		{
			profileVersion = VersionType.EMPTY;
			svn = VersionType.EMPTY;
			euiccFirmwareVersion = VersionType.EMPTY;
			ts102241Version = VersionType.EMPTY;
			globalPlatformVersion = VersionType.EMPTY;
			euiccCiPKIdListForVerification = Collections.emptyList();
			euiccCiPKIdListForSigning = Collections.emptyList();
			forbiddenProfilePolicyRules = Collections.emptyList();
			ppVersion = VersionType.EMPTY;
			sasAcreditationNumber = "";
			lpaSvn = VersionType.EMPTY;
			euiccCiPKIdListForSigningV3 = Collections.emptyList();
		}

		public static Builder builder()
		{
			return new Builder();
		}

		/**
		 * Can be called more than once. Each call makes a new DetailedEuiccInfo, but all of them
		 * share the list objects this Builder holds at that moment.
		 */
		public DetailedEuiccInfo build()
		{
			return new DetailedEuiccInfo(profileVersion,
				svn,
				euiccFirmwareVersion,
				extendedCardResource,
				uiccCapability,
				ts102241Version,
				globalPlatformVersion,
				rspCapability,
				euiccCiPKIdListForVerification,
				euiccCiPKIdListForSigning,
				euiccCategory,
				forbiddenProfilePolicyRules,
				ppVersion,
				sasAcreditationNumber,
				certificationDataObject,
				lpaSvn,
				euiccCiPKIdListForSigningV3,
				treProperties,
				treProductReference);
		}

		public Builder withCertificationDataObject(CertificationDataObject certificationDataObject)
		{
			this.certificationDataObject = certificationDataObject;

			return this;
		}

		public Builder withEuiccCategory(EuiccCategory euiccCategory)
		{
			this.euiccCategory = euiccCategory;

			return this;
		}

		/**
		 * The list must not be null, because getEuiccCiPKIdListForSigning and toString both use it
		 * without a null check.
		 */
		public Builder withEuiccCiPKIdListForSigning(List<SubjectKeyIdentifier> euiccCiPKIdListForSigning)
		{
			this.euiccCiPKIdListForSigning = euiccCiPKIdListForSigning;

			return this;
		}

		/**
		 * Sets the V3 list despite the parameter name. Null is accepted here because the V3 getter
		 * and toString both check for it.
		 */
		public Builder withEuiccCiPKIdListForSigningV3(List<SubjectKeyIdentifier> euiccCiPKIdListForSigning)
		{
			this.euiccCiPKIdListForSigningV3 = euiccCiPKIdListForSigning;

			return this;
		}

		public Builder withEuiccCiPKIdListForVerification(List<SubjectKeyIdentifier> euiccCiPKIdListForVerification)
		{
			this.euiccCiPKIdListForVerification = euiccCiPKIdListForVerification;

			return this;
		}

		public Builder withEuiccFirmwareVersion(VersionType euiccFirmwareVersion)
		{
			this.euiccFirmwareVersion = euiccFirmwareVersion;

			return this;
		}

		public Builder withExtendedCardResource(ExtendedCardResource extendedCardResource)
		{
			this.extendedCardResource = extendedCardResource;

			return this;
		}

		public Builder withForbiddenProfilePolicyRules(List<ProfilePolicyRulesId> forbiddenProfilePolicyRules)
		{
			this.forbiddenProfilePolicyRules = forbiddenProfilePolicyRules;

			return this;
		}

		public Builder withGlobalPlatformVersion(VersionType globalPlatformVersion)
		{
			this.globalPlatformVersion = globalPlatformVersion;

			return this;
		}

		public Builder withLpaSvn(VersionType lpaSvn)
		{
			this.lpaSvn = lpaSvn;

			return this;
		}

		public Builder withPpVersion(VersionType ppVersion)
		{
			this.ppVersion = ppVersion;

			return this;
		}

		public Builder withProfileVersion(VersionType profileVersion)
		{
			this.profileVersion = profileVersion;

			return this;
		}

		public Builder withRspCapability(RspCapability rspCapability)
		{
			this.rspCapability = rspCapability;

			return this;
		}

		/**
		 * Goes into the Builder field sasAcreditationNumber, which build() passes on as
		 * sasAccreditationNumber; the default is an empty string rather than null.
		 */
		public Builder withSasAccreditationNumber(String sasAcreditationNumber)
		{
			this.sasAcreditationNumber = sasAcreditationNumber;

			return this;
		}

		public Builder withSvn(VersionType svn)
		{
			this.svn = svn;

			return this;
		}

		public Builder withTREProductReference(String treProductReference)
		{
			this.treProductReference = treProductReference;

			return this;
		}

		public Builder withTREProperties(TreProperties treProperties)
		{
			this.treProperties = treProperties;

			return this;
		}

		public Builder withTs102241Version(VersionType ts102241Version)
		{
			this.ts102241Version = ts102241Version;

			return this;
		}

		public Builder withUiccCapability(UiccCapability uiccCapability)
		{
			this.uiccCapability = uiccCapability;

			return this;
		}
	}

	/**
	 * Each field is assigned only in the constructor. final fixes the references, while the list
	 * contents stay as mutable as the lists the Builder passed in.
	 */
	private final VersionType profileVersion;
	private final VersionType svn;
	private final VersionType euiccFirmwareVersion;
	private final ExtendedCardResource extendedCardResource;
	private final UiccCapability uiccCapability;
	private final VersionType ts102241Version;
	private final VersionType globalPlatformVersion;
	private final RspCapability rspCapability;
	private final List<SubjectKeyIdentifier> euiccCiPKIdListForVerification;
	private final List<SubjectKeyIdentifier> euiccCiPKIdListForSigning;
	private final EuiccCategory euiccCategory;
	private final List<ProfilePolicyRulesId> forbiddenProfilePolicyRules;
	private final VersionType ppVersion;
	private final String sasAccreditationNumber;
	private final CertificationDataObject certificationDataObject;
	private final VersionType lpaSvn;
	private final List<SubjectKeyIdentifier> euiccCiPKIdListForSigningV3;
	private final TreProperties treProperties;
	private final String treProductReference;
}
