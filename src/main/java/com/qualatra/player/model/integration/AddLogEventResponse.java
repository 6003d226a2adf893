/*
 * Holds a response's numeric code and text message, both null until set. Both setters return this
 * so they can be chained.
 */
package com.qualatra.player.model.integration;

public final class AddLogEventResponse {
    
    private Integer code;
    
    private String responseMessage;

    public Integer getCode() {
        return code;
    }

    /**
     * Integer wrapper, so an unset code (null) is distinct from any numeric code.
     */
    public AddLogEventResponse setCode(Integer code) {
        this.code = code;
        return this;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public AddLogEventResponse setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
        return this;
    }
}
