package org.talnonix.config;

import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.InjectionPoint;

/**
 * Produces the @ConfigParam values from the System properties, each under the name of the field
 * it is injected into, for example -DxlcRealmName=... or -DauthTokenRequestFilterEnabled=true.
 */
public class ConfigParamProducer {

    @Produces
    @ConfigParam
    public String getString(InjectionPoint injectionPoint) {
        return System.getProperty(injectionPoint.getMember().getName());
    }

    /**
     * An absent value is false.
     */
    @Produces
    @ConfigParam
    public Boolean getBoolean(InjectionPoint injectionPoint) {
        return Boolean.getBoolean(injectionPoint.getMember().getName());
    }
}
