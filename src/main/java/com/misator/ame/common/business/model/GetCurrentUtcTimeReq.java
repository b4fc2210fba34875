/*
 * Empty request for the current UTC time, with no fields; Jackson ignores unknown JSON properties
 * and the two listed names.
 */
package com.misator.ame.common.business.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true, value = { "hibernateLazyInitializer", "handler" })
public class GetCurrentUtcTimeReq implements Serializable {

    private static final long serialVersionUID = 8039040849296038607L;

    @Override
    public String toString() {
        return "GetCurrentUtcTimeReq []";
    }

    
    
}
