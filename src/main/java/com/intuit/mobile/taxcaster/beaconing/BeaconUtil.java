package com.intuit.mobile.taxcaster.beaconing;

import android.content.Context;

import com.intuit.mobile.taxcaster.util.Configuration;
import com.intuit.mobile.taxcaster.util.TCNetworkUtil;

import org.apache.commons.lang.StringEscapeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Queues beacon events and sends them, names and properties, as one XML body to the beacon
 * server, off the main thread.
 */
public class BeaconUtil {
    private static final BeaconUtil instance = new BeaconUtil();
    private final List<TCBeaconEvent> events = new ArrayList<>();
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    public static BeaconUtil getInstance() {
        return instance;
    }

    public synchronized void addBeaconEvent(TCBeaconEvent event) {
        events.add(event);
    }

    public void sendBeacon(Context context) {
        final String body;
        // Building and clearing happen under one lock, so an event added meanwhile goes into the
        // next send and is never sent twice.
        synchronized (this) {
            if (events.isEmpty()) {
                return;
            }
            // Reads the app id and version name through the context each time.
            body = buildBody(context, events);
            events.clear();
        }
        // One worker thread posts bodies one at a time, in the order they were queued.
        sender.execute(() -> TCNetworkUtil.postBeacon(Configuration.getBeaconPostUrl(), body));
    }

    private static String buildBody(Context context, List<TCBeaconEvent> events) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><addEvents>")
                .append(element("appId", Configuration.getBeaconAppId()))
                .append(element("appVersion", Configuration.getAppVersionName(context)))
                .append("<events>");
        for (TCBeaconEvent event : events) {
            // Names, keys and values are XML-escaped, so a quote or < cannot break the body.
            xml.append("<event name=\"").append(StringEscapeUtils.escapeXml(event.getName())).append("\">");
            // An event without properties is sent as an empty element.
            if (event.getProperties() != null) {
                for (Map.Entry<String, String> property : event.getProperties().entrySet()) {
                    xml.append("<property name=\"").append(StringEscapeUtils.escapeXml(property.getKey())).append("\">")
                            .append(StringEscapeUtils.escapeXml(property.getValue())).append("</property>");
                }
            }
            xml.append("</event>");
        }
        return xml.append("</events></addEvents></soap:Body></soap:Envelope>").toString();
    }

    private static String element(String name, String value) {
        return "<" + name + ">" + StringEscapeUtils.escapeXml(value) + "</" + name + ">";
    }
}
