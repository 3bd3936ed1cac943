/* Stand-in for the report server's dispatcher: hands a request to the service registered for its op. */
package com.fr.web.core;

import com.fr.stable.fun.Service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportDispatcher {

    private static final Map<String, Service> SERVICES = new ConcurrentHashMap<String, Service>();

    public static void registerGroupService(Service[] services) {
        for (Service service : services) {
            SERVICES.put(service.actionOP(), service);
        }
    }

    /** Returns false when no service answers the op. */
    public static boolean dispatch(String op, HttpServletRequest req, HttpServletResponse res) throws Exception {
        Service service = SERVICES.get(op);
        if (service == null) {
            return false;
        }
        service.process(req, res, op);
        return true;
    }
}
