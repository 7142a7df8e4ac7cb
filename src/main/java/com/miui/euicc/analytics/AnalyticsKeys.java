/*
 * Holds the strings the analytics reporters use as event names and as bundle or map keys. The
 * fields are not final, so reassigning one changes that key for every reporter.
 */
package com.miui.euicc.analytics;

public abstract class AnalyticsKeys {
    // key名
    public static String regionKey = "miui_region";
    /**
     * Together with regionKey, these are the keys sendEvent adds to every bundle it sends.
     */
    public static String deviceNameKey = "device_name";
    public static String modelNameKey = "model_name";
    public static String hasMepKey = "has_mep";

    // esim
    public static String clickTransferEsimKey = "click_transfer_esim";
    public static String clickDiscoveryEsimKey = "click_discovery_esim";
    public static String clickAddEsimKey = "click_add_esim";
    public static String clickConvertToEsimKey = "click_convert_to_esim";
    public static String addProfileKey = "add_profile";
    public static String operatorTypeKey = "operator_type";
    public static String addProfileChannelKey = "add_profile_channel";
    public static String addProfileResultKey = "add_profile_result";
    public static String mccmncKey = "mccmnc";
    public static String providerNameKey = "provider_name";
    public static String pprKey = "ppr";
    public static String svnKey = "svn";
    public static String subjectCodeKey = "subject_code";
    public static String reasonCodeKey = "reason_code";
    public static String isProvisionKey = "isProvision";
    public static String isPhysicalKey = "isPhysical";
    public static String iccidKey = "iccid";
    /**
     * Names from here on are passed to sendEvent as event names, not used as bundle keys.
     */
    public static String enableProfileEvent = "enable_profile";
    public static String disableProfileEvent = "disable_profile";
    public static String deleteProfileEvent = "delete_profile";
    public static String resetProfileEvent = "reset_profile";
    public static String updateNameEvent = "update_name";
    public static String updateDpEvent = "update_dp";
    public static String checkEidEvent = "check_eid";
    public static String checkDsEvent = "check_ds";


    // 结果
    public static String resultKey = "result";
    /**
     * Reporters compare the result to failValue to decide whether to send a failure report as
     * well; any other value, including successValue, sends only the analytics event.
     */
    public static String successValue = "success";
    public static String failValue = "fail";
    /**
     * Both keys carry ints taken from a Failure's type and origin.
     */
    public static String errorTypeKey = "error_type";
    public static String errorCodeKey = "error_code";
}
