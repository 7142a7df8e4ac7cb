/*
 * Sends failure reports to the MQS event manager by reflection; when that class is missing, the
 * ClassNotFoundException is logged and nothing is sent. reportEvent adds build fields to the
 * caller's map and copies it. It then turns the copy into a JSON object with the event name and a
 * millisecond timestamp, and passes the string to reportXmsEvent under the esim_lpa_statistic tag.
 */
package com.miui.euicc.analytics;

import com.miui.euicc.util.BuildUtil;
import com.miui.euicc.util.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class MqsEventReporter {

    private static volatile MqsEventReporter instance = null;

    private MqsEventReporter() {
    }

    /**
     * Double-checked lazy creation; the volatile field stops other threads from seeing a
     * half-built instance.
     */
    public static MqsEventReporter getInstance() {
        if (instance == null) {
            synchronized (MqsEventReporter.class) {
                if (instance == null) {
                    instance = new MqsEventReporter();
                }
            }
        }
        return instance;
    }

    public void reportEvent(String eventName, Map deviceInfo) {
        // Writes into the caller's map, so it must be mutable and non-null; the copy below is
        // taken after these puts.
        deviceInfo.put("DeviceName", BuildUtil.getDevice());
        deviceInfo.put("MiuiRegion", BuildUtil.getRegion());
        deviceInfo.put("ModelName", BuildUtil.getModel());
        deviceInfo.put("MiuiCustomizedRegion", BuildUtil.getCustomizedRegion());
        deviceInfo.put("Brand", BuildUtil.getBrand());
        final Map modifiableInfo = new HashMap(deviceInfo);

        try {
            JSONObject param = new JSONObject();
            param.put("MqsEvent", eventName);
            param.put("Time", String.valueOf(System.currentTimeMillis()));
            // Keys are cast to String, so a non-String key throws ClassCastException, which the
            // generic catch logs.
            for (String k : (Set<String>) modifiableInfo.keySet()) {
                param.put(k, modifiableInfo.get(k));
            }
            String reportMqsEventString = param.toString();
            Class<?> mqsEventManagerDelegateClass = Class.forName("miui.mqsas.sdk.MQSEventManagerDelegate");
            Object LocalMQSEventManager = mqsEventManagerDelegateClass.getMethod("getInstance").invoke(null);
            mqsEventManagerDelegateClass.getMethod("reportXmsEvent", String.class, String.class).invoke(LocalMQSEventManager, "esim_lpa_statistic", reportMqsEventString);
            LogUtil.info("Euicc-MQSEventManager", "reportEvent done");
        } catch (ClassNotFoundException e) {
            LogUtil.errorWithThrowable("Euicc-MQSEventManager", "reportEvent ClassNotFoundException:", e);
        } catch (Exception e) {
            LogUtil.errorWithThrowable("Euicc-MQSEventManager", "reportEvent Exception:", e);
        }
    }

}
