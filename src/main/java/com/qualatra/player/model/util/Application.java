/*
 * Holds a process-wide ServiceFacade in a public static field; getServiceFacade returns null until
 * some code assigns it.
 */
package com.qualatra.player.model.util;

import com.qualatra.player.model.svc.ServiceFacade;

public class Application {
    
    public static ServiceFacade  serviceFacade;
    
    public static ServiceFacade getServiceFacade() {
        return serviceFacade;
    }
    
}
